package com.prileto.tailemei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.almelix.activity.R;
import com.prileto.bean.MatchPicBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamePictureActivityTest extends MatchCase {
	GamePictureActivity open() throws Exception {
		GamePictureActivity a = start(GamePictureActivity.class, new Intent(app(), GamePictureActivity.class).putExtra("matchid", "2001").putExtra("username", "13800000001"));
		// Loading shows a dialog; the grid is ready once it is no longer showing.
		settle(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/**
	 * Reads each adapter item's picture string, the add tile included.
	 */
	static List<String> pics(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((MatchPicBean) grid.getAdapter().getItem(i)).getMatchpic());
		}
		return out;
	}

	@Test
	public void organiserAddsPreviewsAndDeletesAPhoto() throws Exception {
		loginAs("13800000001", "老王");
		match("2001", "周末友谊赛", "2030-05-01 09:00:00", "13800000001", "Y", "0");
		File photo = File.createTempFile("golf", ".jpg");
		// The file holds four bytes "JPEG" rather than a real image; they are compared after the
		// upload to show the bytes reached the server unchanged.
		Files.write(photo.toPath(), "JPEG".getBytes());
		GamePictureActivity a = open();
		GridView grid = (GridView) a.findViewById(R.id.gvPicList);
		assertEquals(Arrays.asList("drawable://" + R.drawable.ic_add_pic), pics(grid));

		// While the grid holds only the add tile, position 0 is that tile, and clicking it asks
		// for a way to pick photos.
		grid.performItemClick(null, 0, 0);
		Intent ask = nextStarted();
		MySelectPicsWaysActivity ways = start(MySelectPicsWaysActivity.class, ask);
		click(ways, R.id.exitBtn0);
		// The chooser's result is handed back by hand, and the grid then opens the local folder
		// screen with the broadcast action it listens for.
		shadowOf(a).receiveResult(ask, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
		SelectPicFromLocal folders = follow(SelectPicFromLocal.class);
		assertEquals("create.user.update.pics", folders.getIntent().getStringExtra("receiveIntent"));
		// The album is opened directly with the temp file as its only photo, at most one
		// selection, and the same broadcast action.
		MySelectActivity pick = start(MySelectActivity.class, new Intent(folders, MySelectActivity.class).putExtra("datas", new ArrayList<String>(Arrays.asList(photo.getPath())))
				.putExtra("maxSelected", 1).putExtra("receiveIntent", "create.user.update.pics"));
		GridView album = (GridView) pick.findViewById(R.id.gd);
		album.getAdapter().getView(0, null, album).findViewById(R.id.yesImg).performClick();
		click(pick, R.id.activity_title_create_button);
		seeToast("上传成功");
		// Right after upload the new photo shows as its local file URI, before the add tile.
		assertEquals(Arrays.asList("file:///" + photo.getPath(), "drawable://" + R.drawable.ic_add_pic), pics(grid));
		String url = server.find("matchpic", "matchid", "2001").get("matchpic").toString();
		// The URL the server stored is fetched, and its bytes must match the temp file.
		assertArrayEquals("JPEG".getBytes(), new URL(url).openStream().readAllBytes());

		a = open();
		GridView shown = (GridView) a.findViewById(R.id.gvPicList);
		assertEquals(Arrays.asList(url, "drawable://" + R.drawable.ic_add_pic), pics(shown));
		// Position 0 is now the uploaded photo, so clicking it opens the preview with that URL.
		shown.performItemClick(null, 0, 0);
		Intent preview = nextStarted();
		assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(url, preview.getStringExtra("img_url"));
		shown.getOnItemLongClickListener().onItemLongClick(shown, null, 0, 0);
		confirm();
		// Deletion ends when only the add tile is left.
		settle(() -> pics(shown).size() == 1);
		assertEquals(Arrays.asList("drawable://" + R.drawable.ic_add_pic), pics(shown));
		assertTrue(server.all("matchpic", "matchid", "2001").isEmpty());
	}

	@Test
	public void finishingTheAlbumWithNoPhotoChosenUploadsNothing() throws Exception {
		loginAs("13800000001", "老王");
		match("2001", "周末友谊赛", "2030-05-01 09:00:00", "13800000001", "Y", "0");
		GamePictureActivity a = open();
		// Sends the album's broadcast with an empty "selected" list; idling the main looper then
		// delivers it.
		a.sendBroadcast(new Intent("create.user.update.pics").putExtra("selected", new ArrayList<String>()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("drawable://" + R.drawable.ic_add_pic), pics((GridView) a.findViewById(R.id.gvPicList)));
	}
}

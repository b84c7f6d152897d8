/*
 * Tests the profile edit screen opened from ProfileActivity. It covers editing and saving
 * nickname, place and gender, and picking an avatar through the album screens and uploading it.
 * openEdit seeds the user row, opens the profile, waits for it to load, taps edit and waits for
 * the edit screen's data, leaving that screen in edit. The upload tests then compare what the test
 * server stored and serves with the local user bean.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.almelix.activity.R;
import com.prileto.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class UpdateUserInfoActivityTest extends AccountCase {
	/**
	 * Set by openEdit; every test calls openEdit first and reads this afterwards.
	 */
	UpdateUserInfoActivity edit;

	ProfileActivity openEdit() throws Exception {
		// Extra fields go into the row map returned by loginAs; province 11 and city 1101 are the
		// codes that show as 北京 below.
		loginAs("13800000001", "老王").putAll(StandInServer.row("handicap", 12.0, "name", "王强", "email", "w@example.com", "ballage", "3", "gender", "M", "province", "11", "city", "1101",
				"bestresult", "80", "farfirstwood", "250", "scoreavg", "88", "golfdream", "破八十"));
		ProfileActivity profile = start(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("userId", "13800000001"));
		// Profile data arrives asynchronously, so this waits until the title is filled before
		// tapping edit.
		settle(() -> text(profile, R.id.title_text).length() > 0);
		click(profile, R.id.user_infor_update);
		edit = follow(UpdateUserInfoActivity.class);
		// The edit screen loads its own copy of the data, so this waits until the handicap field
		// shows text.
		settle(() -> text(edit, R.id.user_detail_infor_two_id).length() > 0);
		return profile;
	}

	@Test
	public void ownInfoEditedSavedAndShown() throws Exception {
		ProfileActivity profile = openEdit();
		// The handicap 12.0 is shown without decimals as 12, and the place codes are shown as
		// province and city names.
		assertEquals("12 北京   北京", text(edit, R.id.user_detail_infor_two_id) + " " + text(edit, R.id.user_place_tex_id));
		// An empty nickname is rejected before any request is sent.
		type(edit, R.id.user_nick_name, "");
		click(edit, R.id.save_user_info_button);
		seeToast("请输入昵称");
		type(edit, R.id.user_nick_name, "王者");
		click(edit, R.id.user_place_view);
		// Result code -1 is Activity.RESULT_OK; the place picker's answer is handed back directly
		// instead of running that screen.
		shadowOf(edit).receiveResult(nextStarted(), -1, new Intent().putExtra("pid", "44").putExtra("pname", "广东").putExtra("cid", "4401").putExtra("cname", "广州"));
		click(edit, R.id.user_sex_view);
		// The second gender item is saved as W, as the server row check below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(edit, R.id.save_user_info_button);
		seeToast("资料保存成功");
		Map<String, Object> u = user("13800000001");
		assertEquals("王者 W 44 4401", u.get("nickname") + " " + u.get("gender") + " " + u.get("province") + " " + u.get("city"));
		assertEquals("王者", UserBean.getLocalUserBean().nickname);
		// The profile screen refreshes after the save, so it is polled until it shows the new
		// nickname.
		settle(() -> text(profile, R.id.user_nick_name).equals("王者"));
		assertEquals("广东   广州", text(profile, R.id.user_detail_infor_six_content));
	}

	@Test
	public void avatarPickedFromAlbumIsUploadedAndServed() throws Exception {
		openEdit();
		// A temp file whose bytes are just JPEG serves as the photo, so the bytes served back can
		// be compared exactly.
		File photo = File.createTempFile("golf", ".jpg");
		Files.write(photo.toPath(), "JPEG".getBytes());
		click(edit, R.id.user_img);
		// Tapping the avatar starts the way chooser; the test runs it with that intent and passes
		// its result back to edit itself.
		Intent ask = nextStarted();
		MySelectPicsWaysActivity ways = start(MySelectPicsWaysActivity.class, ask);
		// exitBtn0 picks the album route, which leads to the folder list below.
		click(ways, R.id.exitBtn0);
		shadowOf(edit).receiveResult(ask, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
		// Every MediaStore query returns one album row, Camera, holding the temp photo; the
		// provider's other operations do nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor album = new MatrixCursor(new String[] {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "allcount", MediaStore.Images.Media.DATA});
				album.addRow(new Object[] {"Camera", "1", photo.getPath()});
				return album;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
		SelectPicFromLocal folders = follow(SelectPicFromLocal.class);
		ListView list = (ListView) folders.findViewById(R.id.my_teams_list);
		// Folders are loaded in the background, so this waits for the single row.
		settle(() -> list.getAdapter().getCount() == 1);
		// A folder row shows its name and its photo count in brackets.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Camera\n(1)"));
		list.performItemClick(null, 0, 0);
		MySelectActivity pick = follow(MySelectActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.gd);
		// Ticks the first photo in the grid, which the confirm button then sends.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.yesImg).performClick();
		click(pick, R.id.activity_title_create_button);
		// Confirming closes both the picker and the folder list.
		assertTrue(folders.isFinishing() && pick.isFinishing());
		seeToast("头像上传成功");
		String url = UserBean.getLocalUserBean().headpic;
		assertEquals(url, user("13800000001").get("headpic"));
		// The stored headpic URL serves back the same bytes that were picked.
		assertArrayEquals("JPEG".getBytes(), new URL(url).openStream().readAllBytes());
	}

	@Test
	public void aSecondAvatarIsUploadedAlone() throws Exception {
		openEdit();
		for (String jpeg : new String[] {"ONE", "TWO"}) {
			File photo = File.createTempFile("golf", ".jpg");
			Files.write(photo.toPath(), jpeg.getBytes());
			// Counts the files the server holds before this round, so each upload must add exactly
			// one.
			int kept = server.files.size();
			ShadowToast.reset();
			// Sends the broadcast the picker sends on confirm, with this round's path in the
			// selected list.
			edit.sendBroadcast(new Intent("create.user.update.pics").putExtra("selected", new ArrayList<String>(List.of(photo.getPath()))));
			seeToast("头像上传成功");
			assertEquals(kept + 1, server.files.size());
		}
	}
}

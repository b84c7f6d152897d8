package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class SelectBallPlaceActivityTest extends MatchCase {
	/** The course picker with 21 more courses than the seed, so that it has two pages of 20. */
	ActivityController<SelectBallPlaceActivity> open() {
		for (int i = 0; i < 21; i++) {
			// The names run from 球场0 to 球场20, so the later search for 球场20 matches exactly one
			// row.
			server.table("site").add(StandInServer.row("siteid", "90" + i, "sitename", "球场" + i, "cityname", "", "provincename", "", "siteflag", "1", "type", "0", "sitetype", "1"));
		}
		return Robolectric.buildActivity(SelectBallPlaceActivity.class, new Intent(app(), SelectBallPlaceActivity.class).putExtra("from", "CreateGameActivity")).setup();
	}

	static ListView list(SelectBallPlaceActivity select) {
		return ((PullToRefreshListView) select.findViewById(R.id.ball_place_list)).getRefreshableView();
	}

	@Test
	public void theNextPageLoadsWhileItsFooterIsTappedAndIsKeptWhenTheScreenIsRecreated() throws Exception {
		ActivityController<SelectBallPlaceActivity> controller = open();
		ListView list = list(controller.get());
		settle(() -> rows(list).size() == 20);
		controller.get().onLastItemVisible();
		// Taps position 21, past the 20 rows shown, while the next page is loading. The expected
		// 25 rows are the first 20 plus 5 from the second page.
		list.performItemClick(null, 21, 21);
		settle(() -> rows(list).size() == 25);
		assertEquals(25, rows(list).size());

		controller.recreate();
		// The sleep and the main looper idle give the recreated activity time to finish loading
		// before its rows are counted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, rows(list(controller.get())).size());
		// the search button searches as the search key does
		type(controller.get(), R.id.select_ball_place_header__input, "球场20");
		click(controller.get(), R.id.select_ball_place_header__done);
		assertTrue(settle(() -> rows(list(controller.get())).size() == 1));
	}

	@Test
	public void failedLoadsCloseTheirDialogOrFooterAndAreAskedForAgain() throws Exception {
		ActivityController<SelectBallPlaceActivity> controller = open();
		ListView list = list(controller.get());
		settle(() -> rows(list).size() == 20);
		int shown = list.getCount();
		// With the server stopped, the next-page request fails, and the list's count with its
		// footer must stay the same as before.
		server.stop();
		controller.get().onLastItemVisible();
		seeToast(controller.get().getString(R.string.request_fail));
		assertEquals(shown, list.getCount());
		// A fresh picker is started with the server down to check that its loading dialog ends up
		// closed after the failed first page.
		start(SelectBallPlaceActivity.class, null);
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));

		restart();
		controller.get().onLastItemVisible();
		settle(() -> rows(list).size() == 25);
		assertEquals(25, rows(list).size());
	}
}

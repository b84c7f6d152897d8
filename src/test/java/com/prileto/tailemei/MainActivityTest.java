/*
 * Tests the main screen's three-page pager. The first page lists the logged-in user's rounds and
 * opens a round's score entry, and the second shows an empty-team tip with its buttons. The tab
 * indicator must follow swipes and tab clicks. It also covers back-press handling with the sliding
 * menu and the two-press exit, and the reloading of rounds by page, on return and after a failed
 * refresh.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.fragment.PlayGolfFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

public class MainActivityTest extends MatchCase {
	/** Waits, drawing the screen as frames would (the pager scrolls while drawn), until the indicator is under the page's tab. */
	static void seeIndicatorAt(MainActivity main, int page) throws Exception {
		View indicator = main.findViewById(R.id.main_indicator);
		// A 1x1 canvas is enough: drawing only drives the pager's scrolling, and the pixels are
		// never read.
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Up to 50 rounds of 20 ms, one second of looper time, ending early once the indicator
		// reaches page × width; with width 120, page 2 needs 240.
		for (int i = 0; i < 50 && indicator.getTranslationX() != page * indicator.getWidth(); i++) {
			main.getWindow().getDecorView().draw(frame);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(page, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
		assertEquals(page * indicator.getWidth(), indicator.getTranslationX(), 0);
	}

	static void swipeLeft(View pager) {
		// Every event shares one timestamp, so the drag is recorded as very fast.
		long now = SystemClock.uptimeMillis();
		// Down at x 310, eight moves from 290 to 10 in steps of 40, then up at 10: a 300-pixel
		// drag to the left.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 310, 100, 0));
		for (int x = 290; x >= 10; x -= 40) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	@Test
	public void pagesShowTheUsersRoundsAndTeamsAndTheIndicatorFollows() throws Exception {
		loginAs("13900000081", "老王");
		match("801", "打高尔夫", "2024-06-01 08:00:00", "13900000081", "N", "1");
		// 802 belongs to another user and does not appear in the list below.
		match("802", "别人的球", "2024-06-02 08:00:00", "13900000082", "N", "1");
		// The user's join row for 801 carries the score "88", which appears at the end of the
		// round's row.
		server.table("matchuser").add(StandInServer.row("matchid", "801", "username", "13900000081", "teamid", "", "msgid", "", "join", "1", "scoreflag", 2, "point", "88"));
		MainActivity main = start(MainActivity.class, null);
		ListView rounds = ((PullToRefreshListView) main.findViewById(R.id.ball_place_list)).getRefreshableView();
		seeRows(rounds, "打高尔夫 2024-06-01 08:00:00 北京朝阳高尔夫俱乐部 1 88");
		seeIndicatorAt(main, 0);
		// Position 1 is the first round, after the pull-to-refresh header at 0.
		rounds.performItemClick(null, 1, 1);
		Intent points = nextStarted();
		assertEquals(PointsSelecterActivity.class.getName(), points.getComponent().getClassName());
		assertEquals("PlayGolfFragment 801 13900000081", points.getStringExtra("from") + " " + points.getStringExtra("matchid") + " " + points.getStringExtra("username"));
		click(main, R.id.create_team_button);
		follow(CreateGameActivity.class);

		// 新用户没有球队: 球队页给出提示, 可建队或去球队大厅
		swipeLeft(main.findViewById(R.id.main_pager));
		seeIndicatorAt(main, 1);
		settle(() -> main.findViewById(R.id.empty_team_list_container).getVisibility() == View.VISIBLE);
		assertEquals("您还没有加入任何球队 去球队大厅看看吧", text(main, R.id.empty_team_tip_one) + " " + text(main, R.id.empty_team_tip_two));
		click(main, R.id.my_team_empty_create);
		follow(CreateTeamActivity.class);
		click(main, R.id.btn_gototeamhall);
		follow(TeamHallListActivity.class);

		click(main, R.id.main_tab_brand);
		seeIndicatorAt(main, 2);
		click(main, R.id.main_tab_golf);
		seeIndicatorAt(main, 0);
	}

	@Test
	public void oneBackOnlyWarnsAndBackClosesAnOpenMenuFirst() throws Exception {
		loginAs("13900000081", "老王");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.main_menu);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With the menu open, back only closes the menu and shows no exit toast.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals(0, ShadowToast.shownToastCount());

		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2.1 s is long enough that the next press only warns again instead of exiting; the third
		// press comes at once and finishes.
		Thread.sleep(2100);
		main.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void roundsReloadFromTheFirstPageOnReturnAndAFailedLoadStopsLoading() throws Exception {
		loginAs("13900000081", "老王");
		// 21 rounds, matchids 810 to 830 on June 10 to 30, one more than the first page's 20.
		for (int i = 10; i <= 30; i++) {
			match("8" + i, "打高尔夫", "2024-06-" + i + " 08:00:00", "13900000081", "N", "1");
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		PullToRefreshListView pull = (PullToRefreshListView) c.get().findViewById(R.id.ball_place_list);
		assertTrue(settle(() -> rows(pull.getRefreshableView()).size() == 20));
		PlayGolfFragment golf = (PlayGolfFragment) c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
		// Calling the fragment's last-item callback directly asks for the second page, which adds
		// the 21st round.
		golf.onLastItemVisible();
		assertTrue(settle(() -> rows(pull.getRefreshableView()).size() == 21));
		// 打开一场再回来: 从第一页重新加载, 第二页的那场不重复
		c.pause().resume();
		// After pause and resume the list is reloaded from page one, so it holds 20 rows, not 21
		// or 41.
		assertTrue(settle(() -> rows(pull.getRefreshableView()).size() == 20));

		// 下拉刷新时连不上服务器
		server.stop();
		// Puts the list into its refreshing state before the failing refresh, so the assert after
		// it shows the failure ended that state.
		pull.setRefreshing(false);
		golf.onRefresh(pull);
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertFalse(pull.isRefreshing());
	}
}

/*
 * Tests AdViewPager on the brand tab of MainActivity. Swipes turn pages, and past the last page
 * the pager wraps to the first. Tapping an ad opens WebBrowseActivity on the ad's link. Seven ads
 * give six pages, and with no ads the timed turning throws nothing on its thread.
 */
package com.prileto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.almelix.activity.R;
import com.prileto.AppTestCase;
import com.prileto.bean.AdBean;
import com.prileto.tailemei.MainActivity;
import com.prileto.tailemei.WebBrowseActivity;

import org.junit.Test;

import java.util.ArrayList;

import standin.StandInServer;

public class AdViewPagerTest extends AppTestCase {
	/**
	 * Builds one MotionEvent at x and y 100, with down time and event time both now and no meta
	 * state.
	 */
	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
	}

	/** Swipes the pager leftwards, towards its next page. */
	private static void swipeLeft(View pager) {
		// Goes down at x 300, moves through 280, 220, 160 and 100, then lifts at 100: a 200-pixel
		// leftward drag.
		touch(pager, MotionEvent.ACTION_DOWN, 300);
		for (int x = 280; x >= 100; x -= 60) {
			touch(pager, MotionEvent.ACTION_MOVE, x);
		}
		touch(pager, MotionEvent.ACTION_UP, 100);
	}

	/** The brand page's ads, once they show. */
	private AdViewPager brandAds() throws Exception {
		loginAs("13800000001", "老王");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_tab_brand).performClick();
		// The ad pager is added and shown after the brand data loads, so this polls for a visible
		// view.
		assertTrue(settle(() -> main.findViewById(R.id.net_adv_pager) != null && main.findViewById(R.id.net_adv_pager).getVisibility() == View.VISIBLE));
		return main.findViewById(R.id.net_adv_pager);
	}

	@Test
	public void brandPageAdsTurnAndATapOpensTheLink() throws Exception {
		AdViewPager ads = brandAds();
		ViewPager pager = ads.findViewById(R.id.vp_adv_pager);
		// The server's seeded ads give two pages.
		assertEquals(2, pager.getAdapter().getCount());

		// 向左滑动翻到下一页, 再滑过最后一页回到第一页
		for (int page : new int[] {1, 0, 1}) {
			swipeLeft(pager);
			// The page change lands after the scroll settles, so the index is polled.
			assertTrue(settle(() -> ads.getSelectedIndex() == page));
		}

		// Tapping the second ad starts WebBrowseActivity on that ad's page under the server's
		// files path.
		ads.getViewList().get(1).performClick();
		Intent next = nextStarted();
		assertEquals(WebBrowseActivity.class.getName(), next.getComponent().getClassName());
		WebBrowseActivity web = start(WebBrowseActivity.class, next);
		assertEquals(server.base() + "/files/ad2.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.back_button).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void sevenAdsShowSixPagesAndTheLastTurnsToTheFirst() throws Exception {
		for (int i = 3; i <= 7; i++) {
			// Adds ads 3 to 7 with ids 13 to 17, making seven with the two seeded ones.
			server.table("ad").add(StandInServer.row("id", "" + (10 + i), "adpic", "ad1.png", "adurl", "ad1.html", "adName", "广告" + i, "type", "0"));
		}
		AdViewPager ads = brandAds();
		ViewPager pager = ads.findViewById(R.id.vp_adv_pager);
		assertEquals(6, pager.getAdapter().getCount());
		for (int page : new int[] {1, 2, 3, 4, 5, 0}) {
			swipeLeft(pager);
			// Runs posted main-thread work so the selection has changed before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, ads.getSelectedIndex());
		}
	}

	@Test
	public void anEmptyAdListTurnsNothing() throws Exception {
		// The turning runs off the test thread, so any exception it throws is caught by a
		// temporary default handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] thrown = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		AdViewPager ads = new AdViewPager(app());
		ads.setAdData(new ArrayList<AdBean>());
		ads.initData();
		// 轮播每 10 秒翻一次
		Thread.sleep(11000);
		// Stops the turning, then restores the handler before the assert so later tests are
		// unaffected.
		ads.onViewPagerDestory();
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertNull(thrown[0]);
	}
}

/*
 * Drives the side menu of the main screen: the header shows the kept user and opens profile and
 * messages, the first three rows switch pages, the others open screens, and a tap on the uncovered
 * page only closes the menu.
 */
package com.prileto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.activity.R;
import com.prileto.AppTestCase;
import com.prileto.tailemei.MainActivity;
import com.prileto.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class LeftMenuFragmentTest extends AppTestCase {
	/** Opens the menu with the main screen's menu button and taps its row (0 = first row under the header). */
	private static void tapRow(MainActivity main, int row) {
		main.findViewById(R.id.main_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView menu = main.findViewById(R.id.left_menus_list);
		// Row + 1 skips the header at list position 0, and the real row view and id are passed as
		// a user tap would give them.
		menu.performItemClick(menu.getAdapter().getView(row + 1, null, menu), row + 1, menu.getAdapter().getItemId(row + 1));
	}

	/** Starts the screen the app opened (with the extra flag the menu puts, 0 none) and waits until it shows the text. */
	private void opens(String screen, int flag, String shown) throws Exception {
		Intent next = nextStarted();
		// Class and flag are compared as one string so a failure shows both; a missing flag reads
		// as 0.
		assertEquals("com.prileto.tailemei." + screen + " " + flag, next.getComponent().getClassName() + " " + next.getIntExtra("flag", 0));
		View view = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get().getWindow().getDecorView();
		// The screen's text is the failure message, so a mismatch shows what was on screen.
		assertTrue(texts(view), settle(() -> texts(view).contains(shown)));
	}

	/** Keeps the user on the device as login and profile editing do. */
	private static void keep(Map<String, Object> user) {
		// A copy, so removing the password does not change the caller's map.
		Map<String, Object> kept = new HashMap<String, Object>(user);
		kept.remove("password");
		SharePreferenceUtil.save(SharePreferenceUtil.USERINFO, StandInServer.GSON.toJson(kept));
	}

	@Test
	public void headerShowsTheUserAndOpensProfileAndMessages() throws Exception {
		Map<String, Object> user = loginAs("13900000091", "老王");
		// The avatar URL is added after registration and kept on the device for the menu header to
		// load.
		user.put("headpic", server.base() + "/files/goods.png");
		keep(user);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals("老王", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// 头像是服务器上的图 (64x36), 不是方形的占位图
		ImageView avatar = main.findViewById(R.id.user_img);
		// Waits for the loaded bitmap, told apart from a placeholder by being wider than tall.
		assertTrue(settle(() -> avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable().getIntrinsicWidth() > avatar.getDrawable().getIntrinsicHeight()));

		main.findViewById(R.id.left_menus_header_container_2).performClick();
		opens("ProfileActivity", 0, "我的资料\n老王\n");
		main.findViewById(R.id.msg_layout).performClick();
		opens("UserInformationActivity", 0, "消息中心");

		// 资料改了昵称, 回到主页时菜单头跟着变
		user.put("nickname", "老王头");
		keep(user);
		// Pausing and resuming makes the menu header read the kept user again.
		controller.pause().resume();
		assertEquals("老王头", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void everyRowSwitchesThePageOrOpensAWorkingScreen() throws Exception {
		loginAs("13900000091", "老王");
		MainActivity main = start(MainActivity.class, null);
		ViewPager pager = main.findViewById(R.id.main_pager);
		// 首页, 品牌专区, 我的球队: 切换主页面并关闭菜单, 该行变红
		int[] pages = {0, 2, 1};
		// Going from row 2 down means the first tap moves off the start page, so each check shows
		// a real switch.
		for (int row = 2; row >= 0; row--) {
			tapRow(main, row);
			assertEquals(pages[row], pager.getCurrentItem());
			// The indicator moves one tab width per page, so page 2 is twice its width.
			assertEquals(pages[row] * main.findViewById(R.id.main_indicator).getWidth(), main.findViewById(R.id.main_indicator).getTranslationX(), 0);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			ListView menu = main.findViewById(R.id.left_menus_list);
			assertEquals(main.getResources().getColor(R.color.color_red),
					((TextView) menu.getAdapter().getView(row + 1, null, menu).findViewById(R.id.left_menus_list_item_text)).getCurrentTextColor());
		}
		// Page rows only switch pages and launch no screen.
		assertNull(shadowOf(app()).getNextStartedActivity());

		String[][] screens = {{"MyBallFriendsActivity", "我的好友"}, {"MyDataActivity", "我的数据\n老王"}, {"MyGameHomeListActivity", "我的比赛"},
				{"GameHomeActivity", "比赛大厅"}, {"TeamHallListActivity", "球队大厅"}, {"MyTailemeiActionActivity", "我的活动"}, {"MyCollectionActivity", "我的收藏"}};
		for (int i = 0; i < screens.length; i++) {
			tapRow(main, i + 3);
			// Each of these rows passes flag 100 and its screen shows the back label and its
			// title.
			opens(screens[i][0], 100, "返回\n" + screens[i][1] + "\n");
		}

		// 菜单打开时点一下露出的主页面: 只关闭菜单
		main.findViewById(R.id.main_menu).performClick();
		View frame = main.getSlidingMenu();
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// A point 5 px from the right edge is on the part of the main page the open menu leaves
		// uncovered.
		float x = frame.getWidth() - 5;
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 300, 0));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		// The tap only closes the menu and launches nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}

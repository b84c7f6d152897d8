/*
 * Drives the search screen across its three tabs (matches, golfers and teams), each a fragment
 * that lists results under letter headers with a side bar for jumping between letters. names()
 * reads rows straight from the adapter, jump() touches the side bar, and paging goes through each
 * fragment's pull-up callback. The tests check the page size, letter jumps, keyword search and
 * which rows open which screen. They also check that a failed pull-up is retried for the same page
 * and that each tab closes its loading dialog when its first page fails.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.bean.PlayGolfBean;
import com.prileto.bean.TeamBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.MySearchGameFragment;
import com.prileto.fragment.MySearchGameFriendFragment;
import com.prileto.fragment.MySearchTeamFragment;
import com.prileto.view.SideBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

public class SearchActivityTest extends MatchCase {
	static ListView list(SearchActivity a) {
		// Rows come from the inner refreshable list, whose header views come before the data rows,
		// so positions in the tests add or subtract getHeaderViewsCount().
		return ((PullToRefreshListView) a.findViewById(R.id.ball_place_list)).getRefreshableView();
	}

	/** Each row as shown: a letter header, or the match, user or team name. */
	static List<String> names(SearchActivity a) {
		List<String> out = new ArrayList<String>();
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof PlayGolfBean) {
				// letterType 1 marks a letter header row, whose letter is taken in place of a
				// name.
				out.add(((PlayGolfBean) row).letterType == 1 ? ((PlayGolfBean) row).letter : ((PlayGolfBean) row).matchname);
			} else if (row instanceof UserBean) {
				out.add(((UserBean) row).letterType == 1 ? ((UserBean) row).letter : ((UserBean) row).nickname);
			} else if (row instanceof TeamBean) {
				out.add(((TeamBean) row).letterType == 1 ? ((TeamBean) row).letter : ((TeamBean) row).teamname);
			}
		}
		return out;
	}

	/** Touches the side bar at a letter and returns the first row shown then. */
	static int jump(SearchActivity a, String letter) {
		SideBar bar = (SideBar) a.findViewById(R.id.mySideBar);
		// The touch lands in the middle of the letter's slot: with the bar split evenly into
		// SideBar.b.length slots, letter k sits at height * (k + 0.5) / length; a letter not in b
		// gives indexOf -1 and a negative y.
		float y = bar.getHeight() * (Arrays.asList(SideBar.b).indexOf(letter) + 0.5f) / SideBar.b.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The first visible position minus the header count gives the data index the list scrolled
		// to.
		return list(a).getFirstVisiblePosition() - list(a).getHeaderViewsCount();
	}

	void search(SearchActivity a, String words) throws Exception {
		EditText edit = (EditText) a.findViewById(R.id.select_ball_place_header__input);
		edit.setText(words);
		// Firing IME_ACTION_SEARCH on the field is what starts the search.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void matchesFoundByPagesOfTwentyWithLetterJumps() throws Exception {
		loginAs("13800000001", "老王");
		// Twenty public matches plus 北京邀请赛 and 春季杯 make 22 listed matches; 春季私人赛 is stored with
		// "N" and never appears.
		for (int i = 1; i <= 20; i++) {
			match(String.valueOf(2100 + i), String.format("周末赛%02d", i), "2030-05-01 09:00:00", "13800000001", "Y", "0");
		}
		match("2001", "北京邀请赛", "2030-05-01 09:00:00", "13800000001", "Y", "0");
		match("2002", "春季杯", "2030-05-01 09:00:00", "13800000001", "Y", "0");
		match("2003", "春季私人赛", "2030-05-01 09:00:00", "13800000001", "N", "0");
		SearchActivity a = start(SearchActivity.class, null);
		settle(() -> names(a).size() > 0);
		List<String> first = names(a);
		assertEquals(Arrays.asList("B", "北京邀请赛", "C", "春季杯", "Z", "周末赛01"), first.subList(0, 6));
		// The first page holds 20 matches (北京邀请赛, 春季杯 and 周末赛01 to 18) plus the headers B, C and
		// Z, 23 rows in all, with Z at index 4.
		assertEquals(23, first.size());
		assertEquals(4, jump(a, "Z"));
		assertEquals(0, jump(a, "B"));

		((MySearchGameFragment) a.getSupportFragmentManager().findFragmentById(R.id.search_list_layout)).onPullUpToRefresh(null);
		// Pulling up loads the last two matches, 周末赛19 and 20, and the new page brings its own Z
		// header after 周末赛18.
		settle(() -> names(a).size() > 23);
		assertEquals(Arrays.asList("周末赛18", "Z", "周末赛19", "周末赛20"), names(a).subList(22, 26));

		search(a, "春季");
		settle(() -> names(a).size() == 2);
		// Searching 春季 returns only the public match, under its letter header.
		assertEquals(Arrays.asList("C", "春季杯"), names(a));
		// One past the headers skips the C header to the match row, which opens match 2002.
		list(a).performItemClick(null, list(a).getHeaderViewsCount() + 1, 0);
		Intent open = nextStarted();
		assertEquals(GameHomeDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2002", open.getStringExtra("id"));
		click(a, R.id.select_ball_place_header__done);
		// After the done button is pressed it reads "清除" and the input is empty.
		assertEquals("清除 ", text(a, R.id.select_ball_place_header__done) + " " + text(a, R.id.select_ball_place_header__input));
	}

	@Test
	public void golfersAndTeamsFoundWithLetterJumpsOpenTheirPages() throws Exception {
		loginAs("13800000001", "老王").put("gender", "M");
		server.table("user").add(StandInServer.row("username", "13800000002", "nickname", "小李", "mobile", "13800000002", "gender", "W", "handicap", 8, "province", "44", "city", "4403"));
		server.table("team").add(StandInServer.row("teamid", "3001", "teamname", "飞鹰队", "teamnamepy", "FEIYINGDUI", "user", "13800000001", "hidearea", "N", "hideleader", "N", "hidepersoncount", "N"));
		server.table("team").add(StandInServer.row("teamid", "3002", "teamname", "老鹰队", "teamnamepy", "LAOYINGDUI", "user", "13800000001", "hidearea", "N", "hideleader", "N", "hidepersoncount", "N"));
		SearchActivity a = start(SearchActivity.class, null);
		((RadioButton) a.findViewById(R.id.bottom_tab_two)).setChecked(true);
		settle(() -> names(a).size() == 4);
		assertEquals(Arrays.asList("L", "老王", "X", "小李"), names(a));
		// Province 44 and city 4403 show as "广东  深圳" on the row for 小李, data index 3.
		assertEquals("广东  深圳", ((TextView) list(a).getAdapter().getView(list(a).getHeaderViewsCount() + 3, null, list(a)).findViewById(R.id.team_phone)).getText().toString());
		jump(a, "X");
		// alphaIndexer gives the data index of a letter's header, so X sits at 2, after L and 老王.
		assertEquals(2, ((MySearchGameFriendFragment) a.getSupportFragmentManager().findFragmentById(R.id.search_list_layout)).alphaIndexer("X"));
		list(a).performItemClick(null, list(a).getHeaderViewsCount() + 3, 0);
		assertEquals("13800000002", nextStarted().getStringExtra("userId"));

		((RadioButton) a.findViewById(R.id.bottom_tab_three)).setChecked(true);
		settle(() -> names(a).contains("飞鹰队"));
		assertEquals(Arrays.asList("F", "飞鹰队", "L", "老鹰队"), names(a));
		jump(a, "L");
		assertEquals(2, ((MySearchTeamFragment) a.getSupportFragmentManager().findFragmentById(R.id.search_list_layout)).alphaIndexer("L"));
		// 字母行不是球队
		list(a).performItemClick(null, list(a).getHeaderViewsCount() + 2, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Index 3 is 老鹰队, which opens the team page with id 3002.
		list(a).performItemClick(null, list(a).getHeaderViewsCount() + 3, 0);
		Intent team = nextStarted();
		assertEquals(TeamDetailFragmentActivity.class.getName(), team.getComponent().getClassName());
		assertEquals("3002", team.getStringExtra("id"));
	}

	/** The user's 21 matches and 21 teams, so that each search has a second page. */
	void pages() {
		// Twenty-one of each is one more than the page of 20, so each list has a second page.
		loginAs("13800000001", "老王");
		for (int i = 1; i <= 21; i++) {
			match(String.valueOf(2100 + i), String.format("周末赛%02d", i), "2030-05-01 09:00:00", "13800000001", "Y", "0");
			server.table("team").add(StandInServer.row("teamid", String.valueOf(3100 + i), "teamname", String.format("飞鹰队%02d", i), "teamnamepy", String.format("FEIYINGDUI%02d", i),
					"user", "13800000001", "hidearea", "N", "hideleader", "N", "hidepersoncount", "N"));
		}
	}

	/** Pulls up with the server down, then again with it back: the second pull brings the second page. */
	void pullUpAfterAFailure(SearchActivity a, String last) throws Exception {
		// The first page shows 20 items under one letter header, 21 rows.
		settle(() -> names(a).size() == 21);
		OnRefreshListener2<?> list = (OnRefreshListener2<?>) a.getSupportFragmentManager().findFragmentById(R.id.search_list_layout);
		// Stopping the server makes the pull-up fail; the toast is reset so the failure toast
		// matched below comes from this pull.
		server.stop();
		ShadowToast.reset();
		list.onPullUpToRefresh(null);
		seeToast("网络请求失败，请稍后再试");
		// The new server starts empty, so pages() stores the login and data again; the field is
		// reassigned so the helpers use the new server.
		server = StandInServer.start();
		pages();
		list.onPullUpToRefresh(null);
		// The 21st item appears only when the second pull asks for the page the failed pull asked
		// for.
		assertTrue(settle(() -> names(a).contains(last)));
	}

	@Test
	public void failedPullUpIsRetriedFromTheSamePage() throws Exception {
		pages();
		SearchActivity a = start(SearchActivity.class, null);
		pullUpAfterAFailure(a, "周末赛21");
		((RadioButton) a.findViewById(R.id.bottom_tab_three)).setChecked(true);
		// The team tab is switched on the same screen and checked the same way.
		pullUpAfterAFailure(a, "飞鹰队21");
	}

	@Test
	public void failedFirstPagesCloseTheLoading() throws Exception {
		loginAs("13800000001", "老王");
		server.stop();
		SearchActivity a = start(SearchActivity.class, null);
		// Each tab's first page fails while the server is down, and each must close its loading
		// dialog.
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
		((RadioButton) a.findViewById(R.id.bottom_tab_two)).setChecked(true);
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
		((RadioButton) a.findViewById(R.id.bottom_tab_three)).setChecked(true);
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}
}

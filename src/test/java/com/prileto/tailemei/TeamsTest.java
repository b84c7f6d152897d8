package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.AppTestCase;
import com.prileto.bean.TeamHomeBean;
import com.prileto.bean.TeamHomeBean2;
import com.prileto.bean.UserBean;
import com.prileto.fragment.TeamDetailFourFragment;
import com.prileto.util.PinyinUtils;
import com.prileto.util.SharePreferenceUtil;
import com.prileto.view.SideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Teams: create, my teams, the hall, team detail with its tabs, inviting to a team. */
public class TeamsTest extends AppTestCase {
	private void user(String username, String nickname) {
		// Every seeded user has password "1", handicap 12 and city 4401; the handicap is the 12.0
		// that fan rows show for such users.
		server.table("user").add(StandInServer.row("username", username, "password", "1", "nickname", nickname, "mobile", username, "handicap", 12, "gender", "M", "city", "4401"));
	}

	private void member(String teamid, String username, String role) {
		// Each membership is written twice, as a teamuser row holding the role and as a teamfans
		// row with isblack "0", so every member is also listed as a fan.
		server.table("teamuser").add(StandInServer.row("teamid", teamid, "username", username, "role", role));
		server.table("teamfans").add(StandInServer.row("teamid", teamid, "username", username, "isblack", "0"));
	}

	/** A team in 广州 led by the first user, with the others as members. */
	private String team(String name, String leader, String... members) {
		String id = server.newId();
		// teamnamepy holds the pinyin of the name, for example FEIYINGDUI for 飞鹰队, and the lists
		// in these tests show teams under its first letter, such as 猛虎队 under M.
		server.table("team").add(StandInServer.row("teamid", id, "teamname", name, "teamnamepy", PinyinUtils.getPingYin(name), "teampic", "",
				"teamtitle", "一起打球", "createtime", "2024-03-05 10:00:00", "user", leader, "hideleader", "N", "hidearea", "N", "hidetitle", "N",
				"hidepersoncount", "N", "province", "44", "provincename", "广东", "city", "4401", "cityname", "广州"));
		// The leader is added with role LEADER before the members, who all get USER.
		member(id, leader, "LEADER");
		for (String m : members) {
			member(id, m, "USER");
		}
		return id;
	}

	private Map<String, Object> role(String teamid, String username) {
		// Returns the first teamuser row for that user in the team, or null when there is none;
		// tests use null to mean the user was removed or never joined.
		for (Map<String, Object> r : server.all("teamuser", "teamid", teamid)) {
			if (r.get("username").equals(username)) {
				return r;
			}
		}
		return null;
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View row(ViewGroup list, String text) {
		// Only rows that currently exist as child views are searched, so callers scroll or touch a
		// letter first. Matching is by contains on the collected text, and on failure the error
		// lists everything that was shown.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	private boolean shows(View view, String text) throws Exception {
		return settle(() -> texts(view).contains(text));
	}

	private static void touchLetter(View sideBar, String letter) {
		// Touches the vertical middle of the letter's equal band, using its index in SideBar.b.
		// For example, with 10 entries on a 100-pixel bar, index 2 gives y = 100 × 2.5 / 10 = 25.
		// A letter not found gives index -1 and a y above the bar.
		float y = sideBar.getHeight() * (Arrays.asList(SideBar.b).indexOf(letter) + 0.5f) / SideBar.b.length;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
	}

	private ListView tab(Activity d, int tab) throws Exception {
		// Every tab used here puts its list under the same id ball_place_list, so the wait and the
		// lookup are shared.
		d.findViewById(tab).performClick();
		settle(() -> d.findViewById(R.id.ball_place_list) != null);
		return list(d, R.id.ball_place_list);
	}

	private TeamDetailFragmentActivity detail(String teamid, String role) throws Exception {
		// The role extra may be null for a visitor.
		TeamDetailFragmentActivity d = start(TeamDetailFragmentActivity.class, new Intent(app(), TeamDetailFragmentActivity.class).putExtra("id", teamid).putExtra("role", role));
		// Waits for the 一起打球 title that team() seeds, so callers get a detail page that has
		// already loaded.
		settle(() -> texts(d.findViewById(R.id.fragment_container)).contains("一起打球"));
		return d;
	}

	@Test
	public void createdTeamShowsInMyTeamsAndOpensItsDetail() throws Exception {
		loginAs("13800000001", "老王");
		CreateTeamActivity create = start(CreateTeamActivity.class, null);
		((EditText) create.findViewById(R.id.create_team_name)).setText("猛虎队");
		((EditText) create.findViewById(R.id.create_team_xuanyan)).setText("一杆进洞");
		create.findViewById(R.id.create_team_area).performClick();
		// The area button starts the picker, and its result is handed back by hand with the
		// province and city ids and names.
		shadowOf(create).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("pid", "44").putExtra("pname", "广东").putExtra("cid", "4401").putExtra("cname", "广州"));
		create.findViewById(R.id.create_team_done).performClick();
		assertTrue(settle(create::isFinishing));
		assertEquals("球队创建成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> team = server.find("team", "teamname", "猛虎队");
		assertEquals("广州", team.get("cityname"));
		assertEquals("LEADER", role((String) team.get("teamid"), "13800000001").get("role"));

		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_tab_team).performClick();
		assertEquals("球队列表", text(main, R.id.team_dating));
		ListView teams = list(main, R.id.my_teams_list);
		// The row text is the name, city, role label and member count, which is 1 for a new team.
		assertTrue(shows(teams, "猛虎队\n广州\n队长\n1"));
		// Touching M brings that letter's section into view before the row is looked up among the
		// list's children.
		touchLetter(main.findViewById(R.id.mySideBar), "M");
		View row = row(teams, "猛虎队");
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		teams.performItemClick(row, teams.getPositionForView(row), 0);
		Intent next = nextStarted();
		assertEquals(TeamDetailFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(team.get("teamid"), next.getStringExtra("id"));
		assertEquals("LEADER", next.getStringExtra("role"));
		// The second bottom tab lists followed teams; the leader appears there through the
		// teamfans row that member() writes.
		main.findViewById(R.id.bottom_tab_two).performClick();
		assertTrue(shows(teams, "猛虎队\n广州\n关注"));
	}

	/** Scrolls a list to its end and lets it rest there, as a user does to see more. */
	private void scrollToEnd(ListView list) throws Exception {
		// Selecting the second-to-last position and waiting until the last one is visible puts the
		// list at its end.
		list.setSelection(list.getCount() - 2);
		settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The scroll listener is taken by reflection and told the scroll went idle, because
		// setSelection alone reports no scroll state.
		ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener").onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myTeamsLoadEachPageOnceAndCloseAFailedLoad() throws Exception {
		loginAs("13800000001", "老王");
		for (int i = 0; i < 21; i++) {
			// The 21 teams 猛虎A to 猛虎U all fall under M and are one more than the 20 teams of a
			// first page.
			team("猛虎" + (char) ('A' + i), "13800000001");
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_tab_team).performClick();
		ListView teams = list(main.get(), R.id.my_teams_list);
		// 字母行 M 和第一页的20个球队; 点列表底部的加载行不打开什么
		assertTrue(settle(() -> MatchCase.rows(teams).size() == 21));
		teams.performItemClick(null, teams.getCount() - 1, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// 第二页失败后再滚到底, 重新请求第二页
		server.stop();
		// The first attempt at the second page fails with the server stopped; the second attempt,
		// after the restart, must request that page again.
		scrollToEnd(teams);
		seeToast("网络请求失败，请稍后再试");
		restart();
		scrollToEnd(teams);
		assertTrue(settle(() -> MatchCase.rows(teams).size() == 23));
		// 从球队回来: 重新从第一页列出, 没有重复
		main.pause().resume();
		assertTrue(settle(() -> MatchCase.rows(teams).size() == 21));
		scrollToEnd(teams);
		assertTrue(settle(() -> MatchCase.rows(teams).size() == 23));
		// 换到关注的球队: 它的第一页, 不接在加入的球队后面
		main.get().findViewById(R.id.bottom_tab_two).performClick();
		assertTrue(settle(() -> MatchCase.rows(teams).size() == 21 && MatchCase.rows(teams).get(1).contains("关注")));
		// With the server stopped again, switching back to the first tab checks that the failed
		// load's loading dialog is closed.
		server.stop();
		main.get().findViewById(R.id.bottom_tab_one).performClick();
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void followAndJoinWaitForTheTeamToLoad() throws Exception {
		loginAs("13800000001", "老王");
		server.stop();
		// With the server stopped, team "1" never loads, so the screen has no team data.
		TeamDetailFragmentActivity d = start(TeamDetailFragmentActivity.class, new Intent(app(), TeamDetailFragmentActivity.class).putExtra("id", "1"));
		assertTrue(settle(() -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		d.findViewById(R.id.team_attetion).performClick();
		d.findViewById(R.id.team_detail_join_team).performClick();
		// Neither the follow button nor the join button may open the join confirmation while no
		// team has loaded.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void createTeamChecksItsInputs() throws Exception {
		loginAs("13800000001", "老王");
		team("猛虎队", "13800000001");
		CreateTeamActivity create = start(CreateTeamActivity.class, null);
		create.findViewById(R.id.create_team_done).performClick();
		assertEquals("请输入球队名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.create_team_name)).setText("猛虎队");
		create.findViewById(R.id.create_team_done).performClick();
		assertEquals("请选择球队地区", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.create_team_area).performClick();
		// Only ids are handed back, without names, and the create still gets past the area check.
		shadowOf(create).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("pid", "44").putExtra("cid", "4401"));
		((EditText) create.findViewById(R.id.create_team_xuanyan)).setText("一杆进洞");
		create.findViewById(R.id.create_team_done).performClick();
		// The server refuses the duplicate name. The screen stays open, and the team table still
		// holds only the one seeded team.
		assertTrue(settle(() -> "球队名称已存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(create.isFinishing());
		assertEquals(1, server.table("team").size());
	}

	@Test
	public void teamHallListsByLetterFollowsJoinsAndSearches() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000002", "张三");
		String tiger = team("猛虎队", "13800000002");
		team("Alpha队", "13800000002");
		TeamHallListActivity hall = start(TeamHallListActivity.class, null);
		ListView teams = list(hall, R.id.team_lists);
		// Both teams are grouped by letter, Alpha队 under A and 猛虎队 under M. Their rows show the
		// leader's nickname, the count, a masked phone and the join and follow buttons.
		assertTrue(shows(teams, "A\nAlpha队\n广州"));
		assertTrue(texts(teams).contains("M\n猛虎队\n广州\n队长\n张三\n人数\n1\n138*****002\n申请加入\n关注"));
		touchLetter(hall.findViewById(R.id.mySideBar), "M");
		row(teams, "Alpha队").findViewById(R.id.team_list_item_button_two).performClick();
		assertTrue(shows(teams, "Alpha队\n广州\n队长\n张三\n人数\n1\n138*****002\n申请加入\n取消关注"));
		// Following Alpha队 leaves exactly one teamfans row for the user.
		assertEquals(1, server.all("teamfans", "username", "13800000001").size());
		row(teams, "猛虎队").findViewById(R.id.team_list_item_button_one).performClick();
		confirm();
		assertTrue(settle(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast())));
		// After confirming, the user already holds the USER role in 猛虎队.
		assertEquals("USER", role(tiger, "13800000001").get("role"));
		((EditText) hall.findViewById(R.id.select_ball_place_header__input)).setText("猛");
		((EditText) hall.findViewById(R.id.select_ball_place_header__input)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// The search is sent as the keyboard's search action rather than by the button.
		assertTrue(settle(() -> !texts(teams).contains("Alpha")));
		// The searched row shows the grown count of 2 and the joined label in place of the join
		// button.
		assertTrue(texts(teams).contains("猛虎队\n广州\n队长\n张三\n人数\n2\n138*****002\n已加入"));
	}

	private static int shown(ListView list) {
		// Counts team items in the adapter: each TeamHomeBean2, and each TeamHomeBean whose
		// letterType is 0. Because && binds before ||, a TeamHomeBean2 counts whatever else holds.
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			n += item instanceof TeamHomeBean && ((TeamHomeBean) item).letterType == 0 || item instanceof TeamHomeBean2 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void searchButtonsSearchTheTeamLists() throws Exception {
		loginAs("13800000001", "老王");
		team("猛虎队", "13800000001");
		team("飞鹰队", "13800000001");
		// The same steps run on the hall and on the joined-teams list, which share the list and
		// search ids.
		for (Activity a : new Activity[] {start(TeamHallListActivity.class, null), start(TeamListActivity.class, null)}) {
			ListView list = list(a, R.id.team_lists);
			assertTrue(settle(() -> shown(list) == 2));
			type(a, R.id.select_ball_place_header__input, "猛");
			click(a, R.id.select_ball_place_header__done);
			assertTrue(settle(() -> shown(list) == 1 && texts(list).contains("猛虎队")));
		}
	}

	@Test
	public void teamHallReloadsFromPageOneAndTellsARefusedJoin() throws Exception {
		// The user's city becomes 4403, and only 猛虎队 is moved there, so the same-city tab later
		// shows exactly one team.
		loginAs("13800000001", "老王").put("city", "4403");
		user("13800000002", "张三");
		// Teams 队10 to 队60 make 51, plus 猛虎队 makes 52. The first page shows 50, and the second
		// page adds the other 2.
		for (int i = 10; i < 61; i++) {
			team("队" + i, "13800000002");
		}
		String tiger = team("猛虎队", "13800000002");
		server.find("team", "teamid", tiger).put("city", "4403");
		// A blacklisted teamfans row for the user is what makes the join at the end refused.
		server.table("teamfans").add(StandInServer.row("teamid", tiger, "username", "13800000001", "isblack", "1"));
		ActivityController<TeamHallListActivity> c = Robolectric.buildActivity(TeamHallListActivity.class).setup();
		ListView hall = list(c.get(), R.id.team_lists);
		assertTrue(settle(() -> shown(hall) == 50));
		// a second page that fails drops its footer and is asked for again
		int footers = hall.getFooterViewsCount();
		server.stop();
		c.get().onLastItemVisible();
		seeToast("网络请求失败，请稍后再试");
		// An unchanged footer count means the failed page's loading footer was removed again.
		assertEquals(footers, hall.getFooterViewsCount());
		restart();
		c.get().onLastItemVisible();
		assertTrue(settle(() -> shown(hall) == 52));
		// back from a team's page, then the same-city tab after paging again
		c.pause().stop().restart().start().resume();
		assertTrue(settle(() -> shown(hall) == 50));
		c.get().onLastItemVisible();
		assertTrue(settle(() -> shown(hall) == 52));
		click(c.get(), R.id.bottom_tab_two);
		assertTrue(settle(() -> shown(hall) == 1));
		row(hall, "猛虎队").findViewById(R.id.team_list_item_button_one).performClick();
		confirm();
		seeToast("您已被该球队拉黑, 不能加入");
	}

	@Test
	public void visitorFollowsJoinsAndQuitsATeam() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000002", "张三");
		String tiger = team("猛虎队", "13800000002");
		TeamDetailFragmentActivity d = detail(tiger, null);
		View page = d.findViewById(R.id.fragment_container);
		assertTrue(texts(page).contains("猛虎队\n队长\n张三\n地区\n广东 广州\n人数\n1人\n成立时间\n2024-03-05\n球队宣言\n一起打球\n申请加入\n关注"));
		d.findViewById(R.id.team_attetion).performClick();
		assertTrue(shows(page, "申请加入\n取消关注"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.team_detail_join_team).performClick();
		confirm();
		assertTrue(shows(page, "退出球队"));
		assertEquals("加入球队成功", ShadowToast.getTextOfLatestToast());
		assertEquals("USER", role(tiger, "13800000001").get("role"));
		server.find("team", "teamid", tiger).put("teampic", "a.jpg,b.jpg");
		d.findViewById(R.id.team_detail_join_team_out).performClick();
		confirm();
		// The user's teamuser row is gone after confirming the quit.
		assertTrue(settle(() -> role(tiger, "13800000001") == null));
		// the reloaded team shows its new pictures, one dot each
		assertTrue(settle(() -> ((ViewGroup) d.findViewById(R.id.auto_view_scroll_footer)).getChildCount() == 2));
	}

	@Test
	public void leaderEditsTheTeamItsPhotosAndDissolvesIt() throws Exception {
		loginAs("13800000001", "老王");
		String tiger = team("猛虎队", "13800000001");
		Map<String, Object> team = server.find("team", "teamid", tiger);
		TeamDetailFragmentActivity d = detail(tiger, "LEADER");
		((EditText) d.findViewById(R.id.user_nick_name)).setText("飞鹰队");
		// Saving the new name also recomputes the pinyin, and the creation time comes back with
		// its time of day zeroed.
		d.findViewById(R.id.create_team_button).performClick();
		assertTrue(settle(() -> "飞鹰队".equals(team.get("teamname"))));
		assertEquals("FEIYINGDUI", team.get("teamnamepy"));
		assertEquals("2024-03-05 00:00:00", team.get("createtime"));
		assertEquals("公开", text(d, R.id.user_detail_infor_one_checked));
		// Clicking the visibility label stores hideleader as "Y".
		d.findViewById(R.id.user_detail_infor_one_checked).performClick();
		assertTrue(settle(() -> "Y".equals(team.get("hideleader"))));
		File pic = File.createTempFile("team", ".jpg");
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		// The first picture is added through the long-click menu of img1 and the second through a
		// plain click on img2. Each time, the source result with ways "2" opens the local picker,
		// and the broadcast hands over the file path. The loop then waits until teampic holds n
		// comma-separated entries and the upload toast is shown.
		for (int n = 1; n <= 2; n++) {
			if (n == 1) {
				d.findViewById(R.id.img1).performLongClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			} else {
				settle(() -> d.findViewById(R.id.img2).hasOnClickListeners());
				d.findViewById(R.id.img2).performClick();
			}
			shadowOf(d).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("ways", "2"));
			assertEquals(SelectPicFromLocal.class.getName(), nextStarted().getComponent().getClassName());
			d.sendBroadcast(new Intent("create.teamdetail.update.pics").putExtra("selected", new ArrayList<String>(Arrays.asList(pic.getPath()))));
			int count = n;
			assertTrue(settle(() -> ((String) team.get("teampic")).split(",").length == count && "图片已上传".equals(ShadowToast.getTextOfLatestToast())));
		}
		// Deleting through the first item of img1's long-click menu removes the first stored
		// picture from teampic.
		String first = ((String) team.get("teampic")).split(",")[0];
		d.findViewById(R.id.img1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(settle(() -> !((String) team.get("teampic")).contains(first)));
		// 空出来的第二格可以再加图片, 不再删除已删的图片
		assertTrue(settle(() -> d.findViewById(R.id.img2).performLongClick() && "新增图片".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0])));
		d.findViewById(R.id.kill_team_button).performClick();
		confirm();
		assertTrue(settle(d::isFinishing));
		// Dissolving the team deletes both its team row and all of its teamuser rows.
		assertEquals(null, server.find("team", "teamid", tiger));
		assertEquals(0, server.all("teamuser", "teamid", tiger).size());
	}

	@Test
	public void leaderAppointsAndRemovesMembers() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000002", "张三");
		user("13800000003", "李四");
		String tiger = team("猛虎队", "13800000001", "13800000002", "13800000003");
		TeamDetailFragmentActivity d = detail(tiger, "LEADER");
		ListView members = tab(d, R.id.container_two);
		// Both the leader 老王 and 李四 are listed under L, and the leader's row shows handicap 0.0
		// and a masked phone.
		assertTrue(shows(members, "L\n老王\n队长\n0.0\n138****0001\n李四\n队员"));
		assertTrue(texts(members).contains("Z\n张三\n队员"));
		touchLetter(d.findViewById(R.id.mySideBar), "Z");
		// Each step holds a name, the index of a dialog item and the expected role afterwards,
		// with null meaning removed. 李四 is made ADMIN with item 2 and set back to USER with item
		// 2, then removed with item 0, and finally 张三 is made LEADER with item 1.
		for (String[] step : new String[][] { {"李四", "2", "ADMIN"}, {"李四", "2", "USER"}, {"李四", "0", null}, {"张三", "1", "LEADER"} }) {
			View row = row(members, step[0]);
			// 长按弹出管理对话框, 不再当作点击打开个人主页
			assertTrue(members.getOnItemLongClickListener().onItemLongClick(members, row, members.getPositionForView(row), 0));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(step[1]));
			String phone = step[0].equals("张三") ? "13800000002" : "13800000003";
			// Each step waits for both the new role in teamuser and a closed dialog; the latest
			// toast serves as the failure message.
			assertTrue(ShadowToast.getTextOfLatestToast(), settle(() -> (step[2] == null ? role(tiger, phone) == null : step[2].equals(role(tiger, phone).get("role")))
					&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
		}
		// Passing on the leadership makes the old leader a USER and moves the team's user field to
		// 张三.
		assertEquals("USER", role(tiger, "13800000001").get("role"));
		assertEquals("13800000002", server.find("team", "teamid", tiger).get("user"));
		assertTrue(shows(members, "张三\n队长"));
	}

	@Test
	public void teamShowsItsMatchesAndPhotoBanner() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000002", "张三");
		String tiger = team("猛虎队", "13800000002");
		server.find("team", "teamid", tiger).put("teampic", server.base() + "/files/a.jpg," + server.base() + "/files/b.jpg");
		server.files.put("a.jpg", new byte[] {1});
		server.files.put("b.jpg", new byte[] {2});
		server.table("match").add(StandInServer.row("matchid", "7", "matchname", "周末赛", "matchtime", "2024-05-01 08:00:00", "matchuser", "13800000001",
				"sitename", "白云球场", "matchremark", "带球杆", "matchstatus", "1", "teamids", "9," + tiger));
		TeamDetailFragmentActivity d = detail(tiger, null);
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) d.findViewById(R.id.auto_view_scroll);
		// Each of the two pictures gets one dot in the banner footer.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.auto_view_scroll_footer)).getChildCount());
		// Position 3 yields a page whose image tag is 1, which agrees with the two pictures
		// wrapping around (3 mod 2 = 1).
		View second = (View) banner.getAdapter().instantiateItem(banner, 3);
		assertEquals(1, second.findViewById(R.id.image_page_item_img).getTag());
		ListView matches = tab(d, R.id.container_three);
		assertTrue(shows(matches, "Z\n周末赛\n2024-05-01 08:00:00\n白云球场\n老王\n0\n带球杆"));
	}

	@Test
	public void leaderBlacklistsAFanWhoThenCannotJoin() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000003", "李四");
		String tiger = team("猛虎队", "13800000001");
		server.table("teamfans").add(StandInServer.row("teamid", tiger, "username", "13800000003", "isblack", "0"));
		TeamDetailFragmentActivity d = detail(tiger, "LEADER");
		ListView fans = tab(d, R.id.container_four);
		// The leader is a fan through member(), so both 老王 and 李四 are listed under L with a
		// blacklist button each.
		assertTrue(shows(fans, "L\n老王\n0.0\n13800000001\n拉黑\n李四\n12.0\n13800000003\n拉黑"));
		touchLetter(d.findViewById(R.id.mySideBar), "L");
		row(fans, "李四").findViewById(R.id.btn_black).performClick();
		assertTrue(shows(fans, "李四\n12.0\n13800000003\n取消拉黑"));
		// Blacklisting sets isblack to "1" on the fan's teamfans row.
		assertEquals("1", server.all("teamfans", "username", "13800000003").get(0).get("isblack"));
		EditText search = (EditText) d.findViewById(R.id.select_ball_place_header__input);
		search.setText("李");
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// The search through the keyboard action drops 老王; the search through the done button then
		// keeps only 老王.
		assertTrue(settle(() -> !texts(fans).contains("老王")));
		search.setText("老");
		click(d, R.id.select_ball_place_header__done);
		assertTrue(settle(() -> texts(fans).contains("老王") && !texts(fans).contains("李四")));

		// Writing USERINFO directly makes 13800000003 the current user, so the second detail
		// screen acts as that fan.
		SharePreferenceUtil.save(SharePreferenceUtil.USERINFO, "{\"username\":\"13800000003\"}");
		TeamDetailFragmentActivity other = detail(tiger, null);
		other.findViewById(R.id.team_detail_join_team).performClick();
		confirm();
		assertTrue(settle(() -> "您已被该球队拉黑, 不能加入".equals(ShadowToast.getTextOfLatestToast())));
		// The refused join leaves the blacklisted fan without any teamuser row.
		assertEquals(null, role(tiger, "13800000003"));
	}

	@Test
	public void leaderInvitesAUserFromTheirProfile() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000003", "李四");
		String tiger = team("猛虎队", "13800000001");
		team("飞鹰队", "13800000003", "13800000001");
		ProfileActivity profile = start(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("userId", "13800000003"));
		// The invite button becomes visible only after the profile has loaded.
		assertTrue(settle(() -> profile.findViewById(R.id.user_infor_invite).getVisibility() == View.VISIBLE));
		profile.findViewById(R.id.user_infor_invite).performClick();
		confirm();
		Intent pick = nextStarted();
		assertEquals("13800000003", pick.getStringExtra("uid"));
		InviteJoinMyTeamActivity invite = start(InviteJoinMyTeamActivity.class, pick);
		ListView teams = list(invite, R.id.team_lists);
		assertTrue(shows(teams, "猛虎队"));
		// Only the team the user leads is offered; 飞鹰队, where the user is merely a member, is not.
		assertFalse(texts(teams).contains("飞鹰队"));
		row(teams, "猛虎队").findViewById(R.id.invite_button).performClick();
		invite.findViewById(R.id.activity_title_create_button).performClick();
		// The picker's result carries the chosen teams as a serializable list, which is then
		// handed back to the profile.
		List<?> picked = (List<?>) shadowOf(invite).getResultIntent().getSerializableExtra("teams");
		assertEquals(tiger, ((TeamHomeBean) picked.get(0)).teamid);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
		assertTrue(settle(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast())));
		Map<String, Object> message = server.find("messages", "touser", "13800000003");
		assertEquals("INVITETEAM", message.get("msgtype"));
		assertEquals(tiger, message.get("teamid"));

		// Once the invited user is made a member, sending the same result again is refused with a
		// toast.
		member(tiger, "13800000003", "USER");
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
		assertTrue(settle(() -> "该用户已是球队队员".equals(ShadowToast.getTextOfLatestToast())));
	}

	private static void search(Activity d, String words) {
		EditText search = (EditText) d.findViewById(R.id.select_ball_place_header__input);
		search.setText(words);
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
	}

	/** The fans page, which a pull on its list refreshes. */
	private static TeamDetailFourFragment fans(TeamDetailFragmentActivity d) {
		return (TeamDetailFourFragment) d.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private boolean loadingClosed() throws Exception {
		return settle(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void membersRequestFailingAfterTheScreenIsLeftDoesNotCrash() throws Exception {
		loginAs("13800000001", "老王");
		String tiger = team("猛虎队", "13800000001");
		// The controller is kept so that the screen can be torn down while the members request is
		// still failing.
		ActivityController<TeamDetailFragmentActivity> c = Robolectric.buildActivity(TeamDetailFragmentActivity.class,
				new Intent(app(), TeamDetailFragmentActivity.class).putExtra("id", tiger).putExtra("role", "LEADER")).setup();
		assertTrue(shows(c.get().findViewById(R.id.fragment_container), "一起打球"));
		server.stop();
		c.get().findViewById(R.id.container_two).performClick();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// The screen is destroyed after the failing request starts; afterwards the loading must be
		// closed and no toast may have been shown.
		c.pause().stop().destroy();
		assertTrue(loadingClosed());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void failedFanAndMatchRequestsCloseTheLoading() throws Exception {
		loginAs("13800000001", "老王");
		user("13800000003", "李四");
		String tiger = team("猛虎队", "13800000001", "13800000003");
		TeamDetailFragmentActivity d = detail(tiger, "LEADER");
		ListView fans = tab(d, R.id.container_four);
		assertTrue(shows(fans, "李四"));
		server.stop();
		// Each failing action checks in turn that its loading closes: the blacklist click, a pull
		// refresh, a search and the matches tab.
		row(fans, "李四").findViewById(R.id.btn_black).performClick();
		assertTrue(loadingClosed());
		PullToRefreshListView pull = (PullToRefreshListView) d.findViewById(R.id.ball_place_list);
		// The list is put into refreshing state first, so the failed refresh can be seen ending
		// it.
		pull.setRefreshing(false);
		fans(d).onRefresh(pull);
		assertTrue(loadingClosed());
		assertFalse(pull.isRefreshing());
		search(d, "李");
		assertTrue(loadingClosed());
		tab(d, R.id.container_three);
		assertTrue(loadingClosed());
	}

	@Test
	public void fanSearchPulledUpFromTheEndLoadsItsNextPage() throws Exception {
		loginAs("13800000001", "老王");
		// Users 13800000010 to 13800000030 are 21 users named 球友10 to 球友30, and all match the
		// search for 球友.
		for (int i = 10; i <= 30; i++) {
			user("138000000" + i, "球友" + i);
		}
		TeamDetailFragmentActivity d = detail(team("猛虎队", "13800000001"), "LEADER");
		ListView fans = tab(d, R.id.container_four);
		assertTrue(shows(fans, "老王"));
		search(d, "球友");
		PullToRefreshListView pull = (PullToRefreshListView) d.findViewById(R.id.ball_place_list);
		// Mode BOTH shows the first page came back full, with 20 results, so a pull from the end
		// is allowed.
		assertTrue(settle(() -> pull.getMode() == PullToRefreshBase.Mode.BOTH));
		// 整页二十人: 从底部上拉取第二页的第二十一人
		pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pull.setRefreshing(false);
		fans(d).onRefresh(pull);
		assertTrue(settle(() -> {
			// The last adapter item before the footers is checked, so the 21st result, 球友30, must
			// have come from the second page.
			Object last = fans.getAdapter().getItem(fans.getAdapter().getCount() - 1 - fans.getFooterViewsCount());
			return last instanceof UserBean && "球友30".equals(((UserBean) last).nickname);
		}));
		// 再搜一次: 从第一页开始, 换掉原来的结果
		search(d, "球友3");
		// A new search starts from page one and replaces the earlier results instead of adding to
		// them.
		assertTrue(settle(() -> fans.getAdapter().getCount() == 2 + fans.getHeaderViewsCount() + fans.getFooterViewsCount()));
	}

	@Test
	public void teamPickersListMyTeams() throws Exception {
		loginAs("13800000001", "老王");
		String tiger = team("猛虎队", "13800000001");
		InviteTeamActivity invite = start(InviteTeamActivity.class, null);
		ListView teams = list(invite, R.id.team_lists);
		assertTrue(shows(teams, "猛虎队"));
		((android.widget.CheckBox) invite.findViewById(R.id.bottom_tab_four)).setChecked(true);
		// The confirm's result list is checked by its last entry, which must be the leader's team.
		invite.findViewById(R.id.activity_title_create_button).performClick();
		confirm();
		List<?> picked = (List<?>) shadowOf(invite).getResultIntent().getSerializableExtra("teams");
		assertEquals(tiger, ((TeamHomeBean) picked.get(picked.size() - 1)).teamid);

		TeamListActivity mine = start(TeamListActivity.class, null);
		// The three labels are joined with spaces and compared in one assertion.
		assertEquals("球队列表 我加入的球队 我关注的球队", String.join(" ", text(mine, R.id.title), text(mine, R.id.bottom_tab_one), text(mine, R.id.bottom_tab_two)));
		ListView joined = list(mine, R.id.team_lists);
		assertTrue(shows(joined, "猛虎队\n广州\n队长\n老王\n人数\n1"));
		View row = row(joined, "猛虎队");
		// Opening a joined team passes its id and the user's role in it to the detail screen.
		joined.performItemClick(row, joined.getPositionForView(row), 0);
		Intent next = nextStarted();
		assertEquals(tiger, next.getStringExtra("id"));
		assertEquals("LEADER", next.getStringExtra("role"));
	}

	@Test
	public void teamPickersSearchAndKeepTheCallersChoice() throws Exception {
		loginAs("13800000001", "老王");
		String eagle = team("飞鹰队", "13800000001");
		team("猛虎队", "13800000001");
		TeamHomeBean chosen = new TeamHomeBean();
		chosen.teamid = eagle;
		// 飞鹰队 comes in as already chosen, so it is returned after the search even though it is
		// never clicked.
		InviteJoinMyTeamActivity mine = start(InviteJoinMyTeamActivity.class, new Intent(app(), InviteJoinMyTeamActivity.class).putExtra("uid", "13800000003")
				.putExtra("selectedTeams", new ArrayList<TeamHomeBean>(Arrays.asList(chosen))));
		ListView managed = list(mine, R.id.team_lists);
		assertTrue(shows(managed, "猛虎队"));
		type(mine, R.id.select_ball_place_header__input, "飞鹰");
		click(mine, R.id.select_ball_place_header__done);
		assertTrue(settle(() -> !texts(managed).contains("猛虎队")));
		click(mine, R.id.activity_title_create_button);
		List<?> picked = (List<?>) shadowOf(mine).getResultIntent().getSerializableExtra("teams");
		assertEquals(eagle, ((TeamHomeBean) picked.get(0)).teamid);

		InviteTeamActivity invite = start(InviteTeamActivity.class, null);
		ListView joined = list(invite, R.id.team_lists);
		assertTrue(shows(joined, "飞鹰队"));
		type(invite, R.id.select_ball_place_header__input, "猛虎");
		click(invite, R.id.select_ball_place_header__done);
		// A search on the joined-teams picker hides the team that does not match, just as on the
		// managed-teams picker.
		assertTrue(settle(() -> !texts(joined).contains("飞鹰队")));
	}
}

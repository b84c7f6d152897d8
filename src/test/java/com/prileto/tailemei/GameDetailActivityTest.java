/*
 * Tests the detail screen of match 2001: moving its time or course, ending and cancelling it,
 * inviting, quitting, the team, member and invitee tabs, and granting prizes. match(time) seeds
 * the organiser, two joined players and the match row. player adds a matchuser row together with
 * its invitation message. detail opens the screen and waits until the status text is filled.
 * Whether the match counts as coming (未开赛) or started (已开赛) follows from the match time. Screens
 * that the detail starts are launched from captured intents, and their results are replayed into
 * it.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.bean.AwardBean;
import com.prileto.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

public class GameDetailActivityTest extends MatchCase {
	/**
	 * One time lies far ahead and one long past, so the status does not depend on when the tests
	 * run.
	 */
	static final String COMING = "2030-05-01 09:00:00", STARTED = "2020-05-01 09:00:00";

	void user(String username, String nickname) {
		server.table("user").add(StandInServer.row("username", username, "nickname", nickname, "mobile", username, "gender", "M", "handicap", 8));
	}

	/** A player (join "1") or an invitee (join "0", with its invitation message) of match 2001. */
	void player(String username, String teamid, String join, String msgstatus) {
		// Each message id comes from the username, for example m13800000002, so a test can look up
		// the seeded invitation and check whether it was replaced.
		String msgid = "m" + username;
		server.table("messages").add(StandInServer.row("msgid", msgid, "touser", username, "fromuser", "13800000001", "msgtype", "MATCHINVITEMSG",
				"msgcontent", "老王邀请您参加周末友谊赛", "msgstatus", msgstatus, "matchid", "2001"));
		// Every row starts unscored, with scoreflag 0 and an empty point.
		server.table("matchuser").add(StandInServer.row("matchid", "2001", "username", username, "teamid", teamid, "msgid", msgid, "join", join, "scoreflag", 0, "point", ""));
	}

	/** Organiser 老王 (logged in unless another login follows), players 小李 and 小张 of match 2001 at the time. */
	Map<String, Object> match(String time) {
		loginAs("13800000001", "老王");
		user("13800000002", "小李");
		user("13800000003", "小张");
		player("13800000001", "", "1", "3");
		player("13800000002", "", "1", "3");
		// The returned map is the server's own row, so later put calls change the match that the
		// next detail screen loads.
		return match("2001", "周末友谊赛", time, "13800000001", "Y", "0");
	}

	GameDetailActivity detail() throws Exception {
		GameDetailActivity a = start(GameDetailActivity.class, new Intent(app(), GameDetailActivity.class).putExtra("matchid", "2001"));
		// The status text is filled only once the match has loaded, so reads after this wait see
		// loaded data.
		settle(() -> text(a, R.id.game_statues).length() > 0);
		return a;
	}

	ListView tab(GameDetailActivity a, int tab) throws Exception {
		((RadioButton) a.findViewById(tab)).setChecked(true);
		// The list is looked up again on each check because it may not exist until the tab's
		// content is shown; the wait ends once it has rows.
		settle(() -> a.findViewById(R.id.main_my_date_list) != null && ((ListView) a.findViewById(R.id.main_my_date_list)).getAdapter().getCount() > 0);
		return (ListView) a.findViewById(R.id.main_my_date_list);
	}

	void seeDialog(String message) throws Exception {
		// Waiting for the message means a dialog opened after a server reply is not missed.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Types into the latest text dialog (NoticeGameDialog, or the typed course) and presses its OK. */
	static void remind(String text) {
		// The main looper is idled so the dialog is showing before it is read, and idled again
		// after OK so the resulting work runs.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) notice.findViewById(R.id.user_define_ball_place)).setText(text);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void organiserMovesTheMatchAndRemindsThePlayers() throws Exception {
		match(COMING);
		// 小张 is only invited (join 0), so the player count stays 2 and he is not reminded.
		player("13800000003", "", "0", "0");
		GameDetailActivity a = detail();
		assertEquals(Arrays.asList("未开赛", COMING, "北京朝阳高尔夫俱乐部", "老王()", "2"), Arrays.asList(text(a, R.id.game_statues), text(a, R.id.game_time),
				text(a, R.id.game_changdi), text(a, R.id.game_faqiren), text(a, R.id.game_personcount)));
		click(a, R.id.btn_send);
		// An empty reminder is refused, and no SYSTEMMSG is stored.
		remind("");
		assertEquals("请输入提醒内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.all("messages", "msgtype", "SYSTEMMSG").size());

		click(a, R.id.game_time);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 5 becomes 06 in the stored matchtime, and the
		// time of day is kept.
		picker.updateDate(2030, 5, 8);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		click(a, R.id.btn_modify);
		// Modifying first asks for confirmation; once it is confirmed the match is saved, and then
		// a second dialog offers to remind the players.
		seeDialog("确定要更改赛事信息?");
		confirm();
		seeDialog("确定要发送提醒给参与者?");
		// 只改日期, 开赛时刻不变
		assertEquals("2030-06-08 09:00:00", server.find("match", "matchid", "2001").get("matchtime"));
		confirm();
		remind("改到6月8日了");
		seeToast("提醒已发送");
		Map<String, Object> sent = server.find("messages", "msgtype", "SYSTEMMSG");
		// Only 小李 is reminded: the organiser who sends it and the invitee who has not joined are
		// left out.
		assertEquals(Arrays.asList("13800000002", "改到6月8日了"), Arrays.asList(sent.get("touser"), sent.get("msgcontent")));
		assertEquals(1, server.all("messages", "msgtype", "SYSTEMMSG").size());
	}

	@Test
	public void organiserMovesTheMatchToAnotherCourse() throws Exception {
		match(COMING);
		GameDetailActivity a = detail();
		click(a, R.id.game_changdi);
		Intent ask = nextStarted();
		SelectBallPlaceActivity select = start(SelectBallPlaceActivity.class, ask);
		ListView courses = ((PullToRefreshListView) select.findViewById(R.id.ball_place_list)).getRefreshableView();
		// All four courses must be listed before position 2, the second course after the header,
		// is clicked.
		settle(() -> rows(courses).size() == 4);
		courses.performItemClick(null, 2, 2);
		confirm();
		Intent next = nextStarted();
		// Course selection forwards its result, so the settings screen's result goes straight back
		// to the detail screen.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		BallPlaceSettingActivity setting = start(BallPlaceSettingActivity.class, next);
		((ListView) setting.findViewById(R.id.listview_ballplace)).performItemClick(null, 0, 0);
		Intent pick = nextStarted();
		ChildBallPlaceSettingActivity child = start(ChildBallPlaceSettingActivity.class, pick);
		ListView subs = child.findViewById(R.id.listview_ballplace);
		settle(() -> rows(subs).size() == 2);
		// This course has two sub-courses, and index 1 picks the second, 林荫球场.
		subs.performItemClick(null, 1, 1);
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		click(setting, R.id.btn_complete);
		// the course screen's result reaches the detail, forwarded past the course list
		shadowOf(a).receiveResult(ask, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals("北京西山高尔夫球会 林荫球场", text(a, R.id.game_changdi) + " " + text(a, R.id.game_zichangdi));
		click(a, R.id.btn_modify);
		confirm();
		seeDialog("确定要发送提醒给参与者?");
		// The match is saved with course 22 and sub-course 222 as its eighteen-hole part.
		Map<String, Object> m = server.find("match", "matchid", "2001");
		assertEquals("北京西山高尔夫球会 22 222 林荫球场", m.get("sitename") + " " + m.get("matchsite") + " " + m.get("csiteid18") + " " + m.get("csitename18"));

		// 再改成自己填写的球场: 没有球场id, 也没有子场地
		click(a, R.id.game_changdi);
		Intent again = nextStarted();
		SelectBallPlaceActivity typed = start(SelectBallPlaceActivity.class, again);
		click(typed, R.id.user_define_ball_place);
		remind("城郊练习场");
		shadowOf(a).receiveResult(again, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
		assertEquals("城郊练习场", text(a, R.id.game_changdi));
		// A typed course has no sub-course, so the sub-course row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.layout_childplace).getVisibility());
		click(a, R.id.btn_modify);
		confirm();
		seeDialog("确定要发送提醒给参与者?");
		// m is the same row that was read before the second change, so it now shows the typed
		// course with matchsite -1, csiteid18 0 and an empty sub-course name.
		assertEquals("城郊练习场 -1 0 ", m.get("sitename") + " " + m.get("matchsite") + " " + m.get("csiteid18") + " " + m.get("csitename18"));
	}

	@Test
	public void organiserEndsAStartedMatchAndCancelsAComingOne() throws Exception {
		match(STARTED);
		GameDetailActivity a = detail();
		assertEquals("已开赛", text(a, R.id.game_statues));
		// Ending a started match must be confirmed; it then hides the end button and stores
		// matchstatus 1.
		click(a, R.id.over_game);
		confirm();
		settle(() -> text(a, R.id.game_statues).equals("已结束"));
		assertEquals(View.GONE, a.findViewById(R.id.over_game).getVisibility());
		assertEquals("1", server.find("match", "matchid", "2001").get("matchstatus"));

		// The same row is reset to a coming time and status 0, so a fresh detail screen offers
		// cancelling.
		server.find("match", "matchid", "2001").putAll(StandInServer.row("matchtime", COMING, "matchstatus", "0"));
		GameDetailActivity coming = detail();
		click(coming, R.id.btn_gamedetail_more);
		Intent more = nextStarted();
		PopLayerDetailActivity pop = start(PopLayerDetailActivity.class, more);
		click(pop, R.id.tab_quxiao);
		// Only the menu's result code is passed back, with no data intent.
		shadowOf(coming).receiveResult(more, shadowOf(pop).getResultCode(), null);
		seeToast("赛事已取消");
		assertTrue(coming.isFinishing());
		// Cancelling stores matchstatus 3 and finishes the detail screen.
		assertEquals("3", server.find("match", "matchid", "2001").get("matchstatus"));
	}

	@Test
	public void organiserInvitesMoreFriendsFromTheMenu() throws Exception {
		match(COMING);
		user("13800000004", "小赵");
		GameDetailActivity a = detail();
		click(a, R.id.btn_gamedetail_more);
		PopLayerDetailActivity pop = start(PopLayerDetailActivity.class, nextStarted());
		// 菜单比屏幕高时可以滚到最后一行
		assertTrue(((ViewGroup) pop.findViewById(android.R.id.content)).getChildAt(0) instanceof ScrollView);
		click(pop, R.id.tab_yaoqing);
		GameInviteActivity invite = follow(GameInviteActivity.class);
		click(invite, R.id.invite_friends_button);
		UserBean friend = new UserBean();
		friend.username = "13800000004";
		// The friend picker is not run; instead its OK result, with a selected list holding 小赵, is
		// delivered directly.
		shadowOf(invite).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("selected", new java.util.ArrayList<UserBean>(Arrays.asList(friend))));
		click(invite, R.id.activity_title_create_button);
		seeToast("邀请已发送");
		// The new friend is stored as an invitee who has not joined.
		assertEquals("0", server.find("matchuser", "username", "13800000004").get("join"));
	}

	@Test
	public void playerQuitsAComingMatchButNotAStartedOne() throws Exception {
		Map<String, Object> m = match(STARTED);
		// Logging in as 小李 after seeding makes the detail screen show a player's view instead of
		// the organiser's.
		loginAs("13800000002", "小李");
		GameDetailActivity a = detail();
		click(a, R.id.quitMatch);
		assertEquals("已开赛, 不可退出", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// Once the match is moved into the future, the player can leave it, while modifying stays
		// limited to the organiser.
		m.put("matchtime", COMING);
		a = detail();
		click(a, R.id.btn_modify);
		confirm();
		seeToast("只有发起人可以修改赛事信息");
		click(a, R.id.quitMatch);
		confirm();
		seeToast("已退出赛事");
		assertTrue(a.isFinishing());
		// Quitting deletes the player's matchuser row.
		assertNull(server.find("matchuser", "username", "13800000002"));
	}

	@Test
	public void playersGroupedByTeamOpenScoreEntryOnceStarted() throws Exception {
		Map<String, Object> m = match(COMING);
		server.table("team").add(StandInServer.row("teamid", "3001", "teamname", "飞鹰队"));
		player("13800000003", "3001", "1", "3");
		GameDetailActivity a = detail();
		ListView list = tab(a, R.id.container_two);
		// There is one row per group: players without a team come under 个人, and 小张 comes under
		// 飞鹰队.
		assertEquals(Arrays.asList("个人 老王() 差点： 0 -- 小李() 差点： 8 --", "飞鹰队 小张() 差点： 8 --"), rows(list));
		// The first child of the group's users_container is the tappable entry for 小张.
		View xiaozhang = ((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.users_container)).getChildAt(0);
		xiaozhang.performClick();
		// Before the start time, tapping a player only shows a toast.
		assertEquals("未开赛，不可记分", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		m.put("matchtime", STARTED);
		a = detail();
		list = tab(a, R.id.container_two);
		((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.users_container)).getChildAt(0).performClick();
		Intent score = nextStarted();
		assertEquals(PointsSelecterActivity.class.getName(), score.getComponent().getClassName());
		// Once the match has started, the same tap opens score entry for that player, with from
		// set to MyGame and his scoreflag 0.
		assertEquals(Arrays.asList("2001", "13800000003", "MyGame", 0), Arrays.asList(score.getStringExtra("matchid"), score.getStringExtra("username"),
				score.getStringExtra("from"), score.getIntExtra("scoreflag", -1)));
	}

	@Test
	public void memberIsKickedWithALongPress() throws Exception {
		match(COMING);
		GameDetailActivity a = detail();
		ListView list = tab(a, R.id.container_three);
		assertEquals(Arrays.asList("老王() 差点： 0 0 杆 --", "小李() 差点： 8 0 杆 --"), rows(list));
		// handled, so the row's click (scoring) does not follow
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		seeDialog("是否将此人踢出比赛?");
		confirm();
		// The kicked player's row disappears from the list and from the server.
		seeRows(list, "老王() 差点： 0 0 杆 --");
		assertEquals(1, server.all("matchuser", "matchid", "2001").size());
	}

	@Test
	public void tabsLeftBeforeTheirListsFailDoNotCrash() throws Exception {
		match(COMING);
		// The tabs are switched in this order, ending back on container_one.
		failWhileSwitching(detail(), R.id.container_two, R.id.container_three, R.id.container_four, R.id.container_one);
	}

	@Test
	public void inviteesWhoHaveNotJoinedAreInvitedAgain() throws Exception {
		match(COMING);
		server.table("team").add(StandInServer.row("teamid", "3001", "teamname", "飞鹰队"));
		user("13800000004", "小赵");
		player("13800000003", "3001", "0", "2");
		// 小张 has declined (msgstatus 2) and 小赵 has not replied (msgstatus 0), which the tab shows
		// as 拒绝 and 未回复.
		player("13800000004", "", "0", "0");
		GameDetailActivity a = detail();
		ListView list = tab(a, R.id.container_four);
		assertEquals(Arrays.asList("飞鹰队 小张 差点： 8 拒绝 再次邀请", "个人 小赵 差点： 8 未回复 再次邀请"), rows(list));
		// Re-inviting one row replaces its message: the seeded message is removed, and matchuser
		// points to a new message with status 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.invite_agin).performClick();
		seeToast("已再次邀请1人");
		assertNull(server.find("messages", "msgid", "m13800000003"));
		Map<String, Object> again = server.find("messages", "msgid", server.find("matchuser", "username", "13800000003").get("msgid"));
		assertEquals(Arrays.asList("13800000003", "0", "2001"), Arrays.asList(again.get("touser"), again.get("msgstatus"), again.get("matchid")));

		// The bottom button re-invites the remaining invitee in the same way.
		click(a, R.id.bottom_send_yaoqing);
		seeToast("邀请成功");
		assertNull(server.find("messages", "msgid", "m13800000004"));
		assertEquals("0", server.find("messages", "msgid", server.find("matchuser", "username", "13800000004").get("msgid")).get("msgstatus"));
	}

	@Test
	public void prizeListShowsWinnersAndTheOrganiserGrantsTheRest() throws Exception {
		// Two prizes are set and only the first has a winner, so only the second row offers
		// granting alone.
		match(STARTED).put("matchaward", "最近洞,最远距离");
		server.table("matchaward").add(StandInServer.row("matchid", "2001", "award", "最近洞", "user", "13800000002"));
		GameDetailActivity a = detail();
		ListView list = (ListView) a.findViewById(R.id.my_teams_list);
		settle(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("最近洞 小李 颁奖", "最远距离 颁奖"), rows(list));
		// Position 2 is the second prize row because position 0 is taken by a header.
		list.getAdapter().getView(2, null, list).findViewById(R.id.update_awards).performClick();
		Intent grant = nextStarted();
		assertEquals(ShouYuActivity.class.getName(), grant.getComponent().getClassName());
		assertEquals(Arrays.asList("2001", "最远距离"), Arrays.asList(grant.getStringExtra("id"), grant.getStringExtra("award")));
		// The grant intent carries the match id, the prize and the users who already hold a prize.
		assertTrue(grant.getStringArrayListExtra("user").contains("13800000002"));

		player("13800000003", "", "1", "3");
		for (Map<String, Object> p : server.all("matchuser", "matchid", "2001")) {
			// All three players get point 80 and scoreflag 2 before the prize picker loads.
			p.putAll(StandInServer.row("point", "80", "scoreflag", 2));
		}
		ShouYuActivity shouyu = start(ShouYuActivity.class, grant);
		ListView players = ((PullToRefreshListView) shouyu.findViewById(R.id.team_lists)).getRefreshableView();
		settle(() -> rows(players).size() == 3);
		// 只列男球员, 再回到全部
		click(shouyu, R.id.gender_male);
		// Filtering to male players leaves two rows, and choosing all brings back three with the
		// all button checked.
		assertTrue(settle(() -> rows(players).size() == 2));
		click(shouyu, R.id.gender_all);
		assertTrue(settle(() -> rows(players).size() == 3));
		assertEquals(R.id.gender_all, ((RadioGroup) shouyu.findViewById(R.id.container)).getCheckedRadioButtonId());
		// Position 2 is 小李, who already holds a prize; tapping him still leaves no winner chosen,
		// so the send is refused.
		players.getAdapter().getView(2, null, players).findViewById(R.id.invite_button).performClick();
		click(shouyu, R.id.activity_title_create_button);
		seeToast("请选择获奖人员");
		// Position 3 is 小张, who becomes the stored winner of the second prize.
		players.getAdapter().getView(3, null, players).findViewById(R.id.invite_button).performClick();
		click(shouyu, R.id.activity_title_create_button);
		seeToast("颁奖成功");
		assertTrue(shouyu.isFinishing());
		assertEquals("13800000003", server.find("matchaward", "award", "最远距离").get("user"));
	}

	@Test
	public void aWinnerListedWithoutAwardOrMatchGetsEmptyOnes() {
		// The JSON has neither award nor matchid inside the user entry, and both come out as empty
		// strings, not null.
		AwardBean.UserList winner = AwardBean.getAwards("[{award: '最近洞', userList: [{user: '13800000002'}]}]").get(0).userList.get(0);
		assertEquals(Arrays.asList("", ""), Arrays.asList(winner.award, winner.matchid));
	}

	@Test
	public void prizePickerRowReusedForAnotherPlayerDropsTheGuestLabel() throws Exception {
		match(STARTED);
		// usertype 1 makes 小李's row show the 嘉宾 label.
		server.find("matchuser", "username", "13800000002").put("usertype", "1");
		ShouYuActivity shouyu = start(ShouYuActivity.class, new Intent(app(), ShouYuActivity.class).putExtra("id", "2001").putExtra("award", "最近洞")
				.putStringArrayListExtra("user", new java.util.ArrayList<String>()));
		ListView players = ((PullToRefreshListView) shouyu.findViewById(R.id.team_lists)).getRefreshableView();
		settle(() -> rows(players).size() == 2);
		View row = players.getAdapter().getView(2, null, players);
		assertTrue(texts(row).startsWith("小李\n嘉宾"));
		// The same row view is passed back as convertView for 老王, so the label must be cleared
		// when the row is reused.
		players.getAdapter().getView(1, row, players);
		assertTrue(texts(row).startsWith("老王\n"));
		assertFalse(texts(row).contains("嘉宾"));
	}
}

/*
 * Covers match creation: prizes, a course with its sub-course, a course with no sub-courses, a
 * typed course name, invitations and the missing-field prompts. Each test then reads the resulting
 * match, matchuser and messages rows. Robolectric does not launch the course-selection,
 * course-settings and sub-course screens on its own, so the tests start them from captured
 * intents. They then replay a screen's result, or deliver its new intent, to the screen that waits
 * for it. players prints a match's matchuser rows for comparison.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.StandInServer;

public class CreateGameActivityTest extends MatchCase {
	@Test
	public void createsMatchOnChosenSubCourseInvitingTeamAndFriend() throws Exception {
		loginAs("13900000012", "小李");
		loginAs("13900000013", "阿强");
		// The last login leaves 老王 as the current user, which is why the invitations later read
		// 老王邀请.
		loginAs("13900000011", "老王");
		// Only the link from 老王 to 小李 is stored, and team 501 adds 阿强 as its other member.
		server.table("friend").add(StandInServer.row("username", "13900000011", "friend", "13900000012"));
		server.table("team").add(StandInServer.row("teamid", "501", "teamname", "周末球队", "teamnamepy", "ZHOUMOQIUDUI", "teampic", "", "province", "11",
				"provincename", "北京", "city", "1101", "cityname", "北京", "teamtitle", "", "createtime", "2024-01-01 00:00:00", "user", "13900000011",
				"hideleader", "N", "hidearea", "N", "hidetitle", "N", "hidepersoncount", "N", "hidecreatetime", "N", "hidescoreavg", "N"));
		server.table("teamuser").add(StandInServer.row("teamid", "501", "username", "13900000011", "role", "LEADER"));
		server.table("teamuser").add(StandInServer.row("teamid", "501", "username", "13900000013", "role", "USER"));

		// The controller is kept so that the intent the course screen sends back can later be
		// delivered with newIntent.
		ActivityController<CreateGameActivity> controller = Robolectric.buildActivity(CreateGameActivity.class).setup();
		CreateGameActivity create = controller.get();
		type(create, R.id.activity_title, "周末友谊赛");
		click(create, R.id.is_public_game);
		click(create, R.id.is_public_create_person);
		click(create, R.id.prize_one);
		click(create, R.id.define_prize);
		// Pending fragment transactions are run so the custom-prize dialog exists before its text
		// field is looked up.
		create.getSupportFragmentManager().executePendingTransactions();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_define_ball_place)).setText("最佳新人");
		confirm();
		// The typed prize is added after the checked prize, joined by a comma.
		String prizes = text(create, R.id.prize_one) + ",最佳新人";
		assertEquals(prizes, text(create, R.id.game_prize));

		// 选球场: 搜索, 选中, 18洞子球场
		click(create, R.id.activity_area);
		SelectBallPlaceActivity select = follow(SelectBallPlaceActivity.class);
		ListView sites = ((PullToRefreshListView) select.findViewById(R.id.ball_place_list)).getRefreshableView();
		seeRows(sites, "北京朝阳高尔夫俱乐部 1", "北京西山高尔夫球会 0", "上海浦东高尔夫球场 0", "深圳湾高尔夫练习场 0");
		type(select, R.id.select_ball_place_header__input, "朝阳");
		((EditText) select.findViewById(R.id.select_ball_place_header__input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search narrows the same list to the one matching course.
		seeRows(sites, "北京朝阳高尔夫俱乐部 1");
		sites.performItemClick(null, 1, 1);
		confirm();
		BallPlaceSettingActivity setting = follow(BallPlaceSettingActivity.class);
		ListView parts = setting.findViewById(R.id.listview_ballplace);
		// This course offers a sub-course row in addition to the front-nine and back-nine rows.
		assertEquals("[选择子球场, 选择前九洞, 选择后九洞]", rows(parts).toString());
		parts.performItemClick(null, 0, 0);
		Intent pick = nextStarted();
		ChildBallPlaceSettingActivity child = start(ChildBallPlaceSettingActivity.class, pick);
		ListView subs = child.findViewById(R.id.listview_ballplace);
		seeRows(subs, "东场-(18洞)");
		subs.performItemClick(null, 0, 0);
		// After the sub-course result is replayed, the settings list shrinks from three rows to
		// the single chosen sub-course row.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		assertEquals("[选择子球场 东场]", rows(parts).toString());
		click(setting, R.id.btn_complete);
		// Completing starts CreateGameActivity again rather than setting a result, so the intent
		// reaches the existing screen through newIntent.
		Intent back = nextStarted();
		assertEquals(CreateGameActivity.class.getName(), back.getComponent().getClassName());
		controller.newIntent(back);
		assertEquals("北京朝阳高尔夫俱乐部", text(create, R.id.activity_area));
		assertEquals("东场", text(create, R.id.activity_child_area));

		// 邀请球队和好友, 创建
		click(create, R.id.activity_title_create_button);
		GameInviteActivity invite = follow(GameInviteActivity.class);
		pickTeam(invite);
		pickFriend(invite);
		assertEquals("周末球队", text(invite, R.id.invite_team));
		assertEquals("小李", text(invite, R.id.invite_friends));
		click(invite, R.id.activity_title_create_button);
		seeToast("创建比赛成功");
		// Both the invite screen and the create screen finish once the match is created.
		assertTrue(invite.isFinishing() && create.isFinishing());

		Map<String, Object> m = server.find("match", "matchname", "周末友谊赛");
		// matchsite is compared as the integer 21, while the other fields here are strings.
		assertEquals(21, m.get("matchsite"));
		assertEquals("东场", m.get("csitename18"));
		assertEquals(prizes, m.get("matchaward"));
		assertEquals("Y", m.get("open"));
		assertEquals("501", m.get("teamids"));
		assertTrue(((String) m.get("matchtime")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		Object id = m.get("matchid");
		// The creator has joined, and the invited friend and the team member have not yet (0).
		assertEquals("[13900000011 1, 13900000012 0, 13900000013 0]", players(id));
		// Each invitee gets the same invitation message, whether reached as a friend or through
		// team 501.
		for (String to : new String[] { "13900000013", "13900000012" }) {
			Map<String, Object> msg = server.find("messages", "touser", to);
			assertEquals("MATCHINVITEMSG " + id + " 老王邀请您参加周末友谊赛", msg.get("msgtype") + " " + msg.get("matchid") + " " + msg.get("msgcontent"));
		}
	}

	@Test
	public void courseWithoutSubCoursesOrTypedNameAndMissingFields() throws Exception {
		loginAs("13900000011", "老王");
		ActivityController<CreateGameActivity> controller = Robolectric.buildActivity(CreateGameActivity.class).setup();
		CreateGameActivity create = controller.get();
		type(create, R.id.activity_title, "练习赛");
		// With only a name typed, the course is the missing field reported.
		click(create, R.id.activity_title_create_button);
		seeToast("请选择球场");

		// 没有子球场的球场: 系统默认选择整个球场
		click(create, R.id.activity_area);
		SelectBallPlaceActivity select = follow(SelectBallPlaceActivity.class);
		ListView sites = ((PullToRefreshListView) select.findViewById(R.id.ball_place_list)).getRefreshableView();
		type(select, R.id.select_ball_place_header__input, "深圳");
		((EditText) select.findViewById(R.id.select_ball_place_header__input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		seeRows(sites, "深圳湾高尔夫练习场 0");
		sites.performItemClick(null, 1, 1);
		confirm();
		BallPlaceSettingActivity setting = follow(BallPlaceSettingActivity.class);
		ListView parts = setting.findViewById(R.id.listview_ballplace);
		assertEquals("[选择子球场]", rows(parts).toString());
		parts.performItemClick(null, 0, 0);
		follow(ChildBallPlaceSettingActivity.class);
		// The default-choice dialog comes up only after the sub-course screen loads, so its
		// message is waited for before it is asserted.
		settle(() -> "暂无子球场，系统为您默认选择！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("暂无子球场，系统为您默认选择！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// Confirming sends the whole course back to the create screen as a new intent.
		controller.newIntent(nextStarted());
		assertEquals("深圳湾高尔夫练习场", text(create, R.id.activity_area));

		// 自定义球场名
		click(create, R.id.activity_area);
		// This time course selection is started by hand, because a typed name comes back as that
		// screen's result, which is replayed below.
		Intent pick = nextStarted();
		select = start(SelectBallPlaceActivity.class, pick);
		click(select, R.id.user_define_ball_place);
		select.getSupportFragmentManager().executePendingTransactions();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_define_ball_place)).setText("自家练习场");
		confirm();
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("自家练习场", text(create, R.id.activity_area));
		click(create, R.id.activity_title_create_button);
		// Once the course is set, the next missing field is the prize.
		seeToast("请设置奖项");
		click(create, R.id.prize_two);
		click(create, R.id.activity_title_create_button);
		GameInviteActivity invite = follow(GameInviteActivity.class);
		// Creation goes through even with nobody invited.
		click(invite, R.id.activity_title_create_button);
		seeToast("创建比赛成功");
		Map<String, Object> m = server.find("match", "matchname", "练习赛");
		// A typed course is stored with matchsite -1, its typed name and csiteid18 0, and open is
		// N because the public box was not clicked in this test.
		assertEquals("-1 自家练习场 N 0", m.get("matchsite") + " " + m.get("sitename") + " " + m.get("open") + " " + m.get("csiteid18"));
		// With nobody invited, not even the creator gets a matchuser row.
		assertEquals("[]", players(m.get("matchid")));
	}

	@Test
	public void customPrizesWithoutACheckedBoxAreSeparated() throws Exception {
		loginAs("13900000011", "老王");
		CreateGameActivity create = start(CreateGameActivity.class, null);
		for (String prize : new String[] {"最佳新人", "最近洞"}) {
			click(create, R.id.define_prize);
			create.getSupportFragmentManager().executePendingTransactions();
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_define_ball_place)).setText(prize);
			confirm();
		}
		assertEquals("最佳新人,最近洞", text(create, R.id.game_prize));
	}

	String players(Object matchid) {
		StringBuilder out = new StringBuilder();
		for (Map<String, Object> p : server.all("matchuser", "matchid", matchid)) {
			// A separator is written only once something is already in the buffer, so entries read
			// "username join, username join" and no rows give "[]".
			out.append(out.length() == 0 ? "" : ", ").append(p.get("username")).append(" ").append(p.get("join"));
		}
		return "[" + out + "]";
	}
}

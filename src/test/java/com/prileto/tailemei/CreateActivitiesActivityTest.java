/*
 * Checks event creation and invitation against the server tables. people seeds the logged-in
 * organiser 老王, a two-way friendship with 小李, and team 3001, which 老王 leads and 小张 belongs to.
 * members turns an event's activityuser rows into "username join teamid" strings for comparison.
 * One test creates an event through the create and invite screens; the other adds invitees to an
 * existing event from its detail menu.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

public class CreateActivitiesActivityTest extends MatchCase {
	/** 老王 with his friend 小李, and his team 飞鹰队 with 小张. */
	void people() {
		loginAs("13800000001", "老王");
		// The two other users exist only as server rows; only 老王 is logged in.
		for (String[] u : new String[][] {{"13800000002", "小李"}, {"13800000003", "小张"}}) {
			server.table("user").add(StandInServer.row("username", u[0], "nickname", u[1], "mobile", u[0], "gender", "M", "handicap", 8));
		}
		server.table("friend").add(StandInServer.row("username", "13800000001", "friend", "13800000002"));
		server.table("friend").add(StandInServer.row("username", "13800000002", "friend", "13800000001"));
		server.table("team").add(StandInServer.row("teamid", "3001", "teamname", "飞鹰队", "teamnamepy", "FEIYINGDUI", "user", "13800000001", "province", "44", "provincename", "广东",
				"city", "4401", "cityname", "广州", "hideleader", "N", "hidearea", "N", "hidetitle", "N", "hidepersoncount", "N", "hidecreatetime", "N", "hidescoreavg", "N"));
		server.table("teamuser").add(StandInServer.row("teamid", "3001", "username", "13800000001", "role", "LEADER"));
		// 小张 is reached only through team 3001, never as a friend, which is why his activityuser
		// row later carries teamid 3001 while 小李's row has none.
		server.table("teamuser").add(StandInServer.row("teamid", "3001", "username", "13800000003", "role", "USER"));
	}

	List<String> members(Object id) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> p : server.all("activityuser", "activityid", id)) {
			// An empty teamid leaves a trailing space, as in "13800000002 0 ", and the expected
			// strings keep that space.
			out.add(p.get("username") + " " + p.get("join") + " " + p.get("teamid"));
		}
		return out;
	}

	@Test
	public void organiserCreatesAnActivityInvitingATeamAndAFriend() throws Exception {
		people();
		CreateActivitiesActivity create = start(CreateActivitiesActivity.class, null);
		// Creating with no name is refused with a prompt before any field is filled in.
		click(create, R.id.activity_title_create_button);
		assertEquals("请输入活动名称", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(create, R.id.activity_title, "周末聚餐");
		type(create, R.id.activity_area, "球会餐厅");
		type(create, R.id.cret_act_note_tex_id, "自带球杆");
		click(create, R.id.is_public_create_person);
		click(create, R.id.activity_title_create_button);
		// A valid form opens the invite screen instead of creating the event at once.
		ActivitiesInviteActivity invite = follow(ActivitiesInviteActivity.class);
		pickTeam(invite);
		assertEquals("飞鹰队", text(invite, R.id.invite_team));
		pickFriend(invite);
		assertEquals("小李", text(invite, R.id.invite_friends));
		click(invite, R.id.activity_title_create_button);
		seeToast("创建活动成功");
		// Success finishes both the invite screen and the create screen below it.
		assertTrue(invite.isFinishing() && create.isFinishing());

		Map<String, Object> a = server.find("activity", "activityname", "周末聚餐");
		// teamids holds the invited team's id, and user holds the organiser.
		assertEquals("球会餐厅 自带球杆 13800000001 3001", a.get("activitysite") + " " + a.get("activityremark") + " " + a.get("user") + " " + a.get("teamids"));
		// Only the shape of the time is checked, not its value.
		assertTrue(((String) a.get("activitytime")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// The organiser has joined (1), while the friend and the team member are invited (0); only
		// the team member's row is tagged with team 3001.
		assertEquals("[13800000001 1 , 13800000002 0 , 13800000003 0 3001]", members(a.get("activityid")).toString());
		Map<String, Object> msg = server.find("messages", "touser", "13800000002");
		// The invitation text is built from the organiser's nickname and the event name.
		assertEquals("ACTIVITYINVITEMSG " + a.get("activityid") + " 老王邀请您参加周末聚餐", msg.get("msgtype") + " " + msg.get("activityid") + " " + msg.get("msgcontent"));
	}

	@Test
	public void moreAreInvitedFromTheActivityMenu() throws Exception {
		people();
		server.table("activity").add(StandInServer.row("activityid", "4001", "activityname", "周末聚餐", "activitytime", "2030-05-01 18:00:00", "activitysite", "球会餐厅",
				"activityremark", "", "user", "13800000001", "teamids", "", "createtime", "2030-04-01 10:00:00"));
		GameOfaActivityDetailActivity detail = start(GameOfaActivityDetailActivity.class, new Intent(app(), GameOfaActivityDetailActivity.class).putExtra("id", "4001"));
		// The menu is opened only after the detail shows the event time, which means it has
		// loaded.
		settle(() -> text(detail, R.id.game_time).length() > 0);
		click(detail, R.id.btn_gamedetail_more);
		PopLayerActivityDetailActivity menu = follow(PopLayerActivityDetailActivity.class);
		click(menu, R.id.tab_yaoqing);
		GameInviteMyFriendActivity invite = follow(GameInviteMyFriendActivity.class);
		click(invite, R.id.invite_phone_button);
		// The phone invite starts an SMS intent whose body must carry the event's time and place.
		String sms = nextStarted().getStringExtra("sms_body");
		assertTrue(sms, sms.contains("2030-05-01 18:00:00") && sms.contains("球会餐厅"));
		click(invite, R.id.activity_title_create_button);
		// Sending with no team or friend chosen is refused.
		seeToast("请选择邀请的球队或好友");
		pickTeam(invite);
		assertEquals("飞鹰队", text(invite, R.id.invite_team));
		click(invite, R.id.activity_title_create_button);
		seeToast("邀请已发送");
		assertTrue(invite.isFinishing());
		// Only 小张 gets a row: the seeded event had none, and inviting the team adds only its
		// member, not the organiser.
		assertEquals("[13800000003 0 3001]", members("4001").toString());
		// The event's teamids changes from empty to the invited team.
		assertEquals("3001", server.find("activity", "activityid", "4001").get("teamids"));
	}
}

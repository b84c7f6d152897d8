/*
 * Tests the activity detail screen: the organiser edits time, site and note, confirms and reminds
 * players, and cancels from a pop-up menu. A joined player quits, and three tabs list players by
 * team, players who can be kicked, and invitees who can be invited again. Each test first calls
 * activity(), which logs in as the organiser and seeds the server, then detail(), which waits for
 * the screen to load. Dialog and menu results are driven by hand through Robolectric shadows.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

public class GameOfaActivityDetailActivityTest extends MatchCase {
	/** Activity 4001 of 老王 with players 老王, 小李 (team 飞鹰队) and invitees 小张 (飞鹰队), 小赵; 老王 logged in. */
	Map<String, Object> activity() {
		loginAs("13800000001", "老王");
		server.table("team").add(StandInServer.row("teamid", "3001", "teamname", "飞鹰队"));
		// Columns: phone, nickname, team id (empty means no team), join flag ("1" joined, "0" only
		// invited).
		String[][] people = {{"13800000001", "老王", "", "1"}, {"13800000002", "小李", "3001", "1"}, {"13800000003", "小张", "3001", "0"}, {"13800000004", "小赵", "", "0"}};
		for (String[] p : people) {
			// Every person except the organiser gets a user row with handicap 5, which the invitee
			// rows show as "差点： 5".
			if (!p[0].equals("13800000001")) {
				server.table("user").add(StandInServer.row("username", p[0], "nickname", p[1], "mobile", p[0], "gender", "W", "handicap", 5));
			}
			// Each person has an invite message "m" + phone with status "1", and the activityuser
			// row links to it through msgid; the re-invite test checks these rows.
			server.table("messages").add(StandInServer.row("msgid", "m" + p[0], "touser", p[0], "fromuser", "13800000001", "msgtype", "ACTIVITYINVITEMSG", "msgstatus", "1", "activityid", "4001"));
			server.table("activityuser").add(StandInServer.row("activityid", "4001", "username", p[0], "teamid", p[2], "msgid", "m" + p[0], "join", p[3], "scoreflag", 0, "point", ""));
		}
		// The map added to the table is also returned, so a test can read the values the server
		// stored after an edit.
		Map<String, Object> a = StandInServer.row("activityid", "4001", "activityname", "周末聚餐", "activitytime", "2030-05-01 18:00:00", "activitysite", "球会餐厅",
				"activityremark", "自带球杆", "user", "13800000001", "teamids", "3001", "createtime", "2030-04-01 10:00:00");
		server.table("activity").add(a);
		return a;
	}

	void seeDialog(String message) throws Exception {
		// Waits for the latest alert dialog to carry this message; the assert after it reports the
		// actual message if the wait runs out.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	GameOfaActivityDetailActivity detail() throws Exception {
		GameOfaActivityDetailActivity a = start(GameOfaActivityDetailActivity.class, new Intent(app(), GameOfaActivityDetailActivity.class).putExtra("id", "4001"));
		// The time field is filled only when the loaded activity is shown, so it marks the end of
		// loading.
		settle(() -> text(a, R.id.game_time).length() > 0);
		return a;
	}

	ListView tab(GameOfaActivityDetailActivity a, int tab) throws Exception {
		((RadioButton) a.findViewById(tab)).setChecked(true);
		// A tab's list may not exist yet or may be empty right after switching, so the wait needs
		// both a list and at least one row.
		settle(() -> a.findViewById(R.id.main_my_date_list) != null && ((ListView) a.findViewById(R.id.main_my_date_list)).getAdapter().getCount() > 0);
		return (ListView) a.findViewById(R.id.main_my_date_list);
	}

	@Test
	public void organiserMovesTheActivityAndRemindsThePlayers() throws Exception {
		Map<String, Object> stored = activity();
		GameOfaActivityDetailActivity a = detail();
		// The count is "2" because only the two joined players count; the two invitees with join
		// "0" do not.
		assertEquals(Arrays.asList("2030-05-01 18:00:00", "球会餐厅", "老王()", "2", "自带球杆"), Arrays.asList(text(a, R.id.game_time), text(a, R.id.game_changdi),
				text(a, R.id.game_faqiren), text(a, R.id.game_personcount), text(a, R.id.game_note)));
		assertTrue(a.findViewById(R.id.game_changdi) instanceof EditText && a.findViewById(R.id.game_note) instanceof EditText);
		// An empty site is rejected with a toast before any confirmation dialog.
		type(a, R.id.game_changdi, "");
		click(a, R.id.btn_modify);
		assertEquals("请输入场地", ShadowToast.getTextOfLatestToast());

		click(a, R.id.game_time);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so (2030, 5, 8) is June 8. The stored time keeps the
		// original 18:00:00 and becomes 2030-06-08 18:00:00.
		picker.updateDate(2030, 5, 8);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		type(a, R.id.game_changdi, "湖边草坪");
		type(a, R.id.game_note, "带球杆和水");
		click(a, R.id.btn_modify);
		// Two confirmations in a row: first for the change, then for the reminder. The stored
		// values are already updated before the second is answered.
		seeDialog("确定要更改活动信息?");
		confirm();
		seeDialog("确定要发送提醒给参与者?");
		assertEquals("湖边草坪 带球杆和水", stored.get("activitysite") + " " + stored.get("activityremark"));
		assertEquals("2030-06-08 18:00:00", stored.get("activitytime"));
		confirm();
		GameDetailActivityTest.remind("改到湖边了");
		seeToast("提醒已发送");
		// 只发给参加的小李, 不发给没参加的受邀人
		assertEquals(1, server.all("messages", "msgcontent", "改到湖边了").size());
		assertEquals("13800000002", server.find("messages", "msgcontent", "改到湖边了").get("touser"));
	}

	@Test
	public void organiserCancelsFromTheMenuAndAPlayerQuits() throws Exception {
		activity();
		GameOfaActivityDetailActivity a = detail();
		// The more button starts a menu screen. The test runs that screen itself and hands its
		// result code back to the detail screen with receiveResult.
		click(a, R.id.btn_gamedetail_more);
		Intent more = nextStarted();
		PopLayerActivityDetailActivity menu = start(PopLayerActivityDetailActivity.class, more);
		click(menu, R.id.tab_quxiao);
		shadowOf(a).receiveResult(more, shadowOf(menu).getResultCode(), null);
		seeToast("活动已取消");
		assertTrue(a.isFinishing());
		// Cancelling removes the activity and every one of its activityuser rows.
		assertNull(server.find("activity", "activityid", "4001"));
		assertNull(server.find("activityuser", "activityid", "4001"));

		// Reseeds, then logs in as the joined second player, for whom the invite button reads
		// "退出活动".
		activity();
		loginAs("13800000002", "小李");
		GameOfaActivityDetailActivity player = detail();
		assertEquals("退出活动", text(player, R.id.update_game_invite));
		click(player, R.id.update_game_invite);
		confirm();
		// the screen closes once the server's answer is back
		assertTrue(settle(() -> player.isFinishing()));
		assertNull(server.find("activityuser", "username", "13800000002"));
	}

	@Test
	public void tabsLeftBeforeTheirListsFailDoNotCrash() throws Exception {
		activity();
		// Passes the loaded screen and three tab ids to failWhileSwitching; per its name, the test
		// passes when switching tabs while loads fail does not crash.
		failWhileSwitching(detail(), R.id.container_two, R.id.container_four, R.id.container_one);
	}

	@Test
	public void membersByTeamAreKickedAndInviteesInvitedAgain() throws Exception {
		activity();
		GameOfaActivityDetailActivity a = detail();
		ListView list = tab(a, R.id.container_two);
		// Each row is cut at " 差点" to drop the handicap. The organiser has no team and shows "个人";
		// the second player's team 3001 shows as 飞鹰队.
		assertEquals(Arrays.asList("个人 老王()", "飞鹰队 小李()"), Arrays.asList(rows(list).get(0).split(" 差点")[0], rows(list).get(1).split(" 差点")[0]));
		((ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.users_container)).getChildAt(0).performClick();
		assertEquals("13800000002", nextStarted().getStringExtra("userId"));

		list = tab(a, R.id.container_three);
		// 长按弹出踢人对话框, 不再当作点击打开个人主页
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
		seeDialog("是否将此人踢出活动?");
		confirm();
		// After the kick only the organiser's row is left.
		seeRows(list, "老王() 差点： 0 0");
		assertNull(server.find("activityuser", "username", "13800000002"));

		list = tab(a, R.id.container_four);
		// Both invitees have join "0" and show as unanswered with a re-invite button. The team
		// prefix follows their team id, empty giving "个人".
		assertEquals(Arrays.asList("飞鹰队 小张 差点： 5 未回复 再次邀请", "个人 小赵 差点： 5 未回复 再次邀请"), rows(list));
		list.getAdapter().getView(1, null, list).findViewById(R.id.invite_agin).performClick();
		seeToast("已再次邀请1人");
		// Re-inviting the player without a team removes that player's seeded invite message.
		assertNull(server.find("messages", "msgid", "m13800000004"));
		// The bottom button re-invites every remaining invitee, two here.
		click(a, R.id.bottom_send_yaoqing);
		seeToast("已再次邀请2人");
		// The other invitee's activityuser row now points to a message with status "0", where the
		// seeded one had "1".
		assertEquals("0", server.find("messages", "msgid", server.find("activityuser", "username", "13800000003").get("msgid")).get("msgstatus"));
	}
}

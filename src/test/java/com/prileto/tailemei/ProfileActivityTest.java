/*
 * Covers the profile screen: another user's profile with a friend request that is accepted from
 * the inbox and later removed, fields the owner hides from others, a failed load, and a team
 * invitation sent through the caller's own teams. acceptAs() plays the receiving user through the
 * personal message list. Each step is checked both on screen and in the server's tables.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandInServer;

public class ProfileActivityTest extends AccountCase {
	ProfileActivity profile(String userId) throws Exception {
		ProfileActivity p = start(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("userId", userId));
		// Returns only once the title has text, which the tests take as the profile having loaded.
		settle(() -> text(p, R.id.title_text).length() > 0);
		return p;
	}

	/** The user opens the personal messages and accepts the first one, which reads as given. */
	void acceptAs(String username, String content) throws Exception {
		keep(username);
		UserInformationActivity inbox = start(UserInformationActivity.class, null);
		click(inbox, R.id.info_personal_rbtn);
		ListView list = list(inbox, R.id.user_informs_center);
		// Row 1 is read only after the adapter holds more than two rows; it is the message checked
		// and clicked, and button1 of the dialog that opens accepts it.
		settle(() -> list.getAdapter().getCount() > 2);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(content));
		list.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	@Test
	public void otherUsersProfileAndFriendRequestAcceptedInMessages() throws Exception {
		Map<String, Object> li = loginAs("13800000002", "小李");
		// Province 31 and city 3101 must show as the area text "上海   上海" on the profile seen by
		// the other user.
		li.putAll(Map.of("name", "李明", "gender", "M", "golfdream", "一杆进洞", "province", "31", "city", "3101"));
		loginAs("13800000001", "老王");
		ProfileActivity p = profile("13800000002");
		String shown = texts(p.getWindow().getDecorView());
		assertTrue(shown, shown.contains("小李\n") && shown.contains("一杆进洞") && shown.contains("上海   上海") && shown.contains("加为好友"));
		click(p, R.id.user_infor_add_friends);
		confirm();
		seeToast("好友申请已发送");
		// Once the request is sent the add-friend button is no longer clickable.
		assertFalse(p.findViewById(R.id.user_infor_add_friends).isClickable());

		acceptAs("13800000002", "老王请求加您为好友");
		// Accepting leaves two rows in the friend table, and deleting the friend later removes
		// both.
		settle(() -> server.table("friend").size() == 2);

		keep("13800000001");
		p = profile("13800000002");
		assertEquals(View.VISIBLE, p.findViewById(R.id.user_infor_cancle_friends).getVisibility());
		click(p, R.id.user_infor_cancle_friends);
		confirm();
		seeToast("已删除好友");
		assertTrue(server.table("friend").isEmpty());
	}

	@Test
	public void hiddenFieldsAreHiddenFromOthers() throws Exception {
		loginAs("13800000002", "小李");
		Map<String, Object> wang = loginAs("13800000001", "老王");
		wang.putAll(Map.of("bestresult", "78", "scoreavg", "85", "golfdream", "一杆进洞"));
		ProfileActivity own = profile("13800000001");
		((CheckBox) own.findViewById(R.id.user_detail_infor_two_checked)).setChecked(true);
		seeToast("已隐藏");
		((CheckBox) own.findViewById(R.id.user_detail_infor_five_checked)).setChecked(true);
		// Checkbox two hid the best result and checkbox five the average score, each stored on the
		// user as hidebestresult or hidescoreavg "Y".
		settle(() -> "Y".equals(wang.get("hidescoreavg")));
		assertEquals("Y", wang.get("hidebestresult"));
		// A newly opened own profile shows the box still checked, read back from the stored flag.
		assertTrue(((CheckBox) profile("13800000001").findViewById(R.id.user_detail_infor_five_checked)).isChecked());

		keep("13800000002");
		ProfileActivity other = profile("13800000001");
		// Seen by the other user, both hidden fields read "隐藏", while the golf dream, which is not
		// hidden, still shows.
		assertEquals("隐藏 隐藏 一杆进洞", text(other, R.id.user_detail_infor_two_content) + " " + text(other, R.id.user_detail_infor_five_content) + " " + text(other, R.id.user_detail_infor_one_content));
	}

	@Test
	public void failedLoadClosesTheLoadingDialog() throws Exception {
		loginAs("13800000001", "老王");
		// With the server stopped, loading the profile must show the failure toast and close the
		// loading dialog.
		server.stop();
		profile("13800000001");
		seeToast(app().getString(R.string.request_fail));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void teamInvitationChosenFromMyTeamsIsAccepted() throws Exception {
		loginAs("13800000002", "小李");
		loginAs("13800000001", "老王");
		// Team 501 has the caller as LEADER, so it appears in the caller's own team list.
		server.table("team").add(StandInServer.row("teamid", "501", "teamname", "周末球队", "user", "13800000001", "city", "3101", "cityname", "上海"));
		server.table("teamuser").add(StandInServer.row("teamid", "501", "username", "13800000001", "role", "LEADER"));
		ProfileActivity p = profile("13800000002");
		click(p, R.id.user_infor_invite);
		confirm();
		Intent ask = nextStarted();
		InviteJoinMyTeamActivity mine = start(InviteJoinMyTeamActivity.class, ask);
		ListView list = list(mine, R.id.team_lists);
		settle(() -> list.getAdapter().getCount() > 2);
		View team = list.getAdapter().getView(1, null, list);
		assertTrue(texts(team).contains("周末球队\n"));
		// The row's invite button marks the team and the title button returns the choice; its
		// result code and Intent are handed to the profile by hand, after which the invitation is
		// sent.
		team.findViewById(R.id.invite_button).performClick();
		click(mine, R.id.activity_title_create_button);
		shadowOf(p).receiveResult(ask, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
		seeToast("邀请已发送");
		acceptAs("13800000002", "老王邀请您加入周末球队");
		settle(() -> server.all("teamuser", "teamid", "501").size() == 2);
		// Accepting adds the invited user to team 501 as a second member with role USER.
		assertEquals("USER", server.all("teamuser", "username", "13800000002").get(0).get("role"));
	}
}

/*
 * Tests the message inbox for the logged-in user. Messages added to the server's messages table
 * are listed by tab, opened, marked read and deleted. The second test shows a page holds twenty
 * rows. After a failed second page, a tab switch or a delete, the list shows only page one again.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.StandInServer;

public class UserInformationActivityTest extends AccountCase {
	/**
	 * Each message starts unread (msgstatus 0) with a notice URL ending in its id. The same map is
	 * added to the table and returned, so tests can watch the server change its status.
	 */
	Map<String, Object> message(String id, String to, String type, String content) {
		Map<String, Object> m = StandInServer.row("msgid", id, "touser", to, "msgtype", type, "msgcontent", content, "msgstatus", "0", "msgcreatetime", "2024-05-0" + id + " 10:00:00", "url", "http://127.0.0.1/notice/" + id);
		server.table("messages").add(m);
		return m;
	}

	@Test
	public void messagesByTabOpenedReadAndDeleted() throws Exception {
		loginAs("13800000001", "老王");
		Map<String, Object> system = message("1", "13800000001", "SYSTEMMSG", "球场周末维护");
		Map<String, Object> push = message("2", "13800000001", "PUSHMSG", "新赛季开赛");
		message("3", "13800000001", "MATCHINVITEMSG", "邀请您参加月例赛");
		message("4", "13800000002", "SYSTEMMSG", "别人的消息");
		UserInformationActivity inbox = start(UserInformationActivity.class, null);
		ListView list = list(inbox, R.id.user_informs_center);
		// Four adapter rows are the push and system messages plus the list's header and footer.
		// The invite is on the other tab and message 4 belongs to another user.
		settle(() -> list.getAdapter().getCount() == 4);
		// Row 1 is the push message: community name, unread mark, content, type label and time.
		assertEquals("示例社区\n未读\n新赛季开赛\n推送通知\n2024-05-02 10:00:00\n", texts(list.getAdapter().getView(1, null, list)));
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("球场周末维护"));

		// A message with a URL opens in WebcontentActivity; the system message at row 2 opens in a
		// dialog instead.
		list.performItemClick(null, 1, 0);
		WebcontentActivity page = follow(WebcontentActivity.class);
		assertEquals("http://127.0.0.1/notice/2", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		list.performItemClick(null, 2, 0);
		assertEquals("球场周末维护", texts(ShadowDialog.getLatestDialog().findViewById(R.id.msg)).trim());
		// Opening the messages marks both as read (msgstatus 1) on the server.
		settle(() -> "1".equals(system.get("msgstatus")) && "1".equals(push.get("msgstatus")));

		// A long press followed by confirm deletes the message from the server.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		confirm();
		seeToast("删除成功");
		assertNull(server.find("messages", "msgid", "1"));

		click(inbox, R.id.info_personal_rbtn);
		// The personal tab holds only the match invite: one row plus header and footer.
		settle(() -> list.getAdapter().getCount() == 3 && texts(list.getAdapter().getView(1, null, list)).contains("月例赛"));
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("比赛邀请"));
	}

	@Test
	public void secondPageIsLeftForPageOneOnATabSwitchAndAfterADelete() throws Exception {
		loginAs("13800000001", "老王");
		// Twenty-one system messages are one more than a page; the single invite below goes to the
		// other tab.
		for (int i = 1; i <= 21; i++) {
			message("" + i, "13800000001", "SYSTEMMSG", "维护通知" + i);
		}
		message("30", "13800000001", "MATCHINVITEMSG", "邀请您参加月例赛");
		UserInformationActivity inbox = start(UserInformationActivity.class, null);
		ListView list = list(inbox, R.id.user_informs_center);
		// rows shown, besides the pull header and its footer
		java.util.concurrent.Callable<Integer> shown = () -> list.getAdapter().getCount() - 2;
		assertTrue(settle(() -> shown.call() == 20));
		// a second page that fails drops its footer and is asked for again
		server.stop();
		// Called directly to ask for page two, as scrolling to the end would.
		inbox.onLastItemVisible();
		seeToast("网络请求失败，请稍后再试");
		// The failed page adds no rows.
		assertEquals(20, (int) shown.call());
		restart();
		// With the server back, asking again loads the 21st row.
		inbox.onLastItemVisible();
		assertTrue(settle(() -> shown.call() == 21));
		click(inbox, R.id.info_personal_rbtn);
		assertTrue(settle(() -> shown.call() == 1));
		click(inbox, R.id.info_sys_rbtn);
		// Returning to the system tab reloads only page one: 20 rows, not 21.
		assertTrue(settle(() -> shown.call() == 20));
		inbox.onLastItemVisible();
		assertTrue(settle(() -> shown.call() == 21));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		confirm();
		seeToast("删除成功");
		// After the delete, the list reloads page one, which holds all 20 remaining messages.
		assertTrue(settle(() -> shown.call() == 20));
	}
}

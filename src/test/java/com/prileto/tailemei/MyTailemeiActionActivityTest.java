/*
 * Checks the screen listing the user's event sign-ups by payment state, paying or cancelling a
 * sign-up, deleting an expired one, paging each tab, and the payment screen's use of the Alipay
 * stub. signUps() writes three applications with different statuses for one user, and the tests
 * read rows through MatchCase helpers. The Alipay test status is cleared after each test so that a
 * success set in one test does not carry into the next.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import alipay.AlipayManager;
import standin.StandInServer;

public class MyTailemeiActionActivityTest extends MatchCase {
	/** 老王's sign-ups: 501 unpaid for him and 小李, 502 paid, 503 unpaid but the event has begun. */
	void signUps() {
		loginAs("13800000001", "老王");
		// Each triple is applyid, activityid and status: 0 is unpaid and 2 is paid.
		int[][] apply = {{9001, 501, 0}, {9002, 502, 2}, {9003, 503, 0}};
		for (int[] a : apply) {
			// Only 9001 names a second player, which is why its payment shows two lines of 800.0
			// adding up to 1600.0; the submit time differs by the applyid's last digit.
			server.table("applications").add(StandInServer.row("applyid", a[0], "activityid", a[1], "username", "13800000001", "applyname", "王大力", "applymobile", "13800000001",
					"ballfriend", a[0] == 9001 ? "小李" : "", "applydate", "2026-03-0" + (a[0] - 9000) + " 10:00:00", "status", a[2]));
		}
	}

	static ListView list(android.app.Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	@After
	public void unpaid() {
		// Without this, the "9000" success status set in the payment test would remain for every
		// test that follows.
		AlipayManager.setTestStatus(null);
	}

	@Test
	public void mySignUpsByStatusArePaidCancelledAndDeleted() throws Exception {
		signUps();
		MyTailemeiActionActivity a = start(MyTailemeiActionActivity.class, new Intent(app(), MyTailemeiActionActivity.class).putExtra("flag", 100));
		ListView list = list(a, R.id.pay_list);
		// 9003 is listed before 9001 and shows 已失效 with no pay button, because its event has
		// begun.
		seeRows(list, "报名编号：BM9003 球队活动：秋季挑战赛 报名费用：￥500.0 信息提交时间：2026-03-03 10:00:00 状态：已失效",
				"报名编号：BM9001 球队活动：春季球队邀请赛 报名费用：￥1600.0 信息提交时间：2026-03-01 10:00:00 状态：未支付 立即支付");
		// The list has a pull-to-refresh header at position 0, so position 2 is 9001's row.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btnPay).performClick();
		assertEquals(501, nextStarted().getIntExtra("activityId", -1));

		click(a, R.id.tvPayed);
		seeRows(list, "报名编号：BM9002 球队活动：夏季双人赛 报名费用：￥600.0 信息提交时间：2026-03-02 10:00:00 状态：已支付 取消报名");
		// Cancelling the paid sign-up removes it from the paid tab and moves it to the refund tab
		// as 处理中.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnPay).performClick();
		seeToast("已取消报名，退款处理中");
		assertEquals(0, rows(list).size());
		click(a, R.id.tvPayBack);
		seeRows(list, "报名编号：BM9002 球队活动：夏季双人赛 报名费用：￥600.0 信息提交时间：2026-03-02 10:00:00 状态：处理中");

		click(a, R.id.tvNoPay);
		seeRows(list, "报名编号：BM9003 球队活动：秋季挑战赛 报名费用：￥500.0 信息提交时间：2026-03-03 10:00:00 状态：已失效",
				"报名编号：BM9001 球队活动：春季球队邀请赛 报名费用：￥1600.0 信息提交时间：2026-03-01 10:00:00 状态：未支付 立即支付");
		// Position 1 is 9003, the expired sign-up, whose detail screen offers deletion.
		list.performItemClick(null, 1, 0);
		MyTailemeiDetailActivity expired = follow(MyTailemeiDetailActivity.class);
		settle(() -> text(expired, R.id.tvRegistStatus).equals("状态：已失效"));
		assertEquals("比赛场地：深圳湾高尔夫练习场", text(expired, R.id.tvActionPlace));
		click(expired, R.id.btn_delete);
		// Deleting has to remove the application row from the server, polled until it is gone.
		settle(() -> server.find("applications", "applyid", 9003) == null);
		assertNull(server.find("applications", "applyid", 9003));
	}

	@Test
	public void signUpsReloadFromPageOneOnTabsAndReturnAndRetryAFailedPage() throws Exception {
		loginAs("13800000001", "老王");
		Runnable signUps = () -> {
			// Thirteen sign-ups: 7 unpaid for 501 and 6 paid for 502, so with pages of five the
			// unpaid tab goes 5 then 7 and the paid tab 5 then 6.
			for (int i = 1; i <= 13; i++) {
				server.table("applications").add(StandInServer.row("applyid", 9100 + i, "activityid", i <= 7 ? 501 : 502, "username", "13800000001", "applyname", "王大力",
						"applymobile", "13800000001", "ballfriend", "", "applydate", "2026-03-01 10:00:00", "status", i <= 7 ? 0 : 2));
			}
		};
		signUps.run();
		ActivityController<MyTailemeiActionActivity> c = Robolectric.buildActivity(MyTailemeiActionActivity.class).setup();
		PullToRefreshListView pull = c.get().findViewById(R.id.pay_list);
		ListView list = pull.getRefreshableView();
		assertTrue(settle(() -> rows(list).size() == 5));
		c.get().onLastItemVisible();
		assertTrue(settle(() -> rows(list).size() == 7));
		click(c.get(), R.id.tvPayed);
		assertTrue(settle(() -> rows(list).size() == 5));
		// Tapping the tab that is already selected reloads from page one, so the count stays at 5
		// rather than growing.
		click(c.get(), R.id.tvPayed);
		assertEquals(5, rows(list).size());
		c.get().onLastItemVisible();
		assertTrue(settle(() -> rows(list).size() == 6));
		// Returning to the screen reloads from page one, dropping the sixth row loaded before.
		c.pause().stop().restart().start().resume();
		assertTrue(settle(() -> rows(list).size() == 5));

		server.stop();
		c.get().onLastItemVisible();
		seeToast(app().getString(R.string.request_fail));
		// The new server starts without the sign-ups, so they are written again before the failed
		// page is retried and brings the count to 6.
		server = StandInServer.start();
		signUps.run();
		c.get().onLastItemVisible();
		assertTrue(settle(() -> rows(list).size() == 6));
		server.stop();
		pull.setRefreshing(false);
		// A refresh that fails has to end the pull-to-refresh state.
		c.get().onRefresh(pull);
		assertTrue(settle(() -> !pull.isRefreshing()));
	}

	@Test
	public void signUpIsPaidOnlyWhenAlipaySaysSo() throws Exception {
		signUps();
		Map<String, Object> order = server.find("applications", "applyid", 9001);
		PaySelectActivity pay = start(PaySelectActivity.class, new Intent(app(), PaySelectActivity.class).putExtra("activityId", 501));
		ListView lines = (ListView) pay.findViewById(R.id.pay_list);
		seeRows(lines, "王大力 800.0", "小李 800.0");
		assertEquals("总计：￥1600.0", text(pay, R.id.tvTotleAmmount));
		click(pay, R.id.btnPay);
		// Paying before choosing a method shows a toast; the invoice box is then checked without a
		// title, which shows the second toast.
		assertEquals("请选择支付方式", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		click(pay, R.id.cbIsInvoice);
		click(pay, R.id.layoutApplypay);
		click(pay, R.id.btnPay);
		assertEquals("请填写发票抬头", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		click(pay, R.id.cbIsInvoice);

		click(pay, R.id.btnPay);
		seeToast("支付失败");
		// With no test status the stub reports failure; the order it received has the BM-prefixed
		// id at index 0 and the total at index 3, and the stored status stays 0.
		assertArrayEquals(new String[] {"BM9001", "1600.0"}, new String[] {AlipayManager.lastOrder[0], AlipayManager.lastOrder[3]});
		assertEquals(0, order.get("status"));

		AlipayManager.setTestStatus("9000");
		click(pay, R.id.btnPay);
		seeToast("支付成功");

		// 503's event has begun, so its payment screen shows a toast and lists no lines.
		PaySelectActivity expired = start(PaySelectActivity.class, new Intent(app(), PaySelectActivity.class).putExtra("activityId", 503));
		seeToast("报名已过期");
		assertTrue(rows((ListView) expired.findViewById(R.id.pay_list)).isEmpty());
		assertEquals(Arrays.asList(0, 2), Arrays.asList(order.get("status"), server.find("applications", "applyid", 9002).get("status")));
	}
}

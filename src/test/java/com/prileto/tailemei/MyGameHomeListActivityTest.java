package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.StandInServer;

public class MyGameHomeListActivityTest extends MatchCase {
	@Test
	public void listsMyMatchesActivitiesAndSignUpsOfTheMonthAndOpensThem() throws Exception {
		loginAs("13900000012", "小李");
		// 老王 logs in last, so the list is his; 小李 is the organiser of 2002 and 2003.
		loginAs("13900000011", "老王");
		String day = LocalDate.now().withDayOfMonth(1).toString();
		match("2001", "我发起的赛", day + " 08:00:00", "13900000011", "N", "0");
		match("2002", "小李的赛", day + " 09:00:00", "13900000012", "Y", "0");
		match("2003", "只被邀请的赛", day + " 10:00:00", "13900000012", "Y", "0");
		server.table("matchuser").add(StandInServer.row("matchid", "2002", "username", "13900000011", "teamid", "", "msgid", "", "join", "1", "scoreflag", 1, "point", ""));
		// join "0" means 老王 was only invited to 2003, so it is left out of the list even though a
		// matchuser row exists.
		server.table("matchuser").add(StandInServer.row("matchid", "2003", "username", "13900000011", "teamid", "", "msgid", "", "join", "0", "scoreflag", 0, "point", ""));
		server.table("activity").add(StandInServer.row("activityid", "3001", "activityname", "球友聚会", "activitytime", day + " 18:00:00", "user", "13900000012"));
		server.table("activityuser").add(StandInServer.row("activityid", "3001", "username", "13900000011", "join", "1"));
		server.table("brandactivity").add(StandInServer.row("activityid", 41, "activityname", "品牌体验日", "startdate", day + " 14:00:00"));
		server.table("applications").add(StandInServer.row("applyid", 1, "activityid", 41, "username", "13900000011", "status", 0));

		MyGameHomeListActivity mine = start(MyGameHomeListActivity.class, null);
		ListView list = GameHomeActivityTest.list(mine);
		// Row 0 is the date row; the other rows follow in time order, so the brand activity at
		// 14:00 comes before the 18:00 gathering.
		seeRows(list, day, "08:00:00 我发起的赛 记分", "09:00:00 小李的赛 记分", "14:00:00 品牌体验日", "18:00:00 球友聚会");
		// The date row is not counted: 2001, 2002, the brand activity and the gathering make 4.
		assertEquals(GameHomeActivityTest.MONTHS[LocalDate.now().getMonthValue() - 1] + "共有4场", text(mine, R.id.tv2));

		// 记分: 发起人不参赛不可记分; 参赛的比赛打开记分
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_right).performClick();
		seeToast("发起人不参赛不可为自己记分");
		// Row 2 is 2002, which 老王 joined; the score picker gets the match organiser, not 老王, as
		// username.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_right).performClick();
		Intent score = nextStarted();
		assertEquals(PointsSelecterActivity.class.getName() + " 2002 13900000012 MyGame", score.getComponent().getClassName() + " "
				+ score.getStringExtra("matchid") + " " + score.getStringExtra("username") + " " + score.getStringExtra("from"));

		list.performItemClick(null, 1, 1);
		Intent open = nextStarted();
		assertEquals(GameDetailActivity.class.getName() + " 2001", open.getComponent().getClassName() + " " + open.getStringExtra("matchid"));
		// A brand activity opens in the web browser with its int id and name, while a friends'
		// activity opens its detail screen by a string id.
		list.performItemClick(null, 3, 3);
		open = nextStarted();
		assertEquals(WebBrowseActivity.class.getName() + " 41 品牌体验日", open.getComponent().getClassName() + " " + open.getIntExtra("activityId", 0) + " " + open.getStringExtra("title"));
		list.performItemClick(null, 4, 4);
		open = nextStarted();
		assertEquals(GameOfaActivityDetailActivity.class.getName() + " 3001", open.getComponent().getClassName() + " " + open.getStringExtra("id"));
		click(mine, R.id.tv3);
		click(mine, R.id.tv3);
		// Two taps on tv3 move the pager two pages on from where it opened, so the expected index
		// depends on the current month.
		assertEquals(LocalDate.now().getMonthValue() + 121, ((ViewPager) mine.findViewById(R.id.game_list_pager)).getCurrentItem());
	}

	@Test
	public void failedRequestsCloseTheirLoadingDialog() throws Exception {
		loginAs("13900000011", "老王");
		match("2001", "我发起的赛", LocalDate.now().withDayOfMonth(1) + " 08:00:00", "13900000011", "N", "0");
		MyGameHomeListActivity mine = start(MyGameHomeListActivity.class, null);
		ListView list = GameHomeActivityTest.list(mine);
		// Two rows: the date row and 2001.
		settle(() -> rows(list).size() == 2);
		server.stop();
		// Scoring 2001 with the server stopped has to end with the loading dialog dismissed, and
		// so does the month change below.
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_right).performClick();
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
		click(mine, R.id.tv3);
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}
}

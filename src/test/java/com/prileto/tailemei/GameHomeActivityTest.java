/*
 * Robolectric tests for the match hall. The hall is a pager of month pages, and each page lists
 * one month's matches as day headers followed by time-and-name rows. The tests seed matches, page
 * between months, open one match's detail and check that its status changes once its start time
 * has passed. The last steps check that two quick clicks on next month move exactly two pages.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.almelix.activity.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Date;

public class GameHomeActivityTest extends MatchCase {
	/**
	 * Indexed with getMonthValue() - 1, so month 1 maps to index 0 and month 12 to index 11; June
	 * gives MONTHS[5], "六月".
	 */
	static final String[] MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };

	@Test
	public void hallListsThisMonthsOpenMatchesByDayAndOpensOne() throws Exception {
		loginAs("13900000011", "老王");
		YearMonth now = YearMonth.now(), next = now.plusMonths(1);
		String last = now.atEndOfMonth().toString();
		// 2001 sits at the last second of the month's last day and 2002 at the first second of day
		// 1, so both month edges are covered. 2003 and 2004 differ from these only in their fifth
		// or sixth argument, and 2005 falls in the next month; none of those three is expected on
		// this page.
		match("2001", "秋季联赛", last + " 23:59:00", "13900000011", "Y", "0").put("matchremark", "带好球具");
		match("2002", "晨练赛", now.atDay(1) + " 00:00:01", "13900000011", "Y", "0");
		match("2003", "私人赛", now.atDay(1) + " 09:00:00", "13900000011", "N", "0");
		match("2004", "打高尔夫", now.atDay(1) + " 10:00:00", "13900000011", "Y", "1");
		match("2005", "下月赛", next.atDay(1) + " 09:00:00", "13900000011", "Y", "0");
		// A joined player for 2001, which the detail screen later counts as 1.
		server.table("matchuser").add(standin.StandInServer.row("matchid", "2001", "username", "13900000011", "join", "1"));

		GameHomeActivity hall = start(GameHomeActivity.class, null);
		// Rows run by date ascending, each day header followed by its matches: first day, its
		// match, last day, its match.
		seeRows(list(hall), now.atDay(1).toString(), "00:00:01 晨练赛", last, "23:59:00 秋季联赛");
		assertEquals(MONTHS[now.getMonthValue() - 1] + "共有2场", text(hall, R.id.tv2));
		click(hall, R.id.tv3);
		seeRows(list(hall), next.atDay(1).toString(), "09:00:00 下月赛");
		assertEquals(MONTHS[next.getMonthValue() - 1] + "共有1场", text(hall, R.id.tv2));
		click(hall, R.id.tv1);
		seeRows(list(hall), now.atDay(1).toString(), "00:00:01 晨练赛", last, "23:59:00 秋季联赛");

		// Position 3 is 2001: 0 is the first-day header, 1 its match, 2 the last-day header, 3
		// 秋季联赛.
		list(hall).performItemClick(null, 3, 3);
		GameHomeDetailActivity detail = follow(GameHomeDetailActivity.class);
		// The detail loads after it starts, so the test waits until the name field is filled.
		settle(() -> text(detail, R.id.regist_complete_qiuling).length() > 0);
		assertEquals("秋季联赛 未开赛 " + last + " 23:59:00 北京朝阳高尔夫俱乐部 老王 1 带好球具", String.join(" ", text(detail, R.id.regist_complete_qiuling),
				text(detail, R.id.game_statues), text(detail, R.id.game_time), text(detail, R.id.game_changdi), text(detail, R.id.game_faqiren),
				text(detail, R.id.game_personcount), text(detail, R.id.game_note)));
		// 十分钟前开始的比赛: 已开赛
		server.find("match", "matchid", "2001").put("matchtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 600000)));
		// A new detail screen with the same intent reloads the match and recomputes its status.
		GameHomeDetailActivity begun = start(GameHomeDetailActivity.class, detail.getIntent());
		assertTrue(settle(() -> "已开赛".equals(text(begun, R.id.game_statues))));
		// 连点两下下一月: 两个月后, 不是十年后
		click(hall, R.id.tv3);
		click(hall, R.id.tv3);
		// Before these clicks the pager is on the current month, which sits at index month + 119.
		// For June that is 125, and two clicks must give 127.
		assertEquals(now.getMonthValue() + 121, ((ViewPager) hall.findViewById(R.id.game_list_pager)).getCurrentItem());
	}

	@Test
	public void monthPagesAreTitledByTheirMonth() throws Exception {
		loginAs("13900000011", "老王");
		GameHomeActivity hall = start(GameHomeActivity.class, null);
		// The count text appears only once the month's matches have loaded.
		assertTrue(settle(() -> text(hall, R.id.tv2).contains("共有")));
		ViewPager pager = hall.findViewById(R.id.game_list_pager);
		assertEquals(MONTHS[YearMonth.now().getMonthValue() - 1], pager.getAdapter().getPageTitle(pager.getCurrentItem()));
	}

	/** The list of the month page the pager shows. */
	static ListView list(FragmentActivity a) {
		int page = ((ViewPager) a.findViewById(R.id.game_list_pager)).getCurrentItem();
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
		// so the shown page's fragment is found by that tag.
		return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.game_list_pager + ":" + page).getView().findViewById(R.id.my_teams_list);
	}
}

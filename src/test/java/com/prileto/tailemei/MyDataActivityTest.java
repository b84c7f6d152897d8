/*
 * Checks the personal statistics screen, its per-statistic detail list, the option screens that
 * filter that list, a recycled detail row, and the course picker's paging and recovery. Each round
 * is written into the match, matchuser and holescore tables by round(), which builds on
 * MatchCase.match and dates the round relative to now. day() cuts the date out of what round
 * returns, so the expected rows follow the clock. The filter flow starts the option screens by
 * hand and feeds their result intents back to the screen that started them, which is how the real
 * result hand-off happens.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.adapter.MydataDetailAdapter;
import com.prileto.bean.MyDataDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.StandInServer;

public class MyDataActivityTest extends MatchCase {
	@Test
	public void myDataIsComputedFromFinishedRoundsAndFilteredByCourseCountAndDate() throws Exception {
		String me = "13900000051";
		loginAs(me, "老李");
		// early has no hole scores, spring has two holes and last has four; 4004 has scoreflag 1,
		// which is what sets it apart from the other three rounds.
		String[] early = round("4003", "打高尔夫", 60, 24, "80", "2");
		String[] spring = round("4001", "春季赛", 10, 21, "84", "2", "4", "5", "2", "0", "1", "3", "3", "1", "1", "0");
		String[] last = round("4002", "打高尔夫", 3, 21, "90", "2", "4", "6", "3", "0", "0", "4", "4", "2", "1", "0", "4", "4", "2", "1", "0", "4", "4", "2", "1", "0");
		round("4004", "打高尔夫", 1, 21, "40", "1", "4", "4", "2", "1", "1");

		MyDataActivity data = start(MyDataActivity.class, null);
		ListView stats = data.findViewById(R.id.listview_mydata);
		settle(() -> stats.getAdapter().getCount() == 4);
		// Only the three rounds with scoreflag 2 are counted. Average strokes (80+84+90)/3 =
		// 84.67. Putts come only from rounds with holes: spring 2+1 = 3 and last 3+2+2+2 = 9, so
		// (3+9)/2 = 6. Greens: spring 1/2 = 50% and last 3/4 = 75%, averaged per round to 62.5,
		// shown as 63%. Fairways: spring 1/2 = 50% and last 0%, giving 25%.
		assertEquals("3 80杆 " + day(early) + " [平均杆数 84.67杆, 平均推杆 只统计记录了推杆的场次 6杆, 上果岭率 63%, 上球道率 25%]", text(data, R.id.tv_finishvalue) + " " + text(data, R.id.user_zonggan) + " " + text(data, R.id.tv_starttime) + " " + rows(stats));
		stats.performItemClick(null, 0, 0);
		MydataDetailActivity detail = follow(MydataDetailActivity.class);
		ListView list = detail.findViewById(R.id.listview_detaildata);
		seeRows(list, "春季赛 " + day(spring) + " 84杆", "打高尔夫 " + day(last) + " 90杆");
		// The detail value is the mean of the listed rounds: (84+90)/2 = 87.
		assertEquals("87杆", text(detail, R.id.tv_value));

		click(detail, R.id.tv_options);
		Intent options = nextStarted();
		MyDataOptionActivity option = start(MyDataOptionActivity.class, options);
		click(option, R.id.layout_ballplace);
		Intent pick = nextStarted();
		MyDataOptionBallPlaceActivity place = start(MyDataOptionBallPlaceActivity.class, pick);
		ListView places = ((PullToRefreshListView) place.findViewById(R.id.ball_place_list)).getRefreshableView();
		seeRows(places, "全部球场", "北京朝阳高尔夫俱乐部", "北京西山高尔夫球会", "上海浦东高尔夫球场", "深圳湾高尔夫练习场");
		// The picker has a pull-to-refresh header at position 0, so position 5 is the fifth drawn
		// row, 深圳湾高尔夫练习场, not the fourth.
		places.performItemClick(null, 5, 5);
		shadowOf(option).receiveResult(pick, Activity.RESULT_OK, shadowOf(place).getResultIntent());
		click(option, R.id.layout_roundnum);
		pick = nextStarted();
		SelectHoleActivity count = start(SelectHoleActivity.class, pick);
		((ListView) count.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		click(count, R.id.btn_ok);
		shadowOf(option).receiveResult(pick, Activity.RESULT_OK, shadowOf(count).getResultIntent());
		click(option, R.id.layout_startdate);
		Calendar from = Calendar.getInstance();
		// The start date is set 90 days back so it covers early, which is 60 days old.
		from.add(Calendar.DAY_OF_MONTH, -90);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("深圳湾高尔夫练习场 最近3场比赛 " + new SimpleDateFormat("yyyy-MM-dd").format(from.getTime()), text(option, R.id.tv_ballplace) + " " + text(option, R.id.tv_roundnum) + " " + text(option, R.id.tv_startdate).substring(0, 10));
		click(option, R.id.btn_save);
		shadowOf(detail).receiveResult(options, Activity.RESULT_OK, shadowOf(option).getResultIntent());
		// After filtering, only early is left, the single round whose matchsite was set to 24; its
		// 80 becomes the shown value.
		seeRows(list, "打高尔夫 " + day(early) + " 80杆");
		assertEquals("80杆", text(detail, R.id.tv_value));

		// tag 2 picks the green statistic; the value extra says 25%, but the screen shows the
		// recomputed 63%, so it does not trust the value that was passed in.
		MydataDetailActivity green = start(MydataDetailActivity.class, new Intent(app(), MydataDetailActivity.class).putExtra("title", "标准杆上果岭率").putExtra("value", "25%").putExtra("tag", 2));
		seeRows(green.findViewById(R.id.listview_detaildata), "春季赛 " + day(spring) + " 50%", "打高尔夫 " + day(last) + " 75%");
		assertEquals("63%", text(green, R.id.tv_value));
	}

	@Test
	public void aRecycledRowWithoutATimeShowsNoDate() throws Exception {
		MydataDetailAdapter rows = new MydataDetailAdapter(app());
		rows.setDataList(MyDataDetailBean.getMyDataDetailBean("[{matchname: '春季赛', matchtime: '2024-05-01 08:00:00', value: '84杆'}, {matchname: '打高尔夫', matchtime: '', value: '90杆'}]"));
		// Row 0's view is passed as the convertView for row 1, so an empty matchtime has to clear
		// the date that row 0 left behind.
		View row = rows.getView(1, rows.getView(0, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_matchtime)).getText().toString());
	}

	@Test
	public void courseListRecoversFromFailuresAndKeepsItsPagesOnRotation() throws Exception {
		Runnable courses = () -> {
			// Tops the site table up to 50 generated courses, and runs again after the server
			// restarts so the new server holds them too.
			while (server.table("site").size() < 50) {
				server.table("site").add(StandInServer.row("siteid", 900 + server.table("site").size(), "sitename", "练习场" + server.table("site").size(), "cityname", "", "provincename", ""));
			}
		};
		courses.run();
		ActivityController<MyDataOptionBallPlaceActivity> c = Robolectric.buildActivity(MyDataOptionBallPlaceActivity.class).setup();
		PullToRefreshListView pull = c.get().findViewById(R.id.ball_place_list);
		ListView places = pull.getRefreshableView();
		// The counts go 21, 41, 51 for 50 courses, consistent with pages of 20 plus the 全部球场 row.
		assertTrue(settle(() -> rows(places).size() == 21));
		server.stop();
		pull.setRefreshing(false);
		c.get().onRefresh(pull);
		// A failed refresh has to end the pull-to-refresh state and dismiss the loading dialog.
		assertTrue(settle(() -> !pull.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing()));
		c.get().onLastItemVisible();
		assertTrue(settle(() -> places.getFooterViewsCount() == 1));
		// The last position is the footer left after the failed page; clicking it must not pick a
		// course and finish the screen.
		places.performItemClick(null, places.getCount() - 1, 0);
		assertTrue(!c.get().isFinishing());
		server = StandInServer.start();
		courses.run();
		c.get().onLastItemVisible();
		assertTrue(settle(() -> rows(places).size() == 41));
		c.recreate().get().onLastItemVisible();
		ListView turned = ((PullToRefreshListView) c.get().findViewById(R.id.ball_place_list)).getRefreshableView();
		// The settle waits for at least 51, and the exact 51 that follows catches any page loaded
		// twice after rotation.
		assertTrue(settle(() -> rows(turned).size() >= 51));
		assertEquals(51, rows(turned).size());
	}

	static String day(String[] round) {
		// The first ten characters of the yyyy-MM-dd HH:mm:ss time, the date part.
		return round[1].substring(0, 10);
	}

	/** A round of mine days ago on a course with its total, scoreflag and hole scores (par, strokes, putts, green, fairway each); returns its id and time. */
	String[] round(String id, String name, int daysAgo, int site, String point, String scoreflag, String... holes) {
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, -daysAgo);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime());
		// match stores the default course row; only matchsite is replaced, so sitename stays the
		// 朝阳 name whatever site is given.
		match(id, name, time, "13900000051", "Y", "1").put("matchsite", site);
		server.table("matchuser").add(StandInServer.row("matchid", id, "username", "13900000051", "join", "1", "scoreflag", Integer.parseInt(scoreflag), "point", point));
		// holes is read five values at a time for one hole each, with holeid counting from 1, so
		// its length has to be a multiple of five.
		for (int i = 0; i < holes.length; i += 5) {
			server.table("holescore").add(StandInServer.row("matchid", id, "username", "13900000051", "holeid", "" + (i / 5 + 1), "par", holes[i], "score", holes[i + 1],
					"putter", holes[i + 2], "green", holes[i + 3], "fairway", holes[i + 4]));
		}
		return new String[] {id, time};
	}
}

/*
 * Drives the golf scoring screens end to end against the in-memory server. It covers a quick total
 * for a round on a course without sub-courses, hole-by-hole scoring for the player and a partner,
 * the input checks on the hole screen, when scoring a named player opens directly, and which
 * player the hole tab keeps. Each test seeds users, matches and match players through the
 * base-class helpers and players(), then starts the first screen. It carries each Intent to the
 * next screen by hand, and checks both what each screen shows and the rows the server stored.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.GameBean;
import com.prileto.bean.ScoreMemberBean;
import com.prileto.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

public class PointsSelecterActivityTest extends MatchCase {
	@Test
	public void quickRoundOnACourseWithoutSubCoursesTakesATotalAndReadsItBack() throws Exception {
		// The handicap of 12.5 set here is what the net score subtracts: with no strokes entered
		// the net line shows 0 - 12.5 = -12.5, and after 88 strokes it shows 88 - 12.5 = 75.5.
		loginAs("13900000021", "老李").put("handicap", 12.5);
		BallPlaceBean course = new BallPlaceBean();
		course.siteid = "24";
		course.sitename = "深圳湾高尔夫练习场";
		course.siteflag = "1";
		BallPlaceSettingActivity setting = start(BallPlaceSettingActivity.class,
				new Intent(app(), BallPlaceSettingActivity.class).putExtra("from", "PlayGolfFragment").putExtra("BallPlaceBean", course));
		((ListView) setting.findViewById(R.id.listview_ballplace)).performItemClick(null, 0, 0);
		// Clicking the first course row starts the sub-course screen; its Intent is taken with
		// nextStarted() and started by hand, since the test drives each screen itself.
		start(ChildBallPlaceSettingActivity.class, nextStarted());
		// Confirming the dialog raised by the sub-course screen creates the quick match and opens
		// the points screen, whose matchid extra is then used to look up the stored match,
		// expected with istemp "1".
		assertTrue(settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		confirm();
		PointsSelecterActivity points = follow(PointsSelecterActivity.class);
		String id = points.getIntent().getStringExtra("matchid");
		assertEquals("深圳湾高尔夫练习场 1", server.find("match", "matchid", id).get("sitename") + " " + server.find("match", "matchid", id).get("istemp"));

		settle(() -> "-12.5".equals(text(points, R.id.tv_point_j)));
		assertEquals("0 -12.5", text(points, R.id.point_edit_id) + " " + text(points, R.id.tv_point_j));
		// Each refused entry is checked by its toast: the empty string gets the resource message,
		// while "0", "1000" and "." all get the same stroke-count message, so zero and four-digit
		// values fall outside what is accepted.
		for (String wrong : new String[] {"", "0", "1000", "."}) {
			type(points, R.id.point_edit_id, wrong);
			click(points, R.id.points_commit);
			assertEquals(wrong.isEmpty() ? points.getString(R.string.point_input_not_empty_tex) : "杆数输入不正确", ShadowToast.getTextOfLatestToast());
		}
		type(points, R.id.point_edit_id, "88");
		assertEquals("75.5", text(points, R.id.tv_point_j));
		click(points, R.id.points_commit);
		// After the submit the matchuser row holds point 88 and scoreflag 2, and the net line is
		// read again once the screen has reloaded.
		seeToast(points.getString(R.string.point_has_submit_tex));
		Map<String, Object> me = server.find("matchuser", "matchid", id);
		assertEquals("88 2", me.get("point") + " " + me.get("scoreflag"));
		settle(() -> "75.5".equals(text(points, R.id.tv_point_j)));
		assertEquals("88 75.5", text(points, R.id.point_edit_id) + " " + text(points, R.id.tv_point_j));

		// A fresh main screen must list the round with its match time, course name, istemp flag
		// and strokes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		seeRows(((PullToRefreshListView) main.findViewById(R.id.ball_place_list)).getRefreshableView(),
				"打高尔夫 " + server.find("match", "matchid", id).get("matchtime") + " 深圳湾高尔夫练习场 1 88");
		// 没有网络时提交: 加载框关闭
		server.stop();
		click(points, R.id.points_commit);
		// assertTrue wraps settle, so the test fails if the loading dialog is still showing after
		// the failed submit.
		assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
	}

	@Test
	public void holeByHoleForMeAndAPartnerIsStoredTotalledAndShownOnTheScoreCard() throws Exception {
		String me = "13900000031", partner = "13900000032";
		loginAs(partner, "小张");
		loginAs(me, "老李");
		match("3001", "周末友谊赛", "2024-06-01 08:00:00", me, "Y", "0");
		// Player 13900000033 is stored with join "0" and appears neither in the totals list nor in
		// the partner picker below, while both joined players do.
		players("3001", me, "1", partner, "1", "13900000033", "0");
		PointsSelecterActivity points = start(PointsSelecterActivity.class, new Intent(app(), PointsSelecterActivity.class)
				.putExtra("from", "PopLayerDetailNoYaoActivity").putExtra("matchid", "3001").putExtra("gameBean", new GameBean()));
		seeRows(points.findViewById(R.id.my_teams_list), "老李 0", "小张 0");
		click(points, R.id.bottom_tab_two);
		// The hole tab fills in the sub-course by itself, so only the hole and tee remain to pick;
		// pressing OK before a hole is chosen is refused with a toast.
		settle(() -> "东场".equals(text(points, R.id.tv_value_childarea)));
		assertEquals("东场", text(points, R.id.tv_value_childarea));
		click(points, R.id.btn_ok);
		assertEquals("请选择开打球洞", ShadowToast.getTextOfLatestToast());

		click(points, R.id.layout_addfriend);
		Intent pick = nextStarted();
		JoinMatchUserActivity join = start(JoinMatchUserActivity.class, pick);
		seeRows(join.findViewById(R.id.my_teams_list), "小张 0");
		((ListView) join.findViewById(R.id.my_teams_list)).performItemClick(null, 0, 0);
		// Picking the only row returns the partner, and the result is handed to the points screen
		// with result code 2, which then lists the partner with handicap 0.
		shadowOf(points).receiveResult(pick, 2, shadowOf(join).getResultIntent());
		assertEquals("[小张 差点：0]", rows(points.findViewById(R.id.listview_ballfriend)).toString());
		// Index 9 in the hole picker is hole 10 and index 2 in the tee picker is the white tee,
		// which is why two scorekeep rows with colour white exist after OK, one for each of the
		// two players.
		choose(points, R.id.layout_five, 9);
		choose(points, R.id.layout_six, 2);
		assertEquals("10号洞 白T", text(points, R.id.tv_value_hole) + " " + text(points, R.id.tv_value_t));
		click(points, R.id.btn_ok);

		ScoreEachHoleActivity each = follow(ScoreEachHoleActivity.class);
		assertEquals(2, server.all("scorekeep", "color", "white").size());
		WheelView wheel = each.findViewById(R.id.wheel1);
		// The wheel counts holes from zero, so position 9 is hole 10; saving hole 10 moves it on
		// to position 10.
		assertEquals("您正在为老李记分 9", text(each, R.id.tv_scorefor) + " " + wheel.getSelectedItemPosition());
		score(each, "4", "5", "2", R.id.container_one);
		assertEquals(10, wheel.getSelectedItemPosition());
		// The stored hole row reads hole 10, par 4, strokes 5, putts 2, green 1, fairway 0, and
		// the player's point becomes 5, the strokes of the only scored hole.
		Map<String, Object> hole = server.find("holescore", "username", me);
		assertEquals("10 4 5 2 1 0", hole.get("holeid") + " " + hole.get("par") + " " + hole.get("score") + " " + hole.get("putter") + " " + hole.get("green") + " " + hole.get("fairway"));
		assertEquals("5", server.find("matchuser", "username", me).get("point"));

		((LinearLayout) each.findViewById(R.id.layout_memeber)).getChildAt(1).performClick();
		// Tapping the second member switches scoring to the partner; the wheel is set back to
		// position 9 and onEndFling is called by hand so the screen reacts to that position as it
		// would after a fling.
		assertEquals("您正在为小张记分", text(each, R.id.tv_scorefor));
		wheel.setSelection(9);
		each.onEndFling(wheel);
		score(each, "4", "4", "1", R.id.rg_ball_container_one);
		((LinearLayout) each.findViewById(R.id.layout_memeber)).getChildAt(0).performClick();
		// Coming back to hole 10 for the player must reload the player's own saved values, not the
		// partner's just entered.
		wheel.setSelection(9);
		each.onEndFling(wheel);
		settle(() -> "5".equals(text(each, R.id.et_totalscore)));
		assertEquals("Par:4 5 2", text(each, R.id.et_stanard) + " " + text(each, R.id.et_totalscore) + " " + text(each, R.id.et_putter));

		// With 1 of 18 holes scored, each player has 18 - 1 = 17 left, so Done asks before
		// finishing; confirming sets scoreflag 2 for both players.
		click(each, R.id.btn_done);
		assertTrue(settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("老李还有17个球洞未记分，小张还有17个球洞未记分，确定完成记分吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		seeToast("记分完成");
		assertEquals("2 2", server.find("matchuser", "username", me).get("scoreflag") + " " + server.find("matchuser", "username", partner).get("scoreflag"));

		click(each, R.id.btn_score);
		ScrollTableLayoutActivity card = follow(ScrollTableLayoutActivity.class);
		// Only hole 10 is scored, so each front row shows just its nine-hole sum 0 and the card
		// total, and each back row shows hole 10, the back-nine sum and the total, all equal: par
		// 4, strokes 5, putts 2.
		assertEquals("老李的记分卡 front 0 4 0 5 0 2 back 4 4 4 5 5 5 2 2 2", card(card));
		// The export screen lists both players; clicking the second row opens the partner's card,
		// with strokes 4 and putts 1.
		ExportScoreOptionActivity export = start(ExportScoreOptionActivity.class, new Intent(app(), ExportScoreOptionActivity.class).putExtra("matchid", "3001"));
		seeRows(export.findViewById(R.id.export_score_list), "老李", "小张");
		((ListView) export.findViewById(R.id.export_score_list)).performItemClick(null, 1, 1);
		assertEquals("小张的记分卡 front 0 4 0 4 0 1 back 4 4 4 4 4 4 1 1 1", card(follow(ScrollTableLayoutActivity.class)));
	}

	@Test
	public void holeEntryMistakesAreRefusedAndAFullCardFinishesWithoutAsking() throws Exception {
		String me = "13900000041";
		loginAs(me, "老李");
		match("3002", "打高尔夫", "2024-06-02 08:00:00", me, "Y", "1");
		players("3002", me, "1");
		// Holes 1 to 17 are seeded with 5 strokes each, 85 in all, so the card is full once hole
		// 18 is saved.
		for (int h = 1; h < 18; h++) {
			server.table("holescore").add(StandInServer.row("matchid", "3002", "username", me, "holeid", "" + h, "par", "4", "score", "5", "putter", "2", "green", "0", "fairway", "1"));
		}
		ScoreMemberBean mine = new ScoreMemberBean();
		mine.username = me;
		// startHole "18" opens the hole screen on the last hole, the only one without a stored
		// row.
		ScoreEachHoleActivity each = start(ScoreEachHoleActivity.class, new Intent(app(), ScoreEachHoleActivity.class).putExtra("matchid", "3002")
				.putExtra("curusers", new ArrayList<ScoreMemberBean>(Arrays.asList(mine))).putExtra("startHole", "18").putExtra("keepUser", me).putExtra("curUsers", me));
		settle(() -> each.findViewById(R.id.et_stanard_text).getVisibility() == View.VISIBLE);
		// Each row is par, strokes, putts and the expected toast: par 6 is outside 3 to 5, 0
		// strokes is outside 1 to 99, the putts are empty, and 4 putts exceed 3 strokes.
		String[][] wrong = {{"6", "5", "2", "标准杆的数值只能为3,4,5"}, {"3", "0", "", "杆数的范围为1-99"}, {"3", "3", "", "请输入推杆数"}, {"3", "3", "4", "杆数或推杆数不正确"}};
		for (String[] w : wrong) {
			type(each, R.id.et_stanard_text, w[0]);
			type(each, R.id.et_totalscore, w[1]);
			type(each, R.id.et_putter, w[2]);
			click(each, R.id.btn_ok);
			seeToast(w[3]);
		}
		// None of the refused entries stored a row, so the table still holds only the 17 seeded
		// holes.
		assertEquals(17, server.table("holescore").size());
		// Par 3 and strokes 3 remain from the last refused row, so only the putts change; the
		// total becomes 85 + 3 = 88.
		type(each, R.id.et_putter, "1");
		click(each, R.id.btn_ok);
		seeToast("第18洞成绩已保存");
		assertEquals("88", server.find("matchuser", "username", me).get("point"));
		// With every hole scored, Done finishes without a confirmation dialog.
		click(each, R.id.btn_done);
		seeToast("记分完成");
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, server.find("matchuser", "username", me).get("scoreflag"));
	}

	@Test
	public void scoringAPlayerDirectlyOpensOnlyForALoadedMember() throws Exception {
		String me = "13900000051";
		loginAs(me, "老李");
		match("3003", "打高尔夫", "2024-06-03 08:00:00", me, "Y", "1");
		players("3003", me, "1");
		// 不在名单中的球员, 以及名单未到 (无网络) 时, 都不打开记分
		String[] who = {"13900000059", me, me};
		for (int i = 0; i < who.length; i++) {
			if (i == 2) {
				server.stop();
			}
			PointsSelecterActivity points = start(PointsSelecterActivity.class, new Intent(app(), PointsSelecterActivity.class)
					.putExtra("from", "PlayGolfFragment").putExtra("matchid", "3003").putExtra("scoreflag", 1).putExtra("username", who[i]));
			// The loading dialog must close before the tab is clicked, so the click acts on a list
			// that has either loaded or failed.
			settle(() -> !ShadowDialog.getLatestDialog().isShowing());
			click(points, R.id.bottom_tab_two);
			Intent next = shadowOf(app()).getNextStartedActivity();
			assertEquals(i == 1 ? me : null, next == null ? null : next.getStringExtra("curUsers"));
		}
	}

	@Test
	public void aPlayerChosenFromTheTotalsStaysOnEveryVisitOfTheHoleTab() throws Exception {
		String me = "13900000061", partner = "13900000062";
		loginAs(partner, "小张");
		loginAs(me, "老李");
		match("3004", "周末友谊赛", "2024-06-04 08:00:00", me, "Y", "0");
		players("3004", me, "1", partner, "1");
		PointsSelecterActivity points = start(PointsSelecterActivity.class, new Intent(app(), PointsSelecterActivity.class)
				.putExtra("from", "PopLayerDetailNoYaoActivity").putExtra("matchid", "3004").putExtra("gameBean", new GameBean()));
		ListView totals = points.findViewById(R.id.my_teams_list);
		seeRows(totals, "老李 0", "小张 0");
		// The partner's row is chosen in the totals list and the screen goes back. Both visits to
		// the hole tab must then list only the partner. Idling the main looper lets each tab
		// switch finish before the list is read.
		totals.performItemClick(null, 1, 1);
		click(points, R.id.back_button);
		for (int visit = 0; visit < 2; visit++) {
			click(points, R.id.bottom_tab_two);
			shadowOf(Looper.getMainLooper()).idle();
			seeRows(points.findViewById(R.id.listview_ballfriend), "小张 差点：0");
			click(points, R.id.bottom_tab_one);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void players(String matchid, String... usersAndJoin) {
		// Arguments come in pairs of username and join flag, so an odd count throws
		// ArrayIndexOutOfBoundsException; each player starts with scoreflag 0 and an empty point.
		for (int i = 0; i < usersAndJoin.length; i += 2) {
			server.table("matchuser").add(StandInServer.row("matchid", matchid, "username", usersAndJoin[i], "teamid", "", "msgid", "", "join", usersAndJoin[i + 1], "scoreflag", 0, "point", ""));
		}
	}

	/** Opens a picker from the hole set-up, picks the row at index and brings the choice back. */
	void choose(PointsSelecterActivity points, int item, int index) throws Exception {
		click(points, item);
		Intent pick = nextStarted();
		SelectHoleActivity select = start(SelectHoleActivity.class, pick);
		((ListView) select.findViewById(R.id.listview)).performItemClick(null, index, index);
		click(select, R.id.btn_ok);
		// The picker's result is handed to the points screen by hand as RESULT_OK, together with
		// the Intent the picker set.
		shadowOf(points).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
	}

	/** Enters par (when asked), strokes and putts for the shown hole, ticks one yes and saves. */
	void score(ScoreEachHoleActivity each, String par, String strokes, String putts, int yes) throws Exception {
		// The par field is filled only once it is visible.
		settle(() -> each.findViewById(R.id.et_stanard_text).getVisibility() == View.VISIBLE);
		type(each, R.id.et_stanard_text, par);
		type(each, R.id.et_totalscore, strokes);
		type(each, R.id.et_putter, putts);
		click(each, yes);
		// The toast is reset because every call saves hole 10 with the same text, and an earlier
		// toast would otherwise satisfy seeToast below.
		ShadowToast.reset();
		click(each, R.id.btn_ok);
		seeToast("第10洞成绩已保存");
	}

	/** The title and the rows of the card (par, strokes, putts), the hole rows of the front and back nine shown as "front" and "back". */
	String card(ScrollTableLayoutActivity card) throws Exception {
		View table = card.findViewById(R.id.score_card_table);
		// The table is read only once it shows some text.
		settle(() -> !texts(table).isEmpty());
		// Line breaks become spaces and the two hole-number header rows become "front" and "back",
		// so a whole card compares as one line.
		return (text(card, R.id.screen_title) + " " + texts(table).replace('\n', ' ')).replace("1 2 3 4 5 6 7 8 9 前九 总计", "front")
				.replace("10 11 12 13 14 15 16 17 18 后九 总计", "back").trim();
	}
}

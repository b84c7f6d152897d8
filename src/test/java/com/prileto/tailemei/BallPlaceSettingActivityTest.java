/*
 * Drives the course-settings screen through Robolectric. The first test starts from the play
 * page's empty state, goes through course search and front-nine and back-nine picks, and ends with
 * a created match, whose match and matchuser rows and refreshed round list it then checks. The
 * second test starts the screen with a preset sub-course and checks that it is handed back to
 * CreateGameActivity unchanged. pick connects the settings screen to the sub-course screen by
 * replaying that screen's result.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.ChildBallPlaceBean;
import com.prileto.bean.PointsBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class BallPlaceSettingActivityTest extends MatchCase {
	@Test
	public void quickRoundOnTwoNinesIsListedOnThePlayPage() throws Exception {
		loginAs("13900000011", "老王");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView rounds = ((PullToRefreshListView) main.findViewById(R.id.ball_place_list)).getRefreshableView();
		// The round list is used only after the empty-state container shows, so the page's first
		// load is over before the flow starts.
		settle(() -> main.findViewById(R.id.play_golf_empty_container).getVisibility() == View.VISIBLE);
		// On the empty play page this button leads to course selection, which the follow call on
		// the next line requires.
		click(main, R.id.login_login_button);
		SelectBallPlaceActivity select = follow(SelectBallPlaceActivity.class);
		// The query is then submitted through the IME search action on the same header input, not
		// by typing alone.
		type(select, R.id.select_ball_place_header__input, "浦东");
		((EditText) select.findViewById(R.id.select_ball_place_header__input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Position 1 is clicked next because the refreshable list keeps its header at position 0,
		// so the first course row sits at 1.
		seeRows(((PullToRefreshListView) select.findViewById(R.id.ball_place_list)).getRefreshableView(), "上海浦东高尔夫球场 0");
		((PullToRefreshListView) select.findViewById(R.id.ball_place_list)).getRefreshableView().performItemClick(null, 1, 1);
		// Confirming the course choice opens the settings screen.
		confirm();
		BallPlaceSettingActivity setting = follow(BallPlaceSettingActivity.class);
		ListView parts = setting.findViewById(R.id.listview_ballplace);
		// For this course the screen offers only front-nine and back-nine rows, with no sub-course
		// row.
		assertEquals("[选择前九洞, 选择后九洞]", rows(parts).toString());
		pick(setting, 0, 0, "A场-(9洞)", "B场-(9洞)", "C场-(9洞)");
		click(setting, R.id.btn_complete);
		// Completing with only the front nine chosen is refused with a prompt for the back nine.
		seeToast("请选择后九洞球场");
		// Row 1 with index 1 chooses B for the back nine, and each row label then gains its chosen
		// name.
		pick(setting, 1, 1, "A场-(9洞)", "B场-(9洞)", "C场-(9洞)");
		assertEquals("[选择前九洞 A场, 选择后九洞 B场]", rows(parts).toString());
		click(setting, R.id.btn_complete);
		seeToast("创建比赛成功");

		// A successful completion starts score entry, and its matchid extra leads back to the
		// stored match.
		Intent points = nextStarted();
		assertEquals(PointsSelecterActivity.class.getName(), points.getComponent().getClassName());
		Map<String, Object> m = server.find("match", "matchid", points.getStringExtra("matchid"));
		assertEquals("打高尔夫 1 23 231 232", m.get("matchname") + " " + m.get("istemp") + " " + m.get("matchsite") + " " + m.get("csiteid9a") + " " + m.get("csiteid9b"));
		PointsBean bean = (PointsBean) points.getSerializableExtra("pointsBean");
		assertEquals("2 A场 B场", bean.flag + " " + bean.frontninesitename + " " + bean.behindninesitename);
		// The creator is stored as a player who has joined.
		assertEquals("1", server.find("matchuser", "matchid", m.get("matchid")).get("join"));

		// The pause and resume is what lets the main page's round list show the new match with its
		// name, time, course and a count of 1.
		controller.pause().resume();
		seeRows(rounds, "打高尔夫 " + m.get("matchtime") + " 上海浦东高尔夫球场 1");
	}

	/**
	 * An eighteen-hole course (siteflag "1") arrives with its sub-course already chosen, and
	 * completing at once must return both unchanged.
	 */
	@Test
	public void aPresetSubCourseOfAnEighteenHoleCourseIsConfirmedAsItIs() throws Exception {
		BallPlaceBean course = new BallPlaceBean();
		course.siteid = "24";
		course.siteflag = "1";
		ChildBallPlaceBean east = new ChildBallPlaceBean();
		east.siteid = "24";
		east.sid = "241";
		east.csitename = "东场";
		BallPlaceSettingActivity setting = start(BallPlaceSettingActivity.class, new Intent(app(), BallPlaceSettingActivity.class)
				.putExtra("from", "CreateGameActivity").putExtra("BallPlaceBean", course).putExtra("childBallPlaceBean", east));
		click(setting, R.id.btn_complete);
		// The intent sent back carries siteflag and the sub-course exactly as they were passed in.
		Intent back = opens(CreateGameActivity.class);
		assertEquals("1 东场", back.getStringExtra("siteflag") + " " + ((ChildBallPlaceBean) back.getSerializableExtra("childBallPlaceBean")).csitename);
	}

	/** Taps a row of the course settings and picks the sub-course at index, as listed. */
	void pick(BallPlaceSettingActivity setting, int row, int index, String... listed) throws Exception {
		((ListView) setting.findViewById(R.id.listview_ballplace)).performItemClick(null, row, row);
		// Tapping a row starts the sub-course screen, and holenum 9 shows that a nine-hole half is
		// being chosen.
		Intent pick = nextStarted();
		assertEquals(9, pick.getIntExtra("holenum", 0));
		// Robolectric does not launch started activities, so the sub-course screen is started here
		// from the captured intent.
		ChildBallPlaceSettingActivity child = start(ChildBallPlaceSettingActivity.class, pick);
		ListView subs = child.findViewById(R.id.listview_ballplace);
		seeRows(subs, listed);
		subs.performItemClick(null, index, index);
		// Its result intent is delivered to the settings screen as RESULT_OK in place of framework
		// result delivery, which updates the row labels.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(child).getResultIntent());
	}
}

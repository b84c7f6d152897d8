/*
 * Checks the three pop-up menus, each of which shares the app with a fixed title and text in
 * silent mode, closes, and opens a fixed screen from each of its five tabs. It then checks the
 * items only some pop-ups have: exporting the player list or scores, inviting, scoring and
 * cancelling. The match pop-up must refuse scoring or cancelling depending on the match status and
 * on who organised it.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.almelix.activity.R;
import com.prileto.AppTestCase;
import com.prileto.bean.GameBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import standin.StandInServer;

public class PopLayerTest extends AppTestCase {
	/**
	 * Builds the match bean the pop-ups read, with matchid 2001 and istemp "0" fixed and the
	 * organiser and status varied.
	 */
	private static GameBean match(String organiser, String status) {
		GameBean bean = new GameBean();
		bean.matchid = "2001";
		bean.username = organiser;
		bean.matchstatus = status;
		bean.istemp = "0";
		return bean;
	}

	/** Clicks the item and returns the class of the screen it starts. */
	private String open(Activity pop, int item) throws Exception {
		pop.findViewById(item).performClick();
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void popUpsShareTheAppAndOpenTheirScreens() throws Exception {
		loginAs("13800000001", "老王");
		server.table("match").add(StandInServer.row("matchid", "2001", "username", "13800000001", "matchname", "周末友谊赛"));
		Intent[] callers = {new Intent(app(), PopLayerNoYaoqingActivity.class),
				new Intent(app(), PopLayerDetailNoYaoActivity.class).putExtra("matchid", "2001").putExtra("bean", match("13800000001", "0")),
				new Intent(app(), PopLayerActivityDetailActivity.class).putExtra("id", "2001").putExtra("bean", match("13800000001", "0"))};
		for (Intent caller : callers) {
			// The class to start is read back from each Intent so one loop covers all three
			// pop-ups; the cast is unchecked.
			Activity pop = start((Class<? extends Activity>) Class.forName(caller.getComponent().getClassName()), caller);
			// last is cleared so the assertions below can only see the share made by this pop-up.
			OnekeyShare.last = null;
			pop.findViewById(R.id.tab_six).performClick();
			assertEquals("高尔夫社区", OnekeyShare.last.title);
			assertEquals("一起来打球吧！约球友、记成绩、找球队，尽在高尔夫社区。", OnekeyShare.last.text);
			assertTrue(OnekeyShare.last.silent);
			assertTrue(pop.isFinishing());

			assertEquals(CreateGameActivity.class.getName(), open(pop, R.id.tab_one));
			assertEquals(CreateActivitiesActivity.class.getName(), open(pop, R.id.tab_two));
			assertEquals(CreateTeamActivity.class.getName(), open(pop, R.id.tab_three));
			assertEquals(SearchActivity.class.getName(), open(pop, R.id.tab_four));
			assertEquals(SelectBallPlaceActivity.class.getName(), open(pop, R.id.tab_five));
		}

		// A new instance is started because the share click left the loop's pop-up finishing.
		Activity detail = start(PopLayerDetailNoYaoActivity.class, callers[1]);
		detail.findViewById(R.id.tab_exportname).performClick();
		// Exporting stores an export row for match 2001 under the logged-in organiser and confirms
		// with a toast naming the match.
		assertTrue(settle(() -> "已导出周末友谊赛的球员名单".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("13800000001", server.find("export", "matchid", "2001").get("username"));
		assertEquals(ExportScoreOptionActivity.class.getName(), open(detail, R.id.tab_exportscore));

		Activity event = start(PopLayerActivityDetailActivity.class, callers[2]);
		assertEquals(GameInviteMyFriendActivity.class.getName(), open(event, R.id.tab_yaoqing));
		assertEquals(PointsActivity.class.getName(), open(event, R.id.tab_jifen));
		event.findViewById(R.id.tab_quxiao).performClick();
		// Cancelling from the event pop-up returns result code 6 to the caller.
		assertEquals(6, shadowOf(event).getResultCode());
	}

	@Test
	public void matchPopUpRefusesScoringOrCancellingInTheWrongState() throws Exception {
		loginAs("13800000001", "老王");
		Intent caller = new Intent(app(), PopLayerDetailNoYaoActivity.class).putExtra("matchid", "2001");
		// With status "0" and the logged-in user as organiser, scoring is refused because the
		// match has not begun, the pop-up stays open, and cancelling is allowed with code 6.
		Activity pop = start(PopLayerDetailNoYaoActivity.class, new Intent(caller).putExtra("bean", match("13800000001", "0")));
		pop.findViewById(R.id.tab_jifen).performClick();
		assertEquals("赛事未开始，不可计分！", ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isFinishing());
		pop.findViewById(R.id.tab_quxiao).performClick();
		assertEquals(6, shadowOf(pop).getResultCode());

		// With status "2" and another organiser, the export section is hidden and cancelling is
		// refused, so the result stays RESULT_CANCELED.
		pop = start(PopLayerDetailNoYaoActivity.class, new Intent(caller).putExtra("bean", match("13800000002", "2")));
		assertEquals(View.GONE, pop.findViewById(R.id.layout_export).getVisibility());
		pop.findViewById(R.id.tab_quxiao).performClick();
		assertEquals("赛事已开赛,不可取消！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pop).getResultCode());
	}
}

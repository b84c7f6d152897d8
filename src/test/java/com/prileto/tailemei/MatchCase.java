package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.AppTestCase;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Steps the match tests share: typing, clicking, list rows as shown, dialogs, toasts, stored matches. */
abstract class MatchCase extends AppTestCase {
	/** The texts of a list's rows (not its header and footer rows), as they are drawn. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A list with no adapter yields no rows. Header and footer rows, such as the
		// pull-to-refresh loading row, are skipped, so the result holds only data rows.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				// Each row is drawn fresh with no recycled view. Trimming and turning line breaks
				// into spaces let a multi-line row be compared as one string.
				out.add(texts(a.getView(i, null, list)).trim().replace('\n', ' '));
			}
		}
		return out;
	}

	/** Waits until a list shows the rows. */
	void seeRows(ListView list, String... expected) throws Exception {
		// Waiting first and asserting after means a timeout fails with the actual rows in the
		// message, not just a false.
		settle(() -> rows(list).equals(java.util.Arrays.asList(expected)));
		assertEquals(java.util.Arrays.asList(expected), rows(list));
	}

	/** Picks the first team on the invite screen through the team list, as a user does. */
	void pickTeam(Activity invite) throws Exception {
		click(invite, R.id.invite_team_button);
		Intent teams = nextStarted();
		TeamListActivity teamList = start(TeamListActivity.class, teams);
		// The tab and OK clicks only act on a loaded list, so this waits until exactly one team
		// row is drawn.
		settle(() -> rows(((PullToRefreshListView) teamList.findViewById(R.id.team_lists)).getRefreshableView()).size() == 1);
		click(teamList, R.id.bottom_tab_four);
		click(teamList, R.id.ok);
		confirm();
		// The picker runs as its own activity, so its result is handed back to the invite screen
		// here.
		shadowOf(invite).receiveResult(teams, Activity.RESULT_OK, shadowOf(teamList).getResultIntent());
	}

	/** Picks the first of the user's two friends on the invite screen through the friends list. */
	void pickFriend(Activity invite) throws Exception {
		click(invite, R.id.invite_friends_button);
		Intent friends = nextStarted();
		MyBallFriendsActivity friendList = start(MyBallFriendsActivity.class, friends);
		settle(() -> rows(((PullToRefreshListView) friendList.findViewById(R.id.ball_place_list)).getRefreshableView()).size() == 2);
		click(friendList, R.id.bottom_tab_one);
		click(friendList, R.id.activity_title_create_button);
		confirm();
		shadowOf(invite).receiveResult(friends, Activity.RESULT_OK, shadowOf(friendList).getResultIntent());
	}

	/** Shows the tabs in turn while the network holds their requests, then lets the requests fail as with no connection. */
	void failWhileSwitching(Activity a, int... tabs) {
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTasks are queued in held instead of run, so every tab's request is still pending
		// when the server goes down.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		for (int tab : tabs) {
			((RadioButton) a.findViewById(tab)).setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server stops before any held task runs, so each request fails as with no connection.
		server.stop();
		// The index loop rereads size(), so tasks queued while the held ones run are run too. A
		// for-each would throw ConcurrentModificationException.
		for (int i = 0; i < held.size(); i++) {
			held.get(i).run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A match row as match/addMatch stores it. */
	Map<String, Object> match(String id, String name, String time, String organiser, String open, String istemp) {
		Map<String, Object> m = StandInServer.row("matchid", id, "matchname", name, "matchtime", time, "matchuser", organiser, "username", organiser,
				"matchsite", 21, "sitename", "北京朝阳高尔夫俱乐部", "open", open, "istemp", istemp, "matchremark", "", "matchaward", "", "matchwomanaward", "0",
				"matchstatus", "0", "type", 0, "teamids", "", "csiteid18", 211, "csitename18", "东场", "csiteid9a", 0, "csitename9a", "", "csiteid9b", 0, "csitename9b", "");
		server.table("match").add(m);
		return m;
	}
}

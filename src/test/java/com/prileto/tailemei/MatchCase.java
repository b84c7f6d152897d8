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
import android.widget.TextView;

import com.prileto.AppTestCase;

import org.robolectric.shadows.ShadowAlertDialog;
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
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
				out.add(texts(a.getView(i, null, list)).trim().replace('\n', ' '));
			}
		}
		return out;
	}

	/** Waits until a list shows the rows. */
	void seeRows(ListView list, String... expected) throws Exception {
		settle(() -> rows(list).equals(java.util.Arrays.asList(expected)));
		assertEquals(java.util.Arrays.asList(expected), rows(list));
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

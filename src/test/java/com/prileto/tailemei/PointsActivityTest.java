package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PointsActivityTest extends MatchCase {
	@Test
	public void aTotalEnteredFromAnEventsMenuIsStoredAsAQuickRound() throws Exception {
		loginAs("13900000061", "老李");
		PointsActivity points = start(PointsActivity.class, new Intent(app(), PointsActivity.class));
		click(points, R.id.points_commit);
		assertEquals(points.getString(R.string.point_input_not_empty_tex), ShadowToast.getTextOfLatestToast());
		type(points, R.id.point_edit_id, "92");
		click(points, R.id.points_commit);
		seeToast(points.getString(R.string.point_has_submit_tex));
		assertEquals(Activity.RESULT_OK, shadowOf(points).getResultCode());
		assertTrue(points.isFinishing());
		Map<String, Object> round = server.find("matchuser", "username", "13900000061");
		// The quick round stores the typed total, scoreflag 2, the match name 打高尔夫 and istemp 1.
		assertEquals("92 2 打高尔夫 1", round.get("point") + " " + round.get("scoreflag") + " " + server.find("match", "matchid", round.get("matchid")).get("matchname")
				+ " " + server.find("match", "matchid", round.get("matchid")).get("istemp"));
	}

	@Test
	public void aTypedCourseIsStoredWithTheTotal() throws Exception {
		loginAs("13900000062", "老张");
		// The "site" extra is free text and ends up as the sitename of the match that the user
		// created.
		PointsActivity points = start(PointsActivity.class, new Intent(app(), PointsActivity.class).putExtra("site", "自家练习场"));
		type(points, R.id.point_edit_id, "90");
		click(points, R.id.points_commit);
		seeToast(points.getString(R.string.point_has_submit_tex));
		assertEquals("自家练习场", server.find("match", "matchuser", "13900000062").get("sitename"));
	}
}

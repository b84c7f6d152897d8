/*
 * With the server stopped, submitting a total on the update screen must show the request-failure
 * toast and leave the progress dialog closed.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.almelix.activity.R;
import com.prileto.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PointsUpdateActivityTest extends AppTestCase {
	@Test
	public void failedUpdateClosesTheProgressDialog() throws Exception {
		server.stop();
		PointsUpdateActivity a = start(PointsUpdateActivity.class, new Intent(app(), PointsUpdateActivity.class).putExtra("matchid", "2001"));
		type(a, R.id.point_edit_id, "80");
		click(a, R.id.points_commit);
		seeToast(app().getString(R.string.request_fail));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

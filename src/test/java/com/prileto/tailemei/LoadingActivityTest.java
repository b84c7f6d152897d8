/*
 * Tests the splash screen's routing. With no saved user it opens LoginActivity, and with a saved
 * user it opens MainActivity, whose sliding menu can be shown. A server version row newer than the
 * app brings up an update dialog instead.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.almelix.activity.R;
import com.prileto.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoadingActivityTest extends AppTestCase {
	@Test
	public void freshInstallOpensLogin() throws Exception {
		start(LoadingActivity.class, null);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void savedUserOpensMainScreenWithItsMenu() throws Exception {
		loginAs("13800000001", "老王");
		start(LoadingActivity.class, null);
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, next);
		assertNotNull(main.findViewById(R.id.menu_frame));
		main.getSlidingMenu().showMenu();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() throws Exception {
		// The version table's first row is set to "1.1", which the test expects to count as newer
		// than the app.
		server.table("version").get(0).put("version", "1.1");
		start(LoadingActivity.class, null);
		// The version check answers after the screen starts, so the test waits for a dialog to
		// appear.
		settle(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本可以更新", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());
	}
}

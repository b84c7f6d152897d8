/*
 * Tests the two-step password change. The first screen checks the current password against the
 * test server. The second screen takes the new password twice, stores it and sends the user to
 * LoginActivity with the local user cleared. A second test stops the server to check that each
 * failed request still dismisses its loading dialog.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.almelix.activity.R;
import com.prileto.bean.UserBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePasswordActivityTest extends AccountCase {
	@Test
	public void currentPasswordCheckedThenNewOneSavedAndLoginAsked() throws Exception {
		loginAs("13800000001", "老王");
		UpdatePasswordActivity check = start(UpdatePasswordActivity.class, null);
		type(check, R.id.update_password_older, "111111");
		click(check, R.id.update_password_next_step);
		// A wrong current password keeps the user on this screen with a toast; the logged-in
		// account's password is 123456, as the next attempt shows.
		seeToast("原密码错误");
		type(check, R.id.update_password_older, "123456");
		click(check, R.id.update_password_next_step);
		UpdatePasswordNextActivity next = follow(UpdatePasswordNextActivity.class);
		// On the second screen the update_password_older field holds the new password and
		// update_password_new its repeat, so abc999 against abc998 is refused.
		type(next, R.id.update_password_older, "abc999");
		type(next, R.id.update_password_new, "abc998");
		click(next, R.id.update_password_next_step);
		seeToast("密码不一致");
		type(next, R.id.update_password_new, "abc999");
		click(next, R.id.update_password_next_step);
		opens(LoginActivity.class);
		// Saving logs the user out locally and writes the new password to the server's user row.
		assertNull(UserBean.getLocalUserBean());
		assertEquals("abc999", user("13800000001").get("password"));
	}

	@Test
	public void aFailedCheckOrChangeTakesItsLoadingDialogAway() throws Exception {
		loginAs("13800000001", "老王");
		// With the server down, both the check and the change fail.
		server.stop();
		UpdatePasswordActivity check = start(UpdatePasswordActivity.class, null);
		type(check, R.id.update_password_older, "123456");
		click(check, R.id.update_password_next_step);
		seeToast("网络请求失败，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The first step cannot succeed offline, so the second screen is started directly with the
		// old password in the oldPw extra.
		UpdatePasswordNextActivity next = start(UpdatePasswordNextActivity.class, new Intent(app(), UpdatePasswordNextActivity.class).putExtra("oldPw", "123456"));
		type(next, R.id.update_password_older, "abc999");
		type(next, R.id.update_password_new, "abc999");
		// Clears the first failure's toast, so the check below can only pass on a new one.
		ShadowToast.reset();
		click(next, R.id.update_password_next_step);
		seeToast("网络请求失败，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

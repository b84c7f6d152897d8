/*
 * Runs the forgotten-password flow from the login screen: a code is sent and the SMS code is typed
 * in, a mismatched confirmation is refused, and then the password is reset. Afterwards the old
 * password fails to log in and the new one reaches MainActivity.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertTrue;

import com.almelix.activity.R;

import org.junit.Test;

import standin.StandInServer;

public class ForgetPasswordStepOneActivityTest extends AccountCase {
	@Test
	public void codeCheckedThenNewPasswordReplacesTheOld() throws Exception {
		server.table("user").add(StandInServer.row("username", "13600000001", "password", "old111"));
		click(start(LoginActivity.class, null), R.id.login_fg_pwd_button);
		ForgetPasswordStepOneActivity one = follow(ForgetPasswordStepOneActivity.class);
		type(one, R.id.user_phone, "13600000001");
		click(one, R.id.regist_get_vcode);
		seeToast("验证码已发送");
		// The code typed in is the one the server sent to this number.
		type(one, R.id.vcode, sms("13600000001"));
		click(one, R.id.regist_next_step);
		ForgetPasswordStepTwoActivity two = follow(ForgetPasswordStepTwoActivity.class);
		type(two, R.id.update_password_new, "new222");
		type(two, R.id.update_password_older, "new223");
		click(two, R.id.update_password_next_step);
		seeToast("确认密码错误");
		type(two, R.id.update_password_older, "new222");
		click(two, R.id.update_password_next_step);
		seeToast("密码已重置");
		assertTrue(two.isFinishing());

		// The old password is tried first to show that it was replaced.
		login("13600000001", "old111");
		seeToast("用户名或密码错误");
		login("13600000001", "new222");
		opens(MainActivity.class);
	}
}

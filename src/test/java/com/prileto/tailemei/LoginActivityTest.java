/*
 * Tests LoginActivity against a seeded user table. The right password opens the main screen, keeps
 * the user as the local UserBean and prefills the phone on the next login screen. Empty fields and
 * a wrong password each keep the screen with their own toast and store no user.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.almelix.activity.R;
import com.prileto.bean.UserBean;

import org.junit.Test;

import standin.StandInServer;

public class LoginActivityTest extends AccountCase {
	@Test
	public void rightPasswordOpensMainScreenAndKeepsTheUser() throws Exception {
		server.table("user").add(StandInServer.row("username", "13900000001", "password", "secret", "nickname", "阿杰", "point", 0, "handicap", 9));
		login("13900000001", "secret");
		opens(MainActivity.class);
		assertEquals("阿杰", UserBean.getLocalUserBean().nickname);
		// 再次打开登录界面 (如版本检查失败时) 预填手机号
		assertEquals("13900000001", text(start(LoginActivity.class, null), R.id.user_phone));
	}

	@Test
	public void wrongPasswordOrEmptyFieldsKeepTheLoginScreen() throws Exception {
		server.table("user").add(StandInServer.row("username", "13900000002", "password", "123456"));
		LoginActivity login = start(LoginActivity.class, null);
		// Checks run in order: phone first, then password, then the server's answer, each one
		// shown after the field before it is filled.
		click(login, R.id.login_login_button);
		seeToast("请输入手机号");
		type(login, R.id.user_phone, "13900000002");
		click(login, R.id.login_login_button);
		seeToast("请输入密码");
		type(login, R.id.user_pwd, "654321");
		click(login, R.id.login_login_button);
		seeToast("用户名或密码错误");
		// A failed login leaves no local user behind.
		assertNull(UserBean.getLocalUserBean());
	}
}

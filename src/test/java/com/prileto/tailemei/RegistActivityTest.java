/*
 * Registration runs in two steps: phone, password and an SMS code on the first screen, then
 * personal details on the completion screen, after which the new account can log in. The second
 * test checks the first-step refusals in order (mismatched passwords, no code, a wrong code and a
 * phone already taken) and that none of them starts another screen.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

public class RegistActivityTest extends AccountCase {
	@Test
	public void newUserRegistersWithSmsCodeAndThenLogsIn() throws Exception {
		RegistActivity regist = start(RegistActivity.class, null);
		type(regist, R.id.user_phone, "13700000001");
		type(regist, R.id.user_pwd, "pw1234");
		type(regist, R.id.user_repwd, "pw1234");
		click(regist, R.id.regist_get_vcode);
		seeToast("验证码已发送");
		// sms() gives the code the server sent to that phone.
		type(regist, R.id.vcode, sms("13700000001"));
		click(regist, R.id.regist_next_step);
		RegistCompleteActivity complete = follow(RegistCompleteActivity.class);
		type(complete, R.id.user_name, "王大力");
		type(complete, R.id.user_email_tip, "wdl@example.com");
		click(complete, R.id.user_address_tip);
		// The area picker's answer is given as RESULT_OK (-1) with province and city ids and
		// names, and the city id 4403 is what gets stored.
		shadowOf(complete).receiveResult(opens(SelectAreaLayerActivity.class), -1, new Intent().putExtra("pid", "44").putExtra("pname", "广东").putExtra("cid", "4403").putExtra("cname", "深圳"));
		click(complete, R.id.user_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 here is May and the stored birthday reads
		// "1985-5-6".
		date.updateDate(1985, 4, 6);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle(() -> text(complete, R.id.user_birthday).length() > 0);
		type(complete, R.id.user_ball_age_unit, "5");
		type(complete, R.id.user_chadian, "18");
		click(complete, R.id.user_sex_M);
		click(complete, R.id.qudao);
		AlertDialog channels = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) channels.findViewById(R.id.pengyou)).setChecked(true);
		// The ticked channel is stored as its label text "朋友推荐".
		channels.findViewById(R.id.submit).performClick();
		click(complete, R.id.regist_complete_done);
		seeToast("注册成功");
		opens(LoginActivity.class);
		// containsAll checks only that the values are present, not which field holds each.
		assertTrue(user("13700000001").values().containsAll(List.of("王大力", "M", "4403", "1985-5-6", "朋友推荐", "pw1234")));

		login("13700000001", "pw1234");
		opens(MainActivity.class);
	}

	@Test
	public void mistypedPasswordWrongCodeOrTakenPhoneStopsAtStepOne() throws Exception {
		server.table("user").add(StandInServer.row("username", "13700000002", "password", "x"));
		RegistActivity regist = start(RegistActivity.class, null);
		type(regist, R.id.user_phone, "13700000002");
		type(regist, R.id.user_pwd, "pw1234");
		type(regist, R.id.user_repwd, "pw12345");
		type(regist, R.id.vcode, "000000");
		click(regist, R.id.regist_next_step);
		seeToast("两次输入的密码不一致");
		type(regist, R.id.user_repwd, "pw1234");
		type(regist, R.id.vcode, "");
		click(regist, R.id.regist_next_step);
		seeToast("请输入验证码");
		click(regist, R.id.regist_get_vcode);
		seeToast("验证码已发送");
		// The wrong code is chosen to differ from the one sent: "111111" if the sent code happens
		// to be "000000", otherwise "000000".
		type(regist, R.id.vcode, sms("13700000002").equals("000000") ? "111111" : "000000");
		click(regist, R.id.regist_next_step);
		seeToast("验证码错误");
		type(regist, R.id.vcode, sms("13700000002"));
		// Only once the code is right does the already-registered phone number get refused.
		click(regist, R.id.regist_next_step);
		seeToast("该手机号已注册");
		// None of the refusals started a screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}

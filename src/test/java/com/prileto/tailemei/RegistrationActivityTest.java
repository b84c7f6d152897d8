/*
 * Signs up for event 7 and then modifies the application, checking the prefilled fields, the
 * refusal of a missing name or missing teammates, and the messages and stored rows after each
 * submit. open() starts the screen in "add" or "modify" mode and checks the matching toast.
 * submit() confirms the send and returns the message of the next dialog.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.almelix.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class RegistrationActivityTest extends AccountCase {
	RegistrationActivity open(String applyType) throws Exception {
		RegistrationActivity r = start(RegistrationActivity.class, new Intent(app(), RegistrationActivity.class).putExtra("activityId", 7).putExtra("applyType", applyType));
		seeToast("add".equals(applyType) ? "请填写报名信息" : "请修改报名信息");
		return r;
	}

	String submit(RegistrationActivity r) throws Exception {
		click(r, R.id.btnRegistration);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		// The first dialog is kept so the wait ends only when a different dialog, the answer to
		// the send, has appeared.
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void signUpForBrandEventThenModifyIt() throws Exception {
		Map<String, Object> wang = loginAs("13800000001", "老王");
		wang.putAll(Map.of("name", "王强", "gender", "M", "handicap", 12.0));
		RegistrationActivity add = open("add");
		// Handicap 12.0 shows as "12", and the phone number fills both tvNo and etNo.
		assertEquals("13800000001 王强 13800000001 12", text(add, R.id.tvNo) + " " + text(add, R.id.etName) + " " + text(add, R.id.etNo) + " " + text(add, R.id.spPoint));
		type(add, R.id.etName, "");
		click(add, R.id.btnRegistration);
		seeToast("请输入真实姓名");
		type(add, R.id.etName, "王强强");
		((CheckBox) add.findViewById(R.id.cbTeamer)).setChecked(true);
		// Ticking the teammate box makes the teammate names required.
		click(add, R.id.btnRegistration);
		seeToast("请输入队友姓名，以“，”隔开");
		type(add, R.id.etTAeamer, "张三，李四");
		assertEquals("报名成功,还能为一个人报名", submit(add));
		Map<String, Object> a = server.find("applications", "activityid", 7);
		// The stored application holds the edited name and teammates with isball and status 0, and
		// the edited name is also written back to the user.
		assertEquals("王强强 张三，李四 0 0", a.get("applyname") + " " + a.get("ballfriend") + " " + a.get("isball") + " " + a.get("status"));
		assertEquals("王强强", wang.get("name"));
		// Confirming the result dialog closes the screen.
		confirm();
		assertTrue(add.isFinishing());

		RegistrationActivity modify = open("modify");
		assertEquals("王强强", text(modify, R.id.etName));
		type(modify, R.id.etNo, "13911112222");
		type(modify, R.id.etTAeamer, "张三");
		assertEquals("报名信息已修改", submit(modify));
		// The row fetched after the first submit now holds the changed mobile and teammates.
		assertEquals("13911112222 张三", a.get("applymobile") + " " + a.get("ballfriend"));
	}
}

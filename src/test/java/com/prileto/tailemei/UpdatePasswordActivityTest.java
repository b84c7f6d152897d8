package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.almelix.activity.R;
import com.prileto.bean.UserBean;

import org.junit.Test;

public class UpdatePasswordActivityTest extends AccountCase {
	@Test
	public void currentPasswordCheckedThenNewOneSavedAndLoginAsked() throws Exception {
		loginAs("13800000001", "老王");
		UpdatePasswordActivity check = start(UpdatePasswordActivity.class, null);
		type(check, R.id.update_password_older, "111111");
		click(check, R.id.update_password_next_step);
		seeToast("原密码错误");
		type(check, R.id.update_password_older, "123456");
		click(check, R.id.update_password_next_step);
		UpdatePasswordNextActivity next = follow(UpdatePasswordNextActivity.class);
		type(next, R.id.update_password_older, "abc999");
		type(next, R.id.update_password_new, "abc998");
		click(next, R.id.update_password_next_step);
		seeToast("密码不一致");
		type(next, R.id.update_password_new, "abc999");
		click(next, R.id.update_password_next_step);
		opens(LoginActivity.class);
		assertNull(UserBean.getLocalUserBean());
		assertEquals("abc999", user("13800000001").get("password"));
	}
}

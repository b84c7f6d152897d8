/*
 * Walks a logged-in user through the settings screen: about, the update check, feedback and log
 * out. The test checks that feedback is stored on the server under the user's name, and that
 * logging out finishes the main screen and clears the stored user. A later start of the loading
 * screen must then lead to login.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.almelix.activity.R;
import com.prileto.bean.UserBean;

import org.junit.Test;

public class SettingActivityTest extends AccountCase {
	@Test
	public void settingsScreensThenLogOutForgetsTheUser() throws Exception {
		loginAs("13800000001", "老王");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.user_setting);
		SettingActivity setting = follow(SettingActivity.class);
		click(setting, R.id.about_us);
		assertTrue(text(follow(AboutActivity.class), R.id.about_version).contains("1.0"));
		click(setting, R.id.updata);
		seeToast("已经最新版本了");

		click(setting, R.id.mine_feed_back_view);
		FeedBackActivity feedback = follow(FeedBackActivity.class);
		// An empty send is refused with a toast, so only the second send, made after typing,
		// reaches the feedback table.
		click(feedback, R.id.feedback_send);
		seeToast("请输入反馈内容");
		type(feedback, R.id.feedback_content, "希望增加球场点评");
		click(feedback, R.id.feedback_send);
		seeToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		assertEquals("13800000001 希望增加球场点评", server.table("feedback").get(0).get("username") + " " + server.table("feedback").get(0).get("content"));

		click(setting, R.id.exist_login);
		confirm();
		opens(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(UserBean.getLocalUserBean());
		start(LoadingActivity.class, null);
		opens(LoginActivity.class);
	}
}

package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.activity.R;
import com.prileto.AppTestCase;
import com.prileto.util.SharePreferenceUtil;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Small steps the account tests share: typing, clicking, the next screen, toasts and dialogs. */
abstract class AccountCase extends AppTestCase {
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Checks the screen the app opens next and returns its intent. */
	Intent opens(Class<? extends Activity> screen) throws Exception {
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	<T extends Activity> T follow(Class<T> screen) throws Exception {
		return start(screen, opens(screen));
	}

	LoginActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_pwd, password);
		click(login, R.id.login_login_button);
		return login;
	}

	/** The list of a pull-to-refresh view (a header row first). */
	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id).findViewById(android.R.id.list);
	}

	void seeToast(String text) throws Exception {
		settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Presses the positive button of the latest alert dialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Map<String, Object> user(String username) {
		return server.find("user", "username", username);
	}

	/** Makes the device's kept user another registered one. */
	static void keep(String username) {
		SharePreferenceUtil.save(SharePreferenceUtil.USERINFO, "{\"username\":\"" + username + "\"}");
	}

	/** The last SMS code sent to a phone, as its user reads it. */
	String sms(String phone) {
		List<Map<String, Object>> sent = server.all("smscode", "username", phone);
		return (String) sent.get(sent.size() - 1).get("code");
	}
}

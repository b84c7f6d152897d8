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
	LoginActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_pwd, password);
		click(login, R.id.login_login_button);
		return login;
	}

	/** The list of a pull-to-refresh view (a header row first). */
	static ListView list(Activity a, int id) {
		// A pull-to-refresh view holds its inner ListView under android.R.id.list.
		return (ListView) a.findViewById(id).findViewById(android.R.id.list);
	}

	Map<String, Object> user(String username) {
		return server.find("user", "username", username);
	}

	/** Makes the device's kept user another registered one. */
	static void keep(String username) {
		// Keeps only the username, so any other field of the kept user is absent.
		SharePreferenceUtil.save(SharePreferenceUtil.USERINFO, "{\"username\":\"" + username + "\"}");
	}

	/** The last SMS code sent to a phone, as its user reads it. */
	String sms(String phone) {
		List<Map<String, Object>> sent = server.all("smscode", "username", phone);
		// The last row is the newest; with no code sent, get(-1) throws.
		return (String) sent.get(sent.size() - 1).get("code");
	}
}

package com.prileto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prileto.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** The stand-in server for each test, and the host's part: starting screens and letting requests finish. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server with empty tables.
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Brings the server back after a stop, with the state it had. */
	protected void restart() throws Exception {
		StandInServer back = StandInServer.start();
		// Copies the table entries across so the data from before the stop is kept.
		back.tables.putAll(server.tables);
		server = back;
	}

	/** Runs the main looper and its clock, letting background requests finish, until the condition holds (or about 10 s pass). */
	protected boolean settle(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			// The idle runs the main-thread callbacks and advances the clock; the real sleep gives
			// background threads time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper until the app starts a screen, and returns its intent (null if none). */
	protected Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda. Each getNextStartedActivity call takes
		// the intent out of the queue.
		settle(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start, resume and visible.
		return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Checks the screen the app opens next and returns its intent. */
	protected Intent opens(Class<? extends Activity> screen) throws Exception {
		Intent next = nextStarted();
		// A null next, meaning nothing was started, throws NullPointerException here instead of
		// failing the assert.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the screen the app opens next, checking it is the expected one. */
	protected <T extends Activity> T follow(Class<T> screen) throws Exception {
		return start(screen, opens(screen));
	}

	protected void seeToast(String text) throws Exception {
		// Waits first and asserts afterwards, so a timeout still reports the latest toast.
		settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Presses the positive button of the latest alert dialog. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the click's work on the main looper is done before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A registered user on the stand-in, kept on the device as a login keeps it. */
	protected Map<String, Object> loginAs(String username, String nickname) {
		// The phone number serves as both username and mobile, with a fixed password of 123456.
		Map<String, Object> user = StandInServer.row("username", username, "password", "123456", "nickname", nickname, "mobile", username, "point", 0, "handicap", 0);
		server.table("user").add(user);
		Map<String, Object> kept = StandInServer.row();
		kept.putAll(user);
		// Only the kept copy loses the password; the returned row keeps it.
		kept.remove("password");
		SharePreferenceUtil.save(SharePreferenceUtil.USERINFO, StandInServer.GSON.toJson(kept));
		return user;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The texts a user sees in a view tree. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden view hides its whole subtree.
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// An empty field shows its hint in brackets; with no hint it adds nothing.
				out.append(text.getText().length() > 0 ? text.getText() + "\n" : text.getHint() != null ? "[" + text.getHint() + "]\n" : "");
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					out.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return out.toString();
	}
}

/*
 * Shows the progress dialog fragment in a bare host and checks that its dialog opens with the
 * progress image view inside.
 */
package com.prileto.fragment.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.almelix.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDialogFragmentsTest {
	@Test
	public void shownDialogKeepsTheAnimatedProgressView() {
		// A plain FragmentActivity is enough to host a dialog fragment.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HttpDialogFragments progress = HttpDialogFragments.newInstance(true, false);
		progress.show(host.getSupportFragmentManager(), "progress");
		// show commits the fragment transaction later, so the main looper must run before the
		// dialog exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(progress.getDialog().isShowing());
		assertNotNull(progress.getDialog().findViewById(R.id.progress_img));
	}
}

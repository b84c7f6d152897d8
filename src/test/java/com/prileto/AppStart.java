/*
 * Each pass starts one screen from an intent, takes the next intent it launches, renders the
 * showing dialog or else the screen's window, and passes that intent on; the walk ends when none
 * is launched.
 */
package com.prileto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric with the stand-in
 * server, follows each screen the app starts, prints its visible text and writes a PNG of it under
 * target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {
	@Test
	public void start() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The cap of 10 stops a loop of screens that keep launching each other.
		for (int n = 1; intent != null && n <= 10; n++) {
			// The class named by the intent's component is built and run through create, start and
			// resume.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Taken before drawing, while the screen's launch is the one waiting.
			Intent next = nextStarted();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dialog still showing takes the snapshot instead of the screen behind it.
			View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
			File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
			// Sizes are at least 1 because a bitmap cannot have a zero side.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("=== " + screen.getClass().getName() + " (" + png + ")\n" + texts(view));
			// A null next intent ends the loop.
			intent = next;
		}
	}
}

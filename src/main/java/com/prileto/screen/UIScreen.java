/*
 * Static holder for the display's pixel width, height and density; the values stay zero until
 * resetMainScreen is called with an activity.
 */
package com.prileto.screen;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，供按屏幕缩放使用
 */
public class UIScreen {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	public static void resetMainScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}
}

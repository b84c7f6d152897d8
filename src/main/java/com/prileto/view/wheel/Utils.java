/*
 * Multiplies a dp value by the display density, so 40 dp at density 2 gives 80 px.
 */
package com.prileto.view.wheel;

import android.content.Context;

public class Utils {

	/**
	 * 按屏幕密度把 dp 值换算成像素（调用处用它求滚轮项的像素宽度）
	 */
	public static float dpToPixel(Context context, float val) {
		return val * context.getResources().getDisplayMetrics().density;
	}
}

/*
 * Declares the contract for objects that can supply a Bitmap.
 */
package com.prileto.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public Bitmap getBitmap();
}

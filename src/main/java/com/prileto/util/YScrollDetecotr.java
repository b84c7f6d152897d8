/*
 * Reports a scroll as handled only when its vertical step is larger than its horizontal one; equal
 * steps return false.
 */
package com.prileto.util;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * 纵向滑动时返回 true，横向滑动交给 ViewPager
 */
public class YScrollDetecotr extends SimpleOnGestureListener {

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return Math.abs(distanceY) > Math.abs(distanceX);
	}
}

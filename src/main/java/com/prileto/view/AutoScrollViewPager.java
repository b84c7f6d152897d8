/*
 * A runnable reposts itself every INTERVAL while the pager is attached, and touch handling cancels
 * it and rearms it on release.
 */
package com.prileto.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的ViewPager：显示期间每隔 INTERVAL 毫秒翻到下一页，手指按住时暂停
 */
public class AutoScrollViewPager extends ViewPager {
	/**
	 * Delay in milliseconds between automatic page turns.
	 */
	private static final int INTERVAL = 4000;

	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page back to the first; with 3 pages, page 2 goes to
				// 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// Reschedules even with fewer than two pages, so turning starts once an adapter gets
			// more.
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(nextPage, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this the runnable keeps reposting itself after the view leaves the window.
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event cancels the pending turn, and only up or cancel rearms it, so a held
		// finger never sees a turn and the countdown restarts from release.
		removeCallbacks(nextPage);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			postDelayed(nextPage, INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}
}

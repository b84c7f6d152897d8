/*
 * Forwards each horizontal scroll change, with the view itself, to one listener, so several scroll
 * views can copy each other's offset.
 */
package com.prileto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时通知监听者的HorizontalScrollView，用于让表格各行一起滚动
 */
public class CustomerHorizontalScrollView extends HorizontalScrollView {
	private CustomerScrollChangeListener listener;

	public CustomerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomerScrollChangeListener(CustomerScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener is optional; with none set the view scrolls like a plain
		// HorizontalScrollView.
		if (listener != null) {
			listener.onCustomerScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public interface CustomerScrollChangeListener {
		void onCustomerScrollChanged(CustomerHorizontalScrollView view, int l, int t, int oldl, int oldt);
	}
}

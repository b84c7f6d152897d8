/*
 * With cycling on, setAdapter wraps the data in an adapter CYCLE times longer, starts in its
 * middle, and the position methods shift by offset and take modulo realCount so callers use data
 * positions.
 */
package com.prileto.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 横向滚动选择控件：可首尾相接循环滚动，滚动停下选中一项后回调 OnEndFlingListener
 */
public class TosGallery extends Gallery implements AdapterView.OnItemSelectedListener {
	// 循环时把数据重复 CYCLE 遍，从中间开始
	private static final int CYCLE = 100;
	/**
	 * Must be set before setAdapter, since offset is computed there.
	 */
	private boolean scrollCycle;
	private int realCount;
	/**
	 * Where the data's first item sits in the repeated list; 0 when not cycling.
	 */
	private int offset;
	private OnEndFlingListener onEndFlingListener;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Selection callbacks then come only after a fling settles, which is when onItemSelected
		// reports the end.
		setCallbackDuringFling(false);
		setOnItemSelectedListener(this);
	}

	public void setScrollCycle(boolean scrollCycle) {
		this.scrollCycle = scrollCycle;
	}

	public void setOnEndFlingListener(OnEndFlingListener onEndFlingListener) {
		this.onEndFlingListener = onEndFlingListener;
	}

	@Override
	public void setAdapter(final SpinnerAdapter adapter) {
		realCount = adapter == null ? 0 : adapter.getCount();
		// With 12 items, offset is 12 * 100 / 2 = 600.
		offset = scrollCycle && realCount > 0 ? realCount * CYCLE / 2 : 0;
		// Without cycling, or with no items, the adapter is used directly and positions are not
		// shifted.
		if (offset == 0) {
			super.setAdapter(adapter);
			return;
		}
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return realCount * CYCLE;
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position % realCount);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each repeated position maps back to data item position % realCount.
				return adapter.getView(position % realCount, convertView, parent);
			}
		});
		// Calls the superclass directly so offset is not added twice; starting mid-list leaves
		// about 600 items to scroll each way.
		super.setSelection(offset);
	}

	@Override
	public void setSelection(int position) {
		// Data position 3 becomes 603 when cycling; with offset 0 it is unchanged.
		super.setSelection(offset + position);
	}

	/**
	 * 循环时返回数据中的位置
	 */
	@Override
	public int getSelectedItemPosition() {
		int position = super.getSelectedItemPosition();
		// Position 605 gives 605 % 12 = 5; a negative no-selection value is returned as is.
		return offset > 0 && position >= 0 ? position % realCount : position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (onEndFlingListener != null) {
			onEndFlingListener.onEndFling(this);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}
}

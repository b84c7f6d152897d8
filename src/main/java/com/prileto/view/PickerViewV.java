/*
 * A View subclass with the layout constructor and the onSelectListener type that reports the
 * chosen item's text.
 */
package com.prileto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖向选择器，选中一项时回调 onSelectListener
 */
public class PickerViewV extends View {

	public PickerViewV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}

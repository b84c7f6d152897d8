/*
 * Draws a white outline around the selected item after the items are drawn.
 */
package com.prileto.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 数字滚轮：在TosGallery上给选中项画一个框
 */
public class WheelView extends TosGallery {
	private Paint paint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		// A 2 dp stroke keeps the frame the same visual width on every density.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View selected = getSelectedView();
		if (selected != null) {
			// Drawn after the children so it sits on top; it spans the selected item's horizontal
			// extent and the whole height.
			canvas.drawRect(selected.getLeft(), 0, selected.getRight(), getHeight(), paint);
		}
	}
}

/*
 * Draws the letters of b top to bottom in equal slots, maps the touch height to a slot, highlights
 * it and reports each newly entered letter to the listener.
 */
package com.prileto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引栏，按住或滑过某个字母时回调该字母
 */
public class SideBar extends View {
	// 索引字母，也是列表数据按首字母分组的键，"#" 排在最后
	public static String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter; -1 means none, as after the finger lifts.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each of the 27 letters gets an equal share of the view height.
		float singleHeight = (float) getHeight() / b.length;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is 80% of a slot but at most 14 dp, so a tall bar keeps letters small.
		paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			// The baseline sits in the slot with the spare height split, e.g. slot 20 px and text
			// 14 px put letter 0 at 20 - 3 = 17.
			canvas.drawText(b[i], getWidth() / 2f, singleHeight * (i + 1) - (singleHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// With height 540, y = 45 gives 45 / 540 * 27 = 2.25, cast to 2, letter C; a touch just
		// above the top truncates toward zero and maps to A.
		int c = (int) (event.getY() / getHeight() * b.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (c != choose && c >= 0 && c < b.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
			}
		}
		invalidate();
		// Returning true claims the gesture so the move and up events keep arriving.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}

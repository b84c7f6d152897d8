// Stand-in for the SlidingMenu library's menu: the content and the behind view in one frame; showMenu/showContent switch the behind view; as in the library, a tap on the content beside the open menu closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public Drawable shadow;
	public int offset, touchMode, mode;
	public boolean fade = true;
	private View content, menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View v) {
		if (content != null) removeView(content);
		content = v;
		addView(v, 0);
	}

	public void setMenu(View v) {
		if (menu != null) removeView(menu);
		menu = v;
		v.setVisibility(GONE);
		addView(v);
	}

	public void showMenu() {
		((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
		menu.setVisibility(VISIBLE);
	}

	public void showContent() {
		menu.setVisibility(GONE);
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isMenuShowing() && ev.getX() >= menu.getRight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isMenuShowing()) {
			return false;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}

	public void setShadowDrawable(Drawable d) {
		shadow = d;
	}

	public void setBehindOffsetRes(int res) {
		offset = getResources().getDimensionPixelSize(res);
	}

	public void setFadeEnabled(boolean b) {
		fade = b;
	}

	public void setTouchModeAbove(int m) {
		touchMode = m;
	}

	public void setMode(int m) {
		mode = m;
	}
}

// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity whose window holds the SlidingMenu; as in the library, back closes an open menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = new SlidingMenu(this);
		super.setContentView(menu);
	}

	@Override
	public void setContentView(int layout) {
		menu.setContent(getLayoutInflater().inflate(layout, menu, false));
	}

	public void setBehindContentView(int layout) {
		menu.setMenu(getLayoutInflater().inflate(layout, menu, false));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
			menu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}
}

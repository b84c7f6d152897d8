/*
 * Base screen for the app's sliding-menu activities. onCreate resets the screen helper, builds the
 * shared image display options, keeps the application object and attaches a left menu fragment
 * behind the content. Subclasses call switchContent and openMenus to drive the menu and the main
 * fragment, and the two image-pause flags are saved and restored across recreation.
 */
package com.prileto.tailemei;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.prileto.fragment.LeftMenuFragment;
import com.prileto.fragment.MainFragment;
import com.prileto.screen.UIScreen;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almelix.activity.R;

public class BaseActivity extends SlidingFragmentActivity {
	public static final int LISTREFRESHFLAG_NONE = -1;
	public static final int LISTREFRESHFLAG_START = 0;
	public static final int LISTREFRESHFLAG_PULL = 1;
	/**
	 * Shared image loader; options below is a static field that each onCreate rebuilds, so every
	 * subclass instance replaces it with the same settings.
	 */
	public static final ImageLoader imgLoader = ImageLoader.getInstance();

	public static DisplayImageOptions options;

	//app全局数据
	protected EApplication app;

	//菜单 fragment
	private LeftMenuFragment leftMenuFrag;

	/**
	 * These defaults match the fallbacks used in onRestoreInstanceState.
	 */
	protected boolean pauseOnScroll = false;				// 滚动时控制图像加载
	protected boolean pauseOnFling = true;				// 松开时控制图像加载

	/** The saved instance state key  用于保存恢复数据的key*/
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The defaults false and true apply when the keys are absent from the Bundle.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIScreen.resetMainScreen(this);

		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_img_loading)
		.showImageForEmptyUri(R.drawable.ic_launcher)	// 设置图片 Uri 为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_launcher)	// 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)	//内存缓存
		.cacheOnDisk(true)		//disk缓存（文件）
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)	//解码的类型
		.build();


		// Throws ClassCastException unless the running Application is an EApplication.
		app = (EApplication) getApplication();

		initSlidingMenu(savedInstanceState);

	}

	/**
	 *
	* @Title: initSlidingMenu
	* @Description: 设置侧滑菜单
	* @param savedInstanceState
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.left_menu_frame);

		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		// After recreation the fragment manager may already hold the menu fragment; reusing it
		// avoids a second instance, and a new one is the fallback.
		if (savedInstanceState == null) {
			leftMenuFrag = new LeftMenuFragment();
		} else {
			//恢复数据
			leftMenuFrag = (LeftMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);

			if(leftMenuFrag == null){
				leftMenuFrag = new LeftMenuFragment();
			}
		}

		// replace is used in both cases, so the frame ends up holding leftMenuFrag alone.
		t.replace(R.id.menu_frame, leftMenuFrag);
		t.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setMode(SlidingMenu.LEFT);
	}


	public void switchContent(int position) {
		// Expects a MainFragment in main_frame; its indicator is updated to position before the
		// content is shown again.
		MainFragment mf = (MainFragment) this.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		mf.refreshIndicator(position);
		getSlidingMenu().showContent();
	}

	public void openMenus() {
		// Checked first so that a call while the menu is already open does nothing.
		if(!getSlidingMenu().isMenuShowing()){
			getSlidingMenu().showMenu();
		}
	}
}

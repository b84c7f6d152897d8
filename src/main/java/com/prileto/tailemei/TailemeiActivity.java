/*
 * Subclasses give a layout id and three hooks, and onCreate runs them only after mContext and the
 * shared image options are set, so initHolder, initData and bindListener can all use mContext,
 * imgLoader and options.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelix.activity.R;

/**
 * 基类：onCreate 中依次设置布局、获取控件、初始化数据、绑定监听
 */
public abstract class TailemeiActivity extends Activity {
	protected Context mContext;
	protected ImageLoader imgLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Images show the loading drawable while fetching and the launcher icon for an empty URI
		// or a failed load; they are cached in memory and on disk, and RGB_565 stores two bytes
		// per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_img_loading)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		if (getLayoutId() != 0) // UppPayActivity 尚无布局
			setContentView(getLayoutId());
		// Views must be found before initData fills them and before bindListener attaches to them.
		initHolder();
		initData();
		bindListener();
	}

	public abstract int getLayoutId();

	public abstract void initHolder();

	public abstract void initData();

	public abstract void bindListener();
}

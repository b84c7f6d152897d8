/*
 * Full-screen viewer that loads the image URL from the "img_url" extra through the shared image
 * loader with default options, and closes when the image is tapped.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.almelix.activity.R;

/**
 * 图片预览：显示extra "img_url"的图片，点击图片返回
 */
public class PreViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);
		ImageView img = (ImageView) findViewById(R.id.preview_img);
		BaseActivity.imgLoader.displayImage(getIntent().getStringExtra("img_url"), img);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows two buttons at the bottom of a window stretched to the full screen width, and returns
 * RESULT_OK with "ways" set to "0" for the album button or "1" for the camera button. Leaving
 * without a tap sets no result, so the caller gets the default RESULT_CANCELED.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.almelix.activity.R;

public class MySelectPicsWaysActivity extends Activity implements View.OnClickListener{
	private Button fromAlbum;
	private Button fromCamera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_ways_layout);
		init();
	}
	
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);// 获取分辨率
		// The window takes the display width and sits at the bottom edge, so the buttons fill a
		// strip across the foot of the screen.
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = dm.widthPixels;// 设置宽度
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setAttributes(wlp);	        
		
		fromAlbum = (Button) findViewById(R.id.exitBtn0);
		fromCamera = (Button) findViewById(R.id.exitBtn1);
		
		fromAlbum.setOnClickListener(this);
		fromCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh intent per tap carries the choice under "ways"; ids other than the two buttons
		// fall through and leave the screen open.
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.exitBtn0://从相册选择
				intent.putExtra("ways", "0");
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case R.id.exitBtn1://拍摄照片
				intent.putExtra("ways", "1");
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Does nothing beyond the default handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

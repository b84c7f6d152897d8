/*
 * Hosts MainFragment in main_frame and stores itself in the static instance, so other code can
 * call forceExit to close it. Back needs two presses within 2000 ms to finish; outTime holds the
 * time of the first press and is carried across state save and restore.
 */
package com.prileto.tailemei;

import android.os.Bundle;
import android.widget.Toast;

import com.prileto.fragment.MainFragment;
import com.almelix.activity.R;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity{

	/**
	 * Each onCreate sets this to the newest instance; nothing here clears it.
	 */
	public static MainActivity instance;
	private long outTime = 0;	// 按两次返回键退出相关变量

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, new MainFragment()).commit();
	}

	@Override
	public void onBackPressed() {
		exit();
	}
	
	/**
	 * 当界面从后台回复用会在onResume之前执行
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		outTime = savedInstanceState.getLong("outTime");
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putLong("outTime", outTime);
	}
	private void exit(){
		long time = System.currentTimeMillis();
		// Example: a first press at 10000 with outTime 0 shows the tip and stores 10000; a press
		// at 11500 gives 1500, which is not over 2000, so the activity finishes.
		if(time - outTime > 2000){
			Toast.makeText(getApplicationContext(), R.string.overall_out_tip, Toast.LENGTH_SHORT).show();
			outTime = time;
		}else{
			finish();
		}
	}
	
	public void forceExit(){
		finish();
	}

}

/*
 * Bottom-anchored, full-width menu with six shortcut tabs and no invite entry. The tabs open
 * create-game, create-activities, create-team, search, venue selection (tagged as coming from
 * "PlayGolfFragment") or the share sheet. Every click closes the popup afterwards.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.almelix.activity.R;

public class PopLayerNoYaoqingActivity extends Activity implements android.view.View.OnClickListener{
	private View[] mTabs;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_layer_noyaoqing_layout);
		init();
	}
	/**
	 * Matching the window width to the display width and using BOTTOM gravity turns the activity
	 * into a sheet along the screen's foot. All six ids must exist in pop_layer_noyaoqing_layout,
	 * or the listener loop throws.
	 */
	private void init(){
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = dm.widthPixels;
		
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setAttributes(wlp);
		mTabs = new View[]{
				findViewById(R.id.tab_one),
				findViewById(R.id.tab_two),
				findViewById(R.id.tab_three),
				findViewById(R.id.tab_four),
				findViewById(R.id.tab_five),
				findViewById(R.id.tab_six)
			};
		
		for (int i = 0; i < mTabs.length; i++){
			mTabs[i].setOnClickListener(this);
		}
	}

	/**
	 * The platform argument is not read. ShareSDK is initialised each time before the one-key
	 * share sheet is configured with app-name resources, fixed links and the three concatenated
	 * share texts, with silent passed through.
	 */
	private void showShare(boolean silent, Platform platform) {
		ShareSDK.initSDK(this);
		
		
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		// 分享时Notification的图标和文字
		 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		 //title标题
		 oks.setTitle(getString(R.string.app_name));
		 //titleUrl是标题的网络链接
		 oks.setTitleUrl("http://sharesdk.cn");
		 oks.setAddress("");
		 //text是分享文本
		 oks.setText(getString(R.string.share_content_tex1)+getString(R.string.share_content_tex2)+getString(R.string.share_content_tex3));
		 oks.setUrl("http://sharesdk.cn");
		 oks.setVenueName(getString(R.string.app_name));
		 oks.setSilent(silent);

		 oks.setSite(getString(R.string.app_name));
		 oks.setSiteUrl("http://sharesdk.cn");
		
		// 启动分享GUI
		 oks.show(this);
	}
	
	/**
	 * Every branch breaks, so each click, including one on an unmatched view, ends in finish().
	 */
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tab_one:
			startActivity( new Intent(PopLayerNoYaoqingActivity.this, CreateGameActivity.class));
			break;
		case R.id.tab_two:
			startActivity( new Intent(PopLayerNoYaoqingActivity.this, CreateActivitiesActivity.class));
			break;
		case R.id.tab_three:
			startActivity( new Intent(PopLayerNoYaoqingActivity.this, CreateTeamActivity.class));
			break;
			
		case R.id.tab_four:
			startActivity( new Intent(PopLayerNoYaoqingActivity.this, SearchActivity.class));
			break;
		case R.id.tab_five:
			Intent intent = new Intent(PopLayerNoYaoqingActivity.this, SelectBallPlaceActivity.class);
			intent.putExtra("from", "PlayGolfFragment");
			startActivity(intent);
			break;
		case R.id.tab_six:
			showShare(true, null);
			break;
		default:
			break;
		}
		
		finish();
	}
}

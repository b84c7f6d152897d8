/*
 * Bottom sheet menu for a team activity's detail. It offers the same six shortcut tabs as the
 * other popups plus invite, scoring and cancel. Only the optional "id" extra is read, and it is
 * forwarded to the invite screen. Cancel always sets result code 6 for the caller, and every click
 * ends in finish(), so the sheet closes after any action.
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

import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

public class PopLayerTeamActivityDetailActivity extends Activity implements
		android.view.View.OnClickListener {
	private View[] mTabs;
	private View tab_quxiao;
	private View tab_jifen;
	private View tab_yaoqing;
	/**
	 * Set once in onCreate; used as the invite target and as the "matchid" request parameter.
	 */
	private String id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_layer_av_detaillayout);
		// Any failure reading extras is swallowed, leaving id null for the invite screen and
		// getRequestParams.
		try {
			id = getIntent().getExtras().getString("id");
		} catch (Exception e) {
		}
		
		init();
	}

	/**
	 * The window is widened to the display width and pinned to the bottom; all nine views must be
	 * present in pop_layer_av_detaillayout, since listeners are set on each without null checks.
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = dm.widthPixels;

		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setAttributes(wlp);

		mTabs = new View[6];
		mTabs[0] = findViewById(R.id.tab_one);
		mTabs[1] = findViewById(R.id.tab_two);
		mTabs[2] = findViewById(R.id.tab_three);
		mTabs[3] = findViewById(R.id.tab_four);
		mTabs[4] = findViewById(R.id.tab_five);
		mTabs[5] = findViewById(R.id.tab_six);

		tab_quxiao = findViewById(R.id.tab_quxiao);
		tab_yaoqing = findViewById(R.id.tab_yaoqing);
		tab_jifen = findViewById(R.id.tab_jifen);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}

		tab_quxiao.setOnClickListener(this);
		tab_yaoqing.setOnClickListener(this);
		tab_jifen.setOnClickListener(this);


	}

	/**
	 * platform is not read; silent goes straight to setSilent after the SDK is initialised and the
	 * share text is built from three string resources.
	 */
	private void showShare(boolean silent, Platform platform) {
		ShareSDK.initSDK(this);

		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(getString(R.string.share_content_tex1) + getString(R.string.share_content_tex2) + getString(R.string.share_content_tex3));
		oks.setUrl("http://sharesdk.cn");
		oks.setVenueName(getString(R.string.app_name));
		oks.setSilent(silent);

		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tab_one:
			startActivity(new Intent(PopLayerTeamActivityDetailActivity.this,
					CreateGameActivity.class));
			break;
		case R.id.tab_two:
			startActivity(new Intent(PopLayerTeamActivityDetailActivity.this,
					CreateActivitiesActivity.class));
			break;
		case R.id.tab_three:
			startActivity(new Intent(PopLayerTeamActivityDetailActivity.this,
					CreateTeamActivity.class));
			break;

		case R.id.tab_four:
			startActivity(new Intent(PopLayerTeamActivityDetailActivity.this,
					SearchActivity.class));
			break;
		case R.id.tab_five:
			Intent intent = new Intent(PopLayerTeamActivityDetailActivity.this,
					SelectBallPlaceActivity.class);
			intent.putExtra("from", "PlayGolfFragment");
			startActivity(intent);
			break;
		case R.id.tab_six:
			showShare(true, null);
			break;
			
		// intent was declared in the tab_five case and is still in scope in the shared switch
		// block, so it is reassigned here rather than redeclared.
		case R.id.tab_yaoqing:
			intent = new Intent(
					PopLayerTeamActivityDetailActivity.this,
					GameInviteMyFriendActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		// Unlike the match popup, scoring here checks no status and passes no extras.
		case R.id.tab_jifen:
		{
			Intent intent2 = new Intent(
					PopLayerTeamActivityDetailActivity.this,
					PointsActivity.class);

			startActivity(intent2);
		}
			break;
		// Code 6 with an empty Intent is returned without any status check; finish() below hands
		// it to the caller.
		case R.id.tab_quxiao:
		{
			Intent intentquxiao = new Intent();
			setResult(6, intentquxiao);
		}
			
			break;
		default:
			break;
		}

		finish();

	}
	
	/**
	 * Serialises a single entry, id under "matchid"; id is null when the extra was missing.
	 */
	private	String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		return MapToStringUtil.mapToString(params);
	}

}

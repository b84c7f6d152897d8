package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.prileto.bean.GameBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 赛事详情的底部弹出菜单（带邀请入口），取消赛事时返回结果码6
 */
public class PopLayerDetailActivity extends Activity implements
		android.view.View.OnClickListener {
	private GameBean gameBean;
	private View[] mTabs;
	private View tab_quxiao;
	private View tab_jifen;
	private View tab_yaoqing;
	private String id;
	//左右两栏的布局
	private RelativeLayout tab_exportname;
	private RelativeLayout tab_exportscore;
	private LinearLayout layout_export;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_layer_detail_layout);
		id = getIntent().getExtras().getString("matchid");
		gameBean = (GameBean) getIntent().getExtras().getSerializable("bean");
		init();
		layout_export = (LinearLayout) findViewById(R.id.layout_export);
		tab_exportname = (RelativeLayout) findViewById(R.id.tab_exportname);
		tab_exportscore = (RelativeLayout) findViewById(R.id.tab_exportscore);
		tab_exportname.setOnClickListener(this);
		tab_exportscore.setOnClickListener(this);
		if(gameBean!=null && !gameBean.username.equals(UserBean.getLocalUserBean().username)){
			layout_export.setVisibility(View.GONE);
		}

	}

	private	String getParams2() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		params.put("username", UserBean.getLocalUserBean().username);

		return MapToStringUtil.mapToString(params);
	}

	private void exportName(){
		AsyncRequest.post("http://203.0.113.10/golfapp/rest/match/exportPlayerList", getParams2(),
				new AsyncRequest.AsyncRequestResponseHandler() {
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					Toast.makeText(PopLayerDetailActivity.this, result.getString("message"), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void start() {

			}

			@Override
			public void fail() {
				Toast.makeText(PopLayerDetailActivity.this, R.string.request_fail, Toast.LENGTH_LONG).show();
			}

		});
	}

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
			startActivity(new Intent(PopLayerDetailActivity.this,
					CreateGameActivity.class));
			break;
		case R.id.tab_two:
			startActivity(new Intent(PopLayerDetailActivity.this,
					CreateActivitiesActivity.class));
			break;
		case R.id.tab_three:
			startActivity(new Intent(PopLayerDetailActivity.this,
					CreateTeamActivity.class));
			break;

		case R.id.tab_four:
			startActivity(new Intent(PopLayerDetailActivity.this,
					SearchActivity.class));
			break;
		case R.id.tab_five:
			Intent intent = new Intent(PopLayerDetailActivity.this,
					SelectBallPlaceActivity.class);
			intent.putExtra("from", "PlayGolfFragment");
			startActivity(intent);
			break;
		case R.id.tab_six:
			showShare(true, null);
			break;

		case R.id.tab_yaoqing:
			intent = new Intent(
					PopLayerDetailActivity.this,
					GameInviteMyFriendActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.tab_jifen:
			if (null != gameBean) {
				if ("1".equals(gameBean.istemp)) {
					Intent intentjifen = new Intent(
							PopLayerDetailActivity.this,
							PointsSelecterActivity.class);
					intentjifen.putExtra("from", "PopLayerDetailActivity");
					intentjifen.putExtra("matchid", id);
					intentjifen.putExtra("site", gameBean.sitename);
					intentjifen.putExtra("type", gameBean.type);
					startActivity(intentjifen);
				} else {
					if ("0".equals(gameBean.matchstatus)) {
						Toast.makeText(PopLayerDetailActivity.this,
								"赛事未开始，不可计分！", Toast.LENGTH_LONG).show();
						return;
					} else if ("1".equals(gameBean.matchstatus)) {
						if (!GameDetailTabOneFragment.isFaqiren) {
							Toast.makeText(PopLayerDetailActivity.this,
									"赛事已经结束，不可计分！", Toast.LENGTH_LONG).show();
							return;
						}
					} else if ("3".equals(gameBean.matchstatus)) {
						Toast.makeText(PopLayerDetailActivity.this,
								"赛事已取消，不可计分！", Toast.LENGTH_LONG).show();
						return;
					}

					Intent intentjifen = new Intent(
							PopLayerDetailActivity.this,
							PointsSelecterActivity.class);
					intentjifen.putExtra("from", "PopLayerDetailActivity");
					intentjifen.putExtra("matchid", id);
					intentjifen.putExtra("gameBean", gameBean);
					startActivity(intentjifen);
				}
			}
			break;
		case R.id.tab_quxiao:
			if (null != gameBean) {
				if ("2".equals(gameBean.matchstatus)) {
					Toast.makeText(PopLayerDetailActivity.this,
							"赛事已开赛,不可取消！", Toast.LENGTH_LONG).show();
					break;
				} else if ("1".equals(gameBean.matchstatus)) {
					Toast.makeText(PopLayerDetailActivity.this,
							"赛事已经结束，不可取消！", Toast.LENGTH_LONG).show();
					return;
				} else if ("3".equals(gameBean.matchstatus)) {
					Toast.makeText(PopLayerDetailActivity.this,
							"赛事已取消！", Toast.LENGTH_LONG).show();
					return;
				} else if ("0".equals(gameBean.matchstatus)) {
					// 结果码6：取消赛事
					setResult(6, new Intent());
				}
			}
			break;
		case R.id.tab_exportname:
			exportName();
			break;
		case R.id.tab_exportscore:
			Intent intentexport = new Intent();
			intentexport.putExtra("matchid", id);
			intentexport.setClass(this, ExportScoreOptionActivity.class);
			startActivity(intentexport);
			break;
		default:
			break;
		}

		finish();

	}

}

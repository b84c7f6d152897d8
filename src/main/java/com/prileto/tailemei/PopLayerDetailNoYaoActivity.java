/*
 * Full-width popup pinned to the bottom of the screen that acts as the action menu for one match's
 * detail screen; every click handler ends by closing it unless a branch returns early. onCreate
 * reads the "matchid" and "bean" extras before init() wires the six shortcut tabs plus the scoring
 * and cancel tabs. The scoring and cancel tabs branch on the bean's istemp and matchstatus
 * strings. The two export tabs are hidden unless the bean's username matches the local user's, so
 * only that user can post the match id to the server or open the export-score screen.
 */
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
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class PopLayerDetailNoYaoActivity extends Activity implements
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
		setContentView(R.layout.pop_layer_detail_noyao_layout);
		// getExtras() must be non-null here, so callers have to start this activity with extras; a
		// missing "matchid" leaves id null and it is sent as-is to the export calls.
		id = getIntent().getExtras().getString("matchid");
		// The bean may be absent; every later use checks it for null first, and with no bean the
		// export row stays visible.
		gameBean = (GameBean) getIntent().getExtras().getSerializable("bean");
		init();
		layout_export = (LinearLayout) findViewById(R.id.layout_export);
		tab_exportname = (RelativeLayout) findViewById(R.id.tab_exportname);
		tab_exportscore = (RelativeLayout) findViewById(R.id.tab_exportscore);
		tab_exportname.setOnClickListener(this);
		tab_exportscore.setOnClickListener(this);
		// When a bean is present its username must be non-null, since equals is called on it; a
		// match means the user owns the match and keeps the export row.
		if(gameBean!=null && !gameBean.username.equals(UserBean.getLocalUserBean().username)){
			layout_export.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Sends the match id together with the local user's name, so the server can tie the export to
	 * the user asking for it.
	 */
	private	String getParams2() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		params.put("username", UserBean.getLocalUserBean().username);
		
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * The toast shows the server's "message" field whatever "code" says, so success and refusal
	 * look the same to the user; malformed JSON only prints a stack trace, and a failed request
	 * shows the request_fail string.
	 */
	private void exportName(){
		AsyncRequest.post("http://203.0.113.10/golfapp/rest/match/exportPlayerList", getParams2(),
				new AsyncRequest.AsyncRequestResponseHandler() {
			private CustomDialog cd;
			@Override
			public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultMsg = result.getString("message");
							String code = result.getString("code");
								Toast.makeText(PopLayerDetailNoYaoActivity.this, resultMsg, Toast.LENGTH_LONG).show();
							
						} catch (Exception e) {
							e.printStackTrace();
						}
			}

			@Override
			public void start() {
				
			}

			@Override
			public void fail() {
				Toast.makeText(PopLayerDetailNoYaoActivity.this, R.string.request_fail, Toast.LENGTH_LONG).show();
			}
			
		});
	}
	/**
	 * Setting the window width to the display's pixel width and gravity to BOTTOM makes the
	 * activity sit as a full-width sheet at the screen's foot. Every id looked up here must exist
	 * in the layout, or setOnClickListener throws.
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
		tab_jifen = findViewById(R.id.tab_jifen);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}

		tab_quxiao.setOnClickListener(this);
		tab_jifen.setOnClickListener(this);
	}

	/**
	 * The platform argument is not read; silent is passed straight to setSilent. The SDK is
	 * initialised on every call before the share sheet is built from app-name resources, fixed
	 * links and three concatenated text resources.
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

	/**
	 * Branches that break fall through to finish() and close the popup; branches that return show
	 * their toast and leave the popup open.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tab_one:
			startActivity(new Intent(PopLayerDetailNoYaoActivity.this,
					CreateGameActivity.class));
			break;
		case R.id.tab_two:
			startActivity(new Intent(PopLayerDetailNoYaoActivity.this,
					CreateActivitiesActivity.class));
			break;
		case R.id.tab_three:
			startActivity(new Intent(PopLayerDetailNoYaoActivity.this,
					CreateTeamActivity.class));
			break;

		case R.id.tab_four:
			startActivity(new Intent(PopLayerDetailNoYaoActivity.this,
					SearchActivity.class));
			break;
		case R.id.tab_five:
			Intent intent = new Intent(PopLayerDetailNoYaoActivity.this,
					SelectBallPlaceActivity.class);
			intent.putExtra("from", "PlayGolfFragment");
			startActivity(intent);
			break;
		case R.id.tab_six:
			showShare(true, null);
			break;
	
		case R.id.tab_jifen:
					if (null != gameBean) {
					    // A temporary match ("1") skips every status check and passes only site
					    // name and type, not the whole bean.
					    if ("1".equals(gameBean.istemp) ){
					    	Intent intentjifen = new Intent(
									PopLayerDetailNoYaoActivity.this,
									PointsSelecterActivity.class);
							intentjifen.putExtra("from",
									"PopLayerDetailNoYaoActivity");
							intentjifen.putExtra("matchid", id);
							intentjifen.putExtra("site", gameBean.sitename);
							intentjifen.putExtra("type", gameBean.type);
							
							startActivity(intentjifen);
					}else{
						// Status "0" and "3" always block scoring, and "1" blocks it unless the
						// static isFaqiren flag is set. Any other value, for example "2" with
						// istemp "0", reaches the launch below with the full bean attached.
						if ("0".equals(gameBean.matchstatus)) {
							
							Toast.makeText(PopLayerDetailNoYaoActivity.this, "赛事未开始，不可计分！", Toast.LENGTH_LONG).show();
							return;
						}else if ("1".equals(gameBean.matchstatus)) {
							
							// An empty body here means the flag lets status "1" fall through to
							// the launch.
							if(GameDetailTabOneFragment.isFaqiren){
							}else {
								Toast.makeText(PopLayerDetailNoYaoActivity.this,
										"赛事已经结束，不可计分！", Toast.LENGTH_LONG).show();
								return;
							}
							
						}
						else if ("3".equals(gameBean.matchstatus)) {
							
							Toast.makeText(PopLayerDetailNoYaoActivity.this,
									"赛事未取消，不可计分！", Toast.LENGTH_LONG).show();
							return;
						}
						
						Intent intentjifen = new Intent(
								PopLayerDetailNoYaoActivity.this,
								PointsSelecterActivity.class);
						intentjifen.putExtra("from",
								"PopLayerDetailNoYaoActivity");
						intentjifen.putExtra("matchid", id);
						intentjifen.putExtra("gameBean", gameBean);
						startActivity(intentjifen);
					
					}
				
			
			}
		
			break;
		case R.id.tab_quxiao:
			if (null != gameBean) {
					// "2" uses break, so its toast is followed by finish(); "1" and "3" return and
					// keep the popup open. "0" sets result code 6 for the caller, which finish()
					// then delivers; any other status closes with no result set.
					if ("2".equals(gameBean.matchstatus)) {
						Toast.makeText(PopLayerDetailNoYaoActivity.this,
								"赛事已开赛,不可取消！", Toast.LENGTH_LONG).show();
						break;
					} else if ("1".equals(gameBean.matchstatus)) {
						Toast.makeText(PopLayerDetailNoYaoActivity.this,
								"赛事已经结束，不可取消！", Toast.LENGTH_LONG).show();
						return;
					}else if ("3".equals(gameBean.matchstatus)) {
						Toast.makeText(PopLayerDetailNoYaoActivity.this,
								"赛事已取消！", Toast.LENGTH_LONG).show();
						return;
					}else if ("0".equals(gameBean.matchstatus)) {
						Intent intentquxiao = new Intent();
						setResult(6, intentquxiao);
					}
				

			}

			break;
			 // The export runs and the popup closes right after, through the shared finish()
			 // below.
			 case R.id.tab_exportname:
			 exportName();
			 break;
		case R.id.tab_exportscore:
			// Only the match id is passed on; the export options screen works from that.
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

/*
 * Hosts a match's detail screen. Four tabs are chosen through a RadioGroup, and each one is a
 * fresh fragment that receives the match id from the "matchid" extra. A "more" button opens one of
 * two popup activities for a result. Which popup opens depends on isYaoqing, and the bean passed
 * along is whatever setGameBean last stored; both come from outside through the public setters.
 * When the popup returns RESULTCODE_CANCEL, the match is cancelled on the server and, on success,
 * this screen and any live CreateGameActivity instance are closed.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.prileto.bean.GameBean;
import com.prileto.fragment.GameDetailTabFourFragment;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.prileto.fragment.GameDetailTabThreeFragment;
import com.prileto.fragment.GameDetailTabTwoFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GameDetailActivity extends FragmentActivity implements OnCheckedChangeListener {

	private RadioGroup mItemGroup;
	/**
	 * Index of the shown tab, 0 to 3. It keeps its old value when an unknown button id is checked.
	 */
	private int position = 0;
	private ImageButton mBack,btn_gamedetail_more;
	private String id;
	public static String area,datetime;
	/**
	 * Request code for the popup; onActivityResult ignores results that carry any other code.
	 */
	public static final int REQUESTCODE=5;
	public static final int RESULTCODE_CANCEL=6;
	private GameBean gameBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail_container_layout);
		id = getIntent().getStringExtra("matchid");
		init();
		// Shows the first tab on creation without changing the radio group's checked state.
		setIndictor(0);
	}
    /**
     * Defaults to true, so PopLayerDetailActivity opens unless setIsYaoqing(false) was called
     * first.
     */
    private boolean isYaoqing = true;//判断是否邀请
	private void init() {
		mItemGroup = (RadioGroup) findViewById(R.id.team_detail_header_contianer);
		mItemGroup.setOnCheckedChangeListener(this);
		mBack = (ImageButton) findViewById(R.id.back_button);
		btn_gamedetail_more = (ImageButton) findViewById(R.id.btn_gamedetail_more);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_gamedetail_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isYaoqing){
					startActivityForResult(new Intent(GameDetailActivity.this,PopLayerDetailActivity.class)
					.putExtra("matchid", id)
					.putExtra("bean", gameBean), REQUESTCODE);
				}else{
					startActivityForResult(new Intent(GameDetailActivity.this,PopLayerDetailNoYaoActivity.class)
					.putExtra("matchid", id)
					.putExtra("bean", gameBean), REQUESTCODE);
				}
			}
		});
	}

	public void setIsYaoqing(boolean isYaoqing) {
		this.isYaoqing = isYaoqing;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.container_one:
			position = 0;
			break;
		case R.id.container_two:
			position = 1;
			break;
		case R.id.container_three:
			position = 2;
			break;
		case R.id.container_four:
			position = 3;
			break;
		}
		// An unrecognised checkedId reaches this point with the previous position, so the current
		// tab is rebuilt.
		setIndictor(position);
	}

	/**
	 * Replaces the container content with a new fragment on each call, so a tab's state is not
	 * kept between switches. Every tab gets the match id under the "id" key.
	 */
	private void setIndictor(int position) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment f = null;
		switch (position) {
		case 0:
			f = new GameDetailTabOneFragment();
			Bundle b1 = new Bundle();
			b1.putString("id", id);
			f.setArguments(b1);
			break;
		case 1:
			f = new GameDetailTabTwoFragment();
			Bundle b2 = new Bundle();
			b2.putString("id", id);
			f.setArguments(b2);
			break;
		case 2:
			f = new GameDetailTabThreeFragment();
			Bundle b3 = new Bundle();
			b3.putString("id", id);
			f.setArguments(b3);
			break;
		case 3:
			f = new GameDetailTabFourFragment();
			Bundle b4 = new Bundle();
			b4.putString("id", id);
			f.setArguments(b4);
			break;

		}
		ft.replace(R.id.fragment_container, f);
		// Allows the commit even after the activity state has been saved, at the cost of losing
		// this change if that state is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(REQUESTCODE==requestCode){
			if(resultCode==RESULTCODE_CANCEL){
				cancelSaishi(id);//取消赛事，关闭2个Activity
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns an empty string if building the map string throws, and the request is then sent with
	 * that empty string.
	 */
	private String getParams(String matchid) {
		String s="";
		try {
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("matchid", matchid);
			s= MapToStringUtil.mapToString(p);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return s;
	}
	private void cancelSaishi(String matchid) {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/match/matchCancel",getParams(matchid), new AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String code = result.getString("code");
					Toast.makeText(getApplicationContext(),result.getString("message"), Toast.LENGTH_LONG).show();
					if ("1".equals(code)) {
						// CreateGameActivity keeps a static reference, which is finished only when
						// it is set; this activity then finishes too.
						if(CreateGameActivity.instance!=null)
						CreateGameActivity.instance.finish();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(GameDetailActivity.this, getString(R.string.loading_text_commit));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void setGameBean(GameBean bean) {
		this.gameBean = bean;
	}
}

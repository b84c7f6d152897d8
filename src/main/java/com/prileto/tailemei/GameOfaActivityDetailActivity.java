/*
 * Shows the detail screen of one match with four tabs, each a fragment built around the "id"
 * extra. Checking a radio button swaps in a fresh fragment for that tab. The "more" button opens
 * PopLayerActivityDetailActivity with the id and the bean passed in through setGameBean. If that
 * screen returns RESULTCODE_CANCEL, a cancel request is posted. When the server answers with code
 * "1", this screen closes, and so does CreateGameActivity.instance if one exists.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prileto.bean.ActivityBean;
import com.prileto.fragment.GameActivityDetailTabFourFragment;
import com.prileto.fragment.GameActivityDetailTabOneFragment;
import com.prileto.fragment.GameActivityDetailTabThreeFragment;
import com.prileto.fragment.GameActivityDetailTabTwoFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/*
 * 赛事活动详情
 */
public class GameOfaActivityDetailActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	/** 标签选项卡父容器 **/
	private RadioGroup mItemGroup;
	private ImageButton mBack,btn_gamedetail_more;
	private ActivityBean gameBean;
	/** 当前被选中的位置**/
	private int position = 0;
	/**
	 * Match id read from the launching intent; it goes to every tab fragment, to the popup, and to
	 * the cancel request.
	 */
	private String id;
	/**
	 * Request code for the popup; onActivityResult acts only when it arrives together with
	 * RESULTCODE_CANCEL.
	 */
	public static final int REQUESTCODE = 5;
	public static final int RESULTCODE_CANCEL = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail_container_activity_layout);
		id = getIntent().getStringExtra("id");
		init();
		// The first tab is shown on start, whatever the radio group shows as checked.
		setIndictor(0);
	}

	private void init() {
		mItemGroup = (RadioGroup) findViewById(R.id.team_detail_header_contianer);
		mItemGroup.setOnCheckedChangeListener(this);
		mBack = (ImageButton) findViewById(R.id.back_button);
		btn_gamedetail_more = (ImageButton) findViewById(R.id.btn_gamedetail_more);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GameOfaActivityDetailActivity.this.finish();
			}
		});


		btn_gamedetail_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(GameOfaActivityDetailActivity.this,PopLayerActivityDetailActivity.class)
						.putExtra("id", id)
						.putExtra("bean", gameBean)
				,REQUESTCODE);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Maps the checked button to a tab index; an unknown id keeps the previous position, so
		// that tab is rebuilt.
		switch (checkId) {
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
		default:
			break;
		}
		setIndictor(position);
	}
	private void setIndictor(int i) {
		// Each call creates a new fragment with its own arguments Bundle, and replace drops the
		// one shown before.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		switch (i) {
		case 0:
			fragment = new GameActivityDetailTabOneFragment();
			Bundle b1 = new Bundle();
			b1.putString("id", id);
			fragment.setArguments(b1);
			break;
		case 1:
			fragment = new GameActivityDetailTabTwoFragment();
			Bundle b2 = new Bundle();
			b2.putString("id", id);
			fragment.setArguments(b2);
			break;
		case 2:
			fragment = new GameActivityDetailTabThreeFragment();
			Bundle b3 = new Bundle();
			b3.putString("id", id);
			fragment.setArguments(b3);
			break;
		case 3:
			fragment = new GameActivityDetailTabFourFragment();
			Bundle b4 = new Bundle();
			b4.putString("id", id);
			fragment.setArguments(b4);
			break;
		default:
			break;
		}
		ft.replace(R.id.fragment_container, fragment);
		// commitAllowingStateLoss lets the swap go through even after the activity state has been
		// saved.
		ft.commitAllowingStateLoss();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: the popup finishes with result 6 for request 5, so the cancel is sent; any
		// other pair only reaches super.
		if(REQUESTCODE == requestCode && resultCode == RESULTCODE_CANCEL ){
			cancelSaishi(id);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returns an empty string if building the parameter string throws.
	 */
	private String getParams(String matchid) {
		String params = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("matchid", matchid);
			params = MapToStringUtil.mapToString(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	private void cancelSaishi(String matchid) {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/match/matchCancel", getParams(matchid), new AsyncRequest.AsyncRequestResponseHandler() {
			private CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					// The server message is shown whether the cancel worked or not.
					Toast.makeText(getApplicationContext(), result.getString("message"),Toast.LENGTH_LONG).show();
					// Only code "1" closes the screens; any other code leaves them open with just
					// the toast.
					if ("1".equals(resultCode)) {
						if(CreateGameActivity.instance!=null){
							CreateGameActivity.instance.finish();
						}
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
				// The dialog is kept in the handler's field so that success and fail can dismiss
				// it.
				cd = CustomDialog.show(GameOfaActivityDetailActivity.this,	getString(R.string.loading_text_commit));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail,Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * gameBean stays null until this is called, and it is forwarded to the popup as it stands at
	 * click time.
	 */
	public void setGameBean(ActivityBean bean){
		gameBean = bean;
	}
}

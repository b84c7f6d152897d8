/*
 * Shows the details of one match picked by its id. onCreate stores the "id" extra, binds the views
 * in init and then calls getDatas, which posts the local username and that id. The handler's start
 * shows a loading dialog. On code "1", success parses the "matchSearch" field into gameBean and
 * lets initPage fill the labels; otherwise it toasts the server message. init has to run before
 * any response reaches initPage, since initPage writes to the views that init binds.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.DateUtil;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GameHomeDetailActivity extends Activity {
	private TextView mGameName, mGameStatus, mGameTime, mGameWhere, mGamePerson, mGameCount, mGameNote;
	private GameBean gameBean;
	private String id;
	private ImageButton mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_home_detail_layout);
		// getRequestParams reads this field as the matchid value, so it must be set before
		// getDatas runs.
		id = getIntent().getStringExtra("id");
		init();
		// 初始化数据
		getDatas();

		pop_layer_button = (ImageButton) findViewById(R.id.pop_layer_button);
		pop_layer_button.setVisibility(View.GONE);
	}
	private ImageButton pop_layer_button;
	// 弹出弹出层
	public void popMenu(View view) {
		startActivity(new Intent(this, PopLayerActivity.class));
	}

	// 网络获取数据的方法
	private void getDatas() {
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/match/matchHall", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			// start sets this, and success and fail read it; their null checks cover a callback
			// that arrives without start having set it.
			CustomDialog cd;

			@Override
			public void success(String in) {
				System.out.println(in);
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						gameBean = GameBean.getGameBean(result.getString("matchSearch"));
						initPage();
					} else {
						Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Dismissing in finally closes the dialog even when parsing throws or the code
					// is not "1".
					if (cd != null)
						cd.dismiss();
				}
			}

			@Override
			public void fail() {
				if (cd != null)
					cd.dismiss();
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}

			@Override
			public void start() {
				cd = CustomDialog.show(GameHomeDetailActivity.this, "正在加载中...");
			}
		});
	}

	protected void initPage() {
		if (gameBean != null) {
			mGameName.setText(gameBean.matchname);
			// The three checks run in order, and each later one overwrites earlier text. A past
			// time first gives "ended", and a time not yet past gives "not started". A past time
			// for which beforeCurrentDate24 returns false ends up as "started".
			if (DateUtil.beforeCurrentDate(gameBean.matchtime))
				// 已结束
				mGameStatus.setText("已结束");
			if (!DateUtil.beforeCurrentDate(gameBean.matchtime))
				// 未开赛
				mGameStatus.setText("未开赛");
			if (DateUtil.beforeCurrentDate(gameBean.matchtime) && !DateUtil.beforeCurrentDate24(gameBean.matchtime))
				// 已开赛
				mGameStatus.setText("已开赛");

			mGameTime.setText(gameBean.matchtime);
			mGameWhere.setText(gameBean.sitename);
			mGamePerson.setText(gameBean.nickname);
			mGameCount.setText(gameBean.personcount);
			mGameNote.setText(gameBean.matchremark);
		}
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", UserBean.getLocalUserBean().username);
		params.put("matchid", id);
		return MapToStringUtil.mapToString(params);
	}

	private void init() {
		mGameName = (TextView) findViewById(R.id.regist_complete_qiuling);
		mGameStatus = (TextView) findViewById(R.id.game_statues);
		mGameTime = (TextView) findViewById(R.id.game_time);
		mGameWhere = (TextView) findViewById(R.id.game_changdi);
		mGamePerson = (TextView) findViewById(R.id.game_faqiren);
		mGameCount = (TextView) findViewById(R.id.game_personcount);
		mGameNote = (TextView) findViewById(R.id.game_note);
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Collects a team name, a region and a manifesto, then posts them to create a team under the local
 * user. The region comes back from SelectAreaLayerActivity through onActivityResult, which fills
 * pid and cid. The done button checks all three inputs before getDatas sends the form built by
 * getRequestParams. The server's message is shown as a toast, and the screen closes only when the
 * response code is "1".
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 创建球队：名称、地区、宣言，创建者为本地用户，成功后关闭
 */
public class CreateTeamActivity extends Activity implements View.OnClickListener {

	private EditText mTeamName, mTeamXuanYan;
	private TextView mTeamArea;
	/**
	 * Province and city ids from the area picker. Both stay null until a region is picked, and the
	 * done check tests pid to detect that.
	 */
	private String pid, cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_team_layout);
		((TextView) findViewById(R.id.screen_title)).setText(R.string.pop_create_team);
		mTeamName = (EditText) findViewById(R.id.create_team_name);
		mTeamArea = (TextView) findViewById(R.id.create_team_area);
		mTeamXuanYan = (EditText) findViewById(R.id.create_team_xuanyan);
		findViewById(R.id.screen_back).setOnClickListener(this);
		mTeamArea.setOnClickListener(this);
		findViewById(R.id.create_team_done).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_team_area:
			startActivityForResult(new Intent(this, SelectAreaLayerActivity.class), 10000);
			break;
		case R.id.create_team_done:
			if (TextUtils.isEmpty(mTeamName.getText().toString())) {
				Toast.makeText(this, "请输入球队名称", Toast.LENGTH_SHORT).show();
			} else if (pid == null) {
				Toast.makeText(this, "请选择球队地区", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mTeamXuanYan.getText().toString())) {
				Toast.makeText(this, "请输入球队宣言", Toast.LENGTH_SHORT).show();
			} else {
				getDatas();
			}
			break;
		case R.id.screen_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10000 ties this result to the area picker launched above; a cancelled
		// picker leaves the earlier choice unchanged.
		if (RESULT_OK == resultCode && requestCode == 10000 && data != null) {
			pid = data.getStringExtra("pid");
			cid = data.getStringExtra("cid");
			// Province and city names are shown separated by spaces, while the ids are what get
			// sent.
			mTeamArea.setText(data.getStringExtra("pname") + "     " + data.getStringExtra("cname"));
		}
	}

	private void getDatas() {
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/team/addTeam", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					// Set in start so that success and fail can dismiss the loading dialog; the
					// null checks cover a callback that arrives without start.
					private CustomDialog cd;

					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
							if ("1".equals(result.getString("code"))) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Dismissed in finally so the dialog closes even when the body is not
							// valid JSON or lacks a key.
							if (cd != null)
								cd.dismiss();
						}
					}

					public void start() {
						cd = CustomDialog.show(CreateTeamActivity.this, getString(R.string.loading_text_commit));
					}

					public void fail() {
						if (cd != null)
							cd.dismiss();
						Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamname", mTeamName.getText().toString());
		params.put("province", pid);
		params.put("city", cid);
		params.put("teamtitle", mTeamXuanYan.getText().toString());
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}
}

/*
 * Lists the players of the match given by the "matchid" extra and opens the score card of the one
 * tapped. On create it posts the match id and fills the list with the returned nicknames. It keeps
 * the parsed players in users so that a tapped row's position picks the same player, and the local
 * user goes along as keepUser.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 导出成绩：选择赛事("matchid")中的一位球员，打开他的记分卡
 */
public class ExportScoreOptionActivity extends Activity implements AdapterView.OnItemClickListener {

	private String matchid;
	private ListView listview;
	/**
	 * Parsed players, in the same order as the list rows. The field is null until the request
	 * succeeds, and rows exist to tap only after that.
	 */
	private List<MatchUesrBean.UserMa> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_score_option_layout);
		((TextView) findViewById(R.id.screen_title)).setText(R.string.export_score_title);
		matchid = getIntent().getStringExtra("matchid");
		listview = (ListView) findViewById(R.id.export_score_list);
		listview.setOnItemClickListener(this);
		findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getJoinMatchUser();
	}

	private void getJoinMatchUser() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/match/joinMatchUser", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					private CustomDialog cd;

					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							// Only code "1" fills the list; any other code shows the server
							// message and leaves the list empty.
							if ("1".equals(result.getString("code"))) {
								// The whole response is parsed again with Gson into MatchUesrBean
								// to read its users array.
								users = new Gson().fromJson(in, MatchUesrBean.class).users;
								List<String> names = new ArrayList<String>();
								for (MatchUesrBean.UserMa user : users) {
									names.add(user.nickname);
								}
								listview.setAdapter(new ArrayAdapter<String>(ExportScoreOptionActivity.this,
										android.R.layout.simple_list_item_1, names));
							} else {
								Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Dismissing in finally closes the dialog even when parsing throws.
							if (cd != null)
								cd.dismiss();
						}
					}

					public void start() {
						cd = CustomDialog.show(ExportScoreOptionActivity.this, getString(R.string.loading_text));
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
		params.put("matchid", matchid);
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes users directly because the row adapter was built from users in the
		// same order.
		MatchUesrBean.UserMa user = users.get(position);
		Intent intent = new Intent(this, ScrollTableLayoutActivity.class);
		intent.putExtra("matchid", matchid);
		// The local user is sent as the score keeper and the chosen player as the one whose card
		// is read; ScrollTableLayoutActivity reads these same extra keys.
		intent.putExtra("keepUser", UserBean.getLocalUserBean().username);
		intent.putExtra("curUsers", user.username);
		intent.putExtra("nickName", user.nickname);
		startActivity(intent);
	}
}

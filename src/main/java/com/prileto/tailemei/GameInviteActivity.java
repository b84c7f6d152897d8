/*
 * Last screen of creating a match, also used to invite people to an existing one. onCreate copies
 * the match fields from the intent extras. The team and friend buttons open pickers with request
 * codes 40000 and 30000, and onActivityResult replaces selectedTeams or selectedFriends and
 * redraws the matching text box as comma-joined names. With no "id" extra, the create button calls
 * doCreateGame, which posts every field as JSON; otherwise it calls invitedJoin, which posts the
 * chosen ids with that match id. On response code "1", either request finishes
 * CreateGameActivity.instance, if set, and then this activity.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prileto.bean.TeamHomeBean2;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建比赛-邀请页面
 */
public class GameInviteActivity extends Activity implements View.OnClickListener {
	private Button mCreateButton;
	/**
	 * Holds the team, friend and phone buttons in that order, all handled by onClick.
	 */
	private Button[] mInviteButtons;
	private String title;
	private String area;
	private String date;
	private String time;
	private String ispublic;
	private String isJoin;
	private String note;
	private String prize;
	private String sitename;
	private EditText mFriends, mTeams;
	/**
	 * init starts both selections empty, and onActivityResult replaces them whole; the request
	 * builders read them at send time.
	 */
	private List<TeamHomeBean2> selectedTeams;
	private List<UserBean> selectedFriends;
	private ImageButton mBackButton;
	private String id;
	/**
	 * Optional extras; getParams2 sends "0" for any of them that is null or empty.
	 */
	private String eighteenSite,frontNineSite,behindNineSite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_layout);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		area = intent.getStringExtra("area");
		date = intent.getStringExtra("date");
		time = intent.getStringExtra("time");
		ispublic = intent.getStringExtra("ispublic");
		isJoin = intent.getStringExtra("isJoin");
		note = intent.getStringExtra("note");
		prize = intent.getStringExtra("prize");
		sitename = intent.getStringExtra("sitename");
		id = intent.getStringExtra("id");
		eighteenSite = intent.getStringExtra("eighteenSite");
		frontNineSite = intent.getStringExtra("frontNineSite");
		behindNineSite = intent.getStringExtra("behindNineSite");
		init();
	}

	private void init() {
		selectedFriends = new ArrayList<UserBean>();
		selectedTeams = new ArrayList<TeamHomeBean2>();
		mInviteButtons = new Button[3];
		mInviteButtons[0] = (Button) findViewById(R.id.invite_team_button);
		mInviteButtons[1] = (Button) findViewById(R.id.invite_friends_button);
		mInviteButtons[2] = (Button) findViewById(R.id.invite_phone_button);
		for (int i = 0; i < mInviteButtons.length; i++) {
			mInviteButtons[i].setOnClickListener(this);
		}

		mFriends = (EditText) findViewById(R.id.invite_friends);
		mTeams = (EditText) findViewById(R.id.invite_team);

		mCreateButton = (Button) findViewById(R.id.activity_title_create_button);
		mCreateButton.setOnClickListener(this);

		mBackButton = (ImageButton) findViewById(R.id.back_button_o);
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_create_button:
			// A missing "id" extra means a new match is being created; with an id, the chosen
			// teams and friends are invited to that match instead.
			if (id == null) {
				doCreateGame();
			} else {
				invitedJoin();
			}

			break;

		case R.id.invite_team_button:
			Intent intentt = new Intent(this, TeamListActivity.class);
			intentt.putExtra("TAG_CHOOSE_MODE", true);
			// onActivityResult matches 40000 and reads the chosen list from the "teams" extra.
			startActivityForResult(intentt, 40000);
			break;

		case R.id.invite_friends_button:
			Intent intent = new Intent(this, MyBallFriendsActivity.class);
			intent.putExtra("from", "GameInviteActivity");
			// The current friend list travels with the request; 30000 pairs with the "selected"
			// extra read in onActivityResult.
			intent.putExtra("selectedFriends", (Serializable) selectedFriends);
			startActivityForResult(intent, 30000);
			break;

		case R.id.invite_phone_button:
			// The placeholders are replaced as plain text, not through String.format: %1$s gets
			// date and time joined by a space, %2$s the site name and %3$s the app link.
			String body = getResources().getString(R.string.share_match).replace("%1$s", date + " " + time).replace("%2$s", sitename).replace("%3$s", "http://wap.golfapp.example/appdl.html");
			// An smsto: Uri with no number opens the messaging app so the user picks recipients,
			// with the body prefilled from sms_body.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", body);
			startActivity(mIntent);

			break;

		case R.id.back_button_o:
			finish();
			break;

		default:
			break;
		}
	}

	public void backOut(View v) {
		this.finish();
	}

	private void doCreateGame() {
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/match/addMatch", getParams2(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					// The server message is toasted before the code check, so the user sees it on
					// success and failure alike; only code "1" closes the creation screens.
					if ("1".equals(resultCode)) {
						// 成功
						if (CreateGameActivity.instance != null)
							CreateGameActivity.instance.finish();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path through success, including a JSON parse error.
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
				cd = CustomDialog.show(GameInviteActivity.this, getString(R.string.loading_text_commit));
			}
		});
	}

	private void invitedJoin() {
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/match/invitedJoin", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					if ("1".equals(resultCode)) {
						// 成功
						if (CreateGameActivity.instance != null)
							CreateGameActivity.instance.finish();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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
				cd = CustomDialog.show(GameInviteActivity.this, getString(R.string.loading_text_commit));
			}
		});
	}

	private String getRequestParams() {
		String teamids = "";
		String friendsids = "";
		try {
			StringBuilder t = new StringBuilder();
			// Builds a comma list and then drops the trailing comma: teams with ids 3 and 7 give
			// "3,7", and no teams give an empty string.
			for (int i = 0; i < selectedTeams.size(); i++) {
				t.append(selectedTeams.get(i).teamid).append(",");
			}
			if (t.length() > 0)
				t.deleteCharAt(t.length() - 1);
			teamids = t.toString();

			StringBuilder f = new StringBuilder();
			for (int i = 0; i < selectedFriends.size(); i++) {
				f.append(selectedFriends.get(i).username).append(",");
			}
			if (f.length() > 0)
				f.deleteCharAt(f.length() - 1);
			friendsids = f.toString();

			// Sent as separate keys through MapToStringUtil, unlike getParams2, which wraps its
			// fields in a single jsondata value.
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("friendsids", friendsids);
			p.put("teamids", teamids);
			p.put("matchid", id);
			p.put("username", UserBean.getLocalUserBean().username);
			return MapToStringUtil.mapToString(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getParams2() {
		String teamids = "";
		String friendsids = "";
		JSONObject p = new JSONObject();
		try {
			StringBuilder t = new StringBuilder();
			for (int i = 0; i < selectedTeams.size(); i++) {
				t.append(selectedTeams.get(i).teamid).append(",");
			}
			if (t.length() > 0)
				t.deleteCharAt(t.length() - 1);
			teamids = t.toString();

			StringBuilder f = new StringBuilder();
			for (int i = 0; i < selectedFriends.size(); i++) {
				f.append(selectedFriends.get(i).username).append(",");
			}
			if (f.length() > 0)
				f.deleteCharAt(f.length() - 1);
			friendsids = f.toString();
			p.put("matchname", title);
			p.put("matchsite", area);
			// Date and time arrive as separate extras and are sent as one value, joined by a
			// single space.
			p.put("matchtime", date + " " + time);
			p.put("matchuser", UserBean.getLocalUserBean().username);
			p.put("open", ispublic);
			p.put("matchremark", note);
			p.put("matchaward", prize);
			p.put("isJoin", isJoin);
			p.put("teamids", teamids);
			p.put("mriendsids", friendsids);
			p.put("sitename", sitename);
			// Empty or missing course counts are sent as "0", so each of these three keys is
			// always present.
			p.put("eighteenSite",TextUtils.isEmpty(eighteenSite) ? "0" : eighteenSite);
			p.put("frontNineSite",TextUtils.isEmpty(frontNineSite) ? "0" : frontNineSite);
			p.put("behindNineSite", TextUtils.isEmpty(behindNineSite) ? "0" : behindNineSite);

			HashMap<String, String> params = new HashMap<String, String>();
			// The whole JSON object goes to the server as the string value of one parameter.
			params.put("jsondata", p.toString());
			return MapToStringUtil.mapToString(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker sets no result Intent; the previous selection is then kept.
		if (data != null) {
			if (requestCode == 30000 && resultCode == RESULT_OK) {
				// The unchecked cast assumes the picker put a List of UserBean under "selected";
				// the new list replaces the old one rather than adding to it.
				selectedFriends = (List<UserBean>) data.getSerializableExtra("selected");
				updateSelectedFriends();
			}

			if (requestCode == 40000 && resultCode == RESULT_OK) {
				selectedTeams = (List<TeamHomeBean2>) data.getSerializableExtra("teams");
				updateSelectedTeams();
			}
		}
	}

	private void updateSelectedTeams() {
		StringBuilder sb = new StringBuilder();
		// Shows display names (teamname here, nickname for friends), while the request builders
		// send teamid and username.
		for (int i = 0; i < selectedTeams.size(); i++) {
			sb.append(selectedTeams.get(i).teamname).append(",");
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		mTeams.setText(sb.toString());
	}

	private void updateSelectedFriends() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectedFriends.size(); i++) {
			sb.append(selectedFriends.get(i).nickname).append(",");
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		mFriends.setText(sb.toString());
	}
}

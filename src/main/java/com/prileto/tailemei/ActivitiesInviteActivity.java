/*
 * Collects invitations for a new activity and submits it to the server. The title, time, place and
 * note come in as intent extras from the previous screen. The team and friend pickers are started
 * for a result. The lists they return replace selectedTeams and selectedFriends, and the names are
 * shown comma-separated in the two text fields. The phone button instead opens an SMS composer
 * with a prefilled share message. Create posts all fields plus the selected team ids and friend
 * usernames as JSON. When the server answers with code "1", both this screen and the creation
 * screen are closed.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class ActivitiesInviteActivity extends Activity implements View.OnClickListener{

	private ImageButton mBack;
	/**
	 * Copied from the launching intent's extras in onCreate; any that are absent stay null.
	 */
	private String title, date, time, area, place, note;
	private Button mCreateButton;
	// Invite detail views
	private Button mInviteButtons[];
	private EditText mFriends, mTeams;
	// Invite logic vars 
	private List<UserBean> selectedFriends;
	private List<TeamHomeBean2> selectedTeams;
	/**
	 * Kept as a string and forwarded unchanged in the request.
	 */
	private String isJoin;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_layout);
		
		title = getIntent().getStringExtra("title");
		area = getIntent().getStringExtra("area");
		date = getIntent().getStringExtra("date");
		time  = getIntent().getStringExtra("time");
		note = getIntent().getStringExtra("note");
		place = getIntent().getStringExtra("place");
		isJoin = getIntent().getStringExtra("isJoin");
		
		// Must run after setContentView, because init looks up views in that layout.
		init();
	}
	
	private void init() {
		//Initialize the vars
		selectedFriends = new ArrayList<UserBean>();
		selectedTeams = new ArrayList<TeamHomeBean2>();
		//Initialize views
		mInviteButtons = new Button[3];
		mInviteButtons[0] = (Button) findViewById(R.id.invite_team_button);
		mInviteButtons[1] = (Button) findViewById(R.id.invite_friends_button);
		mInviteButtons[2] = (Button) findViewById(R.id.invite_phone_button);
		// Add listeners
		for (int i = 0; i < mInviteButtons.length; i++) 
			mInviteButtons[i].setOnClickListener(this);
		mFriends = (EditText) findViewById(R.id.invite_friends);
		mTeams = (EditText) findViewById(R.id.invite_team);
		// Create button
		mCreateButton = (Button) findViewById(R.id.activity_title_create_button);
		mCreateButton.setOnClickListener(this);
		mBack = (ImageButton) findViewById(R.id.back_button_o);
		mBack.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.activity_title_create_button:
				doCreateGame();
				break;
			case R.id.invite_team_button:
				// Request code 40000 ties this picker to the team branch of onActivityResult.
				Intent intentt = new Intent(this,TeamListActivity.class);
				intentt.putExtra("TAG_CHOOSE_MODE", true);
				startActivityForResult(intentt, 40000);
				break;
			case R.id.invite_friends_button:
				Intent intent = new Intent(this,MyBallFriendsActivity.class);
				// The current friend selection is sent along, and the picker's result under
				// "selected" replaces it wholesale.
				intent.putExtra("from", "GameInviteActivity");
				intent.putExtra("selectedFriends", (Serializable)selectedFriends);
				startActivityForResult(intent, 30000);
				break;
			case R.id.invite_phone_button:
				// The placeholders are replaced literally rather than through String.format. So
				// "%1$s" gets date and time joined by a space, for example "<date> 14:30".
				String sms = getResources().getString(R.string.share_action)
						.replace("%1$s", date + " " + time)
						.replace("%2$s", place)
						.replace("%3$s", "http://wap.golfapp.example/appdl.html");
				// The "smsto:" URI has no recipient, so the user picks one in the messaging app.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri );
				mIntent.putExtra("sms_body", sms);
				startActivity(mIntent);
				break;
			case R.id.back_button_o:
				finish();
				break;
			default:
				break;
		}
					
	}
	
	/**
	 * Does the same thing as the back button branch in onClick.
	 */
	public void backOut(View v) {
		finish();
	}
	
	private void doCreateGame() {
		AsyncRequest.post("http://203.0.113.27/golfapp2/rest/activity/addActivity", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
					// Set by start() and read by success() and fail(). If start() never ran, it
					// stays null and the null checks skip the dismiss.
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							// The server's message is shown whatever the code is; only code "1"
							// closes the screens.
							Toast.makeText(
											getApplicationContext(),
											result.getString("message"),
											Toast.LENGTH_LONG).show();
							if ("1".equals(resultCode)) {
								// Closes the earlier creation screen through its static reference,
								// so the user does not go back to it.
								if(CreateActivitiesActivity.instance != null)
									CreateActivitiesActivity.instance.finish();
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
					public void start() {
						cd = CustomDialog
								.show(ActivitiesInviteActivity.this,
										getString(R.string.loading_text_commit));
					}

					@Override
					public void fail() {
						if (cd != null)
							cd.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}
	
	// Builds the form-encoded request body holding the activity as JSON
	private String getRequestParams() {
		// Any failure while building returns "", and doCreateGame then posts an empty body.
		try {
			JSONObject params = new JSONObject();
			params.put("activityname", title);
			// Seconds are appended to the picked time, so a time of "14:30" is sent as "<date>
			// 14:30:00".
			params.put("activitytime", date + " " + time+":00");
			params.put("activitysite", place);
			params.put("user", UserBean.getLocalUserBean().username);
			params.put("activityremark", note);
			params.put("isJoin", isJoin);
			
			StringBuilder t = new StringBuilder();
			// Joins the team ids with commas and then drops the trailing comma. For example, ids 3
			// and 7 become "3,7," and then "3,7"; an empty selection sends "".
			for (int i = 0; i < selectedTeams.size(); i++) {
				t.append(selectedTeams.get(i).teamid).append(",");
			}
			if (t.length() > 0)
				t.deleteCharAt(t.length() - 1);
			
			params.put("teamids", t.toString());
			
			StringBuilder f = new StringBuilder();
			for (int i = 0; i < selectedFriends.size(); i++) {
				f.append(selectedFriends.get(i).username).append(",");
			}
			if (f.length() > 0)
				f.deleteCharAt(f.length() - 1);
			
			params.put("mriendsids", f.toString());
			
			// The whole JSON object is sent as the single form field "jsondata".
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("jsondata", params.toString());
			String s = MapToStringUtil.mapToString(p);
			System.out.println(s);
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers may return no data; this check skips them along with the result-code
		// checks.
		if (data != null) {
			if (requestCode == 30000 && resultCode == RESULT_OK) {
				// Replaces the previous selection rather than merging, so the text field always
				// shows exactly what the picker returned.
				selectedFriends = (List<UserBean>) data.getSerializableExtra("selected");
				updateSelectedFriends();
				
			}
			if (requestCode == 40000 && resultCode == RESULT_OK) {
				selectedTeams = (List<TeamHomeBean2>) data.getSerializableExtra("teams");
				updateSelectedTeams();
			}

		}
	}
	
	/**
	 * Uses the same comma-join and trailing-trim as the request, but with team names instead of
	 * ids.
	 */
	private void updateSelectedTeams() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < selectedTeams.size(); i++) {
			TeamHomeBean2 teamHomeBean = selectedTeams.get(i);
			String teamName = teamHomeBean.teamname;
			sb.append(teamName).append(",");
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		mTeams.setText(sb.toString());
	}

	/**
	 * Shows nicknames, while the request sends usernames for the same list.
	 */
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

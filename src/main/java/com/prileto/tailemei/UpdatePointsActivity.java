/*
 * Lets a user submit a value ("point") for the match named by the "site" extra. onCreate reads the
 * "site" and "point" extras, fills the input with the point, and chooses a username. It tries a
 * serialized UserMa under "data" first, then the "username" extra, then the local user. Submit
 * runs checkValid, which copies the input into mPoint. pointRequest then posts matchid, username
 * and point. Code "1" shows a confirmation and closes the screen; other codes show the server's
 * message.
 */
package com.prileto.tailemei;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePointsActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageButton back;
	private Button submit;
	private EditText pointInput;
	/**
	 * The "site" extra, sent as "matchid".
	 */
	private String mSiteName;
	/**
	 * Set only in checkValid, so pointRequest relies on checkValid running just before it.
	 */
	private String mPoint;
	/**
	 * The initial value taken from the extras and shown in the input.
	 */
	private String point;
	/**
	 * Replaced during onCreate by one of the three username sources.
	 */
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_layout);
		mSiteName = getIntent().getExtras().getString("site");
		point = getIntent().getExtras().getString("point");
		try {
			// If "data" holds some other Serializable type, the cast throws. Like any exception in
			// this block, that falls back to the local user's name.
			MatchUesrBean.UserMa userMa = (MatchUesrBean.UserMa) getIntent().getExtras().getSerializable(
					"data");
			if (userMa == null) {
				userName = getIntent().getStringExtra("username");
				if (userName == null) {
					userName = UserBean.getLocalUserBean().username;
				}
			} else
				userName = userMa.username;
		} catch (Exception e) {
			userName = UserBean.getLocalUserBean().username;
		}
		init();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back_button);
		submit = (Button) findViewById(R.id.points_commit);
		pointInput = (EditText) findViewById(R.id.point_edit_id);
		pointInput.setText(point);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.points_commit:
			if (checkValid())
				pointRequest();
			break;
		}
	}

	private void pointRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", mSiteName);
		params.put("username", userName);
		// mPoint holds the raw input text. It is sent as a string with no numeric check.
		params.put("point", mPoint);
		AsyncRequest.post("http://203.0.113.10/app/rest/match/updatePlayGolfMatch",
				MapToStringUtil.mapToString(params),
				new AsyncRequest.AsyncRequestResponseHandler() {

					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.point_has_submit_tex),
										Toast.LENGTH_LONG).show();
								// The screen closes only on success, so after an error message the
								// user can edit the input and submit again.
								UpdatePointsActivity.this.finish();
							} else {
								Toast.makeText(getApplicationContext(),
										result.getString("message"),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// An unparsable response is only logged, with no toast, and the screen
							// stays open. finally still closes the dialog.
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					@Override
					public void start() {
						cd = CustomDialog.show(UpdatePointsActivity.this,
								"正在修改杆数");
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

	private boolean checkValid() {
		boolean valid = false;
		mPoint = pointInput.getText().toString();
		// Only emptiness is checked, so any non-empty text such as "abc" passes and is sent.
		if (TextUtils.isEmpty(mPoint))
			Toast.makeText(this, getString(R.string.point_input_not_empty_tex),
					Toast.LENGTH_SHORT).show();
		else {
			valid = true;
		}
		return valid;
	}

}

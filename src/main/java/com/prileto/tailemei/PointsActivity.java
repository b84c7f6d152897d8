/*
 * Lets the signed-in user submit a golf point entry for a site passed in through the intent.
 * Submit first checks that the input is non-empty. It then posts the username, point, site and
 * three site counts to the server. On code 1 it toasts, returns RESULT_OK to the caller and
 * closes; otherwise it shows the server message.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.PointsFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class PointsActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private PointsFragment pointsFragment;
	private MatchUesrBean.UserMa data;
	private Button submit;
	private EditText pointInput;
	private String mPoint;
	private PointsBean pointsBean;
	private String mSiteName;
	private UserBean user;
	private String eighteensite;
	private String frontninesite;
	private String behindninesite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_layout);
		init();
	}

	private void init() {
		// The user and site are read once here; pointRequest later sends user.username and the
		// "site" extra as they are.
		user = UserBean.getLocalUserBean();
		mSiteName = getIntent().getStringExtra("site");
		back = (ImageButton) findViewById(R.id.back_button);
		submit = (Button) findViewById(R.id.points_commit);
		pointInput = (EditText) findViewById(R.id.point_edit_id);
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
			if (checkValid()) {
				pointRequest();
			}
			break;
		default:
			break;
		}
	}

	private void pointRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty or null site counts are sent as "0", so the request always carries all three keys.
		if (TextUtils.isEmpty(eighteensite)) eighteensite="0";
		if (TextUtils.isEmpty(frontninesite)) frontninesite="0";
		if (TextUtils.isEmpty(behindninesite)) behindninesite="0";
		params.put("matchname", "打高尔夫");
		params.put("user", user.username);
		params.put("point", mPoint);
		params.put("site", mSiteName);
		params.put("eighteensite", eighteensite);
		params.put("frontninesite", frontninesite);
		params.put("behindninesite", behindninesite);
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/matchUser/playGolf", MapToStringUtil.mapToString(params),
				new AsyncRequest.AsyncRequestResponseHandler() {

					private CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							// Only code 1 counts as success. Setting RESULT_OK with an empty
							// intent before finish tells the starting activity that the submit
							// succeeded.
							if ("1".equals(resultCode)) {
								Toast.makeText(getApplicationContext(), getString(R.string.point_has_submit_tex), Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Parse errors are only logged; the finally block still dismisses the
							// dialog.
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
						}

					}

					@Override
					public void start() {
						cd = CustomDialog.show(PointsActivity.this, getString(R.string.login_message));
					}

					// On failure the dialog is closed and a toast is shown, but the activity stays
					// open so the user can submit again.
					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * mPoint is cached here for pointRequest. The input is not trimmed, so a value of only spaces
	 * passes the check.
	 */
	private boolean checkValid() {
		boolean b = false;
		mPoint = pointInput.getText().toString();
		if (TextUtils.isEmpty(mPoint)) {
			Toast.makeText(this, getString(R.string.point_input_not_empty_tex), Toast.LENGTH_SHORT).show();
			b = false;
		} else {
			b = true;
		}
		return b;
	}
}

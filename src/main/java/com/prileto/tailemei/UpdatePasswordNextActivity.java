/*
 * Second step of the password change, which receives the already verified old password through the
 * "oldPw" extra. Next runs checkParams on the two fields. doUpdatePwd then posts the extra's old
 * password, the new field's text and the local username. On code "1" it removes the stored
 * "user_info" preference, opens LoginActivity and finishes MainActivity and ProfileActivity
 * through their static instance fields, then closes itself. Other codes show the server's message,
 * and request failure shows a generic error.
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

import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePasswordNextActivity extends Activity implements
		View.OnClickListener {

	private Button mNext;
	private ImageButton mBack;
	private EditText mOldPwd;
	private EditText mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_next_layout);
		init();
	}

	/**
	 * Set from the previous screen's extra in init. It is null if the activity was started without
	 * that extra.
	 */
	private String oldPw;

	private void init() {
		mNext = (Button) findViewById(R.id.update_password_next_step);
		mBack = (ImageButton) findViewById(R.id.back_button);
		mOldPwd = (EditText) findViewById(R.id.update_password_older);
		mNewPwd = (EditText) findViewById(R.id.update_password_new);
		mNext.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// Read after the views are bound. It is what getRequestParams sends, not the text in
		// mOldPwd.
		oldPw = getIntent().getStringExtra("oldPw");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_password_next_step:
			if (checkParams())
				doUpdatePwd();
			break;
		case R.id.back_button:
			finish();
			break;
		}
	}

	private void doUpdatePwd() {
		AsyncRequest.post("http://203.0.113.10/app/rest/frontUser/modifyPWD",
				getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {

					private CustomDialog cd;

					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							String resultMsg = result.getString("message");
							if ("1".equals(resultCode)) {
								// The "user_info" entry is removed before LoginActivity starts, so
								// the saved user data is gone by the time that screen opens.
								SharePreferenceUtil
										.remove("user_info");
								Intent login = new Intent(
										UpdatePasswordNextActivity.this,
										LoginActivity.class);
								startActivity(login);
								// These static references are null when those screens were never
								// created, so each finish is guarded separately.
								if (MainActivity.instance != null)
									MainActivity.instance.finish();
								if (ProfileActivity.instance != null)
									ProfileActivity.instance.finish();

								// This screen closes last, after LoginActivity is started and the
								// other screens are told to finish.
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										resultMsg, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					public void start() {
						cd = CustomDialog
								.show(UpdatePasswordNextActivity.this,
										getString(R.string.loading_text_commit));
					}

					public void fail() {
						if (cd != null)
							cd.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The old password is taken from the intent extra, not from the mOldPwd field on this
		// screen.
		params.put("oldpwd", oldPw);
		params.put("newpwd", mNewPwd.getText().toString());
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	private boolean checkParams() {
		// Starts false; only the final else branch sets it true.
		boolean isRight = false;
		// Checks run in order and stop at the first failure: mOldPwd empty, then mNewPwd empty,
		// then a mismatch. The texts must match exactly, with case and spaces counting, so "abc"
		// against "abc " fails with a toast.
		if (TextUtils.isEmpty(mOldPwd.getText().toString())) {
			isRight = false;
			mOldPwd.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mNewPwd.getText().toString())) {
			isRight = false;
			mNewPwd.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (!mNewPwd.getText().toString()
				.equals(mOldPwd.getText().toString())) {
			isRight = false;
			Toast.makeText(getApplicationContext(), "密码不一致",
					Toast.LENGTH_LONG).show();
		} else {
			isRight = true;
		}
		return isRight;
	}
}

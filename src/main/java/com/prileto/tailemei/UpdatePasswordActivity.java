/*
 * Checks the user's current password with the server before letting them pick a new one. The Next
 * button runs checkParams, and if that passes, getDatas posts the typed password and the locally
 * stored username. The anonymous handler shows a progress dialog in start. On a response code of
 * "1" it passes the typed password as the "oldPw" extra to UpdatePasswordNextActivity and closes
 * this screen. Any other code shows the server's message, and a failed request shows a generic
 * error toast.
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
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePasswordActivity extends Activity implements View.OnClickListener {

	private Button mNext;
	private ImageButton mBack;
	private EditText mOldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_layout);
		init();
	}

	private void init() {
		mNext = (Button) findViewById(R.id.update_password_next_step);
		mBack = (ImageButton) findViewById(R.id.back_button);
		mOldPwd = (EditText) findViewById(R.id.update_password_older);
		mNext.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	/**
	 * Next sends a request only when checkParams passes. Back just closes the screen with no
	 * request.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_password_next_step:
			if (checkParams())
				getDatas();
			break;
		case R.id.back_button:
			finish();
			break;
		}
	}

	private void getDatas() {
		AsyncRequest.post("http://203.0.113.10/app/rest/frontUser/modifyPWDByCheck", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					// Created in start and dismissed in both success (through finally) and fail,
					// so the dialog closes on every outcome. The null checks guard against start
					// not having run.
					private CustomDialog cd;

					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							String resultMsg = result.getString("message");
							if ("1".equals(resultCode)) {
								// The field is read again when the response arrives, so any text
								// edited after tapping Next is what gets forwarded.
								String oldPw = mOldPwd.getText().toString();
								Intent intent = new Intent(
										UpdatePasswordActivity.this,
										UpdatePasswordNextActivity.class);
								intent.putExtra("oldPw", oldPw);
								startActivity(intent);
								// Finishing removes this step from the back stack, so pressing
								// back on the next screen does not return here.
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										resultMsg, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// A response that is not JSON, or lacks "code" or "message", throws
							// here. The error is only logged and no toast appears, but finally
							// still closes the dialog.
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					public void start() {
						cd = CustomDialog
								.show(UpdatePasswordActivity.this,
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
		// The password is sent exactly as typed, with no trimming.
		params.put("password", mOldPwd.getText().toString());
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	private boolean checkParams() {
		boolean isRight = true;
		// Empty input blocks the request and recolours the hint instead of showing a toast.
		if (TextUtils.isEmpty(mOldPwd.getText().toString())) {
			isRight = false;
			mOldPwd.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		}
		return isRight;
	}
}

/*
 * Runs the first registration step: it collects a phone number, a password and its repeat, and a
 * verification code. Tapping the code button posts the phone number to the send-code endpoint
 * through AsyncRequest, and a reply with code "1" stores the returned session id in sessionId.
 * Tapping next validates the fields in a fixed order, then posts the phone, session id and entered
 * code to the user-check endpoint. Only a "1" reply opens RegistCompleteActivity, passing phone
 * and password as extras, and closes this screen.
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

import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class RegistActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only from a send-code reply whose code is "1", and sent back with the check request; it
	 * stays null until then.
	 */
	private String sessionId;

	private ImageButton mBack;

	private Button mNextStep;

	private Button mGetVCode;

	private EditText mUserPhone;

	private EditText mPwd;

	private EditText mRewd;

	private EditText mVcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_layout);
		init();
	}

	private void init() {
		mBack = (ImageButton) findViewById(R.id.back_button);
		mNextStep = (Button) findViewById(R.id.regist_next_step);
		mGetVCode = (Button) findViewById(R.id.regist_get_vcode);
		mUserPhone = (EditText) findViewById(R.id.user_phone);
		mPwd = (EditText) findViewById(R.id.user_pwd);
		mRewd = (EditText) findViewById(R.id.user_repwd);
		mVcode = (EditText) findViewById(R.id.vcode);

		mBack.setOnClickListener(this);
		mNextStep.setOnClickListener(this);
		mGetVCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_get_vcode:
			getVCode();
			break;
		case R.id.regist_next_step:
			if (checkParams()) {
				// Validation runs first, so no check request is sent while any field is empty or
				// the passwords differ.
				doRegistRequestCheck();
			}
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}

	}

	private void getVCode() {

		final String url = "http://203.0.113.10/taylorMade2/rest/frontUser/sendCode";
		AsyncRequest.post(url, getVCodeParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					// Loading dialog created in start() and dismissed in success() or fail(); the
					// null checks cover a callback that runs before start() has set it.
					CustomDialog cd;

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);

							String resultCode = result.getString("code");
							// The server message is shown whatever the code, so both success and
							// rejection texts reach the user.
							Toast.makeText(getApplicationContext(),
									result.getString("message"),
									Toast.LENGTH_LONG).show();

							if ("1".equals(resultCode)) {
								sessionId = result.getString("sessionid");
							}

						} catch (Exception e) {
							// JSONObject.getString throws on a missing key, so a reply without
							// "code", "message" or "sessionid" ends here and is only logged;
							// finally still closes the dialog.
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
						}
					}

					@Override
					public void start() {
						cd = CustomDialog.show(RegistActivity.this, "正在获取验证码");
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}

				});
	}

	private void doRegistRequestCheck() {

		final String url = "http://203.0.113.10/taylorMade2/rest/frontUser/checkUser";
		AsyncRequest.post(url, getCheckParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					CustomDialog cd;

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);

							String resultCode = result.getString("code");
							// Only code "1" moves on; any other code shows the server message and
							// keeps the user on this screen.
							if ("1".equals(resultCode)) {
								Intent intent = new Intent(RegistActivity.this,
										RegistCompleteActivity.class);
								// The password is carried forward because the register request on
								// the next screen sends it; nothing in this screen submits it.
								intent.putExtra("phone",
										mUserPhone.getText().toString());
								intent.putExtra("password", mPwd.getText()
										.toString());
								startActivity(intent);
								// Finishing removes this screen from the back stack, so backing
								// out of the next screen does not return here.
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										result.getString("message"),
										Toast.LENGTH_LONG).show();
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
						cd = CustomDialog.show(RegistActivity.this,
								getString(R.string.loading_text));
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}

				});
	}

	private String getVCodeParams() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mUserPhone.getText().toString());

		// The single username entry is serialized by MapToStringUtil into the request body string.
		return MapToStringUtil.mapToString(params);
	}

	private String getCheckParams() {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mUserPhone.getText().toString());
		// Holds null here if no code request has succeeded yet.
		params.put("sessionid", sessionId);
		params.put("code", mVcode.getText().toString());

		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Stops at the first failing rule: an empty phone, password or repeat gets its hint
	 * recoloured, while a mismatch or an empty code shows a toast. Only when every rule passes
	 * does it return true. Example: phone filled, password "a", repeat "b" shows the mismatch
	 * toast and returns false.
	 */
	private boolean checkParams() {

		if (TextUtils.isEmpty(mUserPhone.getText().toString())) {
			mUserPhone.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mPwd.getText().toString())) {
			mPwd.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mRewd.getText().toString())) {
			mRewd.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (!(mRewd.getText().toString().equals(mPwd.getText()
				.toString()))) {
			Toast.makeText(getApplicationContext(),
					R.string.regist_pwd_not_eq_repwd, Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mVcode.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					"请输入验证码", Toast.LENGTH_LONG)
					.show();
		} else {
			return true;
		}

		return false;
	}
}

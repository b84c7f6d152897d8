/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server to
 * send a verification code, then submits that code. getVcode posts the phone number and stores the
 * sessionid from a successful reply in sessionId. doNext posts that sessionid with the typed code
 * and, on success, opens ForgetPasswordStepTwoActivity with the phone number and closes itself.
 * checkParams lets the second request go only after a code request has succeeded, so the two
 * buttons must be used in that order.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPasswordStepOneActivity extends Activity implements OnClickListener {
	private EditText mPhone;
	private EditText mVode;
	private Button mGetVcodeButton;
	private Button mNextStepButton;
	private ImageButton mBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_step_one_layout);
		init();

	}

	private void init() {
		mPhone = (EditText) findViewById(R.id.user_phone);
		mVode = (EditText) findViewById(R.id.vcode);
		mGetVcodeButton = (Button) findViewById(R.id.regist_get_vcode);
		mNextStepButton = (Button) findViewById(R.id.regist_next_step);
		mBackButton = (ImageButton) findViewById(R.id.back_button);
		mGetVcodeButton.setOnClickListener(this);
		mNextStepButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_get_vcode:
			if (checkPhone()) {
				getVcode();
			}
			break;
		case R.id.regist_next_step:
			if(checkParams()){
				doNext();
			}
			break;
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Passes only when the phone field is non-empty, the code field is non-empty and sessionId is
	 * set. A missing sessionId fails without a toast, so tapping next before a successful code
	 * request does nothing visible.
	 */
	private boolean checkParams() {
		if (checkPhone()) {
			if (TextUtils.isEmpty(mVode.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
				return false;
			} else if(sessionId==null){
				return false;
			} else{
				return true;
			}
		} else {
			return false;
		}
	}

	private void doNext() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/frontUser/checkCode", getNextParams(), new AsyncRequestResponseHandler() {
			// Each handler instance holds its own dialog: start() creates it and success() or
			// fail() dismiss it. The null check covers a reply that arrives without start() having
			// run.
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode =result.getString("code");
					String resultMsg =result.getString("message");
					// Only a "1" code advances. The phone number passed on is read from the field
					// now, not the one used when the code was requested.
					if("1".equals(resultCode)){
						Intent intent = new Intent(ForgetPasswordStepOneActivity.this,ForgetPasswordStepTwoActivity.class);
						intent.putExtra("phone", mPhone.getText().toString());
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(ForgetPasswordStepOneActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					// A missing key or an unparsable body ends up here, and the finally block
					// still closes the dialog.
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(ForgetPasswordStepOneActivity.this, "正在获取验证码");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	private String getNextParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sessionId);
		params.put("code", mVode.getText().toString());
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * Set by getVcode from a successful reply and never cleared. A later failed code request
	 * leaves the earlier session in place, while a later successful one replaces it.
	 */
	private String sessionId;
	private void getVcode() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/frontUser/sendCode", getVcodeParams(), new AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode =result.getString("code");
					String resultMsg =result.getString("message");
					// The server message is shown for every parsed reply, whether or not it
					// succeeded.
					Toast.makeText(ForgetPasswordStepOneActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					if("1".equals(resultCode)){
						sessionId = result.getString("sessionid");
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
				cd = CustomDialog.show(ForgetPasswordStepOneActivity.this, "正在获取验证码");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	private String getVcodeParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mPhone.getText().toString());
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Checks only for emptiness, so any non-empty text counts as a phone number.
	 */
	private boolean checkPhone() {
		if (TextUtils.isEmpty(mPhone.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}
}

/*
 * Completes password recovery by sending a new password for the phone number handed over in the
 * "phone" extra. On the done button, checkParams requires a non-empty new password that matches
 * the second field, and doNext then posts username and newpass. A reply code of "1" closes the
 * screen; the back button just finishes.
 */
package com.prileto.tailemei;

import android.app.Activity;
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

public class ForgetPasswordStepTwoActivity extends Activity implements OnClickListener {
	private ImageButton mBackButton;
	private Button mDoneButton;
	private EditText mOldPassword;
	private EditText mNewPassword;
	/**
	 * Comes from the launching intent. It is null if the extra was absent, and it is sent as-is as
	 * username.
	 */
	private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_step_two_layout);
		userPhone = getIntent().getStringExtra("phone");
		init();
	}

	private void init() {
		mOldPassword = (EditText) findViewById(R.id.update_password_older);
		mNewPassword = (EditText) findViewById(R.id.update_password_new);
		mBackButton = (ImageButton) findViewById(R.id.back_button);
		mDoneButton = (Button) findViewById(R.id.update_password_next_step);
		mDoneButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.update_password_next_step:
			if (checkParams()) {
				doNext();
			}

			break;
		default:
			break;
		}

	}

	private void doNext() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/frontUser/saveForgetPass", getNextParams(), new AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode =result.getString("code");
					String resultMsg =result.getString("message");
					// Shown for any parsed reply. The screen stays open unless the code is "1", so
					// the user can try again.
					Toast.makeText(ForgetPasswordStepTwoActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					if("1".equals(resultCode)){
						finish();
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
				cd = CustomDialog.show(ForgetPasswordStepTwoActivity.this, "正在获取验证码");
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

	/**
	 * Only the phone number and the new password go to the server. The other field's text is used
	 * solely for the local match check.
	 */
	private String getNextParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", userPhone);
		params.put("newpass", mNewPassword.getText().toString());
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * The field bound to update_password_older acts as a confirmation here and must equal the new
	 * password exactly. For example, "abc1" and "abc1 " fail, because trailing spaces count. Only
	 * the new field is checked for emptiness; an empty confirmation then fails the match.
	 */
	private boolean checkParams() {
		if (TextUtils.isEmpty(mNewPassword.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_LONG).show();
			return false;
		} else if (!mOldPassword.getText().toString().equals(mNewPassword.getText().toString())) {
			Toast.makeText(getApplicationContext(), "确认密码错误", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}
}

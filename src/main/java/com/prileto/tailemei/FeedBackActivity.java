/*
 * Sends feedback text from the local user and closes on success. The send button rejects empty
 * text. getDatas then posts the username and content built by getRequestParams, showing a loading
 * dialog from start until success or fail.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈：提交成功后关闭
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		((TextView) findViewById(R.id.screen_title)).setText(R.string.feedback_title);
		mContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.screen_back).setOnClickListener(this);
		findViewById(R.id.feedback_send).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_send:
			// Text made only of spaces is not empty, so it passes this check.
			if (TextUtils.isEmpty(mContent.getText().toString())) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			} else {
				getDatas();
			}
			break;
		case R.id.screen_back:
			finish();
			break;
		}
	}

	private void getDatas() {
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/frontUser/feedBack", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					// Created in start and dismissed in success or fail; the null checks cover a
					// callback that comes before start.
					private CustomDialog cd;

					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							// The server's message is shown whatever the code. Only code "1"
							// closes the screen, so on any other code the text stays for another
							// try.
							Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
							if ("1".equals(result.getString("code"))) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// In finally so that a malformed response still closes the dialog.
							if (cd != null)
								cd.dismiss();
						}
					}

					public void start() {
						cd = CustomDialog.show(FeedBackActivity.this, getString(R.string.loading_text_commit));
					}

					public void fail() {
						if (cd != null)
							cd.dismiss();
						// A network failure keeps the screen and the typed text so the user can
						// resend.
						Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", UserBean.getLocalUserBean().username);
		params.put("content", mContent.getText().toString());
		return MapToStringUtil.mapToString(params);
	}
}

/*
 * Shows a login screen that checks that both fields are non-empty, then posts the username and
 * password through AsyncRequest. When the response code is "1", it saves the returned frontUser
 * JSON under "user_info" with SharePreferenceUtil, opens MainActivity and finishes; any other code
 * shows the server's message as a toast. init wires the buttons and fills the phone field from any
 * saved "user_info", so a user who logged in before sees their username. The request handler's
 * start shows a progress dialog, which success and fail both dismiss.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener{
	private Button mLogin,mRegist,mFrogetPwd;
	private EditText mUserPhone,mUserPwd;
	private TextView textView1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		init();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here looks up a view in
	 * login_layout.
	 */
	private void init(){
		mLogin = (Button) findViewById(R.id.login_login_button);
		mRegist = (Button) findViewById(R.id.login_regist_button);
		mFrogetPwd = (Button) findViewById(R.id.login_fg_pwd_button);
		mUserPhone = (EditText) findViewById(R.id.user_phone);
		mUserPwd = (EditText) findViewById(R.id.user_pwd);
		textView1=(TextView) findViewById(R.id.textView1);
		mLogin.setOnClickListener(this);
		mRegist.setOnClickListener(this);
		mFrogetPwd.setOnClickListener(this);
		//隐私政策
		textView1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Shows a long toast saying the user is leaving, then opens the privacy policy page in an
		// outside browser with an ACTION_VIEW intent.
		textView1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Toast.makeText(LoginActivity.this, "您已经跳出绿茵社区，使用浏览器打开“隐私政策”", Toast.LENGTH_LONG).show();
			    //打开浏览器进行显示
				Intent intent= new Intent();
				intent.setAction("android.intent.action.VIEW");    
				Uri content_url = Uri.parse("http://wap.golfclub.example/privacy_app.php");   
				intent.setData(content_url);  
				startActivity(intent);
				
			}
		});
		
		// An empty or missing saved user skips parsing; malformed JSON is caught and printed, so
		// the screen still opens with the phone field blank.
		String frontUser = SharePreferenceUtil.get("user_info", "");
		try {
			if(!TextUtils.isEmpty(frontUser)){
				UserBean user = new Gson().fromJson(frontUser, UserBean.class);
				mUserPhone.setText(user.username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the register case leaves an intent for the start call at the end; the login case
		// returns early and the forgot-password case starts its own activity, so intent stays null
		// for both.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.login_login_button:
			if (checkParams()) {
				doLoginRequest();
			}
			return;
		case R.id.login_regist_button:
			intent = new Intent(this,RegistActivity.class);
			break;
		case R.id.login_fg_pwd_button:
			startActivity(new Intent(this,ForgetPasswordStepOneActivity.class));
			break;

		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);
		}
	}

	/**
	 * The phone is checked before the password, so when both are empty only the phone toast
	 * appears; the result is true only when neither field is empty.
	 */
	private boolean checkParams(){
		boolean valid = false;
		if(TextUtils.isEmpty(mUserPhone.getText().toString())){
			Toast.makeText(getApplicationContext(), R.string.login_empty_userphone, Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(mUserPwd.getText().toString())){
			Toast.makeText(getApplicationContext(), R.string.login_empty_pwd, Toast.LENGTH_LONG).show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	private void doLoginRequest(){
		AsyncRequest.post("http://203.0.113.27/golfApp2/rest/frontUser/login", getRequestParams(), new AsyncRequestResponseHandler(){
			// Set in start, so success and fail can dismiss the same progress dialog.
			private CustomDialog cd;
			@Override
			public void success(String in) {
				JSONObject result;
				try {
					result = new JSONObject(in);
					System.out.println(in);
					String resultCode = result.getString("code");
					// Only code "1" counts as success; a missing "code" or "message" key throws
					// and is caught, which leaves only the dialog dismissal in finally.
					if("1".equals(resultCode)){
						SharePreferenceUtil.save("user_info", result.getJSONObject("frontUser").toString());
						startActivity(new Intent(LoginActivity.this,MainActivity.class));
						// Finishing takes the login screen off the back stack, so leaving
						// MainActivity does not come back here.
						finish();
					}else{
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(LoginActivity.this, getString(R.string.login_message));
			}

			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}});
	}
	
	/**
	 * Takes both fields exactly as typed, with no trimming; MapToStringUtil.mapToString turns the
	 * map into the string that gets posted.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", mUserPhone.getText().toString());
		params.put("password", mUserPwd.getText().toString());
		return MapToStringUtil.mapToString(params);
	}

}

/*
 * Startup screen that starts the city service and sends the app's versionName to the server for a
 * version check. Code "1" opens an upgrade dialog, which is optional or forced depending on
 * "forced". Code "0" waits 500 ms and then routes to login or to the main screen, depending on
 * whether a local user exists. A failed request goes straight to login. The back key has to be
 * pressed twice within two seconds to quit.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoadingActivity extends Activity {
	public static final String GETCITYSERVICE = "com.prileto.tailemei.service.GetCityService.service";//用来获取城市信息的Service
	private static Boolean isExit = false;
	private long outTime = 0;

	/**
	 * Only message 0 is handled; it picks the next screen from whether a local user is stored,
	 * then closes this one.
	 */
	private Handler hanlder = new Handler() {

		@Override
		public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					UserBean user = UserBean.getLocalUserBean();
					if (user == null) {
						startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
					} else {
						startActivity(new Intent(LoadingActivity.this, MainActivity.class));
					}
					finish();
					break;
				}
			
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		getDatas();
		
		Intent intent = new Intent();
		intent.setAction(GETCITYSERVICE);
		// Setting the package makes the action intent explicit to this app, which recent Android
		// versions require for starting services.
		intent.setPackage(getPackageName());
		startService(intent);

	}

	private void getDatas() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/version/getVersion", getParams_2(), new AsyncRequest.AsyncRequestResponseHandler() {
			com.prileto.util.CustomDialog cd;

			@Override
			public void success(String response) {
				try {
					JSONObject result = new JSONObject(response);
					String resultMsg = result.getString("message");
					String url = result.getString("url");
					String resultCode = result.getString("code");
					String forced=result.getString("forced");
					if ("1".equals(resultCode)) {
						// A forced value of "0" offers an optional update; any other value forces
						// one.
						if(forced.equals("0")){
							setDialog(resultMsg,url);
						}else{
							setForcedDialog(resultMsg,url);
						}
					} else if ("0".equals(resultCode)) {
						// Code "0" means no update is needed, so normal routing follows after a
						// short delay.
						hanlder.sendEmptyMessageDelayed(0, 500);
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
				// 不用进度条
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	/**
	 * If versionName cannot be read, client_ver is left out and an empty parameter string is sent.
	 */
	private String getParams_2() {
		HashMap<String, String> params = new HashMap<String, String>();
		PackageManager pm = getPackageManager();
		String pname;
		try {
			pname = pm.getPackageInfo(getPackageName(), 0).versionName;
			params.put("client_ver", pname);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return MapToStringUtil.mapToString(params);
	}

	private void setDialog(String sMessage,final String url) {
		new AlertDialog.Builder(this).setCancelable(false).
		setTitle("版本升级").
		setMessage(sMessage).
		setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				dialog.dismiss();
				// In the optional flow, the app still continues to the normal screen after opening
				// the download link.
				hanlder.sendEmptyMessageDelayed(0, 500);
			}
		}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				hanlder.sendEmptyMessageDelayed(0, 500);
			}
		}).create().show();
	}
	
	private void setForcedDialog(String sMessage,final String url) {
		new AlertDialog.Builder(this).setCancelable(false).
		setTitle("版本升级").
		setMessage(sMessage).
		setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				dialog.dismiss();
				// In the forced flow, both buttons end this screen without routing anywhere, so
				// the app cannot be used without updating.
				finish();
			}
		}).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * isExit is static and is reset by a timer after 2000 ms. A second back press inside that
	 * window finishes the activity and ends the whole process with System.exit.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态，需重新按两次返回键才会退出

		} else {
			finish();
			System.exit(0);
		}
	}
}

/*
 * Settings screen whose back, logout, feedback, hotline, about and update views all share one
 * onClick switch keyed by view id. Logout asks for confirmation, then removes the stored user
 * info, finishes the main screen if one is registered, and opens the login screen. The update
 * entry posts the installed versionName to the server. Based on the returned code and forced
 * fields, it then shows a toast, an optional update dialog, or a forced one whose alternative is
 * exiting the app.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageButton mBack;
	private Button mLogOff;
	private View feedbackView;
	private View hotLineView;
	private View about_us;
	private View updata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		init();
	}

	/**
	 * Every view registered here needs a matching case in onClick; an id without a case falls to
	 * default and does nothing.
	 */
	private void init() {
		feedbackView = findViewById(R.id.mine_feed_back_view);
		mLogOff = (Button) findViewById(R.id.exist_login);
		mBack = (ImageButton) findViewById(R.id.back_button);
		// 拨打电话设置
		hotLineView = findViewById(R.id.hot_line);
		// 关于我们
		about_us = findViewById(R.id.about_us);
		// 版本更新
		updata = findViewById(R.id.updata);

		// 设置监听
		mLogOff.setOnClickListener(this);
		mBack.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		hotLineView.setOnClickListener(this);
		about_us.setOnClickListener(this);
		updata.setOnClickListener(this);
	}

	/**
	 * 注销到登陆页面
	 */
	private void logout() {
		// User info is removed before the login screen starts; MainActivity is finished if one is
		// registered, then this screen finishes too, leaving the login screen in front.
		SharePreferenceUtil.remove(SharePreferenceUtil.USERINFO);
		if (MainActivity.instance != null) {
			MainActivity.instance.finish();
		}
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button: // 返回
			finish();
			break;

		case R.id.exist_login: // 退出登陆
			// The dialog is not cancelable, so it closes only through one of its two buttons, and
			// only the positive button logs out.
			new AlertDialog.Builder(SettingActivity.this).setCancelable(false).setTitle("提示")
					.setMessage("现在注销登录").setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;

		case R.id.mine_feed_back_view: // 我的意见反馈
			startActivity(new Intent(this, FeedBackActivity.class));
			break;

		case R.id.hot_line: // 拨打电话设置
			// ACTION_DIAL opens the dialer with the number from the string resource filled in,
			// without placing the call.
			Uri uri = Uri.parse("tel:" + getString(R.string.setting_phone_content));
			Intent mintent = new Intent(Intent.ACTION_DIAL);
			mintent.setData(uri);
			startActivity(mintent);
			break;

		case R.id.about_us: // 关于我们
			startActivity(new Intent(this, AboutActivity.class));
			break;

		case R.id.updata: // 版本更新
			getDatas();
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the request body with client_ver set to the installed versionName; if the package
	 * lookup fails, the map is converted with no entries.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			params.put("client_ver", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 获取服务器上数据
	 */
	private void getDatas() {
		// The callbacks share the cd field: start shows the loading dialog, and success or fail
		// dismiss it; the null checks cover a result that arrives before start has set it.
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/version/getVersion", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					// getString throws if any of the four keys is missing, which skips every
					// dialog and goes to the catch; the finally block still dismisses the loading
					// dialog.
					String resultMsg = result.getString("message");
					String url = result.getString("url");
					String resultCode = result.getString("code");
					String forced = result.getString("forced");
					// 提示用户是否升级
					if ("1".equals(resultCode)) {
						if (forced.equals("0")) {
							setDialog(resultMsg, url);
						} else {
							setForcedDialog(resultMsg, url);
						}
					} else if ("0".equals(resultCode)) {
						Toast toast = Toast.makeText(SettingActivity.this, "已经最新版本了", Toast.LENGTH_LONG);
						toast.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cd) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(SettingActivity.this, "正在加载中...");
			}

			@Override
			public void fail() {
				if (null != cd) {
					cd.dismiss();
				}
				Toast toast = Toast.makeText(SettingActivity.this, R.string.request_fail, Toast.LENGTH_LONG);
				toast.show();

			}
		});

	}

	/**
	 * 提示用户是否升级
	 */
	private void setDialog(String sMessage, final String url) {
		// The dialog is not cancelable; the positive button opens url with ACTION_VIEW, so
		// whatever app handles that URI does the download, and the negative button only closes the
		// dialog.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("版本升级").setMessage(sMessage)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 强制用户更新版本,"forced"不为0时为强制更新
	 */
	private void setForcedDialog(String sMessage, final String url) {
		// Works like setDialog except for the negative button, which calls forceExit on
		// MainActivity.instance and then finishes this screen.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("版本升级").setMessage(sMessage)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						dialog.dismiss();
					}
				}).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.instance.forceExit();
						finish();
					}
				}).create().show();
	}

}

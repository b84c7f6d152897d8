/*
 * Shows a web page in a WebView and, depending on the "type" extra, also loads either an
 * activity's details with registration controls or a news article that can be collected. onCreate
 * binds the views, then initData reads the intent extras, starts at most one detail request and
 * loads the passed URL. A successful detail response makes its handler load the server's content
 * URL into the same WebView. Every server call posts parameters built from the shared fields
 * activityId, newsId and username, and shows a loading dialog in start() that it dismisses on
 * success or failure. The activity detail response fills applystatus and paystatus, which
 * refreshStatus uses to choose which buttons are visible.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prileto.bean.NewsBean;
import com.prileto.bean.TeamActivityBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class WebBrowseActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private Context mContext;
	private Button mbtnEnter, mbtnEditor, mbtnUngister;
	private TextView tvOrder;

	private TextView tvTitle;
	private TextView tvCity;
	private ImageButton back_button;
	private ImageButton pop_layer_button;

	/**
	 * Stays -1 unless the isShowRegist extra is true; in that case -1 is what gets sent as
	 * "activityid".
	 */
	private int activityId = -1;
	/**
	 * -2 marks a status not yet received; requestActionDetail overwrites all three status fields
	 * from a successful response.
	 */
	private int applycount = -2;
	private int applystatus = -2;
	private int paystatus = -2;

	private TeamActivityBean action;
	/** 文章id */
	private int newsId;
	/**
	 * Filled from the "news" field of the newsDetail response.
	 */
	private NewsBean news;
	private String username;
	/** 请求的来自某一个界面 */
	private String from;
	private LinearLayout layoutUnRegister;
	/** 收藏新闻请求跳转code */
	private final int COLLECT_NEWS_REQUESTCODE = 3357;
	/**
	 * Both sizes are computed through TextUtil when the object is constructed, which is before
	 * onCreate runs.
	 */
	private final float textSize = TextUtil.formateTextSize(28);
	private final int height = TextUtil.getHightSize(76);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browse);
		mContext = this;

		// initHolder must run first because initData and bindListener use the views it looks up.
		initHolder();
		initData();
		bindListener();
	}

	/**
	 * 初始化控件
	 */
	private void initHolder() {
		webView = (WebView) findViewById(R.id.webview);
		mbtnEnter = (Button) findViewById(R.id.btnEnter);
		mbtnEditor = (Button) findViewById(R.id.btnEditor);
		mbtnUngister = (Button) findViewById(R.id.btnUnRegister);
		tvOrder = (TextView) findViewById(R.id.tvOrder);
		tvTitle = (TextView) findViewById(R.id.title);
		tvCity = (TextView) findViewById(R.id.tvCity);
		back_button = (ImageButton) findViewById(R.id.back_button);
		pop_layer_button = (ImageButton) findViewById(R.id.pop_layer_button);
		layoutUnRegister = (LinearLayout) findViewById(R.id.layoutUnRegister);
		tvCity.setTextSize(textSize);
		mbtnEnter.setTextSize(textSize);
		mbtnEditor.setTextSize(textSize);
		mbtnUngister.setTextSize(textSize);
		// The order link uses a smaller scaled text size (21) than the buttons (28).
		tvOrder.setTextSize(TextUtil.formateTextSize(21));
		mbtnEnter.getLayoutParams().height = height;
		mbtnEditor.getLayoutParams().height = height;
		mbtnUngister.getLayoutParams().height = height;
		tvOrder.setPadding(0, TextUtil.getHightSize(10), 0, 0);
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		webView.getSettings().setJavaScriptEnabled(true);
		// This URL is loaded at the end of initData whatever the type; a successful detail request
		// later replaces the page with the server's URL.
		String url = getIntent().getStringExtra("load_webview_url");
		String title = getIntent().getStringExtra("title");
		String type = getIntent().getStringExtra("type");
		from = getIntent().getStringExtra("from");

		/** 是否显示 报名 */
		boolean isShowRegist = getIntent().getBooleanExtra("isShowRegist", false);
		tvTitle.setText(title);
		if (isShowRegist) {
			// The activity id is read only when registration is shown; otherwise it keeps its -1
			// default.
			activityId = getIntent().getIntExtra("activityId", -1);
		}
		// Without a local user, username stays null and is still put into every request's
		// parameters.
		if (UserBean.getLocalUserBean() != null) {
			username = UserBean.getLocalUserBean().username;
		}
		// A missing type, or any value other than "0" or "1", starts no request and only the
		// passed URL is shown.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0")) {// 活动
				tvCity.setVisibility(View.VISIBLE);
				requestActionDetail();
			} else if (type.equals("1")) {// 资讯
				tvCity.setVisibility(View.GONE);
				pop_layer_button.setVisibility(View.VISIBLE);
				newsId = getIntent().getIntExtra("newsId", -1);
				requestNewsDetail();
			}
		}
		webView.loadUrl(url);
	}

	/**
	 * 设置监听事件
	 */
	private void bindListener() {
		mbtnEnter.setOnClickListener(this);
		mbtnEditor.setOnClickListener(this);
		mbtnUngister.setOnClickListener(this);
		tvOrder.setOnClickListener(this);
		back_button.setOnClickListener(this);
		pop_layer_button.setOnClickListener(this);
		// Downloads started by the page are handed to whichever app handles ACTION_VIEW for that
		// URL, instead of being fetched by the WebView.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Enter and Edit both open RegistrationActivity with the same activityId, differing only
		// in applyType ("add" or "modify"), and both finish this screen.
		if (v == mbtnEnter) {// 进入
			Intent intent = new Intent(mContext, RegistrationActivity.class);
			intent.putExtra("activityId", activityId);
			intent.putExtra("applyType", "add");
			startActivity(intent);
			finish();
		} else if (v == back_button) {// 返回
			finish();
		} else if (v == pop_layer_button) {// 收藏
			Intent intent = new Intent(mContext, PopLayerCollectionActivity.class);
			intent.putExtra("from", from);
			// The popup's answer comes back through onActivityResult under
			// COLLECT_NEWS_REQUESTCODE.
			startActivityForResult(intent, COLLECT_NEWS_REQUESTCODE);
		} else if (v == mbtnEditor) {// 编辑
			Intent intent = new Intent(mContext, RegistrationActivity.class);
			intent.putExtra("activityId", activityId);
			intent.putExtra("applyType", "modify");
			startActivity(intent);
			finish();
		} else if (v == mbtnUngister) {// 取消报名
			unRegistRequest();
		} else if (v == tvOrder) {
			Intent intent = new Intent(mContext, DeclareActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.declare_unregist_and_refund));
			intent.putExtra("text_declare", mContext.getResources().getString(R.string.declare_unregist_and_refund_text));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1002 from the collection popup acts; coming from the news list collects
		// the article, coming from the collection list cancels it, and any other or empty "from"
		// does nothing.
		if (requestCode == COLLECT_NEWS_REQUESTCODE && resultCode == 1002 && !TextUtils.isEmpty(from)) {
			if (from.equals("news_list")) {
				collectNews();
			} else if (from.equals("collection_list")) {
				cancelCollectNews();
			}
		}
	}

	/*************************************** 请求文章详情 *******************************************/
	private void requestNewsDetail() {
		String url = "http://203.0.113.10/taylorMade2/rest/taylorMade/newsDetail";
		AsyncRequest.post(url, getNewsDetailParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						// "news" holds a JSON string that Gson maps to NewsBean; its content URL
						// then replaces whatever the WebView is showing.
						news = new Gson().fromJson(result.getString("news"), NewsBean.class);
						webView.loadUrl(news.getNewscontent());

					} else {
						// Any code other than "1" shows the server's message instead.
						ToastTool.showToast(mContext, result.get("message").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block dismisses the dialog even when parsing the response
					// throws.
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				// This handler skips the failure toast once the activity is finishing.
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}

	private String getNewsDetailParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent as text; -1 is sent when the "newsId" extra was absent.
		params.put("newsid", String.valueOf(newsId));
		params.put("username", username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 收藏文章
	 */
	private void collectNews() {
		String url = "http://203.0.113.10/taylorMade2/rest/taylorMade/newsCollect";
		AsyncRequest.post(url, getCollectParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						// The success message is a fixed string rather than the server's message.
						ToastTool.showToast(mContext, "收藏成功");
					} else {
						ToastTool.showToast(mContext, result.get("message").toString());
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
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				ToastTool.showToast(mContext, R.string.request_fail);
			}
		});
	}

	private String getCollectParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("newsid", String.valueOf(newsId));
		params.put("username", username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 取消收藏
	 */
	private void cancelCollectNews() {
		String url = "http://203.0.113.10/taylorMade2/rest/mycollection/cancelNewsCollect";
		AsyncRequest.post(url, getUnCollectParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						ToastTool.showToast(mContext, "取消收藏成功");
					} else {
						ToastTool.showToast(mContext, result.get("message").toString());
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
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				ToastTool.showToast(mContext, R.string.request_fail);
			}
		});
	}

	private String getUnCollectParams() {
		// Unlike the other builders, this map keeps newsid as an Integer and is serialised with
		// mapToObject.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("newsid", newsId);
		params.put("username", username);
		return MapToStringUtil.mapToObject(params);
	}

	/*************************************** 获取活动详情 *******************************************/
	/**
	 * 获取活动信息
	 */
	private void requestActionDetail() {
		String url = "http://203.0.113.10/taylorMade2/rest/taylorMade/activitiesDetail";
		AsyncRequest.post(url, getActionParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						// getInt throws if any of the three counts is missing; the catch then
						// skips the page load and the UI refresh, and the finally block still
						// closes the dialog.
						action = new Gson().fromJson(result.getString("activities"), TeamActivityBean.class);
						applycount = result.getInt("applycount");
						applystatus = result.getInt("applystatus");
						paystatus = result.getInt("paystatus");

						webView.loadUrl(action.getSchedule());
						tvCity.setText(action.getCity());
						// The button layout depends on the fetched applystatus and on paystatus.
						refreshStatus(applystatus);
					} else {
						ToastTool.showToast(mContext, result.get("message").toString());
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
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				ToastTool.showToast(mContext, R.string.request_fail);
			}
		});
	}

	private String getActionParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", String.valueOf(activityId));
		params.put("username", username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 取消报名
	 */
	private void unRegistRequest() {
		String url = "http://203.0.113.10/taylorMade2/rest/taylorMade/cancelApply";
		// Reuses the activity-detail parameters, so cancelling sends the same activityid and
		// username.
		AsyncRequest.post(url, getActionParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						ToastTool.showToast(mContext, result.get("message").toString());

						// After a successful cancel the screen is redrawn with status 1, which
						// shows Enter and hides Edit and the unregister row.
						refreshStatus(1);
					} else {
						ToastTool.showToast(mContext, result.get("message").toString());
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
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				ToastTool.showToast(mContext, R.string.request_fail);
			}
		});
	}

	/**
	 * 刷新界面状态
	 */
	private void refreshStatus(int status) {
		// -1 or 1 shows only Enter; any other status shows Edit, plus the unregister row when
		// paystatus is 1. For example, applystatus 0 with paystatus 1 shows Edit and the
		// unregister row, while paystatus 0 shows only Edit.
		if (status == -1 || status == 1) {
			mbtnEnter.setVisibility(View.VISIBLE);
			mbtnEditor.setVisibility(View.GONE);
			layoutUnRegister.setVisibility(View.GONE);
		} else {
			mbtnEditor.setVisibility(View.VISIBLE);
			mbtnEnter.setVisibility(View.GONE);
			if (paystatus == 1) {
				layoutUnRegister.setVisibility(View.VISIBLE);
			} else {
				layoutUnRegister.setVisibility(View.GONE);
			}
		}
	}

}

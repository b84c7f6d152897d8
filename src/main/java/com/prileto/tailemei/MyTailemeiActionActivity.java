/*
 * Shows the signed-in user's activity registrations in a pull-to-refresh list, split into three
 * tabs by payment type, and lets a row's button start payment or cancel the registration. Tab
 * changes, each resume, a pull-down and reaching the list end all lead to requestPayList. That
 * request posts currentPage, perPageMax, userName and type_pay, and appends the returned rows to
 * the list field that backs the adapter. showSelected highlights one tab and also restarts paging
 * from page 1.
 */
package com.prileto.tailemei;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prileto.adapter.PayListAdapter;
import com.prileto.bean.PayBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 泰乐美活动界面
 */
public class MyTailemeiActionActivity extends TailemeiActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
				PullToRefreshBase.OnRefreshListener<ListView> {

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that initData, which builds the adapter from mContext,
		// finds it set if the base class runs its setup hooks from its own onCreate.
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_tailemei_action;
	}

	private ImageButton back_button;

	private LinearLayout layoutPay;

	private Button tvNoPay, tvPayed, tvPayBack;

	private PullToRefreshListView lvPay;

	private String type_pay = "0"; // 未支付：0， 已支付：1，已退款：2
	private PayListAdapter adapter;
	/**
	 * Backing list for the adapter; each page is appended to it, and it is cleared whenever paging
	 * restarts.
	 */
	private List<PayBean> list = new ArrayList<PayBean>();
	private String userName = "";
	/**
	 * Row of the last tapped row button; the cancel callback removes this index, so it must still
	 * name that row when the reply arrives.
	 */
	private int mIndex = -1;
	/**
	 * One-based page sent as curpage; it is raised before a next-page request and lowered again
	 * when that page comes back empty or fails.
	 */
	private int currentPage = 1;
	private int perPageMax = 5;
	private ResultPage<PayBean> payResult;

	/**
	 * Tab currently highlighted; onResume passes it to showSelected, so coming back to the screen
	 * reloads the same tab.
	 */
	private Button selsectdButton;

	@Override
	public void initHolder() {
		back_button = (ImageButton) findViewById(R.id.back_button);

		layoutPay = (LinearLayout) findViewById(R.id.layoutPay);

		tvNoPay = (Button) findViewById(R.id.tvNoPay);
		tvPayed = (Button) findViewById(R.id.tvPayed);
		tvPayBack = (Button) findViewById(R.id.tvPayBack);

		lvPay = (PullToRefreshListView) findViewById(R.id.pay_list);

		tvNoPay.setTextSize(TextUtil.formateTextSize(32));
		tvPayed.setTextSize(TextUtil.formateTextSize(32));
		tvPayBack.setTextSize(TextUtil.formateTextSize(32));

		layoutPay.getLayoutParams().height = TextUtil.getHightSize(68);
		layoutPay.setPadding(TextUtil.getWidthSize(30), 0, TextUtil.getWidthSize(30), 0);
	}

	@Override
	public void initData() {
		adapter = new PayListAdapter(mContext);
		adapter.setButtonClickListener(new MyClickListener());
		// The list is still empty here; the first rows arrive only after onResume triggers a
		// request.
		adapter.setData(list);
		lvPay.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// With no local user, userName stays an empty string and is still sent that way.
		if (UserBean.getLocalUserBean() != null) {
			userName = UserBean.getLocalUserBean().username;
		}
		// Must be set before onResume, which passes it straight to showSelected.
		selsectdButton = tvNoPay;
	}


	@Override
	public void bindListener() {
		back_button.setOnClickListener(this);

		tvNoPay.setOnClickListener(this);
		tvPayed.setOnClickListener(this);
		tvPayBack.setOnClickListener(this);

		lvPay.setOnItemClickListener(this);
		lvPay.setOnLastItemVisibleListener(this);
		lvPay.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tab acts only when it is not already the active type, so tapping the highlighted tab
		// does not reload; type_pay is changed first because the request in showSelected reads it.
		if (v == tvNoPay) {
			if (!type_pay.equals("0")) {
				type_pay = "0";

				showSelected(tvNoPay);
			}
		} else if (v == tvPayed) {
			if (!type_pay.equals("1")) {
				type_pay = "1";
				showSelected(tvPayed);
			}
		} else if (v == tvPayBack) {
			if (!type_pay.equals("2")) {
				type_pay = "2";
				showSelected(tvPayBack);
			}
		} else if (v == back_button) {
			finish();
		}
	}


	@Override
	protected void onResume() {
		// Every resume, including the first after onCreate, reloads the current tab from page 1,
		// so a payment or cancellation made on another screen shows on return.
		list.clear();
		showSelected(selsectdButton);
		super.onResume();
	}

	/**
	 * Greys all three tabs, then paints only the matching one red with white text and records it;
	 * a button matching none leaves every tab grey and selsectdButton unchanged.
	 */
	private void showSelected(Button button) {
		tvNoPay.setBackgroundColor(Color.parseColor("#cccccc"));
		tvPayed.setBackgroundColor(Color.parseColor("#cccccc"));
		tvPayBack.setBackgroundColor(Color.parseColor("#cccccc"));
		tvNoPay.setTextColor(Color.parseColor("#696969"));
		tvPayed.setTextColor(Color.parseColor("#696969"));
		tvPayBack.setTextColor(Color.parseColor("#696969"));

		if (button == tvNoPay) {
			tvNoPay.setBackgroundColor(Color.parseColor("#d00000"));
			tvNoPay.setTextColor(Color.parseColor("#ffffff"));
			selsectdButton = tvNoPay;

		} else if (button == tvPayed) {
			tvPayed.setBackgroundColor(Color.parseColor("#d00000"));
			tvPayed.setTextColor(Color.parseColor("#ffffff"));
			selsectdButton = tvPayed;

		} else if (button == tvPayBack) {
			tvPayBack.setBackgroundColor(Color.parseColor("#d00000"));
			tvPayBack.setTextColor(Color.parseColor("#ffffff"));
 			selsectdButton = tvPayBack;
		}
		// The old tab's rows are dropped and the view redrawn before the request, so the new rows
		// do not follow them.
		currentPage = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		requestPayList();
	}

	private void requestPayList() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/taylorMade/myTaylorMadeActivities", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {

			CustomDialog cd;

			@Override
			public void success(String in) {

				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					// Code "1" means success; any other code shows the server message and keeps
					// the rows already shown.
					if ("1".equals(resultCode)) {
						payResult = PayBean.getPayList(result);
						List<PayBean> tempList = payResult.resultLists;
						// A non-empty page is appended; an empty page past the first lowers
						// currentPage, e.g. an empty page 3 sets it to 2, so the next end-of-list
						// scroll asks for page 3 again.
						if (tempList != null && tempList.size() > 0) {
							list.addAll(tempList);
						} else {
							if (currentPage > 1) {
								currentPage -= 1;
							}
						}

					} else {
						ToastTool.showToast(mContext, result.get("message").toString());

					}
					lvPay.getRefreshableView().getFooterViewsCount();

					// Reached for both success and error codes, so the list redraws and the
					// pull-down indicator stops either way.
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					lvPay.onRefreshComplete();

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
				lvPay.onRefreshComplete();
				// Same rollback as an empty page, so a failed next-page load is retried under the
				// same number.
				if (currentPage > 1) {
					currentPage -= 1;
				}
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}

	/**
	 * Reads currentPage and type_pay when called, so they must be updated before requestPayList
	 * runs.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		params.put("username", userName);
		params.put("type", type_pay);
		return MapToStringUtil.mapToString(params);
	}

	private void unRegistRequest(int activityId) {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/taylorMade/cancelApply", getUnRegistParams(activityId), new AsyncRequest.AsyncRequestResponseHandler() {

			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						ToastTool.showToast(mContext, result.get("message").toString());
						// Removes the row locally by index instead of reloading the page.
						list.remove(mIndex);
						adapter.notifyDataSetChanged();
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
				cd = CustomDialog.show(mContext, mContext.getResources().getString(R.string.loading_text));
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

	private String getUnRegistParams(int activityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", String.valueOf(activityId));// 活动标识
		params.put("username", userName);
		return MapToStringUtil.mapToString(params);
	}

	
	// 点击listview item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(mContext, MyTailemeiDetailActivity.class);
			// The position is shifted down by one, so position 1 opens list index 0; position 0
			// gives index -1, whose exception is caught below.
			intent.putExtra("my_tailemei_action", list.get(position - 1));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 当ListView到底部的回调, 加载下一页数据
	@Override
	public void onLastItemVisible() {
	 
			// Asks for the following page every time; the callbacks lower currentPage again when
			// that page is empty or the request fails.
			currentPage++;
			requestPayList();
	 
	}

	// 按钮监听实现
	private final class MyClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The row index is read from the button's tag as text and parsed; it is kept in mIndex
			// for the cancel callback.
			final int nIndex = Integer.parseInt(v.getTag().toString());
			mIndex = nIndex;
			PayBean pay = list.get(nIndex);
			int status = pay.getStatus();
			Intent intent;
			// Status 0 opens the payment screen for the activity, status 2 sends a cancel request,
			// and any other status does nothing.
			switch (status) {
			case 0:// 未支付
				intent = new Intent(mContext, PaySelectActivity.class);
				intent.putExtra("activityId", list.get(nIndex).getActivityid());
				mContext.startActivity(intent);
				break;

			case 2:// 已支付 -> 取消报名
				unRegistRequest(pay.getActivityid());
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts at page 1 and empties the list before the request; the adapter is notified only
		// when the reply arrives.
		currentPage = 1;
		list.clear();
		requestPayList();
	}

}

/*
 * Shows one registration in detail and offers payment, the activity page or deletion. The PayBean
 * passed in the intent supplies applyid and activityid, which are posted to fetch the full record.
 * showActionDetail then fills the labels and sets the pay and delete buttons from the record's
 * status. The fetched bean replaces pay, and onClick reads it to open the payment screen, open the
 * activity page in WebBrowseActivity, or post a delete of the registration.
 */
package com.prileto.tailemei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prileto.bean.PayBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyTailemeiDetailActivity extends TailemeiActivity implements View.OnClickListener {

	private Context mContext;
	private ImageButton ibtnBack;
	/**
	 * Starts as the bean from the intent and is replaced by the server's detail after a successful
	 * fetch; onClick calls its getters, so it stays null when the intent carried none and no fetch
	 * succeeds.
	 */
	private PayBean pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is ready if the base class runs initData, whose request
		// dialog uses mContext, from its own onCreate.
		mContext = this;
		super.onCreate(savedInstanceState);

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_my_tailemei_detail;
	}

	private TextView tvRegistNo, tvRegistStatus, tvRegistAmount, tvRegistTeamer, tvRegistPhone, tvRegistTime, tvTeamAction, tvActionTime, tvActionPlace, tvRegistDetail;
	private Button btnPay, btnDelete;
	/**
	 * Field initializers, so TextUtil is called when the activity object is constructed, before
	 * onCreate runs.
	 */
	private final int paddingLeft = TextUtil.getWidthSize(30);
	private final int paddingTop = TextUtil.getHightSize(15);
	private final float textSize_28 = TextUtil.formateTextSize(28);
	private final float textSize_32 =TextUtil.formateTextSize(32);

	@Override
	public void initHolder() {
		ibtnBack = (ImageButton) findViewById(R.id.back_button);
		tvRegistNo = (TextView) findViewById(R.id.tvRegistNo);
		tvRegistStatus = (TextView) findViewById(R.id.tvRegistStatus);
		tvRegistAmount = (TextView) findViewById(R.id.tvRegistAmount);
		tvRegistTeamer = (TextView) findViewById(R.id.tvRegistTeamer);

		tvRegistPhone = (TextView) findViewById(R.id.tvRegistPhone);
		tvRegistTime = (TextView) findViewById(R.id.tvRegistTime);
		tvRegistDetail = (TextView) findViewById(R.id.tvRegistDetail);

		tvTeamAction = (TextView) findViewById(R.id.tvTeamAction);
		tvActionTime = (TextView) findViewById(R.id.tvActionTime);
		tvActionPlace = (TextView) findViewById(R.id.tvActionPlace);
		
		btnPay = (Button) findViewById(R.id.btnPay);
		btnDelete = (Button) findViewById(R.id.btn_delete);

		tvRegistNo.setTextSize(textSize_28);
		tvRegistStatus.setTextSize(textSize_28);
		tvRegistAmount.setTextSize(textSize_28);
		tvRegistTeamer.setTextSize(textSize_28);
		tvRegistPhone.setTextSize(textSize_28);
		tvRegistTime.setTextSize(textSize_28);
		tvTeamAction.setTextSize(textSize_28);
		tvRegistDetail.setTextSize(textSize_28);
		tvActionTime.setTextSize(textSize_28);
		tvActionPlace.setTextSize(textSize_28);

		btnPay.setTextSize(textSize_32);

		tvRegistNo.setPadding(paddingLeft, paddingTop, 0, 0);
		tvRegistStatus.setPadding(paddingLeft, paddingTop, 0, 0);
		tvRegistAmount.setPadding(paddingLeft, paddingTop, 0, 0);
		tvRegistTeamer.setPadding(paddingLeft, paddingTop, 0, 0);
		tvRegistPhone.setPadding(paddingLeft, paddingTop, 0, 0);
		tvRegistTime.setPadding(paddingLeft, paddingTop, 0, 0);
		// The detail line gets double top padding plus bottom padding, which sets it apart from
		// the lines above.
		tvRegistDetail.setPadding(paddingLeft, paddingTop * 2, 0, paddingTop);

		tvTeamAction.setPadding(paddingLeft, paddingTop, 0, 0);

		tvActionTime.setPadding(paddingLeft, paddingTop, 0, 0);
		tvActionPlace.setPadding(paddingLeft, paddingTop, 0, 0);

		// The cast requires btnPay to sit in a LinearLayout; margins and height are set on the
		// same params object and reapplied with setLayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnPay.getLayoutParams();
		params.setMargins(paddingLeft, paddingTop, paddingLeft, 0);
		params.height = TextUtil.getHightSize(86);
		btnPay.setLayoutParams(params);
	}

	@Override
	public void initData() {
		// When the extra is missing, applyid and activityid stay 0 and the request below is still
		// sent with those zeros.
		pay = (PayBean) getIntent().getSerializableExtra("my_tailemei_action");
		if (pay != null) {
			applyid = pay.getApplyid();
			activityid = pay.getActivityid();
		}
		requestPayList();

	}

	/**
	 * Identify the registration for the detail and delete requests; copied once from the intent
	 * bean in initData.
	 */
	private int applyid;
	private int activityid;

	@Override
	public void bindListener() {
		ibtnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		tvTeamAction.setOnClickListener(this);
		tvActionTime.setOnClickListener(this);
		tvActionPlace.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		} else if (v == btnPay) {
			// Only status 0 opens the payment screen; a tap in any other status has no effect
			// here.
			int status = pay.getStatus();
			switch (status) {
			case 0:
				Intent intent = new Intent(mContext, PaySelectActivity.class);
				intent.putExtra("activityId", pay.getActivityid());
				startActivity(intent);
				break;// 未支付
				
			default:
				break;
			}
		} else if(v == tvActionPlace || v == tvActionTime || v == tvTeamAction){
			Intent intent = new Intent(mContext, WebBrowseActivity.class);
			intent.putExtra("title", pay.getActivityname());
			intent.putExtra("type", "0");
			intent.putExtra("isShowRegist", true);
			intent.putExtra("activityId", pay.getActivityid());
			startActivity(intent);
		} else if (v == btnDelete) {
			// deleteInfo only starts the request, so finish runs at once without waiting for the
			// reply; the success callback also calls finish.
			deleteInfo();
			finish();
		}
	}

	/**
	 * Maps the status to a label and button state: 0 unpaid with a pay button, 1 expired with only
	 * the delete button, 2 paid with a cancel label, and 3 processing or 4 refunded with the
	 * button gone.
	 */
	private void showActionDetail(PayBean pay) {
		int status = pay.getStatus();
		String payStatus = "";
		String btnText = "";
		int btnVisiable = -1;
		// Hidden by default and shown only for status 1, so a later refresh with another status
		// hides it again.
		btnDelete.setVisibility(View.INVISIBLE);
		switch (status) {
		case 0:
			payStatus = "未支付";
			btnText = "立即支付";
			btnVisiable = View.VISIBLE;
			break;

		case 1:
			payStatus = "已失效";
			btnVisiable = View.GONE;
			btnDelete.setVisibility(View.VISIBLE);
			break;

		case 2:
			payStatus = "已支付";
			btnText = "取消报名";
			btnVisiable = View.VISIBLE;
			break;
		case 3:
			btnVisiable = View.GONE;
			payStatus = "处理中";
			break;
		case 4:
			payStatus = "已退款";
			btnVisiable = View.GONE;
			break;
		default:
			break;
		}
		tvRegistNo.setText("报名编号：" + pay.getApplyNo());
		tvRegistStatus.setText("状态：" + payStatus);
		// Html.fromHtml lets the label and the amount take two colours in one TextView.
		tvRegistAmount.setText(Html.fromHtml("<font color=#696969>报名费用：</font><font color=#D00000>￥" + pay.getTotal() + "</font>"));
		tvRegistTeamer.setText("帮报名球友：" + pay.getApplyname());
		tvRegistPhone.setText("联系电话：" + pay.getApplymobile());
		tvRegistTime.setText("信息提交时间：" + pay.getApplydate());

		tvTeamAction.setText(Html.fromHtml("<font color=#696969>球队活动：</font><font color=#D00000>" + pay.getActivityname() + "</font>"));
		tvActionTime.setText("比赛时间：" + pay.getStartDate());
		tvActionPlace.setText("比赛场地：" + pay.getPlace());

		// btnText stays empty for statuses 1, 3 and 4, where the button is hidden.
		btnPay.setText(btnText);
		btnPay.setVisibility(btnVisiable);
	}

	private void requestPayList() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/taylorMade/myTaylorMadeActivitiesDetail", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {

			CustomDialog cd;

			@Override
			public void success(String in) {

				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						Gson g = new Gson();
						// The detail value is read as a JSON string and mapped onto PayBean by
						// Gson, replacing the intent's copy before the labels are filled.
						pay = g.fromJson(result.getString("detail"), PayBean.class);
						showActionDetail(pay);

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
				// The toast is skipped when the activity is already closing.
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("applyid", String.valueOf(applyid));
		params.put("activityid", String.valueOf(activityid));
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * The id is sent under the key applyId, which differs in case from the applyid key used by the
	 * detail request.
	 */
	private void deleteInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("applyId", String.valueOf(applyid));
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/taylorMade/delExpiredApply", MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler() {

			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {

						// On success the screen closes; any other code only shows the server
						// message.
						finish();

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
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});

	}

}

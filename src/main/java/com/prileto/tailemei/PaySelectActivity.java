/*
 * Shows the payment summary for one activity and starts payment. After the views are looked up and
 * sized, initData reads the local username and the activityId extra and posts them to the server.
 * The reply fills the shared list, total amount and trade number, which the pay button later uses.
 * The pay button checks the invoice title and the payment choice, then hands the trade number and
 * total to AlipayManager. Alipay replies reach the handler as message 1 and are shown as a toast.
 */
package com.prileto.tailemei;

import alipay.AlipayManager;
import alipay.PayResult;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.adapter.PayDetailAdapter;
import com.prileto.bean.OrderBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.prileto.view.ListViewForScrollView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PaySelectActivity extends TailemeiActivity implements View.OnClickListener {
	private int activityId = -1;
	private LinearLayout layoutPayMain, layoutUppay, layoutApply;
	private ListViewForScrollView pay_list;
	private TextView tvPayAmmount, tvPayDeclare, tvInvoiceDeclare, tvPatSelect, tvPayUppay, tvPayApply;
	private EditText etInvoice;
	private CheckBox cbIsInvoice;
	private RadioGroup rgPaySelect;
	private ImageView imgPayUppay, imgPayApply;
	private RadioButton rbtnPayUppay, rbtnPayApply;
	private Button mbtnPay;
	private ImageButton ibtnBack;
	private PayDetailAdapter adapter;
	private ResultPage<OrderBean> orderResult;
	private List<OrderBean> list = new ArrayList<OrderBean>();
	/**
	 * Pixel sizes and text size are derived once by TextUtil from the design values 72, 20 and 28;
	 * initHolder applies them to the rows, paddings and labels.
	 */
	private final int height = TextUtil.getHightSize(72);
	private final int padding = TextUtil.getWidthSize(20);
	private final float textSize = TextUtil.formateTextSize(28);
	/**
	 * These are filled by the pay-list reply. Until it arrives the total is 0 and tradeNo is
	 * empty, and that is what the pay button sends if pressed early.
	 */
	private double totleAmmount = 0;
	private String userName = "";
	private String tradeNo = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_pay_select;
	}

	@Override
	public void initHolder() {
		layoutPayMain = (LinearLayout) findViewById(R.id.layoutPayMain);
		pay_list = (ListViewForScrollView) findViewById(R.id.pay_list);
		tvPayAmmount = (TextView) findViewById(R.id.tvTotleAmmount);
		tvPayDeclare = (TextView) findViewById(R.id.tvPayDeclare);
		cbIsInvoice = (CheckBox) findViewById(R.id.cbIsInvoice);
		tvInvoiceDeclare = (TextView) findViewById(R.id.tvInvoiceDeclare);
		etInvoice = (EditText) findViewById(R.id.etInvoice);
		tvPatSelect = (TextView) findViewById(R.id.tvPatSelect);
		rgPaySelect = (RadioGroup) findViewById(R.id.rgPaySelect);
		layoutUppay = (LinearLayout) findViewById(R.id.layoutUppay);
		imgPayUppay = (ImageView) findViewById(R.id.imgUppay);
		tvPayUppay = (TextView) findViewById(R.id.tvUppay);
		rbtnPayUppay = (RadioButton) findViewById(R.id.rbtnUppay);
		layoutApply = (LinearLayout) findViewById(R.id.layoutApplypay);
		imgPayApply = (ImageView) findViewById(R.id.imgApplypay);
		tvPayApply = (TextView) findViewById(R.id.tvApplypay);
		rbtnPayApply = (RadioButton) findViewById(R.id.rbtnApplypay);
		mbtnPay = (Button) findViewById(R.id.btnPay);
		ibtnBack = (ImageButton) findViewById(R.id.back_button);
		ibtnBack.setOnClickListener(this);
		
		// The header row is inflated without a parent, so its side padding is set by hand to the
		// same value later given to layoutPayMain.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_pay_detail_item, null);
		view.setPadding(padding, 0, padding, 0);
		pay_list.addHeaderView(view);
		
		tvPayAmmount.setTextSize(textSize);
		tvPayDeclare.setTextSize(textSize);
		cbIsInvoice.setTextSize(textSize);
		tvInvoiceDeclare.setTextSize(textSize);
		etInvoice.setTextSize(textSize);
		tvPatSelect.setTextSize(textSize);
		tvPayUppay.setTextSize(textSize);
		tvPayApply.setTextSize(textSize);
		mbtnPay.setTextSize(textSize);

		// Both payment rows get the same scaled height, while etInvoice only gets a minimum height
		// so it can grow with longer text.
		layoutApply.getLayoutParams().height = height;
		layoutUppay.getLayoutParams().height = height;
		etInvoice.setMinHeight(height);
		tvPayAmmount.setPadding(0, 0,  padding * 4, 0);
		layoutPayMain.setPadding(padding, 0, padding, 0);
	}

	@Override
	public void initData() {
		if (UserBean.getLocalUserBean() != null) {
			userName = UserBean.getLocalUserBean().username;
		}
		// A missing extra yields -1, which is then sent to the server as the string "-1".
		activityId = getIntent().getIntExtra("activityId", -1);
		adapter = new PayDetailAdapter(mContext);
		// The adapter first shows the empty list; requestPayList replaces it when the reply
		// arrives.
		adapter.setData(list);
		pay_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		requestPayList();
		
		// The invoice field's visibility is synced to the checkbox's initial state here because
		// the change listener fires only on later changes.
		if (cbIsInvoice.isChecked()) {
			etInvoice.setVisibility(View.VISIBLE);
		} else {
			etInvoice.setVisibility(View.GONE);
		}
		tvPayApply.setText(Html.fromHtml("<font>支付宝支付<br><small>推荐有支付宝账户的用户使用</small></font>"));
		tvPayUppay.setText(Html.fromHtml("<font>银行卡支付<br><small>支持储蓄卡信用卡，无需开通网上银行</small></font>"));
	}

	@Override
	public void bindListener() {
		tvPayDeclare.setOnClickListener(this);
		layoutUppay.setOnClickListener(this);
		layoutApply.setOnClickListener(this);
		mbtnPay.setOnClickListener(this);
		cbIsInvoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					etInvoice.setVisibility(View.VISIBLE);
				} else {
					etInvoice.setVisibility(View.GONE);
					// Clearing the text means that checking the box again starts from an empty
					// title, which the pay button rejects until it is filled in.
					etInvoice.setText("");
				}
			}
		});
	}
	private void requestPayList() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/activities/showPayList", getParams_2(), new AsyncRequest.AsyncRequestResponseHandler() {

			private CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					// Only code "1" updates the list, total and trade number. Otherwise the server
					// message is toasted, and the adapter and total are redrawn with their
					// previous values.
					if ("1".equals(resultCode)) {
						orderResult = OrderBean.getOrderList(result);
						list = orderResult.resultLists;
						totleAmmount = result.getDouble("totalMoney");
						tradeNo =result.getString("applyNo"); 
					} else {
						ToastTool.showToast(mContext, result.get("message").toString());
					}
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					// The total is printed in Double's string form, so a total of 150 appears as
					// ￥150.0.
					tvPayAmmount.setText(Html.fromHtml("<font color=#696969><small>总计：</small></font>" + "<font color=#D00000>￥" + totleAmmount + "</font>"));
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
				// The dialog is kept on the handler object so that both success and fail can
				// dismiss it.
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				// The toast is skipped if the activity is already closing.
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}

	/**
	 * Builds the request body from applyuser (empty if there is no local user) and activityId,
	 * serialized by MapToStringUtil.
	 */
	private String getParams_2() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("applyuser", userName);
		params.put("activityId", String.valueOf(activityId));
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onClick(View v) {
		if (v == tvPayDeclare) {
			Intent intent = new Intent(mContext, DeclareActivity.class);
			intent.putExtra("title", mContext.getResources().getString(R.string.declare_regist_and_pay));
			intent.putExtra("text_declare", mContext.getResources().getString(R.string.declare_regist_and_pay_text));
			startActivity(intent);
		} else if (v == layoutUppay) {
			// Each row is clickable as a whole. Clicking one checks its button and clears the
			// other, so at most one method stays selected.
			if (!rbtnPayUppay.isChecked()) {
				rbtnPayUppay.setChecked(true);
				rbtnPayApply.setChecked(false);
			}
		} else if (v == layoutApply) {
			if (!rbtnPayApply.isChecked()) {
				rbtnPayApply.setChecked(true);
				rbtnPayUppay.setChecked(false);
			}
		} else if (v == ibtnBack) {
			finish();
		} else if (v == mbtnPay) {
			String invoice = etInvoice.getText().toString().trim();
			// Checks run in order: first the invoice title when one is requested, then a selected
			// method. Only Alipay starts a payment.
			if (cbIsInvoice.isChecked() && TextUtils.isEmpty(invoice)) {
				ToastTool.showToast(mContext, "请填写发票抬头");
			} else if (!rbtnPayApply.isChecked() && !rbtnPayUppay.isChecked()) {
				ToastTool.showToast(mContext, "请选择支付方式");
			} else if (rbtnPayApply.isChecked()) {
				// The amount is passed in Double's string form, so 99.5 becomes "99.5". tradeNo
				// holds whatever the last successful pay-list reply set.
				AlipayManager.getAlipayManager(this, handler).alipay(tradeNo, "泰勒梅测试商品", "泰勒梅测试商品详细信息", String.valueOf(totleAmmount));
				
			} else if (rbtnPayUppay.isChecked()) {
				
			}
		}
	}
	/**
	 * Created in a field initializer while the activity is constructed, so it runs on the main
	 * looper. For case 1, msg.obj must be the raw result string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 支付宝消息
				case 1: {
					// PayResult parses the raw string, and only its status code decides which
					// toast is shown.
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(PaySelectActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(PaySelectActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值就判断为支付失败
							Toast.makeText(PaySelectActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				default: {
					break;
				}
			}
		};
	};
}

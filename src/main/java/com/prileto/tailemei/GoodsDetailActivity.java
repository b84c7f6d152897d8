/*
 * Shows one product passed in the "goods" intent extra, then asks the server for fresh details and
 * redraws the same views with them. initData reads views that initHolder looked up, so initHolder
 * must run first. The screen is filled from the intent right away, then again when the reply
 * arrives. The call button opens a confirmation dialog that hands the product's phone number to
 * the dialer.
 */
package com.prileto.tailemei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prileto.bean.GoodsBean;
import com.prileto.bean.ProductBean;
import com.prileto.screen.UIScreen;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GoodsDetailActivity extends TailemeiActivity  implements View.OnClickListener
{

	
	private ImageView imgGoodsDetail;
	private TextView tvGoodsDetailName;
	private TextView tvGoodsDetailCall;
	private TextView tvGoodsDetailPrice;
	private Button btnGoodsDetailCall;
	private ImageButton ibtnBack;
	private LinearLayout layoutGoodsDetail;
	private TextView tvGoodsDetail;
	
	/**
	 * Scaled once, when the field is set, from 30 design units by TextUtil and used for all four
	 * sides of both detail containers.
	 */
	private final int padding = TextUtil.getWidthSize(30);
	
	/**
	 * goods supplies the picture list and product supplies the text fields. A successful detail
	 * request replaces both.
	 */
	private GoodsBean goods;
	private ProductBean product;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	

	@Override
	public int getLayoutId() {
		return R.layout.activity_goods_detail;
	}


	@Override
	public void initHolder() {
		ibtnBack = (ImageButton)findViewById(R.id.back_button);
		imgGoodsDetail = (ImageView) findViewById(R.id.imgGoodsDetail);
		layoutGoodsDetail = (LinearLayout) findViewById(R.id.layoutDetail1);
		tvGoodsDetailName = (TextView) findViewById(R.id.tvGoodsDetailName);
		tvGoodsDetailCall = (TextView) findViewById(R.id.tvGoodsDetailCall);
		tvGoodsDetailPrice = (TextView) findViewById(R.id.tvGoodsDetailPrice);
		btnGoodsDetailCall = (Button) findViewById(R.id.btnGoodsDetailCall);
		tvGoodsDetail = (TextView) findViewById(R.id.tvGoodsDetail);
	}
	@Override
	public void initData() {
		// product is set only when the extra is present. initGoodsDetails and getRequestParams
		// both read product without a null check.
		goods = (GoodsBean) getIntent().getSerializableExtra("goods");
		if(goods!=null){
			product = goods.getProduct();
		}
		// The image height follows the screen width times a fixed ratio, so the picture keeps the
		// same proportions on every screen width.
		imgGoodsDetail.getLayoutParams().height =TextUtil.getImgHightSize(UIScreen.screenWidth
				,(float) 0.5546875);
		// The first render uses the intent's data, so the page is filled before the network reply
		// arrives.
		initGoodsDetails(product);
		btnGoodsDetailCall.setTextSize(TextUtil.formateTextSize(32));
		btnGoodsDetailCall.getLayoutParams().height = TextUtil.getHightSize(66);
		layoutGoodsDetail.setPadding(padding, padding, padding, padding);
		tvGoodsDetail.setPadding(padding, padding, padding, padding);
		// Must run after product is set, because getRequestParams reads its goods number.
		requestDetail();
		
	}
	
	/**
	 * Uses the first entry of goods' picture list, so goods must hold at least one picture. The
	 * price and detail texts are built as small HTML fragments so that label and value get
	 * different colours and sizes.
	 */
	public void initGoodsDetails(ProductBean product) {
		imgLoader.displayImage(goods.getPic().get(0),imgGoodsDetail,
				options);
		tvGoodsDetailName.setText(product.getGoodsname());

		tvGoodsDetailCall.setText("订购电话："+product.getTel());
		tvGoodsDetailPrice.setText(Html.fromHtml("<font color=#505050>价格："
				+ "</font><big><font color=#D00000>￥"
				+ product.getGoodsprice()+"</big></font>"));
		tvGoodsDetail.setText(Html.fromHtml("<font color=#D00000>详情介绍</font>"
				+ "<small><font color=#505050><br>" + product.getGoodsdetail()+"</small></font>"));
	}

	@Override
	public void bindListener() {
		btnGoodsDetailCall.setOnClickListener(this);
		ibtnBack.setOnClickListener(this);
	}

	/**
	 * Posts the goods id. When the reply's "code" is "1", the parsed goods replaces both fields
	 * and the views are redrawn. Any other code, or a parse error, leaves the current contents on
	 * screen. The loading dialog opened in start is closed in success's finally block or in fail.
	 */
	private void requestDetail() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/taylorMade/goodsDetail",
				getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String in) {
						JSONObject result;
						try {
							result = new JSONObject(in);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {

								goods = new Gson().fromJson(
										result.getString("goods"),
										GoodsBean.class);
								product = null;
								product = goods.getProduct();
								initGoodsDetails(product);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					@Override
					public void start() {
						cd = CustomDialog.show(GoodsDetailActivity.this,
								"正在加载中...");
					}

					@Override
					public void fail() {
						if (cd != null)
							cd.dismiss();
						// Skips the toast when the activity is already closing.
						if (!isFinishing())
							ToastTool.showToast(GoodsDetailActivity.this,
									R.string.request_fail);

					}
				});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goodsid", product.getGoodsno());

		return MapToStringUtil.mapToString(params);
	}

	


	@Override
	public void onClick(View v) {
		// Any view other than the back button opens the call dialog; bindListener registers only
		// the call button besides it.
		if (v==ibtnBack) {
			finish();
		}else { 

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage(product.getTel());
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_DIAL opens the dialer with the number filled in; the user still has
					// to place the call there.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + product.getTel()));
					startActivity(intent);
				}
			});
			builder.create();
			builder.show();
		
		}
	}

}

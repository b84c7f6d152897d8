/*
 * Shows the signed-in user's golf play statistics: the header is filled at once from the locally
 * stored user, then one POST to the play-data service fills the rest. On a "1" code the returned
 * data becomes four rows for the list (average score, average putts, green-in-regulation rate,
 * fairway rate) plus the best score, finished value and start date. Any other code shows the
 * server's message in a toast. A loading dialog is opened in start() and closed on success or
 * failure. Tapping a row opens a detail screen with that row's short title, value and position.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.adapter.MyDataAdapter;
import com.prileto.bean.MyDataBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的数据
 * 
 */
public class MyDataActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView user_name, tv_bestscore, tv_starttime;
	private ListView listview_mydata;
	private ImageView user_img;
	/**
	 * Built on each successful response, in the order the POSITION_* constants describe; null
	 * until the first response arrives.
	 */
	private List<MyDataItemBean> dataList;
	public ImageButton back_button;
	public TextView tv_finishvalue;
	private MyDataAdapter myDataAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata);
		init();
		getData();
	}

	private void init() {
		user_name = (TextView) findViewById(R.id.user_name);
		tv_bestscore = (TextView) findViewById(R.id.user_zonggan);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_finishvalue = (TextView) findViewById(R.id.tv_finishvalue);

		user_img = (ImageView) findViewById(R.id.user_img);
		listview_mydata = (ListView) findViewById(R.id.listview_mydata);
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		myDataAdapter = new MyDataAdapter(this);
		listview_mydata.setAdapter(myDataAdapter);
		listview_mydata.setOnItemClickListener(this);

		// Filled from the locally stored user before the request, so the header does not wait for
		// the network.
		BaseActivity.imgLoader.displayImage(UserBean.getLocalUserBean().headpic, user_img,BaseActivity.options);
		user_name.setText(UserBean.getLocalUserBean().nickname);
	}

	/**
	 * The request body has only the local username, serialized by MapToStringUtil.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	private void getData() {
		String url = "http://203.0.113.10/golfapp/rest/myplaydata/playdata";
		AsyncRequest.post(url, getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// Shared by start(), success() and fail() so whichever callback ends the
					// request can close the dialog; each one checks it for null.
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");

							// Only the code "1" counts as success; data is read only then,
							// otherwise the server's "message" text is shown.
							if ("1".equals(resultCode)) {
								final MyDataBean myDataBean = MyDataBean
										.getMyDataBean(result.getString("data"));

								// The list is created on the first response and cleared on later
								// ones, so repeated loads never append a second set of four rows.
								if (dataList == null)
									dataList = new ArrayList<MyDataItemBean>();
								else
									dataList.clear();
								MyDataItemBean bean = new MyDataItemBean();
								bean.img_drawable = R.drawable.img_score_icon1;
								bean.title = getResources().getString(R.string.mydata_text_averagescore);
								// The first row uses its resource title as its short title; the
								// other rows get fixed short titles for the detail screen.
								bean.smallTitle=bean.title;
								bean.value = String.valueOf(myDataBean.averagescore) + "杆";
								dataList.add(bean);

								bean = new MyDataItemBean();
								bean.img_drawable = R.drawable.img_score_icon2;
								// Only this second row carries a notice text.
								bean.notice = getResources().getString(R.string.mydata_text_notice);
								bean.title = getResources().getString(R.string.mydata_text_averageputter);
								bean.smallTitle = "平均推杆数";
								bean.value = String
										.valueOf(myDataBean.averageputter)
										+ "杆";
								dataList.add(bean);

								bean = new MyDataItemBean();
								bean.img_drawable = R.drawable.img_score_icon3;
								bean.title = getResources().getString(R.string.mydata_text_greenpercent);
								bean.smallTitle = "标准杆上果岭率";
								// The rate arrives as a fraction string and is shown as a whole
								// percent, e.g. "0.456" × 100 = 45.6, rounded to 46, giving "46%".
								// A string that is not a number throws, skipping the adapter
								// update below.
								bean.value = String.valueOf(Math.round(Float
										.parseFloat(myDataBean.greenpercent) * 100))
										+ "%";
								dataList.add(bean);

								bean = new MyDataItemBean();
								bean.img_drawable = R.drawable.img_score_icon4;
								bean.title = getResources().getString(R.string.mydata_text_fairwaypercent);
								bean.smallTitle="开球上道率";
								bean.value = String.valueOf(Math.round(Float
										.parseFloat(myDataBean.fairwaypercent) * 100))
										+ "%";
								dataList.add(bean);

								// Reached only when all four rows were built without an exception.
								myDataAdapter.setData(dataList);
								myDataAdapter.notifyDataSetChanged();

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tv_finishvalue.setText(myDataBean.finished);
										tv_bestscore.setText(String.valueOf(myDataBean.best)+ "杆");
										if(!TextUtils.isEmpty(myDataBean.startdate)){
											String startDate=myDataBean.startdate;
											// A start date of 10 characters or fewer is shown
											// unchanged; an empty one leaves the view as it was.
											if(myDataBean.startdate.length()>10){
												startDate=myDataBean.startdate.substring(0, 10);
											}//只要年月日
											tv_starttime.setText(startDate);
										}
									}
								});
							} else {
								Toast.makeText(getApplicationContext(),result.getString("message"),Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Bad JSON, a missing key or an unparsable number ends up here and is
							// only printed; the finally block still closes the dialog.
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					@Override
					public void start() {
						// Opens the loading dialog and keeps it in cd for success() or fail() to
						// dismiss.
						cd = CustomDialog.show(MyDataActivity.this,
								getString(R.string.loading_text));
					}

					@Override
					public void fail() {
						if (cd != null)
							cd.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		}
	}

	/**
	 * One list row: icon resource, full title, optional notice, the short title sent to the detail
	 * screen, and the text value with its unit.
	 */
	public final class MyDataItemBean {
		public int img_drawable;
		public String title, notice, smallTitle, value;
	}
	
	/**
	 * These indices match the order in which getData adds rows: score, putts, green rate, fairway
	 * rate.
	 */
	public static final int POSITION_ONE = 0;
	public static final int POSITION_TWO = 1;
	public static final int POSITION_THREE = 2;
	public static final int POSITION_FOUR = 3;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes dataList directly, so the adapter's rows must keep the order in which
		// they were added.
		MyDataItemBean bean = dataList.get(position);
		Intent intent = new Intent();
		intent.setClass(this, MydataDetailActivity.class);
		intent.putExtra("title", bean.smallTitle);
		intent.putExtra("value", bean.value);
		intent.putExtra("tag", position);
		startActivity(intent);
		switch (position) {
		case POSITION_ONE:

			break;
		case POSITION_TWO:
			
			break;
		case POSITION_THREE:

			break;
		case POSITION_FOUR:

			break;
		default:
			break;
		}
	}
}

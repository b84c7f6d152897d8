/*
 * Shows one golf statistic (average strokes, average putts, GIR rate or FIR rate, chosen by the
 * "tag" extra) as a summary value, a list of rounds and a trend chart. onCreate binds the views,
 * reads the intent, then getDatas posts the current filter to an endpoint picked by tag. Its
 * success callback formats the average, fills each bean's display text, refreshes the adapter and
 * turns the beans into normalized chart points. Choosing filters in MyDataOptionActivity replaces
 * siteid, recent and the date range, and onActivityResult then runs getDatas again. A response
 * code other than "1", a thrown exception or a failed request resets the list and the value
 * through clearData.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.adapter.MydataDetailAdapter;
import com.prileto.bean.MyDataDetailBean;
import com.prileto.bean.PointModel;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.UITrendView;
import com.almelix.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 深度数据界面
 */
public class MydataDetailActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageButton back_button;
	private TextView tv_navigation_title;
	private TextView tv_title, tv_value;
	private RelativeLayout layout_options;
	private TextView tv_options;
	private ListView listview_detaildata;
	private MydataDetailAdapter adapter;
	private UITrendView view_trend;
	/**
	 * Raw average string from the last successful response, kept unrounded so
	 * translateToPointModel can scale the chart's average line with it.
	 */
	private String avgPaint;
	/**
	 * 当前是哪个标题的详细界面 0，平均杆数 1，平均推杆数 2，GIR击球率 3，FIR球道命中率
	 */
	private int tag = 0;
	
	/**
	 * Filter sent with every request; the option screen's result replaces these defaults, and
	 * empty dates are filled in getRequestParams.
	 */
	private String siteid = "0", recent = "5", startDate = "", endDate = "";
	private List<MyDataDetailBean> dataList;
	/**
	 * Never reassigned in this class, so every request asks for the first page of ten rows.
	 */
	private int curpage = 1, pagesize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mydatadetail);
		
		// Order matters: initData writes into views found by initView, and getDatas picks its
		// endpoint from the tag that initData reads.
		initView();
		initData();
		getDatas();
	}
	
	private void initView(){
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		tv_navigation_title = (TextView) findViewById(R.id.tv_navigation_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_value = (TextView) findViewById(R.id.tv_value);
		layout_options = (RelativeLayout) findViewById(R.id.layout_options);
		tv_options = (TextView) findViewById(R.id.tv_options);
		tv_options.setOnClickListener(this);
		
		listview_detaildata = (ListView) findViewById(R.id.listview_detaildata);
		adapter = new MydataDetailAdapter(this);
		listview_detaildata.setAdapter(adapter);
		
		view_trend = (UITrendView) findViewById(R.id.view_trend);
	}
	
	private void initData(){
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String value = intent.getStringExtra("value");
		tag = intent.getIntExtra("tag",0);
		// Only the average-score screen (tag 0) registers item clicks on the list.
		if (tag == 0) {
			listview_detaildata.setOnItemClickListener(this);
		}
		
		tv_navigation_title.setText(title);
		tv_title.setText(title);
		tv_value.setText(value);
	}
	
	private void getDatas(){
		// This default remains for a tag outside 0 to 3, so such a tag still queries the
		// average-score endpoint.
		String url = "/rest/myplaydata/avgscore";
		switch (tag) {
		case 0:
			url = "/rest/myplaydata/avgscore";
			break;
		case 1:
			url = "/rest/myplaydata/avgputter";
			break;
		case 2:
			url = "/rest/myplaydata/green";
			break;
		case 3:
			url = "/rest/myplaydata/fairway";
			break;
		}
		AsyncRequest.post("http://203.0.113.10/golfapp2" + url, getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {

			// Loading dialog created in start and dismissed either in the finally block of success
			// or in fail.
			CustomDialog cd;

			@Override
			public void success(String response) {
				try {
					JSONObject result = new JSONObject(response);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						dataList = MyDataDetailBean.getMyDataDetailBean(result
								.getString("info"));
						
						// The value is rounded for display: "87.6" becomes "88杆" for tags 0 and 1,
						// and "42.4" becomes "42%" for tags 2 and 3.
						String avg = result.getString("avg");
						avgPaint = avg;
						switch (tag) {
						case 0:
						case 1:
							avg = Math.round(Float.parseFloat(avg))+"杆";
							break;
						case 2:
						case 3:
							avg = Math.round(Float.parseFloat(avg))+"%";
							break;
						}
						tv_value.setText(avg);
						dealDataList();
						adapter.setDataList(dataList);
						adapter.notifyDataSetChanged();
						
						// A ParseException or NumberFormatException thrown here falls into the
						// catch block, which clears the list and value that were just shown.
						translateToPointModel();
					}else{
						clearData();
						Toast.makeText(getApplicationContext(),
								result.getString("message"), Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					clearData();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog
						.show(MydataDetailActivity.this,
								getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				clearData();
			}
		});
	}
	
	private String getRequestParams() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();
		// Dates are filled only when empty, so the first request covers from one month ago up to
		// now, and later requests reuse the stored strings.
		if (endDate.isEmpty()) endDate = sdf.format(calendar.getTime());
		calendar.add(Calendar.MONTH, -1);
		if (startDate.isEmpty()) startDate = sdf.format(calendar.getTime());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", UserBean.getLocalUserBean().username);
		params.put("siteid", siteid+"");
		params.put("recent", recent+"");
		params.put("startdate", startDate);
		params.put("enddate", endDate);
		params.put("curpage", curpage+"");
		params.put("pagesize", pagesize+"");
		return MapToStringUtil.mapToString(params);
	}
	
	/**
	 * 清空显示数据
	 */
	private void clearData(){
		// Passes a null list to the adapter, then resets the summary to a zero in the unit
		// matching the tag.
		adapter.setDataList(null);
		adapter.notifyDataSetChanged();
		
		switch (tag) {
		case 0:
		case 1:
			tv_value.setText("0杆");
			break;
		case 2:
		case 3:
			tv_value.setText("0%");
			break;
		}
	}
	
	/**
	 * 处理数据
	 */
	private void dealDataList(){
		// Sets the text the adapter shows for each row. Counts are copied with "杆" appended, while
		// percentages are rounded, so a greenPercent of "55.5" becomes "56%".
		if(dataList != null && dataList.size() != 0){
			for (int i = 0; i < dataList.size(); i++) {
				MyDataDetailBean bean = dataList.get(i);
				if(bean != null){
					switch (tag) {
					case 0:
						bean.value = bean.point+"杆";
						break;
					case 1:
						bean.value = bean.totalPutter+"杆";
						break;
					case 2:
						bean.value = Math.round(Float.parseFloat(bean.greenPercent))+"%";
						break;
					case 3:
						bean.value = Math.round(Float.parseFloat(bean.fairwayPercent))+"%";
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.layout_options:
		case R.id.tv_options:
			Intent intent = new Intent();
			intent.setClass(MydataDetailActivity.this, MyDataOptionActivity.class);
			// Request code 0 is the one onActivityResult checks before applying the chosen
			// filters.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled option screen leaves the filters and the shown data unchanged.
		if(requestCode == 0 && resultCode == RESULT_OK){
			siteid = data.getStringExtra("siteid");
			recent = data.getStringExtra("recent");
			startDate = data.getStringExtra("startdate");
			endDate = data.getStringExtra("enddate");
			
			getDatas();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/**
	 * 转换为经过换算后的position
	 * @throws ParseException 
	 */
	private void translateToPointModel() throws ParseException{
		// -1 marks the minimum and maximum as not yet set, so the first parsed value becomes both.
		float minPoint = -1f, maxPoint = -1f, tempPoint = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat monthDaySdf = new SimpleDateFormat("MM/dd");
		Date minDate = null, maxDate = null;
		List<String> dateList = new ArrayList<String>();
		// Walks the beans from last to first, so dateList holds the labels in that order.
		for (int i = dataList.size()-1; i >= 0  ; i--) {
			MyDataDetailBean bean = dataList.get(i);
			if(tag == 0){
				tempPoint = Float.parseFloat(bean.point);
			}
			if(tag == 1){
				tempPoint = Float.parseFloat(bean.totalPutter);
			}
			if(tag == 2){
				tempPoint = Float.parseFloat(bean.greenPercent);
			}
			if(tag == 3){
				tempPoint = Float.parseFloat(bean.fairwayPercent);
			}
			Date tempDate = sdf.parse(bean.matchtime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(tempDate);
			String monthDay = monthDaySdf.format(tempDate);
			// A date seen earlier in this pass gets a numeric suffix, keeping each label in
			// dateList distinct.
			monthDay = getMonthDay(monthDay, dateList, 0, monthDay);
			dateList.add(monthDay);
			if(tempPoint < minPoint || minPoint == -1){
				minPoint = tempPoint;
			}
			if(maxPoint < tempPoint || maxPoint == -1){
				maxPoint = tempPoint;
			}
			if(minDate == null){
				minDate = tempDate;
			}
			if(maxDate == null){
				maxDate = tempDate;
			}
			if(tempDate.before(minDate)){
				minDate = tempDate;
			}
			if(tempDate.after(maxDate)){
				maxDate = tempDate;
			}
		}
		
		float maxYPoint = (maxPoint - minPoint) * 10 / 6;
		float minYAxis = minPoint - maxYPoint / 5.0f;
		float maxYAxis = maxPoint + maxYPoint / 5.0f;
		
		long maxXDateTime = maxDate.getTime()-minDate.getTime();
		maxXDateTime = maxXDateTime * 10 / 6;
		long minXTime = minDate.getTime() - maxXDateTime / 5;
		long maxXTime = maxDate.getTime() - maxXDateTime / 5;
		
		List<PointModel> pointList = new ArrayList<PointModel>();
		List<String> yDataList = new ArrayList<String>();
		
		// When all values are equal, the scale is doubled so the points sit mid-height. For
		// example, all values of 80 give a scale of 160 and a pointY of 0.5.
		if(maxPoint == minPoint){
			maxPoint = maxPoint * 2;
		}
		for (int i = dataList.size()-1; i >= 0 ; i--) {
			MyDataDetailBean bean = dataList.get(i);
			if(tag == 0){
				tempPoint = Float.parseFloat(bean.point);
			}
			if(tag == 1){
				tempPoint = Float.parseFloat(bean.totalPutter);
			}
			if(tag == 2){
				// Percentage statistics are always scaled against 100, so 65% gives pointY 0.65.
				maxPoint = 100;
				tempPoint = Float.parseFloat(bean.greenPercent);
			}
			if(tag == 3){
				maxPoint = 100;
				tempPoint = Float.parseFloat(bean.fairwayPercent);
			}
			PointModel model = new PointModel();
			model.pointY = (tempPoint / maxPoint);
			Date date = sdf.parse(bean.matchtime);
			// X is the bean's index share of the list. With 5 beans, index 4 maps to 1.0 and index
			// 0 maps to 0.2.
			model.pointX = (float)(1.0 * (i+1) / dataList.size());
			if(tag == 0){
				model.point = Math.round(tempPoint)+"";
			}
			if(tag == 1){
				model.point = Math.round(tempPoint)+"";
			}
			if(tag == 2){
				model.point = Math.round(tempPoint)+"%";
			}
			if(tag == 3){
				model.point = Math.round(tempPoint)+"%";
			}
			pointList.add(model);
		}
		
		// Five Y-axis labels in even quarters from zero to the scale. A scale of 100 gives 0, 25,
		// 50, 75, 100, with "%" appended for tags 2 and 3.
		float yStep = maxPoint / 4.0f;
		for (int i = 0; i < 5; i++) {
			String yPoint = Math.round(i*yStep)+"";
			if(tag == 2){
				yPoint = yPoint+"%";
			}
			if(tag == 3){
				yPoint = yPoint+"%";
			}
			yDataList.add(yPoint);
		}
		
		// 设置数据源和显示窗口
		view_trend.setData(pointList, dateList, yDataList, Float.parseFloat(avgPaint) / maxPoint);
	    view_trend.invalidate();
	}
	
	/**
	 * Recursively adds a counter until the label is not already in dateList. If "03/05" and
	 * "03/05-01" are both taken, count 1 is rejected and "03/05-02" is returned. From count 10 on,
	 * the number is appended without the "-0", as in "03/0510".
	 */
	private String getMonthDay(String monthDay, List<String> dateList, int count, String temp){
		if(dateList.contains(temp)){
			count++;
			if(count < 10){
				temp = monthDay+"-0"+count;
			}else{
				temp = monthDay+""+count;
			}
			temp = getMonthDay(monthDay, dateList, count, temp);
		}
		
		return temp;
	}
}

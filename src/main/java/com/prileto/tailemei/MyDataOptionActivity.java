/*
 * Lets the user choose the filters for the play-data screen: a course, a number of recent rounds,
 * and a start and end date. Course and round count come back from two picker activities through
 * onActivityResult. The dates come from a single date dialog shared by both date rows. Pressing
 * save returns all four values as string extras with RESULT_OK and closes the screen, while going
 * back returns no result.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prileto.bean.BallPlaceBean;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyDataOptionActivity extends Activity implements View.OnClickListener,DatePickerDialog.OnDateSetListener {

	private TextView tv_ballplace,tv_roundnum,tv_startdate,tv_enddate;
	private RelativeLayout layout_ballplace,layout_roundnum,layout_startdate,layout_enddate;
	private ImageButton back_button;
	private Button btn_save;
	private DatePickerDialog dp;
	private Calendar calendar;
	/**
	 * The defaults "0" and "5" are returned when no course or round count is picked; the dates are
	 * set in initData.
	 */
	private String startdate,enddate,siteid ="0",recent="5";
	/**
	 * Request codes telling onActivityResult which picker answered.
	 */
	public static final int TAG_BALLPLACE = 0;
	public static final int TAG_ROUNDNUM = 1;
	
	/**
	 * Holds the view id of the date row that opened the dialog, so onDateSet knows which date to
	 * update.
	 */
	private int nowSelectDateID;
	/**
	 * Months are kept zero-based, as DatePickerDialog expects, and only shifted when formatted.
	 */
	private int startYear, startMonthOfYear, startDayOfMonth;
	private int endYear, endMonthOfYear, endDayOfMonth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydataoptions);
		initView();
		initData();
	}
	
	private void initView() {
		back_button=(ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		layout_ballplace=(RelativeLayout) findViewById(R.id.layout_ballplace);
		layout_roundnum=(RelativeLayout) findViewById(R.id.layout_roundnum);
		
		tv_ballplace=(TextView) findViewById(R.id.tv_ballplace);
		tv_roundnum=(TextView) findViewById(R.id.tv_roundnum);
		
		layout_startdate=(RelativeLayout) findViewById(R.id.layout_startdate);
		layout_enddate=(RelativeLayout) findViewById(R.id.layout_enddate);
		
		tv_startdate=(TextView) findViewById(R.id.tv_startdate);
		tv_enddate=(TextView) findViewById(R.id.tv_enddate);
		
		btn_save=(Button) findViewById(R.id.btn_save);
		
		layout_ballplace.setOnClickListener(this);
		layout_roundnum.setOnClickListener(this);
		layout_startdate.setOnClickListener(this);
		layout_enddate.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	private void initData() {
		// End date is the current time and start date one month before, both in "yyyy-MM-dd
		// HH:mm".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		calendar = Calendar.getInstance();
		String endDate = sdf.format(calendar.getTime());
		endYear = calendar.get(Calendar.YEAR);
		endMonthOfYear = calendar.get(Calendar.MONTH);
		endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		tv_enddate.setText(endDate);
		enddate = endDate;
		// The calendar stays moved back one month; onDateSet later reads only its hour and minute,
		// which this does not change.
		calendar.add(Calendar.MONTH, -1);
		
		String startDate = sdf.format(calendar.getTime());
		startYear = calendar.get(Calendar.YEAR);
		startMonthOfYear = calendar.get(Calendar.MONTH);
		startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		tv_startdate.setText(startDate);
		startdate = startDate;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		case R.id.layout_ballplace:	
			intent.setClass(this, MyDataOptionBallPlaceActivity.class);
			startActivityForResult(intent, TAG_BALLPLACE);
			break;
		case R.id.layout_roundnum:
			intent.putExtra("flag", 2);
			intent.putExtra("title", "回合数量");
			intent.setClass(this, SelectHoleActivity.class);
			startActivityForResult(intent, TAG_ROUNDNUM);
			break;
		case R.id.layout_startdate:
			// The row id is saved before the dialog opens, because onDateSet gets no hint of which
			// row asked.
			nowSelectDateID = R.id.layout_startdate;
			showDatePicker(startYear, startMonthOfYear, startDayOfMonth);
			break;
		case R.id.layout_enddate:
			nowSelectDateID=R.id.layout_enddate;
			showDatePicker(endYear, endMonthOfYear, endDayOfMonth);
			break;
		case R.id.btn_save:
			Intent intent2=new Intent();
			// All four values go back as strings, whether picked or still the defaults.
			intent2.putExtra("siteid", siteid);
			intent2.putExtra("recent", recent);
			intent2.putExtra("startdate", startdate);
			intent2.putExtra("enddate", enddate);
			setResult(RESULT_OK,intent2);
			finish();
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed picker leaves the previous text and value in place.
		if(Activity.RESULT_OK == resultCode){
		switch (requestCode) {
		case TAG_BALLPLACE:
			// The course picker returns a serializable BallPlaceBean; its name is shown and its
			// siteid kept.
			BallPlaceBean ble= (BallPlaceBean) data.getSerializableExtra("ballPlace");
			tv_ballplace.setText(ble.sitename);
			siteid=ble.siteid;
			break;
		case TAG_ROUNDNUM:
			// The round picker returns a display name and a separate value; only the value is sent
			// back on save.
			String name = data.getStringExtra("name");
			tv_roundnum.setText(name);
			recent=data.getStringExtra("value");
			break;
		}
	}
	}
	
	private void showDatePicker(int year, int monthOfYear, int dayOfMonth) {
		// The dialog is built once and reused, with updateDate loading the chosen row's stored
		// date before each show.
		if (dp == null)
			dp = new DatePickerDialog(this, this, year, monthOfYear,dayOfMonth);
		else
			dp.updateDate(year, monthOfYear, dayOfMonth);
		dp.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// the picker's month is zero-based, the displayed one is not
		String month = (monthOfYear + 1) + "";
		if (monthOfYear + 1 < 10)
			month = "0" + (monthOfYear + 1);
		String day = dayOfMonth + "";
		if (dayOfMonth < 10)
			day = "0" + dayOfMonth;
	
		String d = year + "-" + month + "-" + day;
		// The time comes from the calendar set in initData and is appended without zero padding,
		// so hour 9 and minute 5 give "9:5".
		d += " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		// Separate checks update only the row recorded in nowSelectDateID, storing the zero-based
		// month and the formatted text.
		if (nowSelectDateID == R.id.layout_startdate) {
			startYear = year;
			startMonthOfYear = monthOfYear;
			startDayOfMonth = dayOfMonth;
			tv_startdate.setText(d);
			startdate=d;
		}
		if (nowSelectDateID == R.id.layout_enddate) {
			endYear = year;
			endMonthOfYear = monthOfYear;
			endDayOfMonth = dayOfMonth;
			tv_enddate.setText(d);
			enddate=d;
		}
	}
}

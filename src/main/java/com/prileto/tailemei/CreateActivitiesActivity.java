/*
 * Collects an activity's title, date, time, place, note and a join flag, then passes them to
 * ActivitiesInviteActivity. init fills date and time with the current moment. The date and time
 * rows open pickers that overwrite those texts. The create button runs checkValid first, and
 * onCreateActivity starts the next screen only when that passes.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity 下创建活动
 * 
 */
public class CreateActivitiesActivity extends Activity implements View.OnClickListener{
	
	private ImageButton back;
	private Button createActivity;
	
	private EditText activityTitle;
	private TextView activityDate;
	private TextView activityTime;
	private EditText activityPlace; 
	private EditText activityNote;
	private CheckBox mIsJoin;
	private View dateView,timeView;
	/**
	 * Reassigned on every onCreate, so it always holds the most recently created instance.
	 */
	public static CreateActivitiesActivity instance; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_activity_layout);
		instance=this;
		init();
	}

	private void init(){
		back =(ImageButton)findViewById(R.id.back_button);
		createActivity =(Button) findViewById(R.id.activity_title_create_button);
		activityTitle = (EditText) findViewById(R.id.activity_title);
		activityPlace = (EditText) findViewById(R.id.activity_area);
		activityNote = (EditText) findViewById(R.id.cret_act_note_tex_id);
		
		activityDate =(TextView) findViewById(R.id.activity_time);
		activityTime =(TextView) findViewById(R.id.activity_time_date);
		dateView = findViewById(R.id.cret_act_date_view_id);
		timeView = findViewById(R.id.cret_act_time_view_id);
		mIsJoin =(CheckBox)findViewById(R.id.is_public_create_person);
		
		Calendar cal = Calendar.getInstance(); 
		Date date = new Date();
		cal.setTime(date);
		// Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded, so March
		// 5 gives "-3-5".
		activityDate.setText(cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE));
	    // Twenty-four-hour clock with seconds, the same shape that selectTime writes.
	    SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm:ss");
		activityTime.setText(sdFormat.format(date));
		back.setOnClickListener(this);
		createActivity.setOnClickListener(this);
		dateView.setOnClickListener(this);
		timeView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.activity_title_create_button:
			// Nothing is sent unless every required field is filled.
			if(checkValid()){
				onCreateActivity();
			}
			break;
		case R.id.cret_act_time_view_id:
			selectTime();
			break;
		case R.id.cret_act_date_view_id:
			selectDate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @see 创建活动
	 */
	private void onCreateActivity(){
		Intent intent =new Intent(CreateActivitiesActivity.this,ActivitiesInviteActivity.class);
		intent.putExtra("title", activityTitle.getText().toString());
		intent.putExtra("date", activityDate.getText().toString());
		intent.putExtra("time", activityTime.getText().toString());
		intent.putExtra("note", activityNote.getText().toString());
		intent.putExtra("place",activityPlace.getText().toString());
		// The join choice travels as the string "1" or "0", not as a boolean.
		if(mIsJoin.isChecked()){
			intent.putExtra("isJoin", "1");
		}else{
			intent.putExtra("isJoin", "0");
		}
		
		startActivity(intent);
	}
	
	private void selectTime(){
		Calendar cal = Calendar.getInstance(); 
		TimePickerDialog dialog = new TimePickerDialog(CreateActivitiesActivity.this, 
				new TimePickerDialog.OnTimeSetListener() { 
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Only minutes are padded: 9:05 becomes "9:05:00", and seconds are always
						// "00".
						String minuteS=""+minute;
						if(minute < 10){
							minuteS="0"+minute;
						}
						activityTime.setText(hourOfDay+":"+minuteS+":00");
				}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true); 
		dialog.show(); 
	}
	
	private void selectDate(){
		Calendar cal =Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(CreateActivitiesActivity.this, 
				new DatePickerDialog.OnDateSetListener() { 
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Same unpadded year-month-day format that init uses.
						activityDate.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				} 
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
	}
	
	private boolean checkValid(){
		boolean isValid=false;
		String title=activityTitle.getText().toString();
		String date=activityDate.getText().toString();
		String time=activityTime.getText().toString();
		String place=activityPlace.getText().toString();
		
		// Fields are checked in order, and only the first empty one gets a toast. The note is
		// optional, and since date and time are prefilled, title and place are the usual failures.
		if(TextUtils.isEmpty(title)){
			toToast(getString(R.string.create_act_title_not_empty_tex));
		}else if(TextUtils.isEmpty(date)){
			toToast(getString(R.string.create_act_date_tex));
		}else if(TextUtils.isEmpty(time)){
			toToast(getString(R.string.create_act_time_tex));
		}else if(TextUtils.isEmpty(place)){
			toToast(getString(R.string.create_act_place_tex));
		}else{
			isValid=true;
		}
		
		return isValid;
	}
	
	/**
	 * Short toast shown with this activity as its context.
	 */
	private void toToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
}

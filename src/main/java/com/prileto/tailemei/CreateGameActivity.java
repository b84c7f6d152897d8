/*
 * Collects the settings for a new game (title, date, time, course, notes, visibility flags and
 * prizes) and passes them as string extras to GameInviteActivity once checkParams accepts them.
 * The course arrives either through onActivityResult from SelectBallPlaceActivity or through
 * onNewIntent after BallPlaceSettingActivity. Both paths store it in ballPlace, which the create
 * button later reads. The prize text in mGamePrize is rebuilt by updateSelectedPrizeItem from two
 * shared sources: mPrizes, filled by the sixteen prize check boxes, and definePrizes, filled by
 * doneUserDefinePlace. init must run before any listener fires, since every view field is looked
 * up there.
 */
package com.prileto.tailemei;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.ChildBallPlaceBean;
import com.prileto.fragment.dialog.UserDefinePrizeDialog;
import com.ta.utdid2.android.utils.StringUtils;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class CreateGameActivity extends FragmentActivity implements
		OnClickListener {

	private EditText mTitle;
	private TextView mDate;
	private TextView mTime;
	private TextView mArea;
	private EditText mNote;
	private CheckBox isPublic;
	private CheckBox isCreateJoin;
	private EditText mGamePrize;

	private Button mDefinePrize;
	private Button mCreate;

	/**
	 * Sixteen prize check boxes. Each must carry a String tag that parses as an integer, which
	 * onClick uses as its key into mPrizes.
	 */
	private CheckBox mButtons[];

	/**
	 * Selected fixed prizes keyed by check box tag. Display order comes from
	 * updateSelectedPrizeItem walking keys 0 to 15, not from insertion order.
	 */
	private LinkedHashMap<Integer, String> mPrizes;

	private ImageButton back;

	/**
	 * Custom prize names added by doneUserDefinePlace. This class only appends to it, so
	 * duplicates stay and every entry appears in the prize text.
	 */
	private List<String> definePrizes = new ArrayList<String>();

	/**
	 * Static handle to the most recently created instance, assigned in onCreate and not cleared
	 * anywhere in this class.
	 */
	public static CreateGameActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_game_layout);
		instance = this;
		init();
	}

	/**
	 * 初始化界面组件
	 */
	private void init() {
		mPrizes = new LinkedHashMap<Integer, String>();

		mTitle = (EditText) this.findViewById(R.id.activity_title);
		mDate = (TextView) this.findViewById(R.id.activity_time);
		back = (ImageButton) findViewById(R.id.back_button);
		// cl keeps the moment init ran; the time picker later opens at this stored hour and minute
		// rather than the current clock.
		cl = Calendar.getInstance();// 获取当前系统的日期
		cl.setTime(new Date());
		// Calendar months are zero-based, so 1 is added; nothing is zero-padded, so month index 2
		// and day 7 give "-3-7" after the year.
		String d = cl.get(Calendar.YEAR) + "-" + (cl.get(Calendar.MONTH) + 1)
				+ "-" + cl.get(Calendar.DAY_OF_MONTH);
		mDate.setText(d);
		mTime = (TextView) this.findViewById(R.id.activity_time_date);

		// The initial time is zero-padded and keeps the seconds, e.g. 09:05:30, unlike the
		// picker's output.
		SimpleDateFormat myFmt = new SimpleDateFormat("HH:mm:ss"); // 显示时间
		String t = myFmt.format(new Date());
		mTime.setText(t);

		mArea = (TextView) this.findViewById(R.id.activity_area);
		mNote = (EditText) this.findViewById(R.id.game_note);

		isPublic = (CheckBox) this.findViewById(R.id.is_public_game);
		isCreateJoin = (CheckBox) this.findViewById(R.id.is_public_create_person);

		mGamePrize = (EditText) this.findViewById(R.id.game_prize);

		mButtons = new CheckBox[16];
		mButtons[0] = (CheckBox) this.findViewById(R.id.prize_one);
		mButtons[1] = (CheckBox) this.findViewById(R.id.prize_two);
		mButtons[2] = (CheckBox) this.findViewById(R.id.prize_three);
		mButtons[3] = (CheckBox) this.findViewById(R.id.prize_four);
		mButtons[4] = (CheckBox) this.findViewById(R.id.prize_five);
		mButtons[5] = (CheckBox) this.findViewById(R.id.prize_six);
		mButtons[6] = (CheckBox) this.findViewById(R.id.prize_seven);
		mButtons[7] = (CheckBox) this.findViewById(R.id.prize_eight);
		mButtons[8] = (CheckBox) this.findViewById(R.id.prize_nine);
		mButtons[9] = (CheckBox) this.findViewById(R.id.prize_ten);

		mButtons[10] = (CheckBox) this.findViewById(R.id.prize_one1);
		mButtons[11] = (CheckBox) this.findViewById(R.id.prize_two1);
		mButtons[12] = (CheckBox) this.findViewById(R.id.prize_three1);
		mButtons[13] = (CheckBox) this.findViewById(R.id.prize_four1);
		mButtons[14] = (CheckBox) this.findViewById(R.id.prize_five1);
		mButtons[15] = (CheckBox) this.findViewById(R.id.prize_six1);

		// All sixteen boxes share the activity itself as listener, so their clicks go to the
		// activity's onClick below.
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i].setOnClickListener(this);
		}

		mArea.setOnClickListener(new CreateGameListener());

		mCreate = (Button) this.findViewById(R.id.activity_title_create_button);
		mDefinePrize = (Button) this.findViewById(R.id.define_prize);

		mDefinePrize.setOnClickListener(new ShowDefineDialogListener());
		mCreate.setOnClickListener(new SelectBallPlaceListener());
		mTime.setOnClickListener(new SelectTimeListener());
		mDate.setOnClickListener(new SelectDateListener());
		
		back.setOnClickListener(new BackListener());
		
		// One listener instance serves all three sub-course rows and branches on the clicked
		// view's id.
		BallPlaceSelectListener ballPlaceSelectListener = new BallPlaceSelectListener();
		layout_child_area = (RelativeLayout) findViewById(R.id.layout_child_area);
		activity_child_area = (TextView) findViewById(R.id.activity_child_area);
		layout_child_area.setOnClickListener(ballPlaceSelectListener);
		layout_beforenine = (RelativeLayout) findViewById(R.id.layout_beforenine);
		tv_beforenine_value = (TextView) findViewById(R.id.tv_beforenine_value);
		layout_beforenine.setOnClickListener(ballPlaceSelectListener);
		layout_behindnine = (RelativeLayout) findViewById(R.id.layout_behindnine);
		tv_behindnine_value = (TextView) findViewById(R.id.tv_behindnine_value);
		layout_behindnine.setOnClickListener(ballPlaceSelectListener);
	}

	/**
	 * Opens BallPlaceSettingActivity with the current course and the sub-course choices for the
	 * tapped row. It uses startActivity, not startActivityForResult; onNewIntent reads the same
	 * extra keys.
	 */
	private final class BallPlaceSelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CreateGameActivity.this,
					BallPlaceSettingActivity.class);
			intent.putExtra("from", "CreateGameActivity");
			intent.putExtra("BallPlaceBean", ballPlace);
			switch (v.getId()) {
			case R.id.layout_child_area:
				intent.putExtra("childBallPlaceBean", childBallPlaceBean);
				break;
			// The front-nine and back-nine rows send identical extras; only the tapped view
			// differs.
			case R.id.layout_beforenine:
				intent.putExtra("beforeninechildBean", beforeninechildBean);
				intent.putExtra("behindninechildBean", behindninechildBean);
				break;
			case R.id.layout_behindnine:
				intent.putExtra("beforeninechildBean", beforeninechildBean);
				intent.putExtra("behindninechildBean", behindninechildBean);
				break;
			}
			startActivity(intent);
		}
	}

	/**
	 * Runs when an intent is delivered to this existing instance. ballPlace is replaced even when
	 * siteflag is empty. With a flag, all three rows are hidden first and only the rows whose
	 * beans arrived are shown again, so rows left over from an earlier choice disappear.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		siteflag = intent.getStringExtra("siteflag");//子球场选择方式标识
		ballPlace = (BallPlaceBean) intent.getSerializableExtra("BallPlaceBean");
		if(!TextUtils.isEmpty(siteflag)) {
			layout_child_area.setVisibility(View.GONE);
			layout_beforenine.setVisibility(View.GONE);
			layout_behindnine.setVisibility(View.GONE);
			// Flag "1" means one 18-hole sub-course; any other non-empty flag is treated as the
			// front-nine/back-nine pair. In both cases mArea takes the parent site name from the
			// bean.
			if(siteflag.equals("1")) {
				childBallPlaceBean = (ChildBallPlaceBean) intent.getSerializableExtra("childBallPlaceBean");
				if(childBallPlaceBean != null && !StringUtils.isEmpty(childBallPlaceBean.csitename)) {
					layout_child_area.setVisibility(View.VISIBLE);
					activity_child_area.setText(childBallPlaceBean.csitename);
				}
				mArea.setText(childBallPlaceBean.sitename);
			} else {
				beforeninechildBean = (ChildBallPlaceBean) intent.getSerializableExtra("beforeninechildBean");
				if(beforeninechildBean != null) {
					layout_beforenine.setVisibility(View.VISIBLE);
					tv_beforenine_value.setText(beforeninechildBean.csitename);
				}
				behindninechildBean = (ChildBallPlaceBean) intent.getSerializableExtra("behindninechildBean");
				if(behindninechildBean != null) {
					layout_behindnine.setVisibility(View.VISIBLE);
					tv_behindnine_value.setText(behindninechildBean.csitename);
				}
				mArea.setText(beforeninechildBean.sitename);
			}
		}

	}
	
	/**
	 * Sub-course rows and the values behind them, set by onNewIntent and read by the row listener
	 * and the create button.
	 */
	private RelativeLayout layout_child_area;
	private TextView activity_child_area;
	private RelativeLayout layout_beforenine;
	private TextView tv_beforenine_value;
	private RelativeLayout layout_behindnine;
	private TextView tv_behindnine_value;
	private String siteflag;
	private BallPlaceBean ballPlace;
	ChildBallPlaceBean beforeninechildBean;
	ChildBallPlaceBean behindninechildBean;
	ChildBallPlaceBean childBallPlaceBean;

	/**
	 * Handles only request 20000 from CreateGameListener with RESULT_OK, and a null data intent
	 * returns before any code is checked. Only ballPlace and the area text change; siteflag and
	 * the sub-course beans keep their earlier values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (requestCode == 20000 && resultCode == RESULT_OK) {
			ballPlace = (BallPlaceBean) data
					.getSerializableExtra("ballPlace");
			mArea.setText(ballPlace.sitename);
		}
	}

	/**
	 * Checks title, date, time, course text and prize text in that order, and shows a toast for
	 * the first empty one only. Returns true just when all five are non-empty. Notes are optional,
	 * and the course check reads the label, not ballPlace.
	 */
	public boolean checkParams() {
		boolean result = false;
		if (TextUtils.isEmpty(mTitle.getText().toString())) {
			Toast.makeText(CreateGameActivity.this, "请输入活动标题", Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mDate.getText().toString())) {
			Toast.makeText(CreateGameActivity.this, "请选择日期", Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mTime.getText().toString())) {
			Toast.makeText(CreateGameActivity.this, "请选择时间", Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mArea.getText().toString())) {
			Toast.makeText(CreateGameActivity.this, "请选择球场", Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(mGamePrize.getText().toString())) {
			Toast.makeText(CreateGameActivity.this, "请设置奖项", Toast.LENGTH_LONG)
					.show();
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Create button: after checkParams passes, it packs every field as string extras and opens
	 * GameInviteActivity for request 30000. ballPlace must already be set by one of the course
	 * screens, since its sitetype is read here.
	 */
	private final class SelectBallPlaceListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkParams()) {
				Intent intent = new Intent(CreateGameActivity.this,
						GameInviteActivity.class);
				intent.putExtra("title", mTitle.getText().toString());
				intent.putExtra("date", mDate.getText().toString());
				intent.putExtra("time", mTime.getText().toString());
				// Site type "1" sends area "-1" instead of the site id.
				if(ballPlace.sitetype.equals("1")) {
					intent.putExtra("area", "-1");
				} else {
					intent.putExtra("area", ballPlace.siteid);
				}
				intent.putExtra("sitename", mArea.getText().toString());
				// Flags are sent as strings: ispublic is Y or N, isJoin is 1 or 0.
				if (isPublic.isChecked()) {
					intent.putExtra("ispublic", "Y");
				} else {
					intent.putExtra("ispublic", "N");
				}
				if (isCreateJoin.isChecked()) {
					intent.putExtra("isJoin", "1");
				} else {
					intent.putExtra("isJoin", "0");
				}
				intent.putExtra("note", mNote.getText().toString());
				intent.putExtra("prize", mGamePrize.getText().toString());
				intent.putExtra("siteflag", siteflag);
				//1:18洞，2:前9洞+后9洞
				if(siteflag != null && siteflag.equals("1")) {//18洞
					if(childBallPlaceBean == null) {
						Toast.makeText(CreateGameActivity.this, "请选择子球场", Toast.LENGTH_LONG).show();;
						return;
					}
					intent.putExtra("eighteenSite", childBallPlaceBean.sid);
				} else if(siteflag != null && siteflag.equals("2")){
					if(beforeninechildBean == null) {
						Toast.makeText(CreateGameActivity.this, "请选择前九洞球场", Toast.LENGTH_LONG).show();;
						return;
					}
					if(behindninechildBean == null) {
						Toast.makeText(CreateGameActivity.this, "请选择后九洞球场", Toast.LENGTH_LONG).show();;
						return;
					}
					intent.putExtra("frontNineSite", beforeninechildBean.sid);
					intent.putExtra("behindNineSite", behindninechildBean.sid);
				}
				startActivityForResult(intent, 30000);
			}
		}

	}

	/**
	 * Shared handler for the sixteen prize boxes. A checked box stores its label under its integer
	 * tag, an unchecked one removes that key, and then the prize text is rebuilt. Every view
	 * routed here must be a CheckBox because of the cast.
	 */
	@Override
	public void onClick(View v) {
		CheckBox selected = (CheckBox) v;

		int mTag = Integer.valueOf((String) selected.getTag());
		if (selected.isChecked()) {
			mPrizes.put(mTag, selected.getText().toString());
		} else {
			if (mPrizes.containsKey(mTag)) {
				mPrizes.remove(Integer.valueOf(mTag));
			}
		}
		updateSelectedPrizeItem();
	}

	/**
	 * Builds the comma-separated prize list: fixed prizes by ascending tag, then custom ones, then
	 * trims one comma from each end. With mPrizes {0: "A"} and custom ["B"], the text is "A,B,"
	 * and becomes "A,B". With no fixed prizes and custom ["B","C"], it is ",B,C" and becomes
	 * "B,C".
	 */
	private void updateSelectedPrizeItem() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < 16; i++) {
			if (mPrizes.containsKey(i)) {
				String v = mPrizes.get(i);
				sb.append(v);
				sb.append(",");
			}
		}

		// The comma goes after each custom name when fixed prizes exist and before it otherwise.
		// Either way, the extra separator ends up at one end, where the trims below remove it.
		for (int j = 0; j < definePrizes.size(); j++) {
			if (!mPrizes.isEmpty()) {
				sb.append(definePrizes.get(j));
				sb.append(",");
			} else {
				sb.append(",").append(definePrizes.get(j));
			}
		}

		if (sb.length() > 0) {
			if (",".equals("" + sb.charAt(sb.length() - 1)))
				sb.deleteCharAt(sb.length() - 1);
		}

		if (sb.length() > 0) {
			if (",".equals("" + sb.charAt(0)))
				sb.deleteCharAt(0);
		}

		mGamePrize.setText(sb.toString());
	}

	private Calendar cl;

	/**
	 * Opens a date picker at today's date on every click and writes the choice in the same
	 * unpadded year-month-day form as init.
	 */
	private final class SelectDateListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Calendar cal = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(
					CreateGameActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String d = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							mDate.setText(d);
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));

			datePickerDialog.show();
		}

	}

	/**
	 * Opens a 24-hour time picker at the hour and minute stored in cl during init. Minutes below
	 * 10 are padded but hours are not, so 9 and 5 give "9:05:00".
	 */
	private final class SelectTimeListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			TimePickerDialog td = new TimePickerDialog(CreateGameActivity.this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							String m = "" + minute;
							if (minute < 10)
								m = "0" + minute;

							String t = "" + hourOfDay + ":" + m + ":00";
							mTime.setText(t);
						}
					}, cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE),
					true);

			td.show();
		}
	}

	/**
	 * Shows UserDefinePrizeDialog through the support fragment manager. doneUserDefinePlace is the
	 * public method that adds a custom prize name to this screen.
	 */
	private final class ShowDefineDialogListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			UserDefinePrizeDialog ud = UserDefinePrizeDialog
					.newInstance("自定义奖项");
			ud.show(CreateGameActivity.this.getSupportFragmentManager(),
					"CreateGameActivity");
		}
	}

	/**
	 * Moves focus to the define-prize button, appends the name and rebuilds the prize text, so the
	 * new name shows at once.
	 */
	public void doneUserDefinePlace(String prizename) {
		mDefinePrize.requestFocus();
		definePrizes.add(prizename);
		updateSelectedPrizeItem();
	}

	/**
	 * Tapping the course label opens SelectBallPlaceActivity for request 20000, which
	 * onActivityResult handles.
	 */
	private final class CreateGameListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CreateGameActivity.this,
					SelectBallPlaceActivity.class);
			intent.putExtra("from", "CreateGameActivity");
			startActivityForResult(intent, 20000);
		}

	}
	
	/**
	 * These hold the same string values "1" and "2" that the siteflag and sitetype checks above
	 * compare as literals.
	 */
	public static final String BALL_TYPE_1 = "1";
	public static final String BALL_TYPE_2 = "2";
	public static final String BALL_TYPE_3 = "3";
	
	/**
	 * The back button closes the activity without setting a result.
	 */
	private class BackListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

}

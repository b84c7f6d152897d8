/*
 * Runs the second registration step: it gathers profile details and submits the full registration.
 * Phone and password arrive as extras from the first step. The area comes from
 * SelectAreaLayerActivity under request code 10000, the birthday from a date picker, and channels
 * from a checkbox dialog. The checked labels collect in qudaoList and are written into mQudao
 * joined by "、". On done, checkParams validates, getRegisterParams packs every value into one JSON
 * object sent as "jsondata", and a "1" reply opens LoginActivity.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistCompleteActivity extends Activity implements View.OnClickListener {

	private ImageButton mBack;

	private Button mComplete;

	private TextView mArea;

	/**
	 * Province id returned by the area picker and sent as "province"; pname is used only for the
	 * area text.
	 */
	private String pid;

	private String pname;

	/**
	 * City id returned by the area picker and sent as "city"; cname is used only for display.
	 */
	private String cid;

	private String cname;

	private EditText mRealName;

	private EditText mEmail;

	private TextView mBirthday;

	/**
	 * Birthday as the picker formats it, for example year-1-7; it stays null until a date is
	 * chosen.
	 */
	private String birthday;

	private EditText mBallAge;

	private EditText mChadian;

	private EditText mTeam;

	private EditText mAddress;

	private EditText mZipCode;

	private RadioButton mSexM;

	private RadioButton mSexW;

	private RadioButton mHandL;

	private RadioButton mHandR;

	private String phone;

	private String pwd;

	CheckBox zazhi;
	CheckBox wangluo;
	CheckBox dianshi;
	CheckBox pengyou;
	CheckBox sousuo;
	CheckBox weibo;
	CheckBox shidahui;

	/**
	 * Labels of the channel boxes checked in the open dialog, in the order they were checked;
	 * CheckListener fills it and the dialog's submit empties it.
	 */
	List<String> qudaoList = new ArrayList<String>();

	private TextView mQudao;

	private EditText mQudaoOther;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_complete_layout);
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("password");
		init();
	}

	private void init() {

		mBack = (ImageButton) findViewById(R.id.back_button);
		mComplete = (Button) findViewById(R.id.regist_complete_done);
		mRealName = (EditText) findViewById(R.id.user_name);
		mEmail = (EditText) findViewById(R.id.user_email_tip);
		mArea = (TextView) findViewById(R.id.user_address_tip);
		mBirthday = (TextView) findViewById(R.id.user_birthday);
		mBallAge = (EditText) findViewById(R.id.user_ball_age_unit);
		mChadian = (EditText) findViewById(R.id.user_chadian);
		mQudaoOther = (EditText) findViewById(R.id.qudaoOther);
		mTeam = (EditText) findViewById(R.id.user_from_team);
		mAddress = (EditText) findViewById(R.id.user_address);
		mZipCode = (EditText) findViewById(R.id.user_zip);
		mQudao = (TextView) findViewById(R.id.qudao);
		mSexM = (RadioButton) findViewById(R.id.user_sex_M);
		mSexW = (RadioButton) findViewById(R.id.user_sex_W);
		mHandL = (RadioButton) findViewById(R.id.user_hand_used_left);
		mHandR = (RadioButton) findViewById(R.id.user_hand_used_right);

		mBirthday.setOnClickListener(this);
		mArea.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mComplete.setOnClickListener(this);
		mQudao.setOnClickListener(this);

	}

	/**
	 * Mirrors each box's state into qudaoList by its label text; List.remove drops only the first
	 * equal entry.
	 */
	final class CheckListener implements CheckBox.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				qudaoList.add(buttonView.getText().toString());
			} else {
				qudaoList.remove(buttonView.getText().toString());
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.regist_complete_done:

			if (checkParams()) {
				doRegistRequestComplete();
			}
			break;
		case R.id.user_address_tip:
			// The request code 10000 must match the check in onActivityResult, or the chosen area
			// is ignored.
			startActivityForResult(new Intent(this,
					SelectAreaLayerActivity.class), 10000);
			break;
		case R.id.user_birthday:
			selectDate();
			break;
		case R.id.qudao:
			getqudao();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker, null data or any other request code leaves the area unchanged.
		if (data != null && RESULT_OK == resultCode && requestCode == 10000) {
			pid = data.getStringExtra("pid");
			pname = data.getStringExtra("pname");

			cid = data.getStringExtra("cid");
			cname = data.getStringExtra("cname");

			mArea.setText(pname + "     " + cname);
		}
	}

	private void selectDate() {

		Calendar cal = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(
				RegistCompleteActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// monthOfYear is zero-based, hence the +1; no zero padding is added, so
						// month index 0 and day 7 give year-1-7.
						birthday = new StringBuilder(String
								.valueOf(year)).append("-")
								.append((monthOfYear + 1)).append("-")
								.append(dayOfMonth).toString();
						mBirthday.setText(birthday);
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Marks only the first empty required field by recolouring its hint. Address, team, zip code,
	 * other channel, gender and hand are not checked. mArea and mBirthday count as filled once
	 * their pickers have set text.
	 */
	private boolean checkParams() {

		if (TextUtils.isEmpty(mRealName.getText().toString())) {
			mRealName.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mEmail.getText().toString())) {
			mEmail.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mArea.getText().toString())) {
			mArea.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mBirthday.getText().toString())) {
			mBirthday.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mBallAge.getText().toString())) {
			mBallAge.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mChadian.getText().toString())) {
			mChadian.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else if (TextUtils.isEmpty(mQudao.getText().toString())) {
			mQudao.setHintTextColor(getResources().getColor(
					R.drawable.input_hint_tip_color));
		} else {
			return true;
		}
		return false;
	}

	private void doRegistRequestComplete() {

		final String url = "http://203.0.113.10/taylorMade2/rest/frontUser/register";
		AsyncRequest.post(url, getRegisterParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					CustomDialog cd;

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);

							String resultCode = result.getString("code");
							Toast.makeText(getApplicationContext(),
									result.getString("message"),
									Toast.LENGTH_LONG).show();

							// On code "1" the user goes to LoginActivity and this screen closes;
							// otherwise the toast above is the only feedback.
							if ("1".equals(resultCode)) {
								startActivity(new Intent(
										RegistCompleteActivity.this,
										LoginActivity.class));
								finish();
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
						cd = CustomDialog.show(RegistCompleteActivity.this,
								getString(R.string.loading_text));
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();
					}

				});
	}

	private String getRegisterParams() {

		JSONObject json;
		try {
			json = new JSONObject();
			json.put("address", mAddress.getText().toString());
			json.put("ballage", mBallAge.getText().toString());
			json.put("birthday", birthday);

			// Free-text channel input is appended after the selected channels; selected "A、B" plus
			// other "C" gives "A、B、C".
			String qudaoStr = mQudaoOther.getText().toString();
			if (qudaoStr.length() > 0) {
				qudaoStr = mQudao.getText().toString() + "、" + qudaoStr;
			} else {
				qudaoStr = mQudao.getText().toString();
			}

			json.put("channel", qudaoStr);
			json.put("city", cid);
			json.put("email", mEmail.getText().toString());
			json.put("fromteam", mTeam.getText().toString());

			// The gender key is left out of the JSON when neither radio is checked; hand below
			// works the same way.
			if (mSexM.isChecked()) {
				json.put("gender", "M");
			}
			if (mSexW.isChecked()) {
				json.put("gender", "W");
			}

			if (mHandL.isChecked()) {
				json.put("hand", "L");
			}
			if (mHandR.isChecked()) {
				json.put("hand", "R");
			}

			json.put("handicap", mChadian.getText().toString());
			json.put("name", mRealName.getText().toString());
			json.put("password", pwd);
			json.put("province", pid);
			json.put("username", phone);
			json.put("zipcode", mZipCode.getText().toString());

			// The whole JSON text travels as one form parameter, "jsondata".
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsondata", json.toString());

			return MapToStringUtil.mapToString(params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when a JSONException occurred, in which case null is returned.
		return null;
	}

	/**
	 * Builds a fresh channel dialog on each call, wires its close and submit buttons, binds the
	 * seven checkboxes, then pre-checks the ones already listed in mQudao.
	 */
	private void getqudao() {

		final AlertDialog myDialog = new AlertDialog.Builder(
				RegistCompleteActivity.this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.regist_qudao_layout);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views inside the custom dialog bring up the soft
		// keyboard.
		myDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		myDialog.getWindow().findViewById(R.id.back_button)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});

		myDialog.getWindow().findViewById(R.id.submit)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Submit rebuilds the text from qudaoList alone; with nothing checked,
						// mQudao stays empty, and checkParams then rejects the form.
						mQudao.setText("");
						StringBuffer sb = new StringBuffer();
						if (qudaoList.size() > 0) {
							for (String qudao : qudaoList) {
								// The separator goes before every label except the first.
								if (sb.length() > 0) {
									sb.append("、");
									sb.append(qudao);
								} else {
									sb.append(qudao);
								}
							}

							mQudao.setText(sb);
							// Emptying the list after submit lets the next dialog rebuild it
							// through the setChecked calls in initQuDao.
							qudaoList.clear();
						}
						myDialog.dismiss();
					}
				});

		zazhi = (CheckBox) myDialog.getWindow().findViewById(R.id.zazhi);
		zazhi.setOnCheckedChangeListener(new CheckListener());
		wangluo = (CheckBox) myDialog.getWindow().findViewById(R.id.wangluo);
		wangluo.setOnCheckedChangeListener(new CheckListener());
		dianshi = (CheckBox) myDialog.getWindow().findViewById(R.id.dianshi);
		dianshi.setOnCheckedChangeListener(new CheckListener());
		pengyou = (CheckBox) myDialog.getWindow().findViewById(R.id.pengyou);
		pengyou.setOnCheckedChangeListener(new CheckListener());
		sousuo = (CheckBox) myDialog.getWindow().findViewById(R.id.sousuo);
		sousuo.setOnCheckedChangeListener(new CheckListener());
		weibo = (CheckBox) myDialog.getWindow().findViewById(R.id.weibo);
		weibo.setOnCheckedChangeListener(new CheckListener());
		shidahui = (CheckBox) myDialog.getWindow().findViewById(R.id.shidahui);
		shidahui.setOnCheckedChangeListener(new CheckListener());

		// Runs after the listeners are attached, so each setChecked(true) there fires
		// CheckListener and re-adds the label to qudaoList.
		initQuDao();

	}

	/**
	 * Splits the current channel text on "、" and checks each box whose label matches a piece.
	 * Pieces matching no box, such as appended free text, are ignored.
	 */
	private void initQuDao() {
		String str = mQudao.getText().toString();
		if (str.length() > 0) {
			String[] arrs = str.split("、");
			if (arrs != null) {
				for (String arr : arrs) {
					if (arr.equals("杂志广告")) {
						zazhi.setChecked(true);
					} else if (arr.equals("网络媒体")) {
						wangluo.setChecked(true);
					} else if (arr.equals("电视报道")) {
						dianshi.setChecked(true);
					} else if (arr.equals("朋友推荐")) {
						pengyou.setChecked(true);
					} else if (arr.equals("搜索引擎")) {
						sousuo.setChecked(true);
					} else if (arr.equals("微博")) {
						weibo.setChecked(true);
					} else if (arr.equals("试打会")) {
						shidahui.setChecked(true);
					}
				}
			}
		}
	}
}

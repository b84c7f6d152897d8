/*
 * Shows a sign-up form for one event and posts it to the server, either as a new sign-up or as an
 * edit, depending on the "applyType" intent extra. onCreate finds and sizes the views, then
 * initData fills the form from the locally stored user and asks the server for that user's
 * details. The reply also goes through refreshUserInfo. The string fields from account to
 * middleSize, plus isSex and isTeamer, hold the form state. refreshUserInfo, the spinner and
 * checkbox listeners and onClick all write to them, and getRequestParams and getMdofyParams read
 * them. Submitting runs this chain: onClick checks the inputs, showDialog asks for confirmation,
 * then doRegisteration or doModifyRegist posts the data, and a success dialog closes the activity.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 活动报名界面
 */
public class RegistrationActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	// 表格的间隔
	private final int padding = TextUtil.getWidthSize(20);
	/**
	 * Row height, scaled by TextUtil from a base of 76, is set on each form row in initHolder.
	 * padding is scaled the same way from 20.
	 */
	private final int hight = TextUtil.getHightSize(76);

	private ImageButton back_button;
	private Context mContext;
	private LinearLayout layoutTable;
	private TextView tvNo; // 账号
	private EditText etName; // 真实姓名
	private Spinner spSex; // 性别（Sex）
	private EditText etNo; // 联系方式
	private TextView spPoint; // 当前差点数
	private TextView tvPrisent;
	private Spinner spUpSize, spDownSize, spMiddleSize; // 衣服、鞋子、手套尺码
	private CheckBox cbSex, cbTeamer;
	private EditText etTAeamer; // 队友姓名
	private Button mbtnRegistration; // 提交报名

	//-----------------------------------------
	private String account, name, sex, phone, point, teamer;
	private String upSize, downSize, middleSize;
	private String present;

	/**
	 * Labels for spSex. onItemSelected maps index 0 to "M" and any other index to "W".
	 * refreshUserInfo maps back, with "M" going to index 0 and any other non-empty value to index
	 * 1.
	 */
	private String[] strSex = new String[] { "男", "女" };
	private String[] strPoint = new String[] { "6", "8", "10", "12", "14", "16", "18" }; // 差点数
	private String[] strUp = new String[] { "XS", "S", "M", "L", "XL", "XXL", "XXXL"};
	private String[] strDown = new String[] { "35", "36", "37", "38" , "39" ,"40","41" , "42","43", "44","45"};
	private String[] strMiddle = new String[] { "35", "36", "37", "38", "39","40", "41", "42","43", "44","45"};

	private String isSex = "1"; // cbSex 勾选时为"0"
	private String isTeamer = "1";// 填写队友时为"0"

	private String applyType;
	private UserBean user;

	/**
	 * Stays -1 when the intent has no "activityId" extra, and is then sent as the string "-1" in
	 * every request.
	 */
	private int activityId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		mContext = this;
		initHolder();
		initData();
		bindListener();
	}

	/**
	 * Looks up every view and overwrites its layout height and left padding with the scaled
	 * values. This relies on each view already having layout params from activity_registration.
	 */
	private void initHolder() {
		back_button = (ImageButton) findViewById(R.id.back_button);
		layoutTable = (LinearLayout) findViewById(R.id.layoutTable);
		tvNo = (TextView) findViewById(R.id.tvNo);
		etName = (EditText) findViewById(R.id.etName);
		spSex = (Spinner) findViewById(R.id.spSex);
		etNo = (EditText) findViewById(R.id.etNo);

		spUpSize = (Spinner) findViewById(R.id.spUpSize);
		spDownSize = (Spinner) findViewById(R.id.spDownSize);
		spMiddleSize = (Spinner) findViewById(R.id.spMiddleSize);

		cbSex = (CheckBox) findViewById(R.id.cbSex);
		cbTeamer = (CheckBox) findViewById(R.id.cbTeamer);
		etTAeamer = (EditText) findViewById(R.id.etTAeamer);
		mbtnRegistration = (Button) findViewById(R.id.btnRegistration);

		spPoint = (TextView) findViewById(R.id.spPoint);
		tvPrisent = (TextView) findViewById(R.id.tvPrisent);

		// 控件的大小
		etTAeamer.setPadding(padding, 0, 0, 0);
		layoutTable.setPadding(padding, padding, padding, padding);
		tvNo.getLayoutParams().height = hight;
		etName.getLayoutParams().height = hight;
		etName.setPadding(padding, 0, 0, 0);
		spSex.getLayoutParams().height = hight;
		etNo.getLayoutParams().height = hight;
		etNo.setPadding(padding, 0, 0, 0);
		spUpSize.getLayoutParams().height = hight;
		spDownSize.getLayoutParams().height = hight;
		spMiddleSize.getLayoutParams().height = hight;
		cbSex.getLayoutParams().height = hight;

		cbTeamer.getLayoutParams().height = hight;
		etTAeamer.getLayoutParams().height = hight;
		mbtnRegistration.getLayoutParams().height = TextUtil.getHightSize(86);

		spPoint.getLayoutParams().height = hight;
		tvPrisent.getLayoutParams().height = hight;
	}

	/**
	 * Reads the event id and the request type, applies any locally stored user at once, then
	 * starts the server fetch that matches applyType. The reply refills the form a second time.
	 */
	private void initData() {
		activityId = getIntent().getIntExtra("activityId", -1);
		applyType = getIntent().getStringExtra("applyType");

		if (UserBean.getLocalUserBean() != null) {
			user = UserBean.getLocalUserBean();
			refreshUserInfo(user);
		}

		// The checkbox listeners are bound later in onCreate, so setChecked inside refreshUserInfo
		// cannot update isSex, isTeamer or the teammate field here. These blocks copy the checkbox
		// state across by hand.
		if (cbSex.isChecked()) {
			isSex = "0";
		} else {
			isSex = "1";
		}

		if (cbTeamer.isChecked()) {
			etTAeamer.setVisibility(View.VISIBLE);
			isTeamer = "0";
		} else {
			etTAeamer.setVisibility(View.GONE);
			isTeamer = "1";
		}

		// For any other applyType, including null, no fetch is made. Spinner adapters are only set
		// in refreshUserInfo, so the spinners then stay empty unless a local user existed.
		if ("add".equals(applyType)) {// 第一次报名
			checkUserRequest();
		} else if ("modify".equals(applyType)) {// 修改报名信息
			modifyUserRequest();
		}
	}

	private void bindListener() {

		// All four spinners share this activity's onItemSelected, which tells them apart by object
		// identity.
		spSex.setOnItemSelectedListener(this);
		spUpSize.setOnItemSelectedListener(this);
		spDownSize.setOnItemSelectedListener(this);
		spMiddleSize.setOnItemSelectedListener(this);

		cbSex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isSex = "0";
				} else {
					isSex = "1";
				}
			}
		});

		// Toggling also shows or hides the teammate field. onClick uses that visibility to decide
		// whether a teammate name is required.
		cbTeamer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					etTAeamer.setVisibility(View.VISIBLE);
					isTeamer = "0";
				} else {
					etTAeamer.setVisibility(View.GONE);
					isTeamer = "1";
				}
			}
		});

		mbtnRegistration.setOnClickListener(this);
		back_button.setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// Selections come both from the user and from setSelection in refreshUserInfo, so these
		// fields follow the text the spinner shows. For example, picking position 2 on spUpSize
		// stores "M".
		if (parent == spSex) {
			sex = strSex[position].equals("男") ? "M" : "W";
		} else if (parent == spUpSize) {
			upSize = strUp[position];
		} else if (parent == spDownSize) {
			downSize = strDown[position];
		} else if (parent == spMiddleSize) {
			middleSize = strMiddle[position];
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v == mbtnRegistration) {
			name = etName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastTool.showToast(mContext, "请输入真实姓名");
			} else {
				phone = etNo.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastTool.showToast(mContext, "请输入联系方式");
				} else {
					// A teammate name is required only while its field is visible, which follows
					// cbTeamer.
					if (etTAeamer.getVisibility() == View.VISIBLE) {
						teamer = etTAeamer.getText().toString().trim();
						if (TextUtils.isEmpty(teamer)) {
							ToastTool.showToast(mContext, "请输入队友姓名，以“，”隔开");
							return;
						}
					}
					showDialog();
				}
			}

		} else if (v == back_button) {
			finish();
		}
	}

	/**
	 * 提交前的确认对话框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("真实姓名，性别会自动同步到个人信息，是否确认提交报名信息？");
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("add".equals(applyType)) {// 第一次报名
							doRegisteration();
						} else if ("modify".equals(applyType)) {// 修改报名信息
							doModifyRegist();
						}
					}
				});
		builder.create();
		builder.show();
	}

	// -------------------------------请求处理------------------------
	/**
	 * 填写报名信息并将报名信息提交给服务器
	 */
	private void doRegisteration() {
		AsyncRequest.post("http://203.0.113.27/golf2/rest/activities/addApply", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// ---------------------------变量区-----------------
					CustomDialog cd;

					@Override
					public void start() {
						cd = CustomDialog.show(mContext,
								getString(R.string.loading_text));
					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							// Code "1" means success. The server message gets a suffix chosen from
							// "count". For example, count "2" appends that one more person can
							// still be signed up, while a count outside "0" to "5" leaves the
							// message unchanged.
							if ("1".equals(resultCode)) {
								String message = result.get("message").toString();

								String count = result.get("count").toString();

								if ("5".equals(count)) {
									message += "你已经为三个人报名了";
								} else if ("4".equals(count)) {
									message += ",不能重复报名";
								} else if ("3".equals(count)) {
									message += ",已经为3个人报名了";
								} else if ("2".equals(count)) {
									message += ",还能为一个人报名";
								} else if ("1".equals(count)) {
									message += ",还能为两个人报名";
								} else if ("0".equals(count)) {
									message += ",还能为三个人报名";
								}
								// This dialog's button finishes the activity, so a successful
								// sign-up closes the form.
								showDialog(message);
							} else {
								String message = result.get("message")
										.toString();// 报错信息
								ToastTool.showToast(mContext, message);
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
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						// Skips the toast when the activity is already closing.
						if (!isFinishing()) {
							ToastTool.showToast(mContext, R.string.request_fail);
						}
					}
				});
	}

	/**
	 * Builds the add request from the shared form fields as they are at call time. account, sex,
	 * the sizes and point are set only by refreshUserInfo or the spinner listeners and can be null
	 * if neither ran. A null teamer is sent as "".
	 */
	private String getRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", String.valueOf(activityId)); // 活动id
		params.put("username", account); // 账号
		params.put("applyuser", account); // 报名账号
		params.put("contact", phone); // 联系方式
		params.put("realname", name); // 真实姓名
		params.put("gender", sex); // 性别
		params.put("clothessize", upSize); // 衣服尺码
		params.put("shoessize", downSize); // 鞋子尺码
		params.put("glovesize", middleSize); // 手套尺码
		params.put("issex", isSex);
		params.put("isball", isTeamer); // 是否填写队友
		params.put("ballfriend", TextUtils.isEmpty(teamer) ? "" : teamer); // 队友姓名
		params.put("handicap", point); // 差点
		return MapToStringUtil.mapToObject(params);
	}
//-------------------------------------------------------------------------------------------------------
	/**
	 *  修改报名信息
	 * @return
	 */
	private String getMdofyParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activityid", String.valueOf(activityId)); // 活动id
		params.put("username", account); // 账号
		params.put("applyuser", account); // 报名账号
		params.put("contact", phone); // 联系方式
		params.put("realname", name); // 真实姓名
		params.put("gender", sex); // 性别
		params.put("clothessize", upSize); // 衣服尺码
		params.put("shoessize", downSize); // 鞋子尺码
		params.put("glovesize", middleSize); // 手套尺码
		params.put("issex", isSex);
		params.put("isball", isTeamer); // 是否填写队友
		params.put("ballfriend", TextUtils.isEmpty(teamer) ? "" : teamer); // 队友姓名
		params.put("handicap", point); // 差点
		return MapToStringUtil.mapToObject(params);
	}
	
	/**
	 *  修改了报名信息，提报给服务器
	 */
	private void doModifyRegist() {
		AsyncRequest.post("http://203.0.113.27/golf2/rest/golf/modifyApply", getMdofyParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			//-----------变量------------
			CustomDialog  cd;
			@Override
			public void start() {
				cd = CustomDialog.show(mContext, getString(R.string.loading_text));
			}
			
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						String message = result.get("message").toString();
						showDialog(message);
					} else {
						String message = result.get("message")
								.toString();// 报错信息
						ToastTool.showToast(mContext, message);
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

	// -----------------------------------检查用户报名情况---------------------------------
	/**
	 * 获取用户信息并填充表单
	 */
	private void checkUserRequest() {
		AsyncRequest.post("http://203.0.113.27/golf2/rest/golf/userInfo", sheckParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// ---------------------------变量区-----------------
					CustomDialog cd;

					@Override
					public void start() {
						cd = CustomDialog.show(mContext,
								getString(R.string.loading_text));
					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								String userJson = result.getString("user");
								user = UserBean.getUserDetail(userJson);
								refreshUserInfo(user);
								ToastTool.showToast(
										mContext,
										result.get("message").toString());
							} else {
								String message = result.get("message")
										.toString();// 报错信息
								ToastTool.showToast(mContext, message);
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

	/**
	 * Sends the event id and account. account is set only if a local user was applied in initData
	 * before this request was built.
	 */
	private String sheckParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", String.valueOf(activityId));
		params.put("username", account);
		return MapToStringUtil.mapToString(params);
	}

	// --------------------------------修改报名信息---------------------------------------------------
	/**
	 *  获取已报名信息并填充表单
	 */
	private void modifyUserRequest() {
		AsyncRequest.post("http://203.0.113.27/golf2/rest/golf/modifyUserInfo", sheckParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// ---------------------------变量区-----------------
					CustomDialog cd;

					@Override
					public void start() {
						cd = CustomDialog.show(mContext, getString(R.string.loading_text));
					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								String userJson = result.getString("user");
								user = UserBean.getUserDetail(userJson);
								refreshUserInfo(user);
								ToastTool.showToast(mContext, result.get("message").toString());
							} else {
								String message = result.get("message").toString();
								ToastTool.showToast(mContext, message);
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
	
	/**
	 * 刷新数据
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void refreshUserInfo(UserBean user) {
		account = user.username;
		name = TextUtils.isEmpty(user.realname) ? user.name
				: user.realname;
		sex = user.gender;
		phone = TextUtils.isEmpty(user.mobile) ? user.username
				: user.mobile;
		// The int cast drops any fractional part, so a handicap of 12.7 is shown as "12".
		point = "" + (int)user.handicap;
		upSize = user.clothessize;
		downSize = user.shoessize;
		middleSize = user.glovesize;
		isSex = user.issex;
		isTeamer = user.isball;

		tvNo.setText(account);
		etName.setText(name);
		etNo.setText(phone);

		spSex.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, strSex));
		((ArrayAdapter) spSex.getAdapter())
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// With an empty sex, the spinner keeps its first item, "男".
		if (!TextUtils.isEmpty(sex)) {
			spSex.setSelection("M".equals(sex) ? 0 : 1);
		}

		spPoint.setText(point);

		spUpSize.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, strUp));
		((ArrayAdapter) spUpSize.getAdapter())
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Preselects index 4 ("XL") as a fallback; the loop then overrides it on an exact match.
		// For example, upSize "L" selects index 3, while null or an unknown size stays on "XL".
		spUpSize.setSelection(4);
		for (int i = 0; i < strUp.length; i++) {
			if (strUp[i].equals(upSize)) {
				spUpSize.setSelection(i);
				break;
			}
		}

		spDownSize.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, strDown));
		((ArrayAdapter) spDownSize.getAdapter())
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Fallback is index 5 ("40"), and an exact match in strDown overrides it. spMiddleSize
		// below follows the same rule.
		spDownSize.setSelection(5);
		for (int i = 0; i < strDown.length; i++) {
			if (strDown[i].equals(downSize)) {
				spDownSize.setSelection(i);
				break;
			}
		}

		spMiddleSize.setAdapter(new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, strMiddle));
		((ArrayAdapter) spMiddleSize.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMiddleSize.setSelection(5);
		for (int i = 0; i < strMiddle.length; i++) {
			if (strMiddle[i].equals(middleSize)) {
				spMiddleSize.setSelection(i);
				break;
			}
		}

		// When this runs from a server reply, the listeners are bound, so a change of state here
		// also updates isSex or isTeamer and the teammate field's visibility.
		if ("0".equals(isSex)) {
			cbSex.setChecked(true);
		} else {
			cbSex.setChecked(false);
		}

		if ("0".equals(isTeamer)) {
			cbTeamer.setChecked(true);
		} else {
			cbTeamer.setChecked(false);
		}

	}

	/**
	 * Shows a server result message whose only button finishes the activity.
	 */
	private void showDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.create();
		builder.show();
	}
}

/*
 * Lets the signed-in user edit their profile, starting from a UserBean passed in the launching
 * Intent under "user". onCreate binds the views, fills them from that bean, then posts a request
 * whose reply supplies the handicap. Save and OK both run checkValid, which copies every field
 * into the m* strings; only if the required ones are non-empty does saveInfoRequest send them as
 * one JSON string. The avatar goes through request code 100003 to choose camera or gallery. Camera
 * results (1000002) and the "create.user.update.pics" broadcast both append paths to pictures,
 * preview them and upload them through doUploadRequest. A successful save or upload updates
 * UserBean and broadcasts "user.info.update.receiver".
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prileto.bean.FormFile;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.PictureUtil;
import com.prileto.util.UpLoadRequest;
import com.almelix.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener so that the single onClick switch handles every view registered in
 * init.
 */
public class UpdateUserInfoActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private UserBean user;
	/**
	 * Request code for the area picker, matched in onActivityResult; the avatar flow uses the
	 * literal codes 100003 and 1000002 instead.
	 */
	private static final int UPDATEINFOLOCATIONREQUESTCODE = 11001;
	/**
	 * Editable profile fields; checkValid reads them into the matching m* strings before each
	 * save.
	 */
	private EditText mineNickName, mineBestScore, mineLongestScore, mineAveragePole, mineGolfDream, mineTruthName,
			mineEmail, mineBallAge, mineComminutyPoint, mineAddress, minePostCode, mineBallTeam;
	/** 定位、性别、惯用手 */
	private TextView mineLocation, mineSex, mineCustomHands;
	/** 用户头像 */
	private ImageView mUserImg;
	/** 按钮点击处理 */
	private View mineLocationView, mineSexView, mineCustomHandView;
	private Button saveInfo;
	private Button btn_ok;
	/**
	 * Image paths waiting for upload, filled by the camera result and by the gallery broadcast and
	 * emptied by doUploadRequest once its form array is built.
	 */
	private List<String> pictures;
	/**
	 * Absolute path of the file the camera writes to; set in takePhoto before the camera starts
	 * and read when result 1000002 arrives.
	 */
	private String photoPath;

	/** 用户想要修改的昵称新值 */
	private String mNichName;
	private String mBestScore;
	private String mLongestScore;
	private String mAveragePole;
	private String mGolfDream;
	private String mTruthName;
	private String mLocation;
	private String mEmail;
	private String mSex;
	private String mBallAge;
	private String mCommPoint;
	private String mAddress;
	private String mPostCode;
	private String mBallTeam;
	private String mCustomHands;
	/**
	 * Starts empty so setInit shows a blank handicap until the getUserInfo reply fills it in.
	 */
	private String handicap = "";

	/**
	 * Registered in init and unregistered in onDestroy, so it lives exactly as long as this
	 * activity.
	 */
	private UpdateSelectedPicsBroadCast updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user_info_layout);
		pictures = new ArrayList<String>();
		// Can be null; setInit skips filling the form in that case.
		user = (UserBean) getIntent().getSerializableExtra("user");
		// Views must be bound before setInit writes to them, and getUserInfo runs last so its
		// handicap replaces the blank one setInit shows.
		init();
		setInit();
		getUserInfo();
	}

	/**
	 * Wraps the username in a one-entry map and serialises it with MapToStringUtil to form the
	 * POST body.
	 */
	private String getUserInfoParams(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		return MapToStringUtil.mapToString(params);
	}

	// 获取用户主页信息
	private void getUserInfo() {
		AsyncRequest.post("http://203.0.113.27/service/rest/frontUser/editUserInfo", getUserInfoParams(user.username),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// Progress dialog created in start and closed either in success's finally
					// block or in fail.
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							String resultMsg = result.getString("message");
							// Only code "1" counts as success; any other code shows the server's
							// message as a toast.
							if ("1".equals(resultCode)) {
								JSONObject fuserInfo = result.getJSONObject("fuserInfo");
								handicap = fuserInfo.getString("handicap");
								// Keeps only the part before the first dot, so "12.5" becomes "12"
								// while "12" stays as it is.
								if(handicap.contains(".")){
									handicap = handicap.substring(0, handicap.indexOf('.'));
								}
								mineComminutyPoint.setText(getTruthString(handicap));
							} else {
								Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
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
						cd = CustomDialog.show(UpdateUserInfoActivity.this, "正在获取我的主页");
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	private void setInit() {
		if (user != null) {
			// province and city hold the values that saveInfoRequest sends back, while the label
			// below shows provincename and cityname; the area picker replaces both.
			city = getTruthString(user.city);
			province = getTruthString(user.province);
			BaseActivity.imgLoader.displayImage(user.headpic, mUserImg, BaseActivity.options);
			mineNickName.setText(getTruthString(user.nickname));
			mineBestScore.setText(getTruthString(user.bestresult));
			mineLongestScore.setText(getTruthString(user.farfirstwood));
			mineAveragePole.setText(getTruthString(user.scoreavg));
			mineGolfDream.setText(getTruthString(user.golfdream));
			mineTruthName.setText(getTruthString(user.name));
			mineLocation.setText(getTruthString(user.provincename) + "   " + getTruthString(user.cityname));
			mineEmail.setText(getTruthString(user.email));
			mineBallAge.setText(getTruthString(user.ballage));
			mineComminutyPoint.setText(getTruthString(handicap));
			mineAddress.setText(getTruthString(user.address));
			minePostCode.setText(getTruthString(user.zipcode));
			mineBallTeam.setText(getTruthString(user.fromteam));
			// Gender codes "M" and "W" become localized labels; any other value leaves the
			// layout's default text, and saveInfoRequest later turns the label back into a code.
			if ("M".equals(getTruthString(user.gender))) {
				mineSex.setText(getString(R.string.male_tex));
			} else if ("W".equals(getTruthString(user.gender))) {
				mineSex.setText(getString(R.string.female_tex));
			}
			// Same mapping for the playing hand: "R" and "L" become the right and left labels.
			if ("R".equals(getTruthString(user.hand))) {
				mineCustomHands.setText(getString(R.string.right_tex));
			} else if ("L".equals(getTruthString(user.hand))) {
				mineCustomHands.setText(getString(R.string.left_tex));
			}
		}
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back_button);
		saveInfo = (Button) findViewById(R.id.save_user_info_button);
		mineNickName = (EditText) findViewById(R.id.user_nick_name);
		mineBestScore = (EditText) findViewById(R.id.user_detail_infor_two_content);
		mineLongestScore = (EditText) findViewById(R.id.user_detail_infor_three_content);
		mineAveragePole = (EditText) findViewById(R.id.user_detail_infor_four_content);
		mineGolfDream = (EditText) findViewById(R.id.user_detail_infor_one_content);
		mineTruthName = (EditText) findViewById(R.id.truth_name_tex_id);
		mineLocation = (TextView) findViewById(R.id.user_place_tex_id);
		mineEmail = (EditText) findViewById(R.id.email_tex_id);
		mineSex = (TextView) findViewById(R.id.user_sex);
		mineBallAge = (EditText) findViewById(R.id.user_ball_age_id);
		mineComminutyPoint = (EditText) findViewById(R.id.user_detail_infor_two_id);
		mineAddress = (EditText) findViewById(R.id.user_address);
		minePostCode = (EditText) findViewById(R.id.user_e_code_id);
		mineBallTeam = (EditText) findViewById(R.id.user_team_id);
		mineCustomHands = (TextView) findViewById(R.id.user_hands_id);
		mineLocationView = (View) findViewById(R.id.user_place_view);
		mineSexView = (View) findViewById(R.id.user_sex_view);
		mineCustomHandView = (View) findViewById(R.id.user_hands_view);
		mUserImg = (ImageView) findViewById(R.id.user_img);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		mUserImg.setOnClickListener(this);
		back.setOnClickListener(this);
		saveInfo.setOnClickListener(this);
		mineLocationView.setOnClickListener(this);
		mineSexView.setOnClickListener(this);
		mineCustomHandView.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// Receives the paths chosen in SelectPicFromLocal, which is given the action
		// "create.user.update.pics" in onActivityResult.
		updateReceiver = new UpdateSelectedPicsBroadCast();
		IntentFilter updatePicsFilter = new IntentFilter("create.user.update.pics");
		// On Android 13 and later the receiver is registered as not exported, so broadcasts from
		// other apps are not delivered to it; earlier versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, updatePicsFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, updatePicsFilter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.user_img:
			updateHeaderPic();
			break;
		// Both buttons share the same validate-then-save path.
		case R.id.save_user_info_button:
		case R.id.btn_ok:
			if (checkValid()) {
				saveInfoRequest();
			}
			break;
		case R.id.user_place_view:
			// 跳转定位页面
			startActivityForResult(new Intent(UpdateUserInfoActivity.this, SelectAreaLayerActivity.class),
					UPDATEINFOLOCATIONREQUESTCODE);
			break;
		case R.id.user_sex_view:
			showSexSelectDialog();
			break;
		case R.id.user_hands_view:
			showHandsSelectDialog();
			break;

		default:
			break;
		}
	}

	private void updateHeaderPic() {
		// The chooser reports its pick through the "ways" extra, handled under request code 100003
		// in onActivityResult.
		startActivityForResult(new Intent(UpdateUserInfoActivity.this, MySelectPicsWaysActivity.class),
				100003);
	}

	// 性别选择
	private void showSexSelectDialog() {
		// The list always opens with the first item checked, and a choice only changes the label
		// text, which saveInfoRequest converts to "M" or "W".
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setSingleChoiceItems(R.array.sex, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sexSelect = getResources().getStringArray(R.array.sex)[which];
						mineSex.setText(sexSelect);
					}
				});

		builder.create().show();
	}

	// 惯用手选择
	private void showHandsSelectDialog() {
		// Works like the sex dialog, but with the hand labels that saveInfoRequest converts to "L"
		// or "R".
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setSingleChoiceItems(R.array.mhand, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sexSelect = getResources().getStringArray(R.array.mhand)[which];
						mineCustomHands.setText(sexSelect);
					}
				});

		builder.create().show();
	}

	/**
	 * Sends the m* strings that checkValid filled just before this call, so it must not run
	 * without checkValid.
	 */
	private void saveInfoRequest() {
		try {
			JSONObject json = new JSONObject();
			json.put("name", mTruthName);
			json.put("fromteam", mBallTeam);
			json.put("nickname", mNichName);
			json.put("email", mEmail);
			json.put("golfdream", mGolfDream);
			// These are the province and city values from setInit or from the area picker, not the
			// displayed names.
			json.put("province", province);
			json.put("city", city);
			json.put("bestresult", mBestScore);
			json.put("farfirstwood", mLongestScore);
			json.put("ballage", mBallAge);
			json.put("handicap", mCommPoint);
			json.put("scoreavg", mAveragePole);
			json.put("address", mAddress);
			json.put("username", user.username);
			json.put("zipcode", mPostCode);
			// If the label matches neither localized string, no gender key is sent at all; the
			// same holds for hand below.
			if (getString(R.string.male_tex).equals(mSex)) {
				json.put("gender", "M");
			}
			if (getString(R.string.female_tex).equals(mSex)) {
				json.put("gender", "W");
			}
			if (getString(R.string.left_tex).equals(mCustomHands)) {
				json.put("hand", "L");
			}
			if (getString(R.string.right_tex).equals(mCustomHands)) {
				json.put("hand", "R");
			}
			HashMap<String, String> params = new HashMap<String, String>();
			// The whole profile travels as one JSON string under the single form parameter
			// "jsondata".
			params.put("jsondata", json.toString());

			AsyncRequest.post("http://203.0.113.27/service/rest/frontUser/saveUserInfo", MapToStringUtil.mapToString(params),
					new AsyncRequest.AsyncRequestResponseHandler() {
						CustomDialog cd;

						@Override
						public void success(String in) {
							try {
								JSONObject result = new JSONObject(in);
								String resultCode = result.getString("code");
								if ("1".equals(resultCode)) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.mine_info_save_success_tex), Toast.LENGTH_LONG).show();
									// 发送广播 接收方 进行更新
									sendBroadcast(new Intent("user.info.update.receiver"));
									// finish only schedules the teardown, so the lines below still
									// parse the returned fuserInfo with Gson and pass it to
									// UserBean.updateUser.
									finish();
									Gson gson = new Gson();
									UserBean bean = gson.fromJson(result.getString("fuserInfo"), UserBean.class);
									UserBean.updateUser(bean);
								} else {
									Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG)
											.show();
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
							cd = CustomDialog.show(UpdateUserInfoActivity.this,
									getString(R.string.loading_text));
						}

						@Override
						public void fail() {
							if (cd != null) {
								cd.dismiss();
							}
							Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * province and city are what saveInfoRequest sends; pname and cname are only used to build the
	 * location label.
	 */
	private String province;
	private String pname;
	private String city;
	private String cname;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The area picker's result is used only when it returns RESULT_OK with data; "pid" and
		// "cid" are stored and the names are shown.
		if (data != null && Activity.RESULT_OK == resultCode) {
			if (requestCode == UPDATEINFOLOCATIONREQUESTCODE) {
				province = data.getStringExtra("pid");
				pname = data.getStringExtra("pname");
				city = data.getStringExtra("cid");
				cname = data.getStringExtra("cname");
				mineLocation.setText(pname + "     " + cname);
			}
		}

		// data is not checked here because the camera was given EXTRA_OUTPUT, so photoPath alone
		// identifies the captured file.
		if (requestCode == 1000002 && resultCode == RESULT_OK) {
			pictures.add(photoPath);
			PictureUtil.galleryAddPic(this, photoPath);
			updatesPics();
		}

		if (resultCode == RESULT_OK && requestCode == 100003 && data != null) {
			String ways = data.getStringExtra("ways");
			// "1" means the camera; any other value opens the local picker limited to one image,
			// which answers through the broadcast action rather than a result.
			if ("1".equals(ways)) {
				takePhoto();
			} else {
				Intent intent = new Intent(UpdateUserInfoActivity.this, SelectPicFromLocal.class);
				intent.putExtra("maxSelected", 1);
				intent.putExtra("receiveIntent", "create.user.update.pics");
				startActivity(intent);
			}
		}
	};

	/**
	 * Expects the "selected" extra to be a serialised List of file paths, appended to pictures
	 * before the preview and upload.
	 */
	private final class UpdateSelectedPicsBroadCast extends BroadcastReceiver {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			List<String> selected = (List<String>) intent.getSerializableExtra("selected");
			pictures.addAll(selected);
			updatesPics();
		}
	};

	/**
	 * Each path is loaded into the same ImageView, so the last one stays visible; then every
	 * pending path is uploaded together.
	 */
	private void updatesPics() {
		if (pictures != null) {
			for (String p : pictures) {
				// Turns an absolute path such as "/sdcard/a.jpg" into a file URI string for the
				// image loader.
				BaseActivity.imgLoader.displayImage("file:///" + p, mUserImg, BaseActivity.options);
			}
			doUploadRequest();
		}
	}

	private void takePhoto() {
		try {
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file is created before the camera starts so its path is known when the result
			// comes back; if creation throws, the camera is not launched.
			File f = PictureUtil.createImageFile();
			photoPath = f.getAbsolutePath();
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent1, 1000002);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查数据的有效性
	 */
	private boolean checkValid() {
		// Fields are checked in order, and only the first empty one is reported; address,
		// postcode, team and hand may be left empty.
		boolean valid = false;
		mNichName = mineNickName.getText().toString();
		mBestScore = mineBestScore.getText().toString();
		mLongestScore = mineLongestScore.getText().toString();
		mAveragePole = mineAveragePole.getText().toString();
		mGolfDream = mineGolfDream.getText().toString();
		mTruthName = mineTruthName.getText().toString();
		mLocation = mineLocation.getText().toString();
		mEmail = mineEmail.getText().toString();
		mSex = mineSex.getText().toString();
		mBallAge = mineBallAge.getText().toString();
		mCommPoint = mineComminutyPoint.getText().toString();
		mAddress = mineAddress.getText().toString();
		mPostCode = minePostCode.getText().toString();
		mBallTeam = mineBallTeam.getText().toString();
		mCustomHands = mineCustomHands.getText().toString();

		if (TextUtils.isEmpty(mNichName)) {
			toToast(getString(R.string.mine_nickname_not_empty));
		} else if (TextUtils.isEmpty(mBestScore)) {
			toToast(getString(R.string.mine_best_score_not_empty));
		} else if (TextUtils.isEmpty(mLongestScore)) {
			toToast(getString(R.string.mine_longest_pole_not_empty));
		} else if (TextUtils.isEmpty(mAveragePole)) {
			toToast(getString(R.string.mine_average_pole_not_empty));
		} else if (TextUtils.isEmpty(mGolfDream)) {
			toToast(getString(R.string.mine_golf_dream_not_empty));
		} else if (TextUtils.isEmpty(mTruthName)) {
			toToast(getString(R.string.mine_truth_name_not_empty));
		} else if (TextUtils.isEmpty(mLocation)) {
			toToast(getString(R.string.mine_select_location_not_empty));
		} else if (TextUtils.isEmpty(mEmail)) {
			toToast(getString(R.string.mine_email_not_empty));
		} else if (TextUtils.isEmpty(mSex)) {
			toToast(getString(R.string.mine_sex_not_empty));
		} else if (TextUtils.isEmpty(mBallAge)) {
			toToast(getString(R.string.mine_ball_age_not_empty));
		} else if (TextUtils.isEmpty(mCommPoint)) {
			toToast(getString(R.string.mine_comm_point_not_empty));
		} else {
			valid = true;
		}
		return valid;
	}

	private void toToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * null 转为空字符串，用于文本显示
	 */
	private String getTruthString(String value) {
		return value == null ? "" : value;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	private void doUploadRequest() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", user.username);
		// Each pending file becomes a form part named by its index, "teampic0", "teampic1" and so
		// on.
		FormFile[] forms = new FormFile[pictures.size()];
		for (int i = 0; i < pictures.size(); i++) {
			FormFile item = new FormFile(new File(pictures.get(i)), "teampic" + i, null);
			forms[i] = item;
		}
		// Cleared right after the array is built, so the next selection starts from an empty list
		// whether or not this upload succeeds.
		pictures.clear();
		UpLoadRequest.handlePost(forms, params, "http://203.0.113.27/service/rest/frontUser/uploadImg", new UpLoadRequest.OnUploadListener() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					// The server message is shown for both success and failure codes.
					Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					System.out.println(in);
					if ("1".equals(resultCode)) {
						// On success the returned image address becomes the cached headpic, which
						// is stored through UserBean.updateUser and announced by broadcast.
						String img = result.getString("img");
						user.headpic = img;
						// 发送广播 接收方 进行更新
						UserBean.updateUser(user);
						sendBroadcast(new Intent("user.info.update.receiver"));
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
				cd = CustomDialog.show(UpdateUserInfoActivity.this, "正在上传头像...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
}

/*
 * Loads a user's profile from the server for the "userId" passed in the launching intent and shows
 * it either as the owner's editable view or as a visitor's view. onCreate binds the views and
 * registers a broadcast receiver, then getDatas posts the request; when the response code is "1",
 * the payload is parsed into userDetail and setPage fills the views. On the local user's own
 * profile, edit buttons and privacy checkboxes appear, and each checkbox change posts a hide/show
 * flag through doHide. For other users, hideSet masks the hidden fields and offers friend and
 * invite buttons; the team picked in InviteJoinMyTeamActivity comes back through onActivityResult
 * to inviteJoinTeam.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.TeamHomeBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 展示用户信息的页面 <br>
 * 一.参数说明<br>
 * <b>intent传递参数的参数</b><br>
 * userId : 用户ID<br>
 * <b>Http请求所需要的参数</b><br>
 * username : 靶用户id<br>
 * muserid : 自己的id<br>
 * 二.功能说明<br>
 * 如果当前用户显示自己的页面那么显示修改界面<br>
 * 如果用户显示的不是自己的页面，那么显示添加好友，或者取消好友的按钮<br>
 */
public class ProfileActivity extends Activity implements View.OnClickListener {
	// 返回按钮和修改资料 界面的布局对象的声明
	private ImageButton mBack;
	/**
	 * mAddFriends and mCancleFriends are switched by setPage and again by doAddFriend after a
	 * successful friend request.
	 */
	private Button mUpdateInfor, mUpdatePassword, mAddFriends, mCancleFriends, mInvite;

	/**
	 * setPage fills these views; in the visitor view hideSet replaces the text of hidden fields
	 * with the "隐藏" placeholder.
	 */
	private TextView mTitleText, mNickName, mRealName, mSex, mHighDream, mBest, mZuiYuan, mAvgGan, mSocaity, mArea, mFromTeam;
	/**
	 * Shown only on the owner's profile. A checked box means the field is hidden:
	 * OnHideOrShowListener sends "Y" when checked and "N" when unchecked.
	 */
	private CheckBox mDream, mBestResult, mBestYuan, mSovge, mChadian, mTeam, mAreaC;
	/**
	 * Info rows that hideSet sets to VISIBLE only when the matching hide flag is "N"; otherwise
	 * they keep the layout's own visibility.
	 */
	private View mInfoOne, mInfoTwo, mInfoThree, mInfoFour, mInfoFive, mInfoSix;
	private ImageView mUserImg, mSexPic;
	/**
	 * Visible only once userDetail has loaded; setPage sets it to GONE when userDetail is null.
	 */
	private View mContainer;
	/**
	 * Row made visible when the viewer is a friend ("1" in isFrends) or the profile's owner.
	 */
	private RelativeLayout user_infor_item_two;
	// 请求所需参数
	private String userId;

	/**
	 * Null until the first successful load. setPage, hideSet, canSet and the parameter builders
	 * all read it, so friend and invite requests depend on a completed load.
	 */
	private UserBean userDetail;
	/**
	 * Assigned the most recently created instance in onCreate.
	 */
	public static ProfileActivity instance;
	/**
	 * Registered in init and unregistered in onDestroy, so each created activity owns exactly one
	 * registration.
	 */
	private UpdateUserReceiver updateReceiver;

	/**
	 * userId must be read before getDatas, because getRequestParams sends it as the target user.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile_layout);

		instance = this;

		userId = getIntent().getStringExtra("userId");
		init();
		getDatas();
	}

	/**
	 * Only the back button gets its listener here. The edit, friend and invite buttons get theirs
	 * in setPage, so they do nothing before the profile loads.
	 */
	private void init() {
		mBack = (ImageButton) findViewById(R.id.back_button);
		mUpdateInfor = (Button) findViewById(R.id.user_infor_update);
		mUpdatePassword = (Button) findViewById(R.id.user_infor_update_pwd);
		mAddFriends = (Button) findViewById(R.id.user_infor_add_friends);
		mCancleFriends = (Button) findViewById(R.id.user_infor_cancle_friends);
		mInvite = (Button) findViewById(R.id.user_infor_invite);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mContainer = findViewById(R.id.user_info_container);

		mNickName = (TextView) findViewById(R.id.user_nick_name);
		mRealName = (TextView) findViewById(R.id.user_name);
		mSex = (TextView) findViewById(R.id.user_sex);
		mSexPic = (ImageView) findViewById(R.id.sex_pic);
		// 注意初始化 不一致
		mHighDream = (TextView) findViewById(R.id.user_detail_infor_one_content);
		mBest = (TextView) findViewById(R.id.user_detail_infor_two_content);
		mZuiYuan = (TextView) findViewById(R.id.user_detail_infor_three_content);
		mAvgGan = (TextView) findViewById(R.id.user_detail_infor_four_content);
		mSocaity = (TextView) findViewById(R.id.user_detail_infor_five_content);
		mArea = (TextView) findViewById(R.id.user_detail_infor_six_content);
		mFromTeam = (TextView) findViewById(R.id.user_detail_infor_seven_content);

		mUserImg = (ImageView) findViewById(R.id.user_img);
		user_infor_item_two = (RelativeLayout) findViewById(R.id.user_infor_item_two);

		mBack.setOnClickListener(this);
		mInfoOne = findViewById(R.id.info_one);
		mInfoTwo = findViewById(R.id.info_two);
		mInfoThree = findViewById(R.id.info_three);
		mInfoFour = findViewById(R.id.info_four);
		mInfoFive = findViewById(R.id.info_five);
		mInfoSix = findViewById(R.id.info_six);
		mDream = (CheckBox) findViewById(R.id.user_detail_infor_one_checked);
		mBestResult = (CheckBox) findViewById(R.id.user_detail_infor_two_checked);
		mBestYuan = (CheckBox) findViewById(R.id.user_detail_infor_three_checked);
		mSovge = (CheckBox) findViewById(R.id.user_detail_infor_four_checked);
		mChadian = (CheckBox) findViewById(R.id.user_detail_infor_five_checked);
		// The team checkbox uses the "seven" id and the area checkbox uses "six", matching
		// mFromTeam (seven) and mArea (six) above.
		mTeam = (CheckBox) findViewById(R.id.user_detail_infor_seven_checked);
		mAreaC = (CheckBox) findViewById(R.id.user_detail_infor_six_checked);

		// 设置用户更新资料的接受类
		updateReceiver = new UpdateUserReceiver();
		// The action string must match the one used by whoever broadcasts profile updates, or the
		// page will not reload.
		IntentFilter updateInfoFilter = new IntentFilter("user.info.update.receiver");
		registerReceiver(updateReceiver, updateInfoFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the unregister call so it runs only for a receiver that was created.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	/**
	 * Builds the form body: "username" is the account, "status" is "Y" or "N", and "field" is the
	 * server-side flag name chosen by OnHideOrShowListener.
	 */
	private String getHideOrShowParams(String fieldName, String status, String userName) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", userName);
		param.put("status", status);
		param.put("field", fieldName);
		return MapToStringUtil.mapToString(param);

	}

	/**
	 * Only the server message is shown on success. userDetail keeps the hide flags as they were
	 * loaded until the next getDatas call.
	 */
	private void doHide(String fieldName, String status, String userName) {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/frontUser/hideOrShow", getHideOrShowParams(fieldName, status, userName), new AsyncRequest.AsyncRequestResponseHandler() {

			// 等待框显示
			CustomDialog cd = null;

			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			};

			public void start() {
				cd = CustomDialog.show(ProfileActivity.this, getString(R.string.loading_text));
			};

			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * "username" is the profile to show and "muserid" is the local user. getLocalUserBean() is
	 * dereferenced directly here.
	 */
	private String getRequestParams() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("username", userId);
		param.put("muserid", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(param);

	}

	/**
	 * Runs from onCreate and again on each update broadcast. Every successful call re-runs
	 * setPage, which re-attaches the listeners.
	 */
	private void getDatas() {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/frontUser/getHomePage", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {

			// 等待框显示
			CustomDialog cd = null;

			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					String resultMsg = result.getString("message");
					System.out.println(in);
					// Only code "1" updates the page; any other code just toasts the server
					// message and leaves the views as they were.
					if ("1".equals(resultCode)) {
						// The profile comes from the "getHomePage" field of the response, read as
						// a string and parsed by UserBean.
						userDetail = UserBean.getUserDetailFromArrays(result.getString("getHomePage"));
						setPage();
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
			};

			public void start() {
				cd = CustomDialog.show(ProfileActivity.this, getString(R.string.loading_text));
			};

			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Chooses between two views. The owner view applies when the local user exists, the loaded
	 * username is non-empty, and the two usernames are equal. Every other case gets the visitor
	 * view.
	 */
	private void setPage() {
		if (userDetail != null) {
			mContainer.setVisibility(View.VISIBLE);
			BaseActivity.imgLoader.displayImage(userDetail.headpic, mUserImg, BaseActivity.options);
			mNickName.setText(userDetail.nickname);
			mRealName.setText(userDetail.name);
			// Any gender other than "M", null included, is shown as W with the nv image.
			if ("M".equals(userDetail.gender)) {
				mSex.setText(R.string.sex_M);
				mSexPic.setImageResource(R.drawable.nan);
			} else {
				mSex.setText(R.string.sex_W);
				mSexPic.setImageResource(R.drawable.nv);
			}
			if (userDetail.isFrends != null && "1".equals(userDetail.isFrends)) {
				user_infor_item_two.setVisibility(View.VISIBLE);
			} else {
				user_infor_item_two.setVisibility(View.GONE);
			}
			mHighDream.setText(userDetail.golfdream);
			// 个下位数不同
			mBest.setText(userDetail.bestresult + "杆");
			mZuiYuan.setText(userDetail.farfirstwood + "码");
			mAvgGan.setText(userDetail.handicap + "");
			mSocaity.setText(userDetail.scoreavg + "");
			mArea.setText(userDetail.provincename + "   " + userDetail.cityname);
			mFromTeam.setText(userDetail.fromteam + "");

			// This may be null; the condition below then falls through to the visitor branch.
			UserBean localUser = UserBean.getLocalUserBean();
			// 自己查自己 .
			if (localUser != null && !TextUtils.isEmpty(userDetail.username) && userDetail.username.equals(localUser.username)) {
				mAddFriends.setVisibility(View.GONE);
				mInvite.setVisibility(View.GONE);
				mCancleFriends.setVisibility(View.GONE);
				mUpdateInfor.setVisibility(View.VISIBLE);
				mUpdatePassword.setVisibility(View.VISIBLE);
				mTitleText.setText(R.string.title_my_profile);

				mUpdateInfor.setOnClickListener(this);
				mUpdatePassword.setOnClickListener(this);

				// Runs after the buttons are set up and before the checkbox listeners are attached
				// below.
				canSet();
			} else {
				// 别人查别人
				mInvite.setVisibility(View.VISIBLE);
				mUpdateInfor.setVisibility(View.GONE);
				mUpdatePassword.setVisibility(View.GONE);
				mTitleText.setText(R.string.title_not_my_profile);
				// With "1" the cancel button is shown; any other value, null included, shows the
				// add button.
				if ("1".equals(userDetail.isFrends)) {// 好友
					mAddFriends.setVisibility(View.GONE);
					mCancleFriends.setVisibility(View.VISIBLE);
					mCancleFriends.setOnClickListener(new OnCancleFriendListener());
				} else {
					mAddFriends.setVisibility(View.VISIBLE);// 显示添加好友按钮
					mCancleFriends.setVisibility(View.GONE);
					mAddFriends.setOnClickListener(new OnAddFriendListener());
				}
				mInvite.setOnClickListener(new OnInviteListener());
				hideSet();
			}
			// The listeners are attached after canSet sets the initial checked state, so that
			// first setChecked pass does not post doHide requests.
			mDream.setOnCheckedChangeListener(new OnHideOrShowListener());
			mBestResult.setOnCheckedChangeListener(new OnHideOrShowListener());
			mBestYuan.setOnCheckedChangeListener(new OnHideOrShowListener());
			mSovge.setOnCheckedChangeListener(new OnHideOrShowListener());
			mChadian.setOnCheckedChangeListener(new OnHideOrShowListener());
			mTeam.setOnCheckedChangeListener(new OnHideOrShowListener());
			mAreaC.setOnCheckedChangeListener(new OnHideOrShowListener());

		} else {
			mContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * 修改 单个 不能修改的 显示
	 */
	private void hideSet() {
		// Used for the visitor view. It hides every checkbox and rewrites the values, then handles
		// each hide flag. Rows map as follows: golfdream to one, bestresult to two, farfirstwood
		// to three, scoreavg to four, team to five, and area to six. For example, hidebestresult
		// "Y" leaves mInfoTwo untouched and shows "隐藏" in mBest.
		mDream.setVisibility(View.GONE);
		mBestResult.setVisibility(View.GONE);
		mBestYuan.setVisibility(View.GONE);
		mSovge.setVisibility(View.GONE);
		mTeam.setVisibility(View.GONE);
		mAreaC.setVisibility(View.GONE);
		mChadian.setVisibility(View.GONE);

		mBest.setText(userDetail.bestresult + "杆");
		mZuiYuan.setText(userDetail.farfirstwood + "码");
		mAvgGan.setText(userDetail.handicap + "");
		// Unlike setPage, scoreavg and fromteam are set here without appending an empty string.
		mSocaity.setText(userDetail.scoreavg);
		mArea.setText(userDetail.provincename + "   " + userDetail.cityname);
		mFromTeam.setText(userDetail.fromteam);
		// 把不需要隐藏 的 去掉
		if ("N".equals(userDetail.hidegolfdream)) {
			mInfoOne.setVisibility(View.VISIBLE);
		} else {
			mHighDream.setText("隐藏");
		}
		if ("N".equals(userDetail.hidebestresult)) {
			mInfoTwo.setVisibility(View.VISIBLE);
		} else {
			mBest.setText("隐藏");
		}

		if ("N".equals(userDetail.hidefarfirstwood)) {
			mInfoThree.setVisibility(View.VISIBLE);
		} else {
			mZuiYuan.setText("隐藏");
		}

		if ("N".equals(userDetail.hidescoreavg)) {
			mInfoFour.setVisibility(View.VISIBLE);
		} else {
			mSocaity.setText("隐藏");
		}
		if ("N".equals(userDetail.hideteam)) {
			mInfoFive.setVisibility(View.VISIBLE);
		} else {
			mFromTeam.setText("隐藏");
		}
		if ("N".equals(userDetail.hidearea)) {
			mInfoSix.setVisibility(View.VISIBLE);
		} else {
			mArea.setText("隐藏");
		}

	}

	/**
	 * Sets each checkbox from its hide flag. Any value other than "N", null included, counts as
	 * hidden and checks the box. Both mSovge and mChadian take their state from hidescoreavg.
	 */
	private void canSet() {
		// 设置隐藏 与显示
		if ("N".equals(userDetail.hidegolfdream)) {
			mDream.setChecked(false);
		} else {
			mDream.setChecked(true);
		}
		if ("N".equals(userDetail.hidebestresult)) {
			mBestResult.setChecked(false);
		} else {
			mBestResult.setChecked(true);
		}
		if ("N".equals(userDetail.hidefarfirstwood)) {
			mBestYuan.setChecked(false);
		} else {
			mBestYuan.setChecked(true);
		}
		if ("N".equals(userDetail.hidescoreavg)) {
			mSovge.setChecked(false);
		} else {
			mSovge.setChecked(true);
		}
		if ("N".equals(userDetail.hidescoreavg)) {
			mChadian.setChecked(false);
		} else {
			mChadian.setChecked(true);
		}
		if ("N".equals(userDetail.hideteam)) {
			mTeam.setChecked(false);
		} else {
			mTeam.setChecked(true);
		}
		if ("N".equals(userDetail.hidearea)) {
			mAreaC.setChecked(false);
		} else {
			mAreaC.setChecked(true);
		}
		// mSovge is always hidden on the owner view, so only six checkboxes stay visible there.
		mSovge.setVisibility(View.GONE);
		// getLocalUserBean() is non-null here, because setPage only calls canSet after checking
		// it.
		if (UserBean.getLocalUserBean().username.equals(userDetail.username)) {
			user_infor_item_two.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reloads the whole profile whenever the "user.info.update.receiver" broadcast arrives, for
	 * example after editing the profile.
	 */
	private final class UpdateUserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			getDatas();
		}
	}

	/**
	 * Asks for confirmation, then calls doAddFriend with "1", the cancel value.
	 */
	private final class OnCancleFriendListener implements View.OnClickListener {
		public void onClick(View v) {
			new AlertDialog.Builder(ProfileActivity.this).setTitle("提示").setMessage("确认删除该好友？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doAddFriend("1");
				}
			}).setNegativeButton("取消", null).show();

		}
	}

	/**
	 * On confirmation, calls doAddFriend with "0", the non-cancel value.
	 */
	private final class OnAddFriendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(ProfileActivity.this).setTitle("提示").setMessage("是否取消此好友？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					doAddFriend("0");
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Maps the checkbox id to the field name sent to the server. For example, checking the area
	 * box posts field "hidearea", status "Y", and the local username. Any id without a case leaves
	 * filedName null.
	 */
	private final class OnHideOrShowListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String filedName = null;
			switch (buttonView.getId()) {
			case R.id.user_detail_infor_one_checked:
				filedName = "hidegolfdream";
				break;
			case R.id.user_detail_infor_two_checked:
				filedName = "hidebestresult";
				break;
			case R.id.user_detail_infor_three_checked:
				filedName = "hidefarfirstwood";
				break;
			case R.id.user_detail_infor_four_checked:
				filedName = "";
				break;
			case R.id.user_detail_infor_five_checked:
				filedName = "hidescoreavg";
				break;
			case R.id.user_detail_infor_six_checked:
				filedName = "hidearea";
				break;
			case R.id.user_detail_infor_seven_checked:
				filedName = "hideteam";
				break;
			}
			// The local user's name is sent, not the viewed profile's, since only the owner sees
			// these checkboxes.
			doHide(filedName, isChecked ? "Y" : "N", UserBean.getLocalUserBean().username);
		}

	}

	/**
	 * On confirmation, opens the team picker through toSelectCities; the chosen team returns in
	 * onActivityResult.
	 */
	private final class OnInviteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(ProfileActivity.this).setTitle("提示").setMessage("是否邀请入队？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					toSelectCities();
				}
			}).setNegativeButton("取消", null).show();
		}

	}

	/**
	 * isCancle "1" removes the friend and "0" sends a friend request, both to the same endpoint
	 * via getAddFriendParams.
	 */
	private void doAddFriend(final String isCancle) {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/userFriend/inviteFriend", getAddFriendParams(isCancle), new AsyncRequest.AsyncRequestResponseHandler() {

			// 等待框显示
			CustomDialog cd = null;

			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					String resultMsg = result.getString("message");
					// The server message is toasted whatever the code; only code "1" changes the
					// buttons below.
					Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
					if ("1".equals(resultCode)) {// 更新界面显示状态
						// After a removal, the add button returns with a fresh listener. After a
						// request, the add button is greyed to #c0c0c0 and made unclickable so it
						// cannot be tapped again.
						if ("1".equals(isCancle)) {// 删除好友
							mAddFriends.setVisibility(View.VISIBLE);
							mCancleFriends.setVisibility(View.GONE);
							mAddFriends.setOnClickListener(new OnAddFriendListener());
						} else {
							mAddFriends.setTextColor(Color.parseColor("#c0c0c0"));
							mAddFriends.setClickable(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			};

			public void start() {
				// The same progress text is shown for both removal and request.
				cd = CustomDialog.show(ProfileActivity.this, "正在申请添加好友");
			};

			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Passes the viewed user's username as "uid", or null when no profile is loaded. Request code
	 * 100011 is matched in onActivityResult.
	 */
	public void toSelectCities() {
		String uid = null;
		if (userDetail != null && userDetail.username != null) {
			uid = userDetail.username;
		}
		Intent i = new Intent(ProfileActivity.this, InviteJoinMyTeamActivity.class);
		i.putExtra("uid", uid);
		ProfileActivity.this.startActivityForResult(i, 100011);
	}

	/**
	 * 获取加好友 提交参数
	 * 
	 * @param isCancle
	 *            0 不取 1 取消
	 */
	private String getAddFriendParams(String isCancle) {
		// toUserid is the viewed user and fromUserid is the local user; userDetail must already be
		// loaded.
		Map<String, String> param = new HashMap<String, String>();
		param.put("toUserid", userDetail.username);// 加别人 ..
		param.put("fromUserid", UserBean.getLocalUserBean().username);// 就给别人 加
																		// 我
		param.put("isCancle", isCancle);
		return MapToStringUtil.mapToString(param);
	}

	/**
	 * Handles only the back button and the two owner buttons; friend and invite buttons use their
	 * own listener classes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.user_infor_update:
			Intent intent = new Intent(this, UpdateUserInfoActivity.class);
			// UserBean is passed as an extra, so it must be Serializable or Parcelable for this
			// putExtra call to compile.
			intent.putExtra("user", userDetail);
			startActivity(intent);
			break;
		case R.id.user_infor_update_pwd:
			startActivity(new Intent(this, UpdatePasswordActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 处理团队信息选择返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on request 100011 with RESULT_OK and non-null data. Only the first returned
		// team is used; with three teams, teams.get(0) is invited.
		if (requestCode == 100011) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Unchecked cast of the "teams" extra to a list of TeamHomeBean.
					List<TeamHomeBean> teams = (List<TeamHomeBean>) data.getSerializableExtra("teams");
					if (teams != null && teams.size() > 0) {
						TeamHomeBean selectedTeam = teams.get(0);
						inviteJoinTeam(selectedTeam.teamid);
					}
				}
			}
		}
	}

	/**
	 * Posts the team invitation for the viewed user, with its own progress dialog handling like
	 * the other requests.
	 */
	private void inviteJoinTeam(String teamid) {
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/team/teamInvite", getInviteJoinTeamParams(teamid), new AsyncRequest.AsyncRequestResponseHandler() {

			// 等待框显示
			CustomDialog cd = null;

			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					String resultMsg = result.getString("message");
					Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
					// A code other than "1" shows the message a second time, right after the toast
					// above.
					if (!"1".equals(resultCode)) {
						Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			};

			public void start() {
				cd = CustomDialog.show(ProfileActivity.this, "正在邀请入队");
			};

			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * userid is the invited (viewed) user, fromUserid the local user, and teamid the team returned
	 * by the picker.
	 */
	private String getInviteJoinTeamParams(String teamId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("userid", userDetail.username);
		param.put("fromUserid", UserBean.getLocalUserBean().username);
		param.put("teamid", teamId);
		return MapToStringUtil.mapToString(param);
	}

}

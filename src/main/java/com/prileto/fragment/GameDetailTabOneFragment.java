/*
 * Shows one match's details in a tab. It posts requests for the match record and its award list,
 * fills a header view placed above a list of award winners, and lets the organizer change the time
 * and course, end the match or send a notice, while other players may leave the match.
 * onCreateView resets the shared static flags. onActivityCreated then reads the "id" argument,
 * wires the views in init, and only after that starts getDatas and getAwards, whose callbacks
 * write into those views. initPage turns the loaded GameBean into view state and into the public
 * static course fields, which onDateSet, onActivityResult and getUpdateParams later read and
 * rewrite. Saving runs through getUpdateParams, mUpdateGame, showDialog2, showDefineDialog,
 * doneUserDefinePlace and addMessage, in that order.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.AwardBean;
import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.GameBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.dialog.NoticeGameDialog;
import com.prileto.tailemei.BallPlaceSettingActivity;
import com.prileto.tailemei.GameDetailActivity;
import com.prileto.tailemei.GamePictureActivity;
import com.prileto.tailemei.SelectBallPlaceActivity;
import com.prileto.tailemei.ShouYuActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.ToastTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ta.utdid2.android.utils.StringUtils;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the date picker and, through onClick, for the editable fields and
 * the modify and send buttons; the match action buttons use the separate clickListener field
 * instead.
 */
public class GameDetailTabOneFragment extends Fragment implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener {

	/** 图片载入器 **/
	public static final ImageLoader imgLoader = ImageLoader.getInstance();
	/** 显示图片的配置 **/
	public static DisplayImageOptions options;
	/** 用来存储球场名字 **/
	public static String sitename = "";
	/**
	 * Course id of the match as a string. initPage copies it from gameBean.matchsite, and
	 * onActivityResult sets "-1" for a custom course, the same value initPage treats as having no
	 * sub-courses.
	 */
	public static String matchsite = "";

	/**
	 * 子场地
	 */
	public static String csiteid18 = "0";// 子场地18洞id
	/**
	 * "0" means no 18-hole sub-course is chosen. initPage and onActivityResult pick 18-hole mode
	 * when this is not "0" and then clear both nine-hole ids and names; otherwise they clear the
	 * 18-hole name.
	 */
	public static String csiteid9a = "0";// 子场地9洞id-前/A
	public static String csiteid9b = "0";// 子场地9洞id-后/B
	public static String csitename18 = "";// 子场地18洞名
	public static String csitename9a = "";// 子场地9洞名-前/A
	public static String csitename9b = "";// 子场地9洞名-后/B

	/** 标记是否是发起人 **/
	public static boolean isFaqiren = false;
	/** 标记赛事是否已开赛或已结束 **/
	public static boolean isGameOver = false;
	/** 比赛状态 **/
	public static String gameState = "0";

	/** 用来显示奖项的ListView **/
	private ListView mListView;
	/** 奖项的数据适配器 **/
	private DetailAdapter adapter;

	/** 赛事id **/
	private String id;
	/** 加载布局的对象 **/
	private LayoutInflater inflater;
	/** 赛事名称 **/
	private TextView mGameName;
	/** 赛事状态 **/
	private TextView mGameStatus;
	/** 赛事时间 **/
	private TextView mGameTime;
	/** 赛事场地 **/
	private TextView mGameWhere;
	/** 赛事发起人 **/
	private TextView mGamePerson;
	/** 赛事满座人数 **/
	private TextView mGameCount;
	/** 赛事公告 **/
	private TextView mGameNote;
	/** 赛事结束按钮 **/
	private Button mGameOver;
	/** 更改 赛事信息按钮 **/
	private Button mUpdateGame;
	/** 退出按钮 **/
	private Button quitMatch;
	/** 赛事活动数据 **/
	private List<AwardBean> awards;
	/** 赛事表单信息实体类 **/
	private GameBean gameBean;
	/** 赛事图片说明 */
	private TextView tvGameImg;
	/** 赛事图片按钮 */
	private Button btnGameImg;
	/** 发送消息按钮 **/
	private Button mSendMsg;
	/** 比赛消息 **/
	private String msgcontent;
	/** 子场地布局 **/
	private LinearLayout layout_childplace;
	/** 前9洞布局 **/
	private LinearLayout layout_beforenine;
	/** 后9洞布局 **/
	private LinearLayout layout_behindnine;
	/** 子场地显示 **/
	private TextView game_zichangdi;
	/** 前9洞显示 **/
	private TextView game_beforenine;
	/** 后9洞显示 **/
	private TextView game_behindnine;

	/** 信息更新布局 **/
	private LinearLayout layout_update;
	/** 修改 **/
	private Button btn_modify;
	/** 发送 **/
	private Button btn_send;

	/**
	 * Handles the header buttons registered in init: end match, update match, quit match and match
	 * pictures. Ending and quitting each ask for confirmation first, and only the positive button
	 * sends the request.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mGameOver == v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("确认结束该赛事?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								stopGames();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else if (mUpdateGame == v) {
				mUpdateGame();
			} else if (quitMatch == v) {
				// The three labels compared here are the texts initPage writes for status codes 2,
				// 1 and 3, and that stopGames writes after ending. Quitting is therefore refused
				// from the screen's current status text, without any request.
				if (mGameStatus.getText().toString().equals("已开赛")
						|| mGameStatus.getText().toString().equals("已结束")
						|| mGameStatus.getText().toString().equals("已取消")) {
					Toast.makeText(
							getActivity(),
							mGameStatus.getText().toString() + ", " + "不可退出",
							Toast.LENGTH_LONG).show();
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("确认退出该赛事?");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								removeMatchUser();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else if (v == btnGameImg) {
				// Opens the picture screen for this match; the organizer's username comes from
				// gameBean, which is set only after getDatas has succeeded.
				Intent i = new Intent(getActivity(), GamePictureActivity.class);
				i.putExtra("matchid", id);
				i.putExtra("username", gameBean.username);
				startActivity(i);
			}
		}
	};

	/**
	 * Builds the image options used by every award row and resets the static flags. Statics keep
	 * the values from an earlier match screen until this instance overwrites them in initPage.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 初始化图片显示配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_img_loading)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 初始化静态变量
		isFaqiren = false;
		isGameOver = false;
		gameState = "0";
		// Inflated with no parent; the fragment manager attaches the returned view to the
		// container.
		return inflater.inflate(R.layout.my_game_detail_tab_one_layout, null);
	}

	/** 日期选择器 **/
	private DatePickerDialog dp;

	/**
	 * Creates the date dialog once and reuses it on later taps, moving it to the given date with
	 * updateDate so that a second tap opens on the last chosen day.
	 */
	private void showDatePicker(int year, int monthOfYear, int dayOfMonth) {
		if (dp == null) {
			dp = new DatePickerDialog(getActivity(), this, year, monthOfYear,
					dayOfMonth);
		} else {
			dp.updateDate(year, monthOfYear, dayOfMonth);
		}
		dp.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The match id passed in by whoever created this fragment; every request built here sends
		// it as matchid.
		id = getArguments().getString("id");
		// 初始化页面
		init();
		// 获取赛事详情的数据
		getDatas();
		// 获取赛事奖项活动
		getAwards();
	}

	/**
	 * 初始化整体页面
	 */
	private void init() {
		// Must run before the requests, because their callbacks call setText, setVisibility and
		// notifyDataSetChanged on the views and adapter created here.
		inflater = getActivity().getLayoutInflater();
		// The list, sub-course, update and send views are looked up through the activity rather
		// than a fragment view. This works because onActivityCreated runs after the fragment's
		// view is in place.
		mListView = (ListView) getActivity().findViewById(R.id.my_teams_list);
		// 加载赛事详情的头部数据
		View headerView = inflater.inflate(
				R.layout.game_home_detail_tab_one_header_layout, null);
		mGameName = (TextView) headerView
				.findViewById(R.id.regist_complete_qiuling);
		mGameStatus = (TextView) headerView.findViewById(R.id.game_statues);

		mGameTime = (TextView) headerView.findViewById(R.id.game_time);
		mGameTime.setOnClickListener(this);

		mGameWhere = (TextView) headerView.findViewById(R.id.game_changdi);
		mGameWhere.setOnClickListener(this);

		mGamePerson = (TextView) headerView.findViewById(R.id.game_faqiren);
		mGameCount = (TextView) headerView.findViewById(R.id.game_personcount);
		quitMatch = (Button) headerView.findViewById(R.id.quitMatch);
		mGameNote = (TextView) headerView.findViewById(R.id.game_note);
		mGameOver = (Button) headerView.findViewById(R.id.over_game);
		mUpdateGame = (Button) headerView
				.findViewById(R.id.update_game_invite);
		mSendMsg = (Button) headerView.findViewById(R.id.send_msg);
		// 赛事图片初始化
		tvGameImg = (TextView) headerView.findViewById(R.id.tvGameImg);
		btnGameImg = (Button) headerView.findViewById(R.id.btnGameImg);
		// 奖项列表初始化
		mListView.addHeaderView(headerView);
		// The header is added before setAdapter, which older platform ListView versions require.
		// The header is then list position 0, and the award rows follow it.
		mListView.setAdapter(adapter = new DetailAdapter());
		// 设置赛事按钮的点击事件
		mGameOver.setOnClickListener(clickListener);
		mUpdateGame.setOnClickListener(clickListener);
		// Starts hidden; initPage may show it for the organizer.
		mUpdateGame.setVisibility(View.GONE);
		quitMatch.setOnClickListener(clickListener);
		btnGameImg.setOnClickListener(clickListener);
		// 显示子场地
		layout_childplace = (LinearLayout) getActivity().findViewById(
				R.id.layout_childplace);
		game_zichangdi = (TextView) getActivity().findViewById(
				R.id.game_zichangdi);
		game_zichangdi.setOnClickListener(this);
		// 前9洞
		layout_beforenine = (LinearLayout) getActivity().findViewById(
				R.id.layout_beforenine);
		game_beforenine = (TextView) getActivity().findViewById(
				R.id.game_beforenine);
		game_beforenine.setOnClickListener(this);
		// 后9洞
		layout_behindnine = (LinearLayout) getActivity().findViewById(
				R.id.layout_behindnine);
		game_behindnine = (TextView) getActivity().findViewById(
				R.id.game_behindnine);
		game_behindnine.setOnClickListener(this);
		// 修改按钮
		layout_update = (LinearLayout) getActivity().findViewById(
				R.id.layout_update);
		btn_modify = (Button) getActivity().findViewById(R.id.btn_modify);
		// 发送按钮
		btn_send = (Button) getActivity().findViewById(R.id.btn_send);
		// 事件
		btn_modify.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	private String matchtime = "";

	// 获取参数
	private String getUpdateParams() {
		// Reads the date from the text view, so a day picked in onDateSet (which writes both the
		// text and matchtime) is what gets saved.
		matchtime = mGameTime.getText().toString();
		Map<String, String> jsonMap = new HashMap<String, String>();
		JSONObject params = new JSONObject();
		try {
			params.put("username", UserBean.getLocalUserBean().username);
			params.put("nickname", UserBean.getLocalUserBean().nickname);
			params.put("mobile", UserBean.getLocalUserBean().mobile);
			params.put("matchid", id);
			params.put("matchname", gameBean.matchname);
			params.put("matchstatus", gameBean.matchstatus);
			params.put("matchtime", matchtime);
			params.put("personcount", gameBean.personcount);
			params.put("sitename", sitename);
			params.put("matchremark", gameBean.matchremark);
			params.put("matchsite", matchsite);
			// istemp is added only when the bean has it, so for matches without it the key is
			// absent rather than null.
			if (gameBean.istemp != null)
				params.put("istemp", gameBean.istemp);
			params.put("userflag", gameBean.userflag);
			// 子场地
			params.put("csiteid18", csiteid18);
			params.put("csiteid9a", csiteid9a);
			params.put("csiteid9b", csiteid9b);
			params.put("csitename18", csitename18);
			params.put("csitename9a", csitename9a);
			params.put("csitename9b", csitename9b);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// All fields travel as one JSON string under the single form key jsondata. A failure in
		// any put is only printed, and the keys after it are left out.
		jsonMap.put("jsondata", params.toString());
		return MapToStringUtil.mapToString(jsonMap);
	}

	/**
	 * Posts the edited match built by getUpdateParams. On code "1" it asks through showDialog2
	 * whether to notify participants; on other codes it shows the server message; on transport
	 * failure it shows a fixed failure toast.
	 */
	private void mUpdateGame() {
		String url = "http://203.0.113.27/taylorMade2/rest/match/modifyMatch";
		AsyncRequest.post(url, getUpdateParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							String resultMsg = result.getString("message");
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								showDialog2();
							} else {
								ToastTool.showToast(getActivity(), resultMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Dismissed in finally, so a response that is not valid JSON or lacks
							// message or code still closes the progress dialog.
							if (cd != null)
								cd.dismiss();
						}
					}

					@Override
					public void start() {
						// start shows the progress dialog that success and fail dismiss; cd is
						// null if start has not run, hence the null checks.
						cd = CustomDialog.show(getActivity(), "正在加载中...");
					}

					@Override
					public void fail() {
						if (cd != null)
							cd.dismiss();
						// getActivity returns null once the fragment is detached, so the toast is
						// skipped if the screen is gone before the request fails.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_fail,
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * 获取发送消息参数
	 * 
	 * @return
	 */
	private String getMessageParams() {
		// Builds the notice for the match: the sender is the local user, activityid is fixed at
		// "0", and an empty or null msgcontent is sent as an empty string.
		JSONObject params = new JSONObject();
		Map<String, String> jsonMap = new HashMap<String, String>();
		try {
			/** 发起人 **/
			params.put("fromuser", UserBean.getLocalUserBean().username);
			/** 赛事id **/
			params.put("matchid", id);
			/** 活动id **/
			params.put("activityid", "0");
			/** 消息内容 **/
			params.put("msgcontent", TextUtils.isEmpty(msgcontent) ? ""
					: msgcontent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonMap.put("jsondata", params.toString());
		return MapToStringUtil.mapToString(jsonMap);
	}

	/**
	 * 发送消息
	 */
	private void addMessage() {
		// Posts the notice text stored by doneUserDefinePlace and shows the server message.
		String url = "http://203.0.113.27/taylorMade2/rest/message/addMessage";
		AsyncRequest.post(url, getMessageParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							String resultMsg = result.getString("message");
							result.getString("code");
							// The message is toasted for any response code, success or not.
							Toast.makeText(getActivity(), resultMsg,
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					@Override
					public void start() {
						cd = CustomDialog.show(getActivity(), "正在加载中...");
					}

					@Override
					public void fail() {
						if (cd != null)
							cd.dismiss();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_fail,
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * 获取请求参数 获取赛事id
	 * 
	 * @return
	 */
	private String getParams() {
		// Sends only matchid; used by getAwards and stopGames.
		Map<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 获取赛事详情的数据
	 */
	private void getDatas() {
		// Loads the match record with getParams2. On code "1" it parses matchSearch into gameBean,
		// hands it to GameDetailActivity (the cast requires that to be the host) and fills the
		// page with initPage.
		String url = "http://203.0.113.27/taylorMade2/rest/match/matchHall";
		AsyncRequest.post(url, getParams2(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							String resultMsg = result.getString("message");
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								gameBean = GameBean.getGameBean(result
										.getString("matchSearch"));
								((GameDetailActivity) getActivity())
										.setGameBean(gameBean);
								initPage();
							} else {
								Toast.makeText(getActivity(), resultMsg,
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
						// Runs after initPage, so after either callback the update button ends
						// hidden, even when initPage showed it to the organizer.
						mUpdateGame.setVisibility(View.GONE);
					}

					@Override
					public void start() {
						cd = CustomDialog.show(getActivity(), "正在加载中...");
					}

					@Override
					public void fail() {
						mUpdateGame.setVisibility(View.GONE);
						if (cd != null)
							cd.dismiss();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_fail,
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * Reloads awards on every resume, so changes made in the award screen opened from a row appear
	 * on return. On first display this follows the getAwards call in onActivityCreated, so two
	 * requests go out.
	 */
	@Override
	public void onResume() {
		getAwards();
		super.onResume();
	}

	/**
	 * 获取请求参数
	 * 
	 * @return
	 */
	private String getParams1() {
		// Same match id as getParams, but the user is sent under the key user; removeMatchUser
		// posts these parameters.
		Map<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		params.put("user", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 获取请求参数
	 * 
	 * @return
	 */
	private String getParams2() {
		// Here the user key is username; getDatas posts these parameters.
		Map<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 退出赛事
	 */
	private void removeMatchUser() {
		// Removes the local user from the match. Only code "1" has an effect, showing the message
		// and closing the host activity. Other codes and failures show nothing, and no progress
		// dialog is used.
		String url = "http://203.0.113.27/taylorMade2/rest/matchUser/removeMatchUser";
		AsyncRequest.post(url, getParams1(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					@Override
					public void success(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							String resultCode = result.getString("code");
							String message = result.getString("message");
							if ("1".equals(resultCode)) {
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_LONG).show();
								getActivity().finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void start() {

					}

					@Override
					public void fail() {

					}
				});
	}

	/**
	 * 获取赛事奖项
	 */
	private void getAwards() {
		// Fetches the award list without a progress dialog. awards is replaced only on code "1",
		// and the adapter rebuilds its rows from it on the next getCount.
		String url = "http://203.0.113.27/taylorMade2/rest/matchAward/getMatchAwardList";
		AsyncRequest.post(url, getParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					@Override
					public void success(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								awards = AwardBean.getAwards(result
										.getString("MatchAwardList"));
							}
							// Called for any parsed code, so a non-"1" reply redraws the previous
							// award list.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mUpdateGame.setVisibility(View.GONE);
					}

					@Override
					public void start() {

					}

					@Override
					public void fail() {
						mUpdateGame.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 结束赛事
	 */
	private void stopGames() {
		// Ends the match after the confirmation dialog; on code "1" the header is changed in place
		// without reloading the match.
		String url = "http://203.0.113.27/taylorMade2/rest/match/matchOver";
		AsyncRequest.post(url, getParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String response) {
						JSONObject result;
						try {
							result = new JSONObject(response);
							String resultMsg = result.getString("message");
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								mGameStatus.setText("已结束");
								mGameOver.setVisibility(View.GONE);
								mUpdateGame.setEnabled(false);
								// 0xFF9FA0A0 is an opaque grey in ARGB, marking the disabled
								// update button.
								mUpdateGame.setBackgroundColor(0xFF9FA0A0);
							} else {
								Toast.makeText(getActivity(), resultMsg,
										Toast.LENGTH_LONG).show();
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
						cd = CustomDialog.show(getActivity(), "正在加载中...");
					}

					@Override
					public void fail() {
						if (cd != null)
							cd.dismiss();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_fail,
									Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * 初始显示整页
	 */
	protected void initPage() {
		// Does nothing until getDatas has set gameBean. The date parse fills startYear,
		// startMonthOfYear and startDayOfMonth for the date picker, and leaves calendar holding
		// the match time, whose hour and minute onDateSet keeps.
		if (gameBean != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// matchtime must start with the yyyy-MM-dd HH:mm layout. On a parse failure the
				// error is printed, the calendar keeps its previous time and the start fields stay
				// as they were.
				calendar.setTime(sdf.parse(gameBean.matchtime));
				startYear = calendar.get(Calendar.YEAR);
				startMonthOfYear = calendar.get(Calendar.MONTH);
				startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 判断哪些按钮应该显示或则隐藏
			// 发起人和参赛人
			if (UserBean.getLocalUserBean().username
					.equals(gameBean.username)) {
				// The match's organizer cannot quit it, so the quit button is hidden for that
				// user.
				quitMatch.setVisibility(View.GONE);
			}

			mGameName.setText(gameBean.matchname);
			// Status codes: "0" is shown as not started, "1" as ended, "2" as started and "3" as
			// cancelled. isGameOver becomes true only for 1 and 2, and any other code leaves both
			// the label and the flag untouched.
			gameState = gameBean.matchstatus;
			if ("0".equals(gameBean.matchstatus)) {
				isGameOver = false;
				mGameStatus.setText("未开赛");
				((GameDetailActivity) getActivity()).setIsYaoqing(true);
			}
			if ("1".equals(gameBean.matchstatus)) { // 赛事已结束
				mGameStatus.setText("已结束");
				isGameOver = true;
				((GameDetailActivity) getActivity()).setIsYaoqing(false);
			}
			if ("2".equals(gameBean.matchstatus)) {
				mGameStatus.setText("已开赛");
				isGameOver = true;
				((GameDetailActivity) getActivity()).setIsYaoqing(false);
				// 已开赛的赛事，只有发起人可以结束赛事
				if (UserBean.getLocalUserBean().username
						.equals(gameBean.username)) {
					mGameOver.setVisibility(View.VISIBLE);
				} else {
					mGameOver.setVisibility(View.GONE);
				}
			}
			if ("3".equals(gameBean.matchstatus)) { // 赛事取消
				isGameOver = false;
				mGameStatus.setText("已取消");
			}
			// DetailAdapter.getView reads isFaqiren and isGameOver, so both are set before the
			// notifyDataSetChanged call below.
			if (UserBean.getLocalUserBean().username
					.equals(gameBean.username)) {
				isFaqiren = true;
			} else {
				isFaqiren = false;
			}

			if (UserBean.getLocalUserBean().username
					.equals(gameBean.username)) { // 判断是否是发起人，如果是，显示更改比赛信息的按钮
				mUpdateGame.setVisibility(View.VISIBLE);
				// For an ended match, the organizer's update button gets a listener that only
				// shows a toast, replacing clickListener for this view.
				if ("1".equals(gameBean.matchstatus)) {
					mUpdateGame.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(getActivity(), "比赛已结束，不可更改",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				mUpdateGame.setVisibility(View.GONE);
			}

			// Redraws the award rows so each grant button follows the flags just set.
			adapter.notifyDataSetChanged();
			mGameTime.setText(gameBean.matchtime);
			mGameWhere.setText(gameBean.sitename);
			mGamePerson.setText(gameBean.nickname + "(" + gameBean.name + ")");
			mGameCount.setText(gameBean.personcount);
			mGameNote.setText(gameBean.matchremark);
			// Also published to GameDetailActivity's static fields, so the activity side sees the
			// same time and course.
			GameDetailActivity.datetime = gameBean.matchtime;
			GameDetailActivity.area = gameBean.sitename;
			this.matchtime = gameBean.matchtime;
			sitename = gameBean.sitename;
			// matchsite and the sub-course ids are numbers on GameBean and are turned into strings
			// here with + "". Null sub-course names become empty strings before they are shown or
			// sent.
			matchsite = gameBean.matchsite + "";
			csiteid18 = gameBean.csiteid18 + "";
			csiteid9a = gameBean.csiteid9a + "";
			csiteid9b = gameBean.csiteid9b + "";
			csitename18 = gameBean.csitename18 == null ? ""
					: gameBean.csitename18;
			csitename9a = gameBean.csitename9a == null ? ""
					: gameBean.csitename9a;
			csitename9b = gameBean.csitename9b == null ? ""
					: gameBean.csitename9b;

			// 初始化子场地
			layout_childplace.setVisibility(View.GONE);
			layout_beforenine.setVisibility(View.GONE);
			layout_behindnine.setVisibility(View.GONE);
			// Three cases. -1 is a custom course with no sub-course rows. A nonzero 18-hole id
			// shows the single sub-course row when its name is not empty. Otherwise the front and
			// back nine rows appear together, and only when both names are non-empty.
			if (gameBean.matchsite == -1) {
				layout_childplace.setVisibility(View.GONE);
				layout_beforenine.setVisibility(View.GONE);
				layout_behindnine.setVisibility(View.GONE);
			} else if (gameBean.csiteid18 != 0) {
				if (!StringUtils.isEmpty(gameBean.csitename18)) {
					layout_childplace.setVisibility(View.VISIBLE);
				}
				game_zichangdi.setText(gameBean.csitename18);
				layout_beforenine.setVisibility(View.GONE);
				layout_behindnine.setVisibility(View.GONE);
			} else if (gameBean.csiteid18 == 0) {
				layout_childplace.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(gameBean.csitename9a)
						&& !StringUtils.isEmpty(gameBean.csitename9b)) {
					layout_beforenine.setVisibility(View.VISIBLE);
					layout_behindnine.setVisibility(View.VISIBLE);
				}
				game_beforenine.setText(gameBean.csitename9a);
				game_behindnine.setText(gameBean.csitename9b);
			}

			// 判断赛事是否开赛
			if ("0".equals(gameBean.matchstatus)) {// 未开赛
				// Only a not-started match (status "0") can be edited; every other code locks the
				// fields and hides the modify and send bar.
				setEditStatus();
			} else {// 已开赛、已结束、已取消
				setEditStatusNo();
			}

		}
	}

	/**
	 * Gives the time and sub-course fields the edit-box background, makes them clickable and shows
	 * the modify and send bar.
	 */
	private void setEditStatus() {
		mGameTime.setBackgroundResource(R.drawable.shape_edittext);
		mGameTime.setClickable(true);
		game_zichangdi.setBackgroundResource(R.drawable.shape_edittext);
		game_zichangdi.setClickable(true);
		game_beforenine.setBackgroundResource(R.drawable.shape_edittext);
		game_beforenine.setClickable(true);
		game_behindnine.setBackgroundResource(R.drawable.shape_edittext);
		game_behindnine.setClickable(true);
		layout_update.setVisibility(View.VISIBLE);
	}

	/**
	 * Gives the course, time and sub-course fields the plain background and makes them
	 * unclickable, so onClick no longer receives taps from them.
	 */
	private void setEditStatusNo() {
		mGameWhere.setBackgroundResource(R.drawable.over_all_background);
		mGameWhere.setClickable(false);
		mGameTime.setBackgroundResource(R.drawable.over_all_background);
		mGameTime.setClickable(false);
		game_zichangdi.setBackgroundResource(R.drawable.over_all_background);
		game_zichangdi.setClickable(false);
		game_beforenine.setBackgroundResource(R.drawable.over_all_background);
		game_beforenine.setClickable(false);
		game_behindnine.setBackgroundResource(R.drawable.over_all_background);
		game_behindnine.setClickable(false);
		layout_update.setVisibility(View.GONE);
	}

	// 奖项的数据适配器
	private class DetailAdapter extends BaseAdapter {

		/**
		 * One entry per winner across all awards, rebuilt from awards on each getCount call.
		 */
		private List<AwardBean.UserList> tLists = new ArrayList<AwardBean.UserList>();
		/**
		 * Usernames of every winner in all awards, in row order. The same list instance is handed
		 * to each row's grant listener, so when tapped it holds the contents from the latest
		 * getCount.
		 */
		private List<String> userLists = new ArrayList<String>();

		public DetailAdapter() {
			super();
		}

		/**
		 * Flattens awards into rows, skipping awards whose userList is null, and stamps each bean
		 * with its award name and match id. For example, award A with users u1 and u2 plus award B
		 * with u3 give three rows, and only u1 and u3 get isShow true. A null or empty awards
		 * gives zero rows.
		 */
		@Override
		public int getCount() {
			tLists.clear();
			userLists.clear();
			if (awards == null)
				return 0;
			for (int i = 0; i < awards.size(); i++) {
				List<AwardBean.UserList> userlist = awards.get(i).userList;
				if (userlist == null) {
					continue;
				}
				for (int j = 0; j < userlist.size(); j++) {
					AwardBean.UserList bean = userlist.get(j);
					// isShow marks the first winner of each award, whose row shows the award
					// heading block temp2; later winners of the same award hide it.
					if (j == 0) {
						bean.isShow = true;
					} else {
						bean.isShow = false;
					}
					bean.award = awards.get(i).award;
					bean.matchid = awards.get(i).matchid;
					tLists.add(bean);
					userLists.add(bean.user);
				}
			}
			return tLists.size();
		}

		@Override
		public Object getItem(int position) {
			return tLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the DataWrapper stored as the view tag, so findViewById
			// runs only when a row is first inflated.
			final DataWrapper holder;
			/**
			 * 判断convertView是否为空，如果为空就实例化convertView以及holder，
			 * 如果不为空，则取出tag给holder
			 * */
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.game_detail_prize_item_layout, null);
				holder = new DataWrapper();
				holder.temp2 = (RelativeLayout) convertView
						.findViewById(R.id.temp2);
				holder.awardName = (TextView) convertView
						.findViewById(R.id.regist_complete_qiuling);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_nick_name);
				holder.updateBt = (Button) convertView
						.findViewById(R.id.update_awards);
				holder.userImg = (ImageView) convertView
						.findViewById(R.id.user_img);
				convertView.setTag(holder);
			} else {
				holder = (DataWrapper) convertView.getTag();
			}
			AwardBean.UserList m = tLists.get(position);
			if (m != null) {
				holder.awardName.setText(m.award);
				holder.userName.setText(m.name);
				if (m.isShow) {
					holder.temp2.setVisibility(View.VISIBLE);
				} else {
					holder.temp2.setVisibility(View.GONE);
				}
				// The grant button appears only for the organizer of a started or ended match,
				// using the flags set in initPage.
				if (isFaqiren && isGameOver) {
					holder.updateBt.setVisibility(View.VISIBLE);
				} else {
					holder.updateBt.setVisibility(View.GONE);
				}
				// A new listener is set on every bind because recycled rows move between awards.
				holder.updateBt.setOnClickListener(new OnGrantPrizeListener(
						m.matchid, m.award, userLists));
				// Loads the avatar with the shared options; an empty url and a failed load both
				// show the launcher icon.
				imgLoader.displayImage(m.headpic, holder.userImg, options);
			}
			return convertView;
		}

		/**
		 * Holds a row's views so a recycled row is not searched again.
		 */
		private final class DataWrapper {
			// 是否是第一次出现
			public RelativeLayout temp2;
			public TextView awardName;
			public TextView userName;
			public Button updateBt;
			public ImageView userImg;
		}

		// 颁发奖品
		private final class OnGrantPrizeListener implements View.OnClickListener {
			// 赛事 id
			String id;
			AwardBean bean;
			// 奖品
			String award;
			// 用户列表
			List<String> users;

			/**
			 * Keeps the match id, the award name and the winner list of all awards for the award
			 * screen.
			 */
			public OnGrantPrizeListener(String id, String award,
					List<String> users) {
				super();
				this.id = id;
				this.award = award;
				this.users = users;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShouYuActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("award", award);
				// The cast holds because users is the adapter's userLists, which is an ArrayList.
				intent.putStringArrayListExtra("user", (ArrayList<String>) users);
				startActivity(intent);
			}

		}
	}

	/**
	 * 日历
	 */
	private int startYear, startMonthOfYear, startDayOfMonth;
	/**
	 * Holds the match time parsed in initPage or onClick; onDateSet takes only the hour and minute
	 * from it.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * Handles taps on the time, course, sub-course, modify and send views registered in init. The
	 * course and sub-course pickers start with request code 0 and return through onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_time:
			// Parses matchtime only when a start field is still zero. Month index 0 is January, so
			// for a January date this branch runs on every tap and re-reads matchtime, which by
			// then holds any date picked earlier.
			if (startYear == 0 || startMonthOfYear == 0 || startDayOfMonth == 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				calendar = Calendar.getInstance();
				try {
					calendar.setTime(sdf.parse(matchtime));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startYear = calendar.get(Calendar.YEAR);
				startMonthOfYear = calendar.get(Calendar.MONTH);
				startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			}
			showDatePicker(startYear, startMonthOfYear, startDayOfMonth);
			break;
		case R.id.game_changdi: {
			Intent intent = new Intent(getActivity(),
					SelectBallPlaceActivity.class);
			// The from extra tells the picker which screen opened it.
			intent.putExtra("from", "GameDetailTabOneFragment");// 为区分子场地返回用
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.btn_modify:// 修改
			showDialog();
			break;
		case R.id.btn_send:// 发送
			showDefineDialog();
			break;
		case R.id.game_zichangdi: {// 子场地
			Intent intent = new Intent(getActivity(),
					BallPlaceSettingActivity.class);
			BallPlaceBean bean = new BallPlaceBean();
			// siteflag "1" is sent for the 18-hole sub-course and "2" for each nine-hole pick.
			// siteid is the current gameBean course, so these taps read gameBean.
			bean.siteid = gameBean.matchsite + "";
			bean.siteflag = "1";
			intent.putExtra("BallPlaceBean", bean);
			intent.putExtra("from", "GameDetailTabOneFragment");// 为区分子场地返回用
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.game_beforenine: {// 前9洞
			Intent intent = new Intent(getActivity(),
					BallPlaceSettingActivity.class);
			BallPlaceBean bean = new BallPlaceBean();
			bean.siteid = gameBean.matchsite + "";
			bean.siteflag = "2";
			intent.putExtra("BallPlaceBean", bean);
			intent.putExtra("from", "GameDetailTabOneFragment");// 为区分子场地返回用
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.game_behindnine: {// 后9洞
			Intent intent = new Intent(getActivity(),
					BallPlaceSettingActivity.class);
			BallPlaceBean bean = new BallPlaceBean();
			bean.siteid = gameBean.matchsite + "";
			bean.siteflag = "2";
			intent.putExtra("BallPlaceBean", bean);
			intent.putExtra("from", "GameDetailTabOneFragment");// 为区分子场地返回用
			startActivityForResult(intent, 0);
			break;
		}
		}
	}

	BallPlaceBean ballPlace;

	/**
	 * Builds the new match time from the picked date plus the old hour and minute. For example,
	 * monthOfYear 2 becomes 3 and is padded to "03", dayOfMonth 7 becomes "07", and with a
	 * calendar time of 14:30 the text ends in "-03-07 14:30:00".
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's month is zero-based, so one is added before formatting.
		monthOfYear = monthOfYear + 1;
		String month = monthOfYear + "";
		if (monthOfYear < 10) {
			month = "0" + monthOfYear;
		}
		String day = dayOfMonth + "";
		if (dayOfMonth < 10) {
			day = "0" + dayOfMonth;
		}
		// 保留赛事原来的开赛时刻
		String dateTime = year + "-" + month + "-" + day
				+ new SimpleDateFormat(" HH:mm:ss").format(calendar.getTime());
		// The start fields keep the zero-based month, so the next showDatePicker opens on this
		// day.
		startYear = year;
		// 日期选择器的月份从0开始
		startMonthOfYear = monthOfYear - 1;
		startDayOfMonth = dayOfMonth;
		mGameTime.setText(dateTime);
		this.matchtime = dateTime;

	}

	/**
	 * Updates the course display after any picker returns. The branch depends only on whether data
	 * carries a ballPlace extra, not on requestCode or resultCode. Apart from the custom-course
	 * case, the ids and names read below are the static fields, not values from the returned bean.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BallPlaceBean place = data == null ? null : (BallPlaceBean) data.getSerializableExtra("ballPlace");
		// A custom course (sitetype "1") has no course id or sub-courses, so all ids become "0",
		// matchsite becomes "-1" and the nine-hole rows are hidden. Since csiteid18 is then "0",
		// the branch below also clears csitename18.
		if (place != null && "1".equals(place.sitetype)) {// 自定义球场: 没有球场id和子场地
			sitename = place.sitename;
			matchsite = "-1";
			csiteid18 = csiteid9a = csiteid9b = "0";
			csitename9a = csitename9b = "";
			layout_beforenine.setVisibility(View.GONE);
			layout_behindnine.setVisibility(View.GONE);
		}

		// 18-hole mode applies when csiteid18 is not "0" and clears the nine-hole ids and names.
		// Otherwise nine-hole mode clears the 18-hole name and shows both nine-hole rows only when
		// both names are non-empty.
		if (data != null && data.getSerializableExtra("ballPlace") != null) {// 子场地
			mGameWhere.setText(sitename);
			if (!csiteid18.equals("0")) {
				if (!StringUtils.isEmpty(csitename18)) {
					layout_childplace.setVisibility(View.VISIBLE);
				}
				layout_beforenine.setVisibility(View.GONE);
				layout_behindnine.setVisibility(View.GONE);
				game_zichangdi.setText(csitename18);
				csitename9a = "";
				csitename9b = "";
				csiteid9a = "0";
				csiteid9b = "0";
			} else {
				game_beforenine.setText(csitename9a);
				game_behindnine.setText(csitename9b);
				layout_childplace.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(csitename9a)
						&& !StringUtils.isEmpty(csitename9b)) {
					layout_beforenine.setVisibility(View.VISIBLE);
					layout_behindnine.setVisibility(View.VISIBLE);
				}
				csiteid18 = "0";
				csitename18 = "";
			}
		} else {// 主球场
			// Without a returned course, the same two modes are applied to the current static
			// values.
			mGameWhere.setText(sitename);
			if (!csiteid18.equals("0")) {
				if (!StringUtils.isEmpty(csitename18)) {
					layout_childplace.setVisibility(View.VISIBLE);
				}
				layout_beforenine.setVisibility(View.GONE);
				layout_behindnine.setVisibility(View.GONE);
				game_zichangdi.setText(csitename18);
				csitename9a = "";
				csitename9b = "";
				csiteid9a = "0";
				csiteid9b = "0";
			} else {
				layout_childplace.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(csitename9a)
						&& !StringUtils.isEmpty(csitename9b)) {
					layout_beforenine.setVisibility(View.VISIBLE);
					layout_behindnine.setVisibility(View.VISIBLE);
				}
				game_beforenine.setText(csitename9a);
				game_behindnine.setText(csitename9b);
				csiteid18 = "0";
				csitename18 = "";
			}

		}

	}

	/** 更改此赛事信息 **/
	private void showDialog() {
		// Confirms before posting the update; the negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定要更改赛事信息?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mUpdateGame();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.create().show();
	}

	/**
	 * Shown after a successful update; confirming opens the notice input.
	 */
	private void showDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定要发送提醒给参与者?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDefineDialog();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.create().show();
	}

	/**
	 * 显示提醒内容输入框
	 */
	private void showDefineDialog() {
		// The dialog gets a reference to this fragment, whose public doneUserDefinePlace takes
		// entered text.
		NoticeGameDialog noticeDialog = NoticeGameDialog.newInstance("提醒内容:");
		noticeDialog.show(getActivity().getSupportFragmentManager(),
				"SelectBallPlaceActivity");
		noticeDialog.setGameDetailTabOneFragment(this);
	}

	/**
	 * 完成自定义提醒
	 * 
	 * @param content
	 */
	public void doneUserDefinePlace(String content) {
		// Stores the text for getMessageParams; an empty text gets a prompt toast instead of a
		// post.
		msgcontent = content;
		if (TextUtils.isEmpty(msgcontent)) {
			ToastTool.showToast(getActivity(), "请输入提醒内容");
		} else {
			addMessage();
		}
	}
}

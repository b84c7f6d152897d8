/*
 * Shows one activity's details as the header of a list, fetched from the server by the "id"
 * argument, and gives the organizer or a participant the matching controls. onActivityCreated
 * wires the views in init, then getDatas posts the id; on success the parsed ActivityBean is
 * stored, handed to the host activity and drawn by initPage. initPage compares the local username
 * with the activity's user and its status to pick the buttons and whether time, site and note are
 * editable. Edits go through the date picker into matchtime, gameWhere and notice, which are sent
 * by mUpdateGame, and can be followed by a reminder sent through addMessage. Cancel and quit each
 * post a request after a confirmation dialog and close the host activity on success.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.prileto.bean.ActivityBean;
import com.prileto.bean.AwardBean;
import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.dialog.NoticeGameDialog;
import com.prileto.tailemei.GameDetailActivity;
import com.prileto.tailemei.GameOfaActivityDetailActivity;
import com.prileto.tailemei.ShouYuActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivityDetailTabOneFragment extends Fragment implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
	private ListView mListView;

	private LayoutInflater inflater;

	private ActivityBean gameBean;

	private List<AwardBean> awards;

	private TextView mGameName,mGameStatus, mGameTime, mGameWhere, mGamePerson,
			mGameCount, mGameNote;
	private Button mGameOver;
	private DetailAdapter adapter;

	private String id;
	private RelativeLayout huodongxin;
	private Button mUpdateGame; 
	private Button mSendMsg; 
	private String gameWhere;
	/**
	 * Working copies of the note and the start time; matchtime is seeded by initPage, replaced by
	 * onDateSet and sent by getUpdateParams.
	 */
	private String notice="",matchtime="";
	private LinearLayout layout_update;
	private Button btn_modify;//修改场地
	private Button btn_send;//发送提醒
	/**
	 * Holds the parsed start time, or the current time if parsing fails; onDateSet takes only its
	 * hour and minute.
	 */
	private Calendar calendar = Calendar.getInstance();
	private DatePickerDialog dp;
	/**
	 * Last chosen date in DatePicker terms (month zero-based); all zero until the first pick or
	 * the first parse of matchtime.
	 */
	private int startYear;
	private int startMonthOfYear;
	private int startDayOfMonth;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the list and buttons are then looked up through the host
		// activity, not this view.
		return inflater.inflate(R.layout.my_game_activity_detail_tab_one_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The "id" argument must be set by whoever creates the fragment; every request posts it as
		// activityid.
		id = getArguments().getString("id");
		init();
		getDatas();
	}

	private void init(){
		inflater=getActivity().getLayoutInflater();
		// Found in the activity's view tree, so the layout above must already be attached, which
		// is why this runs from onActivityCreated.
		mListView=(ListView) getActivity().findViewById(R.id.my_teams_list);
		View headerView=inflater.inflate(R.layout.game_home_av_detail_tab_one_header_layout, null);
		mGameName=(TextView) headerView.findViewById(R.id.regist_complete_qiuling);
		mGameStatus=(TextView) headerView.findViewById(R.id.game_statues);
		mGameTime=(TextView) headerView.findViewById(R.id.game_time);
		mGameTime.setOnClickListener(this);
		mGameWhere=(TextView) headerView.findViewById(R.id.game_changdi);
		mGamePerson=(TextView) headerView.findViewById(R.id.game_faqiren);
		mGameCount=(TextView) headerView.findViewById(R.id.game_personcount);
		mGameNote=(TextView) headerView.findViewById(R.id.game_note);
		mGameOver=(Button) headerView.findViewById(R.id.over_game);
		mUpdateGame=(Button) headerView.findViewById(R.id.update_game_invite);
		mSendMsg=(Button) headerView.findViewById(R.id.send_msg);
		huodongxin=(RelativeLayout)headerView. findViewById(R.id.huodongxin);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headerView);
		
		mGameStatus.setVisibility(View.GONE);
		mListView.setAdapter(adapter=new DetailAdapter());
		// Both buttons share one listener, which tells them apart by view and, for mUpdateGame, by
		// its current label.
		mGameOver.setOnClickListener(new OnGameOverListener());
		mUpdateGame.setOnClickListener(new OnGameOverListener());
	
		// These edit controls also come from the activity's layout; initPage shows them only in
		// edit mode.
		layout_update=(LinearLayout) getActivity().findViewById(R.id.layout_update);
		btn_modify=(Button) getActivity().findViewById(R.id.btn_modify);
		btn_send=(Button) getActivity().findViewById(R.id.btn_send);
		btn_modify.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}
	/**
	 * Static, so it is shared by all instances and stays set after this fragment is gone; initPage
	 * sets it from status "1" or "0" for the organizer only.
	 */
	public static boolean isOverAcity=false;
	/**
	 * Asks before cancelling; only the positive button calls stopGames, and the negative one just
	 * closes the dialog.
	 */
	protected void quxiaoActivitydialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认取消该活动吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopGames();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
	/**
	 * Same confirmation pattern as above, leading to outActivity.
	 */
	protected void outActivitydialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确认退出该活动吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						outActivity();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
	
	/**
	 * Form body holding only activityid, shared by the detail and cancel requests.
	 */
	private String getParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", id);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Every request here follows one pattern: start shows a loading dialog, success parses {code,
	 * message}, and the dialog is dismissed in finally or in fail.
	 */
	private void getDatas(){
		AsyncRequest.post("http://203.0.113.10/golfserver/rest/activity/getActivityDetails",
				getParams(),new AsyncRequest.AsyncRequestResponseHandler() {
				CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result=new JSONObject(in);
					String resultMsg=result.getString("message");
					String resultCode=result.getString("code");
					// Only code "1" counts as success; any other code shows the server's message
					// as a toast.
					if("1".equals(resultCode)){
						Gson gson=new Gson();
						// The whole response body, not a sub-object, is mapped onto ActivityBean.
						gameBean=gson.fromJson(in,ActivityBean.class);
						((GameOfaActivityDetailActivity)getActivity()).setGameBean(gameBean);
						// Runs after the host activity has the bean, so it sees the same data this
						// page draws.
						initPage();
					}else{
						Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cd!=null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd=CustomDialog.show(getActivity(), "正在加载中...");
			}

			@Override
			public void fail() {
				if(cd!=null){
					cd.dismiss();
				}
				// The fragment may already be detached when the request fails, so the toast needs
				// a live activity.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Gives the time, site and note fields an edit-box look and shows the modify/send bar.
	 */
	private void setEditStatus() {
		mGameTime.setBackgroundResource(R.drawable.shape_edittext);
		mGameTime.setClickable(true);
		mGameWhere.setBackgroundResource(R.drawable.shape_edittext);
		mGameWhere.setClickable(true);
		mGameNote.setBackgroundResource(R.drawable.shape_edittext);
		mGameWhere.setClickable(true);
		layout_update.setVisibility(View.VISIBLE);
	}
	/**
	 * Reverse of setEditStatus: plain background, not clickable, and the edit bar hidden.
	 */
	private void setEditStatusNo(){

		mGameWhere.setBackgroundResource(R.drawable.over_all_background);
		mGameWhere.setClickable(false);
		
		mGameTime.setBackgroundResource(R.drawable.over_all_background);
		mGameTime.setClickable(false);
		
		mGameNote.setBackgroundResource(R.drawable.over_all_background);
		mGameWhere.setClickable(false);
		layout_update.setVisibility(View.GONE);
		
	}
	
	/**
	 * 取消活动
	 */
	private void stopGames() {
		AsyncRequest.post("http://203.0.113.10/golfserver/rest/activity/removeActivity",
				getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;
					@Override
					public void start() {
						cd=CustomDialog.show(getActivity(), "正在加载中...");
					}
					@Override
					public void success(String in) {
						try {
							JSONObject result=new JSONObject(in);
							String resultMsg=result.getString("message");
							String resultCode=result.getString("code");
							// On success the page closes, so no refresh follows the cancellation.
							if("1".equals(resultCode)){
								mGameOver.setVisibility(View.GONE);
								Toast.makeText(getActivity(), "取消活动成功", Toast.LENGTH_LONG).show();
								getActivity().finish();
							}else{
								Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cd!=null){
								cd.dismiss();
							}
						}
					}
					
					@Override
					public void fail() {
						if(cd!=null){
							cd.dismiss();
						}
						if(getActivity()!=null){
							Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	/**
	 * The quit request identifies the user by the local username under the key userid.
	 */
	private String getoutParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("activityid", id);
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * Removes the local user from the activity, then closes the host activity on code "1" without
	 * a toast.
	 */
	private void outActivity(){
		AsyncRequest.post("http://203.0.113.10/golfserver/rest/activityUser/removeActivityUser",
				getoutParams(), new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;
					@Override
					public void start() {
						cd=CustomDialog.show(getActivity(), "正在加载中...");
					}
					@Override
					public void success(String in) {
						try {
							JSONObject result=new JSONObject(in);
							String resultMsg=result.getString("message");
							String resultCode=result.getString("code");
							if("1".equals(resultCode)){
								mGameOver.setVisibility(View.GONE);
								
								getActivity().finish();
							}else{
								Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cd!=null){
								cd.dismiss();
							}
						}
					}
					
					@Override
					public void fail() {
						if(cd!=null){
							cd.dismiss();
						}
						if(getActivity()!=null){
							Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	protected void initPage() {
		if(gameBean!=null){
			// Copied into fields so the date picker and the modify request start from the server's
			// values.
			matchtime = gameBean.matchSearch.activitytime;
			gameWhere = gameBean.matchSearch.activitysite;
			// Also published to static fields of GameDetailActivity for other screens.
			GameDetailActivity.datetime = matchtime;
			GameDetailActivity.area = gameWhere;
			// The organizer is the user whose username equals matchSearch.user; only they see
			// mGameOver and the huodongxin area.
			if(UserBean.getLocalUserBean().username.equals(gameBean.matchSearch.user)){
				mGameOver.setVisibility(View.VISIBLE);
				huodongxin.setVisibility(View.VISIBLE);
			}else{
				mGameOver.setVisibility(View.GONE);
				huodongxin.setVisibility(View.GONE);
			}
			// For the organizer mUpdateGame is hidden but still labelled by status, "1" giving
			// 取消活动 and "0" giving 退出活动; any other or null status leaves the label unchanged.
			if(UserBean.getLocalUserBean().username.equals(gameBean.matchSearch.user)){
				mUpdateGame.setVisibility(View.INVISIBLE);
				mSendMsg.setVisibility(View.INVISIBLE);
			if(gameBean.matchSearch.status!=null){
			 if("1".equals(gameBean.matchSearch.status)){
					mUpdateGame.setText("取消活动");	
					isOverAcity=true;
				}else if("0".equals(gameBean.matchSearch.status)){
					isOverAcity=false;
					mUpdateGame.setText("退出活动");	
						}
			}
			
				
			}else{
				// A participant always sees mUpdateGame as a grey 退出活动 button and never the send
				// button.
				mUpdateGame.setVisibility(View.VISIBLE);
				mSendMsg.setVisibility(View.GONE);
				mUpdateGame.setText("退出活动");	
				mUpdateGame.setBackgroundColor(0xFF9FA0A0);
				
			}			
			mGameTime.setText(gameBean.matchSearch.activitytime);
			mGameWhere.setText(gameBean.matchSearch.activitysite);
			// The organizer is shown as "nickname(name)".
			mGamePerson.setText(gameBean.matchSearch.nickname+"("+gameBean.matchSearch.name+")");
			mGameCount.setText(gameBean.matchSearch.personcount);
			mGameNote.setText(gameBean.matchSearch.activityremark);
			
		}
		// Editing is allowed only for the organizer while status is "0"; every other case gets the
		// read-only look.
		if(UserBean.getLocalUserBean().username.equals(gameBean.matchSearch.user)&&"0".equals(gameBean.matchSearch.status)){
			setEditStatus();
		}else{
			setEditStatusNo();
		}
	}

	/**
	 * Picks the dialog from the clicked view, and for mUpdateGame from its label text, so the
	 * label set in initPage decides between cancel and quit.
	 */
	private final class OnGameOverListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(mGameOver==v){
			 quxiaoActivitydialog();
			}else if(mUpdateGame==v){
				if(mUpdateGame.getText().toString().trim().equals("取消活动")){
					quxiaoActivitydialog();
				}else if(mUpdateGame.getText().toString().trim().equals("退出活动")){
					outActivitydialog();
				}
			}
			
		}
	}

	/**
	 * Lists award rows under the header; with awards null the count is 0, so only the header
	 * shows.
	 */
	private class DetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return awards==null?0:awards.size();
		}

		@Override
		public Object getItem(int position) {
			return awards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper wrapper = null;
			// Views are recycled through a holder kept in the tag, so findViewById runs only when
			// a row is first inflated.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.game_detail_prize_item_layout,null);
				wrapper = new DataWrapper();
				wrapper.awardName = (TextView)convertView.findViewById(R.id.regist_complete_qiuling);
				wrapper.userName = (TextView)convertView.findViewById(R.id.user_nick_name);
				wrapper.updateBt = (Button)convertView.findViewById(R.id.update_awards);
				wrapper.userImg = (ImageView)convertView.findViewById(R.id.user_img);
				convertView.setTag(wrapper);
			}else{
				wrapper = (DataWrapper)convertView.getTag();
			}

			AwardBean bean = awards.get(position);
			if(bean!=null){
				wrapper.awardName.setText(bean.award);
				wrapper.userName.setText(bean.user);
				// A new listener is attached on each bind because a recycled row may now show a
				// different award.
				wrapper.updateBt.setOnClickListener(new OnGrantPrizeListener(bean));
			}

			return convertView;
		}

		private final class OnGrantPrizeListener implements View.OnClickListener{
			AwardBean bean;
			public OnGrantPrizeListener(AwardBean bean){this.bean = bean;}

			@Override
			public void onClick(View v) {
				// Opens ShouYuActivity for this award, passing its matchid as "id" and its name as
				// "award".
				Intent intent = new Intent(getActivity(), ShouYuActivity.class);

				intent.putExtra("id", bean.matchid);
				intent.putExtra("award", bean.award);
				startActivity(intent);
			}
		}

		private final class DataWrapper{
			public TextView awardName,userName;
			public Button updateBt;
			public ImageView userImg;
		}

	}
	/**
	 * Handles the time field and the activity-level modify and send buttons; the cancel and quit
	 * buttons use OnGameOverListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_time:
			// Any zero re-reads the date from matchtime; since January is month 0, a January pick
			// also triggers this re-read.
			if(startYear==0||startMonthOfYear==0||startDayOfMonth==0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				calendar = Calendar.getInstance();
				try {
					// matchtime must be "yyyy-MM-dd HH:mm"; if parsing fails, the exception is
					// logged and calendar keeps the current time.
					calendar.setTime(sdf.parse(matchtime));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startYear = calendar.get(Calendar.YEAR);
				startMonthOfYear = calendar.get(Calendar.MONTH);
				startDayOfMonth = calendar.get(Calendar.DATE);
			}
			// Opens the picker at the last picked date or the one just parsed.
			showDatePicker(startYear,startMonthOfYear,startDayOfMonth);
			break;
		case R.id.btn_modify:
			// The site and note are read from the views at click time, so any text in them is what
			// gets sent.
			gameWhere = mGameWhere.getText().toString();
			notice = mGameNote.getText().toString();
			// An empty site stops the update before any dialog is shown.
			if (TextUtils.isEmpty(gameWhere)) {
				ToastTool.showToast(getActivity(), "请输入场地");
				return;
			}
			showDialog();
			break;

		case R.id.btn_send:
			// Sending a reminder needs no prior edit; it opens the same input dialog that
			// showDialog2 leads to.
			showDefineDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog is built once and then reused, only moving its date on later calls.
	 */
	private void showDatePicker(int year, int monthOfYear,int dayOfMonth) {
		if (dp == null) {
			dp = new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
		} else {
			dp.updateDate(year, monthOfYear, dayOfMonth);
		}
		dp.show();
}
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		// monthOfYear is zero-based
		String month = (monthOfYear + 1) + "";
		// Month and day are zero-padded, e.g. monthOfYear 4 and day 7 become "05" and "07", to
		// match the "yyyy-MM-dd" part of matchtime.
		if (monthOfYear + 1 < 10)
			month = "0" + (monthOfYear + 1);
		String day = dayOfMonth + "";
		if (dayOfMonth < 10)
			day = "0" + dayOfMonth;
		// 保留活动原来的开始时刻
		String d = year + "-" + month + "-" + day + new SimpleDateFormat(" HH:mm").format(calendar.getTime());
		// Saving the pick means the next open starts from it and skips re-parsing matchtime.
		startYear = year;
		startMonthOfYear = monthOfYear;
		startDayOfMonth = dayOfMonth;
		mGameTime.setText(d);
		// The new time is only stored and shown here; it reaches the server when the modify
		// request is sent.
		matchtime = d;
	}
	
	/**
	 * 修改对话框
	 */
	private void showDialog() {
		// Confirms before mUpdateGame sends the edited fields.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定要更改活动信息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定
				mUpdateGame();
				
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * The edited fields go as one JSON string in a form field named jsondata.
	 */
	private String getUpdateParams() {
		HashMap<String, String> p = new HashMap<String, String>();
		JSONObject params = new JSONObject();
		try {
			params.put("activityid", gameBean.matchSearch.activityid);
			// The user is sent as the local nickname, while other requests use the username.
			params.put("user", UserBean.getLocalUserBean().nickname);	
			params.put("activityname", gameBean.matchSearch.activityname);
			params.put("activitytime", matchtime);
			params.put("activitysite", gameWhere);
			// A null note is sent as an empty string; name, id and person count come unchanged
			// from the loaded bean.
			params.put("activityremark", notice==null?"":notice);
			params.put("personcount",gameBean.matchSearch.personcount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		p.put("jsondata", params.toString());
		return MapToStringUtil.mapToString(p);
	}
	/**
	 * 修改活动
	 */
	private void mUpdateGame(){
		AsyncRequest.post("http://203.0.113.10/golfserver/rest/activity/modifyActivity", getUpdateParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;
					@Override
					public void success(String in) {
						try {
							JSONObject result=new JSONObject(in);
							String resultMsg=result.getString("message");
							String resultCode=result.getString("code");
							// On success the user is asked whether to notify participants instead
							// of being shown a toast.
							if("1".equals(resultCode)){
								showDialog2();
							}else{
								ToastTool.showToast(getActivity(), resultMsg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cd!=null){
								cd.dismiss();
							}
						}
					}

					@Override
					public void start() {
						cd=CustomDialog.show(getActivity(), "正在加载中...");
					}

					@Override
					public void fail() {
						if(cd!=null){
							cd.dismiss();
						}
						if(getActivity()!=null){
							Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	/**
	 * Offers the reminder dialog right after a successful update; declining just closes it.
	 */
	private void showDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定要发送提醒给参与者?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确定
				showDefineDialog();
				
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}
	/**
	 * Last reminder text entered, read by getMessageParams.
	 */
	private String msgcontent;
	private void showDefineDialog() {
			NoticeGameDialog ud = NoticeGameDialog.newInstance("提醒内容:");
			ud.show(getActivity().getSupportFragmentManager(),"SelectBallPlaceActivity");
			// The dialog gets a reference to this fragment after it is shown.
			ud.setGameActivityDetailTabOneFragment(GameActivityDetailTabOneFragment.this);
	}
	
	/**
	 * Takes the reminder text; empty or null text shows a toast and sends nothing.
	 */
	public void doneUserDefinePlace(String content) {
		msgcontent=content;
		if(TextUtils.isEmpty(msgcontent)){
			ToastTool.showToast(getActivity(), "请输入提醒内容");
		}else{
			addMessage(); 
		}
	}
	
	BallPlaceBean ballPlace;
	
	/**
	 * 提醒消息参数
	 */
	private String getMessageParams() {
		JSONObject params = new JSONObject();
		HashMap<String, String> p = new HashMap<String, String>();
		try {
			params.put("fromuser", UserBean.getLocalUserBean().username);
			// matchid is sent empty because the reminder is tied to the activity id instead.
			params.put("matchid", "");	
			params.put("activityid", gameBean.matchSearch.activityid);
			params.put("msgcontent",msgcontent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		p.put("jsondata", params.toString());
		return MapToStringUtil.mapToString(p);
	}
	private void addMessage() {
		AsyncRequest.post("http://203.0.113.10/golfserver/rest/message/addMessage",
				getMessageParams(), new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;
					@Override
					public void success(String in) {
						try {
							JSONObject result=new JSONObject(in);
							String resultMsg=result.getString("message");
							// The code is read but not checked: the server message is shown either
							// way, though a missing code key throws and skips the toast.
							result.getString("code");
						     Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cd!=null){
								cd.dismiss();
							}
						}
					}

					@Override
					public void start() {
						cd=CustomDialog.show(getActivity(), "正在加载中...");
					}

					@Override
					public void fail() {
						if(cd!=null){
							cd.dismiss();
						}
						if(getActivity()!=null){
							Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
}

/*
 * Shows the users who joined a match, lets the user filter them by gender and tick some of them,
 * then posts the ticked usernames together with an award. onCreate reads the match id, the award
 * and a list of preselected usernames from the launching intent. It then wires the views and calls
 * getDatas. getDatas posts the match id and the current gender code and replaces users with the
 * parsed response. It marks every user whose username is in userList as selected and redraws the
 * list. The radio group, the gender dialog and the pull-to-refresh gesture all change or reuse
 * gender and fetch again. The done button posts the selection through grantAwardForUser, which
 * closes the screen when the server answers with code "1".
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShouYuActivity extends Activity implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Replaced as a whole by each successful fetch and null until the first one. The adapter
	 * counts null as empty, and the ticks live on these beans.
	 */
	private List<UserBean> users;
	private PullToRefreshListView mPullRefreshListView;
	private LayoutInflater inflater;
	private GrantUserAdapter adapter;
	private Button mSelectGender;
	/**
	 * Gender code sent with every fetch and shared by the radio group and the dialog: "" for the
	 * first choice, "M" for the second, "W" for the third.
	 */
	private String gender="";
	private Button mDone;
	private RadioGroup container;
	private String id;
	private String award;
	/**
	 * Usernames from the "user" extra. Every fetch marks the matching users as selected again.
	 */
	private List<String> userList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouyu_prize_layout);
		// The extras must be read before getDatas runs, because its request and its response
		// handler use id and userList.
		id = getIntent().getStringExtra("id");
		award = getIntent().getStringExtra("award");
		userList = getIntent().getStringArrayListExtra("user");
		// init runs first because the response handler of getDatas touches adapter and
		// mPullRefreshListView.
		init();
		getDatas();
	}
	
	private void init() {
		inflater = getLayoutInflater();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.team_lists);
		adapter = new GrantUserAdapter();
		// 基本设置
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(this);
		
		mSelectGender = (Button) findViewById(R.id.select_gender);
		mDone = (Button) findViewById(R.id.activity_title_create_button);
		mSelectGender.setOnClickListener(new OnSelectGenderListener());
		mDone.setOnClickListener(new OnDoneGrantListener());
		container=(RadioGroup)findViewById(R.id.container);
		container.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
		
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Looks up the checked button and maps its trimmed label to a gender code. A label
				// outside the three known ones leaves gender unchanged but still triggers a new
				// fetch.
				int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton)ShouYuActivity.this.findViewById(radioButtonId);
				String str  = rb.getText().toString().trim();
				
				if (str!=null) {
					if(str.equals("全部")){
						gender = "";
					}else if(str.equals("男")){
						gender = "M";
					}else if(str.equals("女")){
						gender = "W";
					}
					getDatas();
				}
				
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}
	
	/**
	 * Counts the ticked users and posts the award only when at least one is ticked; otherwise it
	 * shows a toast. The usernames collected here serve only for that count.
	 */
	private final class OnDoneGrantListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ArrayList<String> sbjson =new ArrayList<String>();
			if (users != null) {
				for (int i = 0; i < users.size(); i++) {
					UserBean bean = users.get(i);
					if (bean.selectedState) {
						sbjson.add(bean.username);
						
					}
				}
			}
			if(sbjson.size()>0){
				grantAwardForUser();
			}else{
				Toast.makeText(ShouYuActivity.this, "请选择获奖人员", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Builds the award request from matchid, award and jsonusers, the JSON array of ticked
	 * usernames, and serializes it with MapToStringUtil.
	 */
	private String getAwardParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		params.put("award", award);
		params.put("jsonusers",getJoinUsersJson());
		
		return MapToStringUtil.mapToString(params);
	}
	
	/**
	 * start shows a loading dialog. success parses message and code, shows the message, and closes
	 * the activity only when code is "1". The finally block dismisses the dialog and ends the
	 * refresh indicator even if parsing throws. fail dismisses the dialog and shows request_fail.
	 */
	private void grantAwardForUser () {
		AsyncRequest.post("http://203.0.113.10/golfapp/rest/matchAward/grantAwardForUser", getAwardParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			// Held in the handler so that start, success and fail share the same dialog instance.
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");

					if ("1".equals(resultCode)) {
						Toast.makeText(ShouYuActivity.this, resultMsg, Toast.LENGTH_LONG).show();
						finish();
					}else{
					Toast.makeText(ShouYuActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(cd!=null){
						cd.dismiss();
					}
					mPullRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(ShouYuActivity.this, "正在加载中...");
			}
			
			@Override
			public void fail() {
				if(cd!=null){
					cd.dismiss();
				}
				Toast.makeText(ShouYuActivity.this, R.string.request_fail, Toast.LENGTH_LONG).show();
				
			}
		});
	}
	/**
	 * Collects the usernames of ticked users in list order and serializes them with Gson. For
	 * example, ticked alice and bob give ["alice","bob"], and no ticks or a null users list give
	 * [].
	 */
	private String getJoinUsersJson() {
		ArrayList<String> sbjson =new ArrayList<String>();
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				UserBean bean = users.get(i);
				if (bean.selectedState) {
					sbjson.add(bean.username);
				}
			}
		}
		Gson gson=new Gson();
		return gson.toJson(sbjson);
	}
	/**
	 * Joins the ticked usernames with commas and drops the trailing comma. For example, alice and
	 * bob give "alice,bob", and no ticks give an empty string.
	 */
	private String getJoinUsers() {
		StringBuilder sb = new StringBuilder();
		String username;
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				UserBean bean = users.get(i);
				if (bean.selectedState) {
					username = bean.username;
					sb.append(username).append(",");
				}
			}
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	private final class OnSelectGenderListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showSelectGenderDialog();
		}
	}

	/**
	 * Item index 0, 1 or 2 sets gender to "", "M" or "W" and copies the label onto the button. Any
	 * choice then fetches the list again with the new code.
	 */
	public void showSelectGenderDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).setItems(new String[] { "全部", "男", "女" },
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					gender = "";
					mSelectGender.setText("全部");
					break;
				case 1:
					gender = "M";
					mSelectGender.setText("男");
					break;
				case 2:
					gender = "W";
					mSelectGender.setText("女");
					break;

				default:
					break;
				}
				getDatas();
				
			}
		}).create();
		ad.show();
	}
	/**
	 * Parameters for the user fetch: the match id and whatever gender code is current.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		params.put("gender", gender);
		return MapToStringUtil.mapToString(params);
	}
	
	/**
	 * On code "1" this reads the "users" string, parses it with UserBean.getUserList and re-marks
	 * the users found in userList. Any other code only shows the message and keeps the previous
	 * list. Parse exceptions are printed and swallowed. The finally block dismisses the loading
	 * dialog and ends the pull-to-refresh indicator.
	 */
	private void getDatas() {
		AsyncRequest.post("http://203.0.113.10/golfapp/rest/match/joinMatchUser", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");

					if ("1".equals(resultCode)) {
						String datas = result.getString("users");
						users = UserBean.getUserList(datas);
						if(users!=null&&users.size()>0){
							for (UserBean userBean : users) {
								if(userList.contains(userBean.username)){
									userBean.selectedState =true;
								}

							}
						}
					}else{//返回错误信息
						Toast.makeText(ShouYuActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					if(cd!=null){
						cd.dismiss();
					}
					mPullRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(ShouYuActivity.this, "正在加载中...");
			}
			
			@Override
			public void fail() {
				if(cd!=null){
					cd.dismiss();
				}
				Toast.makeText(ShouYuActivity.this, R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * A pull gesture refetches with the current gender code.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDatas();
		
	}

	/**
	 * Reads the activity's users field directly, so every fetch and every tick shows up after
	 * notifyDataSetChanged.
	 */
	private final class GrantUserAdapter extends BaseAdapter {


		public GrantUserAdapter() {
		}
		
		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper wrapper;
			// Inflates a row once and caches its views in the tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				wrapper = new DataWrapper();
				convertView = inflater.inflate(R.layout.my_ball_friend_item_layout, null);
				wrapper.name = (TextView) convertView.findViewById(R.id.user_nick_name);
				wrapper.chadian = (TextView) convertView.findViewById(R.id.user_detail_infor_five_content);
				wrapper.city = (TextView) convertView.findViewById(R.id.user_address_tip);
				wrapper.img = (ImageView) convertView.findViewById(R.id.user_img);
				wrapper.invited = (ImageView) convertView.findViewById(R.id.invite_button);
				wrapper.user_nick_sex=(ImageView)convertView.findViewById(R.id.user_nick_sex);//改变性别的符号
				wrapper.user_detail_infor_chadian=(TextView)convertView.findViewById(R.id.user_detail_infor_chadian);
				// This is set only at inflation, so recycled rows keep it visible.
				wrapper.user_detail_infor_chadian.setVisibility(View.VISIBLE);
				convertView.setTag(wrapper);
			} else {
				wrapper = (DataWrapper) convertView.getTag();
			}
			UserBean bean = users.get(position);
			if (bean != null) {
				wrapper.name.setText(bean.nickname);
				// A positive handicap is shown with one decimal and anything else as "0". For
				// example, 12.34 gives "12.3" and -2 gives "0".
				String chadian = "0";
				if (bean.handicap > 0) {
					chadian = String.format("%.1f", bean.handicap);
				}
				wrapper.chadian.setText(chadian);
				// Rows are recycled, so the guest label and the sex icon are set for every user.
				if("1".equals(bean.usertype)){
					wrapper.city.setText("嘉宾");
					wrapper.city.setVisibility(View.VISIBLE);
				}else{
	        		wrapper.city.setVisibility(View.INVISIBLE);
				}
				if(bean.gender!=null){
	        		if("M".equals(bean.gender)){
	        			wrapper.user_nick_sex.setImageResource(R.drawable.nan);
	        		}else{
	        			wrapper.user_nick_sex.setImageResource(R.drawable.nv);
	        		}
	        	}else{
	        		wrapper.user_nick_sex.setImageDrawable(null);
	        	}
				// Uses the image loader and display options shared through BaseActivity.
				BaseActivity.imgLoader.displayImage(bean.headpic, wrapper.img, BaseActivity.options);
				if (bean.selectedState) {
					wrapper.invited.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
				} else {
					wrapper.invited.setBackgroundResource(R.drawable.ic_green_kuang);
				}
				// The net value is handicap minus point, floored at 0 and formatted to one
				// decimal, and a trailing ".0" is cut. For example, a difference of 6.0 shows "6",
				// 5.5 shows "5.5", and a negative difference shows "0".
				float mCo = bean.handicap-bean.point;
				if((bean.handicap-bean.point)<0){
					mCo = 0;
				}
				String mCoStr = String.format("%.1f", mCo);
				if (mCoStr.endsWith(".0")) {
					mCoStr = mCoStr.substring(0, mCoStr.lastIndexOf("."));
				}
				wrapper.user_detail_infor_chadian.setText("总"+bean.point+"/净"+mCoStr);
				// A new listener is bound on every bind, so a recycled row toggles the user now
				// shown in it, not the user it first showed.
				wrapper.invited.setOnClickListener(new OnInvitedListener(bean));
			}
			return convertView;
		}

		/**
		 * Flips the bean's selection and redraws the list. The done button and getJoinUsersJson
		 * later read that flag.
		 */
		private final class OnInvitedListener implements View.OnClickListener {

			UserBean user;

			public OnInvitedListener(UserBean user) {
				this.user = user;
			}

			@Override
			public void onClick(View v) {
				user.selectedState = !user.selectedState;
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Row views found once at inflation and reused through the row tag.
		 */
		private final class DataWrapper {
			public TextView name, user_address_tip, chadian, city;
			public ImageView img, invited,user_nick_sex;
			 public TextView user_detail_infor_chadian ;
		}
	}
}

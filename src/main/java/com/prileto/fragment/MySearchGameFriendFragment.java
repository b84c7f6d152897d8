/*
 * Shows paged user search results for the keyword passed in the fragment arguments, in a
 * pull-to-refresh list with an alphabet side bar for jumping. onActivityCreated wires views from
 * the host activity and requests page 1. Pulling down resets to page 1 and pulling up asks for the
 * next page; both go through getSearchGameFriendsData, which merges each response into the shared
 * page list and refreshes the adapter. Rows are either letter headers (letterType 1) or users, and
 * the adapter, item clicks and alphaIndexer all branch on that flag.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.ProfileActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.prileto.view.SideBar.OnTouchingLetterChangedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MySearchGameFriendFragment extends Fragment implements OnItemClickListener,
		OnRefreshListener2<ListView>,OnTouchingLetterChangedListener {

	private PullToRefreshListView mPullListView;
	/**
	 * One-based page number sent as curpage; it is raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Sent as pagesize; a response with fewer rows than this turns load-more off.
	 */
	private int perPageMax = 20;
	private LayoutInflater inflater;
	/**
	 * Defaults to empty so the request still carries a keywords value when the arguments give
	 * none.
	 */
	private String keyWord = "";
	private SelectBallPlaceAdapter adapter;
	/**
	 * Rows read by the adapter; null until the first successful response, then later pages are
	 * appended and a page-1 response clears it first.
	 */
	private List<UserBean> page;
	private SideBar sideBar;
	private TextView letterTv;
	/**
	 * Main-thread handler used only to hide the letter overlay after a delay.
	 */
	private Handler _handler = new Handler();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before the request, because the response callbacks use mPullListView and
		// adapter.
		init();
		getSearchGameFriendsData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_list_fragment_layout, null);
	}

	private void init() {
		Bundle bundle = getArguments();
		// getArguments must return a bundle here; only a missing keywords entry is tolerated.
		String key = bundle.getString("keywords");
		if(key != null){
			keyWord = key;
		}
		inflater = getActivity().getLayoutInflater();
		mPullListView = (PullToRefreshListView) getActivity().findViewById(
				R.id.ball_place_list);
		mPullListView.setShowIndicator(false);
		// BOTH enables pull-down refresh and pull-up load-more; a short response narrows this to
		// pull-down only.
		mPullListView.setMode(Mode.BOTH);
		adapter = new SelectBallPlaceAdapter();
		mPullListView.setOnRefreshListener(this);
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.setOnItemClickListener(this);

		this.sideBar = (SideBar) getActivity().findViewById(R.id.mySideBar);
        this.sideBar.setOnTouchingLetterChangedListener(this);
        letterTv =  (TextView) getActivity().findViewById(R.id.letterTv);
	}

	private void getSearchGameFriendsData() {
		String end = "/rest/frontUser/searchUser";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", keyWord);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		System.out.println(MapToStringUtil.mapToString(params));
		// The response handler's start, success and fail callbacks all read currentPage as it
		// stands when they run, not when the request was built.
		AsyncRequest.post("http://203.0.113.10/service2" + end, MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler() {
			// Loading dialog, created in start only for page 1; stays null for load-more requests.
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					// Code "1" means success; any other code shows the server's message instead.
					String resultCode=result.getString("code");
					System.out.println(in);
					if("1".equals(resultCode)){
						List<UserBean> bean = UserBean.getUserListsNoPage1(result);
						if(bean != null){
							// The first list received becomes page itself; later ones are copied
							// in, and a page-1 response replaces the old rows so a pull-down
							// refresh does not duplicate them.
							if(page == null){
								page = bean;
							}else{
								if(currentPage == 1){
									page.clear();
								}
								page.addAll(bean);
							}
							// Example with perPageMax 20: 20 rows keeps both directions; 7 rows
							// means no further page, so only pull-down stays enabled.
							if(bean.size() < perPageMax){
								mPullListView.setMode(Mode.PULL_FROM_START);
							}else{
								mPullListView.setMode(Mode.BOTH);
							}
							// Shown when the merged list is empty, such as page 1 returning zero
							// rows.
							if (page == null || page.size() == 0) {
								Toast.makeText(MySearchGameFriendFragment.this
										.getActivity(),
										getString(R.string.search_result_empty_title),
										Toast.LENGTH_LONG).show();
							}
						}
					}else{
						Toast.makeText(getActivity(),result.getString("message"), Toast.LENGTH_LONG).show();
						// 这一页没有取到, 下次上拉仍取这一页
						if(currentPage > 1){
							currentPage--;
						}
					}
					// Runs after error codes too, so the list redraws from page even if it is
					// unchanged.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// A JSON or parse error is treated as a failed page, so the next pull-up asks
					// for the same page again.
					if(currentPage > 1){
						currentPage--;
					}
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
					// Stops the pull indicator whatever the outcome, so the list can be pulled
					// again.
					mPullListView.onRefreshComplete();
				}

			}

			@Override
			public void start() {
				// Only the first or pull-down load shows a blocking dialog; load-more relies on
				// the pull indicator.
				if (currentPage == 1) {
					cd = CustomDialog.show(getActivity(),
							getString(R.string.loading_text));
				}
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				mPullListView.onRefreshComplete();
				// Example: a pull-up moves currentPage from 2 to 3; if it fails, it returns to 2.
				// Page 1 never goes below 1.
				if(currentPage > 1){
					currentPage--;
				}
				// isAdded guards the toast because getActivity returns null once the fragment is
				// detached.
				if(MySearchGameFriendFragment.this != null && MySearchGameFriendFragment.this.isAdded()){
					Toast.makeText(MySearchGameFriendFragment.this.getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserBean user =  (UserBean) parent
				.getAdapter().getItem(position);
		// Letter header rows do nothing on click; user rows open the profile keyed by username.
		if(user!=null&&user.letterType!=1){
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			intent.putExtra("userId", user.username);
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarting at 1 is what makes the success path clear the old rows.
		currentPage = 1;
		getSearchGameFriendsData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request; the success path keeps it, the fail and error paths undo it.
		currentPage = currentPage + 1;
		getSearchGameFriendsData();
	}
	
	/**
	 * Adapter over the outer page list with two row kinds, letter headers and users, each inflated
	 * from its own layout.
	 */
	private final class SelectBallPlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null page means nothing has loaded yet, so the list shows no rows.
			return page == null ? 0 : page.size();
		}

		@Override
		public Object getItem(int position) {
			return page.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper holder = null;
			UserBean bean = page.get(position);
			if (bean.letterType == 1) {// 字母类型
				if (convertView != null) {
					holder = (DataWrapper) convertView.getTag();
				}
				// A recycled view is reused only if its holder fits this row kind: a letter holder
				// has tv_letter set, a user holder does not, so a user view is replaced here.
				if (convertView == null || holder == null
						|| holder.tv_letter == null) {
					convertView = inflater.inflate(R.layout.adapter_letter,null);
					holder = new DataWrapper();
					holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
					convertView.setTag(holder);
				} else {
					holder = (DataWrapper) convertView.getTag();
				}
				if (bean != null) {
					holder.tv_letter.setText(bean.letter);
				}
			} else {
				if (convertView != null) {
					holder = (DataWrapper) convertView.getTag();
				}
				// Same check for user rows: a recycled letter view has no name field, so a user
				// layout is inflated in its place.
				if (convertView == null || holder == null || holder.name == null) {
					holder = new DataWrapper();
					 convertView = inflater
							.inflate(R.layout.my_search_friend_item_layout, null);
					holder.name = (TextView) convertView
							.findViewById(R.id.user_nick_name);
					holder.chadian = (TextView) convertView
							.findViewById(R.id.user_detail_infor_five_content);
					holder.city = (TextView) convertView
							.findViewById(R.id.team_phone);
					holder.phone = (TextView) convertView
							.findViewById(R.id.user_address_tip);
					holder.img = (ImageView) convertView
							.findViewById(R.id.user_img);
					holder.invited = (ImageView) convertView
							.findViewById(R.id.invite_button);
					holder.sex = (ImageView) convertView
							.findViewById(R.id.sex_pic);
					convertView.setTag(holder);
				} else {
					holder = (DataWrapper) convertView.getTag();
				}
				UserBean friend = page
						.get(position);
				
				if (friend != null) {
					holder.name.setText(friend.nickname);
					// Concatenating with an empty string turns the value into text for setText.
					holder.chadian.setText(friend.handicap + "");
					holder.city.setText(friend.province + "  " + friend.city);
					// Gender "W" picks one icon; any other value picks the other.
					if (friend.gender.equals("W")) {
						holder.sex.setImageResource(R.drawable.nv);
					} else {
						holder.sex.setImageResource(R.drawable.nan);
					}
					BaseActivity.imgLoader.displayImage(friend.headpic,
							holder.img, BaseActivity.options);
					// The invite toggle is hidden, while its background and click listener are
					// still kept in step with selectedState.
					holder.invited.setVisibility(View.GONE);
					if(friend.selectedState){
						holder.invited.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
					}else{
						holder.invited.setBackgroundResource(R.drawable.ic_green_kuang);
					}
					// Numbers of 11 or more characters keep the first and last three; for example
					// "13812345678" has middle "12345" and shows as "138*****678".
					if(friend.mobile != null && friend.mobile.length() >= 11){
						holder.phone.setText(friend.mobile.replace(friend.mobile.substring(3, friend.mobile.length()-3), "*****"));
					}else{
						holder.phone.setText(friend.mobile);
					}
					// A new listener per bind ties the button to this row's bean, so a recycled
					// view never toggles the previous user.
					holder.invited.setOnClickListener(new OnInvitedListener(friend));
				}
			}
			return convertView;
		}

	}
	/**
	 * Flips selectedState on the bound user and redraws the list so the button background follows.
	 */
	private final class OnInvitedListener implements OnClickListener {

		UserBean user;
		
		public OnInvitedListener(UserBean user){
			this.user = user;
		}
		
		@Override
		public void onClick(View v) {
			this.user.selectedState = !this.user.selectedState;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * View holder stored as the row's tag; which fields are set tells user rows from letter rows.
	 */
	private final class DataWrapper {
		public TextView name;
		public ImageView img;
		public TextView chadian;
		public TextView city;
		public ImageView invited;
		public ImageView sex;
		public TextView phone;
		public TextView tv_letter; // 字母
	}

	

	/**
	 * Shows the touched letter in the overlay, restarts its hide timer and scrolls to the first
	 * matching row.
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		letterTv.setVisibility(View.VISIBLE);
		letterTv.setText(s);
		// Removing the pending hide first keeps the overlay up until one second after the last
		// touch.
		_handler.removeCallbacks(letterThread);
		_handler.postDelayed(letterThread,1000);
		int index = alphaIndexer(s);
		if (index >= 0) {
			// Header views are added because setSelection counts them, while alphaIndexer indexes
			// page directly.
			mPullListView.getRefreshableView().setSelection(index + mPullListView.getRefreshableView().getHeaderViewsCount());
		}
	}

	private Runnable letterThread = new Runnable() {
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};

	
	/**
	 * Linear scan for the first row whose text starts with s, case-sensitive: a header's letter or
	 * a user's usernamepy. Returns -1 when nothing matches or nothing is loaded. Example: rows [A
	 * header, alice, B header] and s "B" give 2.
	 */
	public int alphaIndexer(String s) {
		if (page != null) {
			int position = -1;
			for (int j = 0; j < page.size(); j++) {
				String py = page.get(j).letterType == 1 ? page.get(j).letter : page.get(j).usernamepy;
				if (py.startsWith(s)) {
					position = j;
					break;
				}
			}
			return position;
		}
		return -1;
	}
}

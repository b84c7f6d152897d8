/*
 * Shows the logged-in user's friends in a pull-to-refresh list loaded page by page from a REST
 * endpoint. When the starting intent carries a "from" extra, it also lets the user tick friends
 * and return them as the activity result. onCreate reads the intent, builds views in init, then
 * calls getDatas, whose handler replaces (page 1) or appends to page.resultLists, the list the
 * adapter reads. currentPage and isLoadingMore are shared by the scroll, refresh, search and
 * request code, so each caller sets currentPage before calling getDatas. Selection is kept on each
 * UserBean's selectedState, and doneInvite gathers the flagged rows into the result.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the list's item-click, last-item and refresh listeners itself, so mPullListView sends
 * all three to this instance.
 */
public class MyBallFriendsActivity extends Activity implements
		OnClickListener, OnItemClickListener, OnLastItemVisibleListener,
		OnRefreshListener<ListView> {
	private ImageButton mBack;
	private Button mDoneButton;
	private Button mSearchDoneButton;
	private PullToRefreshListView mPullListView;
	private EditText mSearchEdit;
	private CheckBox mInviteAllButton;
	/**
	 * 1-based page number sent as curpage: onLastItemVisible raises it, search and onRefresh reset
	 * it to 1, and fail lowers it again after a later page fails.
	 */
	private int currentPage = 1;
	private int perPageMax = 20;
	/**
	 * Sent as keywords on every request, so a pull-to-refresh or next-page load repeats the last
	 * search.
	 */
	private String searchKey = "";
	private LayoutInflater inflater;
	private View loadMoreFooter;
	/**
	 * True while a later page's request is running with the footer shown; onLastItemVisible checks
	 * it so a second scroll does not send another request. It is cleared by both success and fail.
	 */
	private boolean isLoadingMore = false;

	private SelectBallPlaceAdapter adapter;
	/**
	 * Holds the loaded rows in resultLists and the total page count pagenum from the first page's
	 * response; it is also what onSaveInstanceState saves.
	 */
	private ResultPage<UserBean> page;
	/**
	 * Non-null switches on select mode: done button, select-all box and tick icons are shown, and
	 * row taps toggle selection instead of opening a profile.
	 */
	private String from;
	/**
	 * Friends chosen earlier, passed in through the intent; after each load, rows with a matching
	 * username get selectedState set.
	 */
	private List<UserBean> selectedFriends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ball_friend_layout);
		Intent intent = getIntent();
		// from must be read before init, which uses it to show or hide the done button and the
		// select-all box.
		from = intent.getStringExtra("from");
		selectedFriends = (List<UserBean>) intent
				.getSerializableExtra("selectedFriends");
		// init creates page, adapter and mPullListView, which initData and getDatas both use, so
		// it has to run first.
		init();
		initData();
		// Loads page 1, since currentPage starts at 1, unless a loaded page was saved before
		// recreation; onRestoreInstanceState reads that one back.
		if (savedInstanceState == null || ((ResultPage<UserBean>) savedInstanceState
				.getSerializable("page")).resultLists == null) {
			getDatas();
		}

	}

	/**
	 * When the intent's "flag" extra is 100 (-10 if absent), retitles the screen and shows a
	 * button that opens PopLayerNoYaoqingActivity. Any exception is swallowed, leaving the screen
	 * as init built it.
	 */
	private void initData() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				int flag = bundle.getInt("flag", -10);
				if (flag == 100) {
					mBack = (ImageButton) findViewById(R.id.back_button);
					TextView front_title = (TextView) findViewById(R.id.title);
					front_title.setText("我的好友");
					ImageButton butn_friend_invite = (ImageButton) findViewById(R.id.pop_layer_button);
					butn_friend_invite.setVisibility(View.VISIBLE);
					butn_friend_invite
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											MyBallFriendsActivity.this,
											PopLayerNoYaoqingActivity.class);
									MyBallFriendsActivity.this
											.startActivity(intent);
								}
							});
				}
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved page holds every loaded row, not just the last page, so the whole list can be
		// redrawn from the bundle. selectedFriends is cast because the List type alone is not
		// Serializable.
		outState.putInt("currentPage", currentPage);
		outState.putInt("perPageMax", perPageMax);
		outState.putString("searchKey", searchKey);
		outState.putString("from", from);
		outState.putSerializable("page", page);
		outState.putSerializable("selectedFriends",
				(Serializable) selectedFriends);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys match the ones written in onSaveInstanceState. onCreate sends no request when
		// a loaded page was saved, so the restored rows are the list.
		currentPage = savedInstanceState.getInt("currentPage");
		perPageMax = savedInstanceState.getInt("perPageMax");
		searchKey = savedInstanceState.getString("searchKey");
		from = savedInstanceState.getString("from");
		page = (ResultPage<UserBean>) savedInstanceState
				.getSerializable("page");
		selectedFriends = (List<UserBean>) savedInstanceState
				.getSerializable("selectedFriends");
		// The adapter reads the page field, which was just replaced, so this redraw shows the
		// restored rows.
		adapter.notifyDataSetChanged();
	}

	private void init() {
		// Starts with resultLists unset, so getCount returns 0 until the first response arrives.
		page = new ResultPage<UserBean>();
		inflater = getLayoutInflater();
		mBack = (ImageButton) findViewById(R.id.back_button);
		mPullListView = (PullToRefreshListView) findViewById(R.id.ball_place_list);
		mPullListView.setShowIndicator(false);
		// ------------------ 添加底部进度条记录
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		adapter = new SelectBallPlaceAdapter();
		mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
		// 给mPullListView设置适配器
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
		mPullListView.setOnItemClickListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mPullListView.setOnRefreshListener(this);

		mBack.setOnClickListener(this);
		mSearchEdit = (EditText) findViewById(R.id.select_ball_place_header__input);
		mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// IME actions pass a null event, so the search action is matched by actionId,
				// while a hardware Enter key is matched by its key code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
		mSearchDoneButton = (Button) findViewById(R.id.select_ball_place_header__done);
		mSearchDoneButton.setOnClickListener(this);

		mDoneButton = (Button) findViewById(R.id.activity_title_create_button);
		// 执行邀请
		if (from != null) {
			mDoneButton.setVisibility(View.VISIBLE);
			mDoneButton.setOnClickListener(this);
		} else {
			mDoneButton.setVisibility(View.GONE);
		}

		mInviteAllButton = (CheckBox) findViewById(R.id.bottom_tab_one);
		mInviteAllButton.setText("全选/反选");
		if (from != null) {
			mInviteAllButton.setVisibility(View.VISIBLE);
			mInviteAllButton
					.setOnCheckedChangeListener(new SelectedOrCancleAllListener());
		} else {
			mInviteAllButton.setVisibility(View.GONE);
		}
	}

	private void getDatas() {
		// start() shows a loading dialog for page 1 or the footer for later pages; success and
		// fail undo whichever was shown. cd is only assigned for page 1, so the dismiss calls skip
		// later pages.
		AsyncRequest
				.post("http://203.0.113.10/app/rest/userFriend/getUserFriends",
						getRequestParams(),
						new AsyncRequestResponseHandler() {
							CustomDialog cd;

							@Override
							public void success(String in) {
								try {
									JSONObject result = new JSONObject(in);
									String resultCode = result
											.getString("code");
									System.out.println(in);
									// Code "1" marks success. Page 1 replaces the rows and reads
									// pagenum; later pages append, and their rows are dropped if
									// no first page was ever stored.
									if ("1".equals(resultCode)) {
										List<UserBean> bp = UserBean
												.getUserListsNoPage1(result);
										if (currentPage == 1) {
											page.resultLists = bp;
											page.pagenum = Long.parseLong(result.getString("pagenum"));
										} else if (null != page.resultLists) {
											page.resultLists.addAll(bp);
										}
										// Runs over every row, including earlier pages, so
										// appended rows also pick up the passed-in selection.
										if (from != null) {
											setSelectedFriends();
										}
									} else {
										Toast.makeText(
												getApplicationContext(),
												result.getString("message"),
												Toast.LENGTH_LONG).show();
									}

									// Removes the footer after any response, including page 1,
									// where none was added.
									if (mPullListView
											.getRefreshableView()
											.getFooterViewsCount() > 0) {
										mPullListView
												.getRefreshableView()
												.removeFooterView(loadMoreFooter);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (cd != null)
										cd.dismiss();
									mPullListView.onRefreshComplete();
									isLoadingMore = false;
								}
							}

							@Override
							public void start() {
								if (currentPage == 1) {
									cd = CustomDialog
											.show(MyBallFriendsActivity.this,
													getString(R.string.loading_text));
								} else if (currentPage > 1 && !isLoadingMore) {
									isLoadingMore = true;
									mPullListView
											.getRefreshableView()
											.addFooterView(loadMoreFooter);
								}
							}

							@Override
							public void fail() {
								isLoadingMore = false;
								if (cd != null)
									cd.dismiss();
								mPullListView.onRefreshComplete();
								// Drops the footer and steps back from the failed page, so the
								// next scroll asks for it again.
								if (currentPage > 1) {
									mPullListView.getRefreshableView()
											.removeFooterView(loadMoreFooter);
									currentPage--;
								}
								Toast.makeText(getApplicationContext(),
										R.string.request_fail,
										Toast.LENGTH_LONG).show();
							}

						});
	}

	/**
	 * Only ever sets flags to true, so rows the user has ticked stay ticked through later loads.
	 * Each row costs a full scan of selectedFriends.
	 */
	protected void setSelectedFriends() {
		if (page == null || page.resultLists == null
				|| selectedFriends == null) {
			return;
		}
		for (int i = 0; i < page.resultLists.size(); i++) {
			UserBean user = page.resultLists.get(i);
			if (isSelected(user.username)) {
				user.selectedState = true;
			}
		}
	}

	/**
	 * Matches by username string equality; null entries in selectedFriends are skipped.
	 */
	private boolean isSelected(String username) {
		for (int i = 0; i < selectedFriends.size(); i++) {
			UserBean user = selectedFriends.get(i);
			if (null != user) {
				if (user.username.equals(username)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the fields at call time, so callers must set currentPage and searchKey before
	 * getDatas. userid is the local user's username.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", searchKey);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		params.put("userid", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	private void search() {
		// The text is stored even when empty, but only non-empty text starts a request; an empty
		// key stored here is sent by the next refresh or scroll.
		searchKey = mSearchEdit.getText().toString();
		if (!TextUtils.isEmpty(searchKey)) {
			currentPage = 1;
			getDatas();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.select_ball_place_header__done:
				// The search button runs the search, as the keyboard's search key does.
				search();
				break;
			case R.id.activity_title_create_button:// 执行邀请
				// setCancelable(false) means the dialog closes only through a button; confirm
				// returns the selection, cancel just dismisses.
				new AlertDialog.Builder(MyBallFriendsActivity.this)
						.setCancelable(false)
						.setTitle("")
						.setMessage("是否邀请所选球友")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										doneInvite();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
		}
	}

	/**
	 * The label stays the same in both states; every checked change calls inviteAll.
	 */
	private final class SelectedOrCancleAllListener implements
			OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			if (isChecked) {
				buttonView.setText("全选/反选");
			} else {
				buttonView.setText("全选/反选");
			}

			inviteAll(isChecked);
		}
	}

	/**
	 * Flips selectedState on each friend row (letterType 0) and skips letter rows. For example, if
	 * A is ticked and B is not, A becomes unticked and B ticked.
	 */
	private void inviteAll(boolean isSelect) {
		if (page == null || page.resultLists == null) {
			return;
		}
		for (int i = 0; i < page.resultLists.size(); i++) {
			UserBean u = page.resultLists.get(i);
			if (u.letterType == 0) {
				page.resultLists.get(i).selectedState = !page.resultLists
						.get(i).selectedState;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the ticked rows as the "selected" extra with RESULT_OK. The list is null when
	 * nothing was loaded and empty when nothing is ticked.
	 */
	private void doneInvite() {
		List<UserBean> selected = getSelectedFriends();
		Intent intent = new Intent();
		intent.putExtra("selected", (Serializable) selected);
		setResult(RESULT_OK, intent);
		finish();
	}

	private List<UserBean> getSelectedFriends() {
		if (page == null || page.resultLists == null) {
			return null;
		}
		List<UserBean> list = new ArrayList<UserBean>();
		for (int i = 0; i < page.resultLists.size(); i++) {
			UserBean u = page.resultLists.get(i);
			if (u.selectedState) {
				list.add(u);
			}

		}

		return list;
	}

	/**
	 * Bound to one row's bean each time getView runs, so the tick icon toggles the friend
	 * currently shown in that row.
	 */
	private final class OnInvitedListener implements OnClickListener {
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
	 * Draws two row kinds from the same list: letterType 1 letter headers and friend rows. A
	 * recycled view whose holder lacks the field this kind needs is replaced by a newly inflated
	 * one.
	 */
	private final class SelectBallPlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (page == null || page.resultLists == null) {
				return 0;
			}

			return page.resultLists.size();
		}

		@Override
		public Object getItem(int positon) {
			return page.resultLists.get(positon);
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper holder = null;
			UserBean userBean = page.resultLists.get(position);
			if (userBean.letterType == 1) {
				if (convertView != null) {
					holder = (DataWrapper) convertView.getTag();
				}
				if (convertView == null || holder == null
						|| holder.tv_letter == null) {
					convertView = inflater.inflate(R.layout.adapter_letter,
							null);
					holder = new DataWrapper();
					holder.tv_letter = (TextView) convertView
							.findViewById(R.id.tv_letter);
					convertView.setTag(holder);
				} else {
					holder = (DataWrapper) convertView.getTag();
				}
				if (userBean != null) {
					holder.tv_letter.setText(userBean.letter);
				}
			} else {
				if (convertView != null) {
					holder = (DataWrapper) convertView.getTag();
				}
				if (convertView == null || holder == null
						|| holder.name == null) {
					holder = new DataWrapper();
					convertView = inflater.inflate(
							R.layout.my_ball_friend_item_layout, null);
					holder.name = (TextView) convertView
							.findViewById(R.id.user_nick_name);
					holder.chadian = (TextView) convertView
							.findViewById(R.id.user_detail_infor_five_content);

					holder.city = (TextView) convertView
							.findViewById(R.id.user_address_tip);
					// Colours are set only when the view is inflated and carry over when it is
					// reused.
					holder.city.setBackgroundColor(Color.parseColor("#ffffff"));
					holder.city.setTextColor(Color.parseColor("#000000"));

					holder.img = (ImageView) convertView
							.findViewById(R.id.user_img);
					// 选中状态icon
					holder.invited = (ImageView) convertView
							.findViewById(R.id.invite_button);
					// 性别图标
					holder.user_nick_sex = (ImageView) convertView
							.findViewById(R.id.user_nick_sex);
					convertView.setTag(holder);
				} else {
					holder = (DataWrapper) convertView.getTag();
				}

				UserBean bean = page.resultLists.get(position);

				holder.city.setVisibility(View.VISIBLE);

				if (bean != null) {
					holder.name.setText(bean.nickname);
					holder.chadian.setText(bean.handicap + "");
					holder.city.setText(" " + bean.cityname);
					BaseActivity.imgLoader.displayImage(bean.headpic,
							holder.img, BaseActivity.options);
					// The tick icon appears only in select mode; its listener is replaced on each
					// bind so it follows the bean now in the row.
					if (from == null) {
						holder.invited.setVisibility(View.GONE);
					} else {
						holder.invited.setVisibility(View.VISIBLE);
						if (bean.selectedState) {
							holder.invited
									.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
						} else {
							holder.invited
									.setBackgroundResource(R.drawable.ic_green_kuang);
						}
						holder.invited.setOnClickListener(new OnInvitedListener(
								bean));
					}
				}

				// "M" shows the nan icon and any other non-null value shows nv; a null gender
				// leaves the icon untouched.
				if (bean.gender != null) {
					if ("M".equals(bean.gender)) {
						holder.user_nick_sex.setImageResource(R.drawable.nan);
					} else {
						holder.user_nick_sex.setImageResource(R.drawable.nv);
					}
				}

			}

			return convertView;
		}

		private final class DataWrapper {
			public TextView name;
			public TextView chadian;
			public TextView city;
			public ImageView img;
			public ImageView invited;
			public ImageView user_nick_sex;// 性别
			public TextView tv_letter;// 字母
		}
	}

	// 进入用户详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The adapter is read from the parent, which may wrap the list with headers, so the
		// position is resolved correctly. A click on the footer row can return null, which the
		// null checks cover; letter header rows (letterType 1) are not friends and are skipped.
		UserBean user = (UserBean) parent.getAdapter()
				.getItem(position);
		// Outside select mode, a friend row opens ProfileActivity with the username as "userId";
		// in select mode, it toggles the row instead.
		if (from == null) {
			if (user != null && user.letterType == 0) {
				Intent intent = new Intent(MyBallFriendsActivity.this,
						ProfileActivity.class);
				intent.putExtra("userId", user.username);
				startActivity(intent);
			}
		} else {
			if (null != user && user.letterType == 0) {
				user.selectedState = !user.selectedState;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLastItemVisible() {
		// Asks for the next page only while it is within pagenum and no load is running. For
		// example, with pagenum 3: at page 2 it requests 3; at page 3, nextPage 4 is over the
		// limit and nothing is sent.
		if (page != null) {
			int nextPage = currentPage + 1;
			if (nextPage <= page.pagenum && !isLoadingMore) {
				currentPage = nextPage;
				getDatas();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// searchKey is kept, so refreshing reloads page 1 of the current search and success
		// replaces the rows.
		currentPage = 1;
		getDatas();
	}
}

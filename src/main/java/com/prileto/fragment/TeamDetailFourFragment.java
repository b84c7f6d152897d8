/*
 * Shows a team's member list, or users found by a keyword search, in a pull-to-refresh list with
 * an alphabetic side bar, and lets leaders or admins toggle a per-user black flag.
 * onActivityCreated reads the arguments and wires the views in init, then either runs a search or
 * loads the fans list. When the team hides its person count, it first fetches the team users into
 * the static userList. Both loaders fill the shared page field, which the adapter reads.
 * currentPage and isLoadingMore are shared by the loaders, the refresh callback and the last-item
 * callback, and a failed later page steps currentPage back so the same page is asked for again.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.SelectBallPlaceActivity;
import com.prileto.tailemei.TeamDetailFragmentActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeamDetailFourFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		SideBar.OnTouchingLetterChangedListener {
	
	/**
	 * Footer row shown while a later fans-list page loads; start adds it and the response or
	 * failure removes it.
	 */
	private View loadMoreFooter;
	private PullToRefreshListView mPullListView;
	private LayoutInflater inflater;
	/**
	 * Holds every loaded row across pages; it stays null until the first successful response, and
	 * the adapter reports zero rows while it is null.
	 */
	private ResultPage<UserBean> page;
	private String teamId;
	private String keywords;
	/**
	 * Chooses which loader onRefresh calls; it is set from the arguments and forced to true by
	 * getSearchGameFriendsData.
	 */
	private boolean isSearch;
	/**
	 * Only "LEADER" or "ADMIN" make the black button visible in member rows.
	 */
	private String role;
	
	/**
	 * User whose black flag is being toggled; setBlackParams reads it to build the request and
	 * success flips its isblack.
	 */
	private UserBean selectedBean;
	
	/**
	 * 1-based page counter; page 1 replaces the shown rows and higher pages are appended.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent with searches; a search page shorter than this turns off pull-from-end.
	 */
	private int perPageMax = 20;
	
	private SideBar sideBar;
	private TextView letterTv;
	/**
	 * Static, so the names collected here are shared by every instance of this fragment; no code
	 * here clears it.
	 */
	public static List<String> userList = new ArrayList<String>();
	private Handler _handler = new Handler();
	/**
	 * Hides the floating letter; onTouchingLetterChanged posts it with a one-second delay.
	 */
	private Runnable letterThread = new Runnable() {
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; init later finds the list, side bar and letter view through
		// the activity, so they must be in the activity's view tree by onActivityCreated.
		return inflater.inflate(
				R.layout.team_detail_game_list_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments bundle must exist and is expected to carry "teamid", "isSearch",
		// "keywords" and "role".
		teamId = getArguments().getString("teamid");
		isSearch = getArguments().getBoolean("isSearch");
		keywords = getArguments().getString("keywords");
		role = getArguments().getString("role");
		// init must run before either loader, because the request callbacks use mPullListView and
		// adapter.
		init();
		if (isSearch) {
			getSearchGameFriendsData(keywords);
		} else {
			// Static bean on the host activity; it must already be set when this fragment starts.
			TeamBean teamBean = TeamDetailFragmentActivity.teamBean;
			// Unless hidepersoncount is exactly "Y", the list loads directly; with "Y", the team
			// users are fetched first and getDatas runs only after a successful response.
			if (teamBean.hidepersoncount == null || !"Y".equals(teamBean.hidepersoncount)) {
				getDatas();
				return;
			}
			AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/getTeamUser", getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
				@Override
		        public void success(String in) {
					try {
						JSONObject result = new JSONObject(in);
						String resultCode = result.getString("code");
						System.out.println(in);
						// A code of "1" marks success in every response handled here; any other
						// code shows the server's message, and here the fans list is then not
						// loaded.
						if ("1".equals(resultCode)) {
							List<UserBean> users = UserBean.getUsers2(result.getString("teamUser"));
							if (users != null) {
								for(UserBean userBean : users) {
									// Only non-empty usernames are appended, and duplicates from
									// repeated loads are kept.
									if (!StringUtils.isEmpty(userBean.username)) {
										userList.add(userBean.username);
									}
								}
							}
							getDatas();
						} else {
							Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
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
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init() {
		inflater = getActivity().getLayoutInflater();
		mPullListView = (PullToRefreshListView) getActivity().findViewById(R.id.ball_place_list);
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		adapter = new GolfAdapter();
		// add the footer before setAdapter so that footers can be added again later, then hide it
		mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
		mPullListView.setOnItemClickListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mPullListView.setOnRefreshListener(this);
		
		sideBar = (SideBar) getActivity().findViewById(R.id.mySideBar);
        // Letter touches on the side bar arrive in onTouchingLetterChanged.
        sideBar.setOnTouchingLetterChangedListener(this);
        
        letterTv = (TextView) getActivity().findViewById(R.id.letterTv);
	}
	
	/**
	 * Searches users by keywords, one page at a time.
	 */
	public void getSearchGameFriendsData(String keywords) {
		// Storing the mode and keywords lets onRefresh repeat the same search for later pages.
		isSearch = true;
		this.keywords = keywords;
		// 搜索框发起的搜索从第一页开始; 上拉或下拉时页码已由 onRefresh 定好
		if (!mPullListView.isRefreshing()) {
			currentPage = 1;
		}
		String end = "/rest/frontUser/searchUser";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", keywords);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		System.out.println(MapToStringUtil.mapToString(params));
		// The body is the params map flattened by MapToStringUtil, the same string printed above.
		AsyncRequest.post("http://203.0.113.27/taylorMade2" + end, MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
	        public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					System.out.println(in);
					if ("1".equals(resultCode)) {
						//解析数据
						List<UserBean> bean = UserBean.getUserListsNoPage1(result);
						if (bean != null) {
							// The first successful search takes the parsed list as it is; after
							// that, page 1 clears the old rows and every page appends, so two full
							// pages of 20 give 40 rows.
							if (page == null) {
								page = new ResultPage<UserBean>();
								page.resultLists = bean;
							} else {
								if (currentPage == 1) {
									page.resultLists.clear();
								}
								page.resultLists.addAll(bean);
							}
							
							// With perPageMax 20, a page of 12 rows means there is no further
							// page, so only pull-down refresh remains; a full 20 rows enables
							// pull-up for the next page.
							if (bean.size() < perPageMax) {
								mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							
							// Reached only when a list was parsed, so this warns when the merged
							// result has no rows.
							if (page == null || page.resultLists == null || page.resultLists.size() == 0) {
								Toast.makeText(getActivity(), getString(R.string.search_result_empty_title), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
						// 这一页没有取到, 下次上拉仍取这一页
						if (currentPage > 1) {
							currentPage--;
						}
					}
					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					if (currentPage > 1) {
						currentPage--;
					}
				} finally {
					// Runs on success, error code and parse error alike, so the dialog and the
					// refresh indicator always end once a response arrives.
					if (cd != null) {
						cd.dismiss();
					}
					mPullListView.onRefreshComplete();
				}
			}
			@Override
			public void start() {
				// The blocking dialog shows only for page 1; later pages rely on the
				// pull-to-refresh indicator.
				if (currentPage == 1) {
					cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
				}
			}
			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				mPullListView.onRefreshComplete();
				isLoadingMore = false;
				if (currentPage > 1) {
					currentPage--;
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void getDatas() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/fansList", getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
	        public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					System.out.println(in);
					if ("1".equals(resultCode)) {
						//解析数据
						ResultPage<UserBean> bp = UserBean.getUserListsPage(result);
						
						// A page-1 response replaces page entirely, including the pagenum that
						// onLastItemVisible checks; later pages only append rows, so pagenum keeps
						// its value from page 1.
						if (page == null || currentPage == 1) {
							page = bp;
						} else {
							if (page.resultLists != null) {
								page.resultLists.addAll(bp.resultLists);
							}
						}
						
					} else if (currentPage > 1) {
						// 这一页没有取到, 下次滑到底部仍取这一页
						currentPage--;
					}
					
					// Removes the loading footer added in start for later pages.
					if (mPullListView.getRefreshableView().getFooterViewsCount() >0) {
						mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
					}
					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					if (currentPage > 1) {
						currentPage--;
					}
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
					mPullListView.onRefreshComplete();
					// Clearing the flag here lets the next last-item-visible event start another
					// load.
					isLoadingMore = false;
				}
			}
			@Override
			public void start() {
				if (currentPage == 1) {
					cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
				} else if (currentPage > 1 && !isLoadingMore) {
					isLoadingMore = true;
					mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
				}
			}
			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				if (mPullListView.getRefreshableView().getFooterViewsCount() > 0) {
					mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
				}
				mPullListView.onRefreshComplete();
				isLoadingMore = false;
				if (currentPage > 1) {
					currentPage--;
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Sends the opposite of the user's current black flag and, on a "1" code, flips the local
	 * isblack between "1" and "0" and redraws the list.
	 */
	private void setBlack(final UserBean bean) {
		selectedBean = bean;
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/fansList", setBlackParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
	        public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						if ("1".equals(selectedBean.isblack)) {
							selectedBean.isblack = "0";
						} else {
							selectedBean.isblack = "1";
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
					
					if (mPullListView.getRefreshableView().getFooterViewsCount() >0) {
						mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
					}
					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
					mPullListView.onRefreshComplete();
					isLoadingMore = false;
				}
			}
			@Override
			public void start() {
				// Uses currentPage like the loaders, so the dialog appears only while page 1 is
				// current.
				if (currentPage == 1) {
					cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
				} else if (currentPage > 1 && !isLoadingMore) {
					isLoadingMore = true;
					mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
				}
			}
			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				if (mPullListView.getRefreshableView().getFooterViewsCount() > 0) {
					mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
				}
				isLoadingMore = false;
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private GolfAdapter adapter;
	
	/**
	 * Adapter over page.resultLists; rows with letterType 1 are letter headers, and the others are
	 * member rows with a black button.
	 */
	private final class GolfAdapter extends BaseAdapter {
		private UserBean bean;
		
		@Override
		public int getCount() {
			// Reports zero rows until something has loaded, so the list can be shown before any
			// response.
			return page != null && page.resultLists != null ? page.resultLists.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return page.resultLists.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper holder = null;
			// Rows are read straight from page; getView is called only for positions below
			// getCount, so page is set here.
			bean = page.resultLists.get(position);
			if (bean.letterType == 1) {
				DataWrapper cachedHolder = null;
				if (convertView != null) {
					cachedHolder = (DataWrapper) convertView.getTag();
				}
				// A recycled view is reused only if its holder is of the same kind: header holders
				// have tv_letter, member holders have name. A member view recycled into a header
				// position is therefore inflated again.
				if (convertView == null || cachedHolder == null || cachedHolder.tv_letter == null) {
					convertView = inflater.inflate(R.layout.adapter_letter, null);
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
				DataWrapper cachedHolder = null;
				if (convertView != null) {
					cachedHolder = (DataWrapper) convertView.getTag();
				}
				if (convertView == null || cachedHolder == null || cachedHolder.name == null) {
					holder = new DataWrapper();
					convertView = inflater.inflate(R.layout.team_fans_list_item_layout, null);
					holder.name = (TextView) convertView.findViewById(R.id.user_nick_name);
					holder.phone = (TextView) convertView.findViewById(R.id.user_phone);
					holder.chadian = (TextView) convertView.findViewById(R.id.user_detail_infor_five_content);
					holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
					holder.btn_black = (Button) convertView.findViewById(R.id.btn_black);
					convertView.setTag(holder);
				} else {
					holder = (DataWrapper) convertView.getTag();
				}
				bean = page.resultLists.get(position);
				if (bean != null) {
					holder.name.setText(bean.nickname);
					holder.phone.setText(bean.mobile);
					holder.chadian.setText(bean.handicap+"");
					BaseActivity.imgLoader.displayImage(bean.photo, holder.userImg, BaseActivity.options);
				}
				// The tag carries this row's bean, so the listener toggles the user currently
				// bound to the recycled button.
				holder.btn_black.setTag(bean);
				if (!"LEADER".equals(role) && !"ADMIN".equals(role)) {
					holder.btn_black.setVisibility(View.GONE);
				} else {
					holder.btn_black.setVisibility(View.VISIBLE);
				}
				// A user already black ("1") gets the cancel label; any other value gets the set
				// label.
				if ("1".equals(bean.isblack)) {
					holder.btn_black.setText(R.string.team_list_item_button_one_black_cancel);
				} else {
					holder.btn_black.setText(R.string.team_list_item_button_one_black);
					
				}
				
				// The listener is set again on each bind and reads the bean from the tag at click
				// time.
				holder.btn_black.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserBean userBean = (UserBean) v.getTag();
						if (userBean.letterType != 1) {
							setBlack(userBean);
						}
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Cached in the view's tag; a header view fills only tv_letter, and a member view fills
		 * name, phone, chadian, userImg and btn_black.
		 */
		private final class DataWrapper {
			TextView name;
			TextView phone;
			TextView area;
			TextView chadian;
			ImageView userImg;
			Button btn_black;
			TextView tv_letter;
		}
	}
	
	/**
	 * The fans-list and team-user requests send only the team id, with no page number.
	 */
	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamId);
		return MapToStringUtil.mapToString(params);
	}
	
	private String setBlackParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamId);
		// The user id sent to the server is the bean's name field.
		params.put("userid", selectedBean.name);
		// Asks for the opposite of the current flag; on success the local value is flipped to
		// match.
		if ("1".equals(selectedBean.isblack)) {
			params.put("isblack", "0");
		} else {
			params.put("isblack", "1");
		}
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens SelectBallPlaceActivity, telling it the request came from "MyGame".
		case R.id.login_login_button:
			Intent intent = new Intent(getActivity(), SelectBallPlaceActivity.class);
			intent.putExtra("from", "MyGame");
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * True while a later fans-list page is loading; start sets it, and the finish or failure
	 * clears it.
	 */
	private boolean isLoadingMore = false;
	
	@Override
	public void onLastItemVisible() {
		if(page != null) {
			int next =  currentPage + 1;
			
			if (next <= page.pagenum) {
				if(!isLoadingMore) {
					currentPage = next;
					getDatas();
				}
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 从底部上拉时加载下一页
		currentPage = refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END ? currentPage + 1 : 1;
		// A pull from the start has already reset currentPage to 1 above, so the loader replaces
		// the rows; the flag picks search or fans list.
		if (isSearch) {
			getSearchGameFriendsData(keywords);
		} else {
			getDatas();
		}
		
	}
	
	/**
	 * Scans from the top for the first row whose py starts with s; it returns 0 when nothing is
	 * loaded or nothing matches, so an unmatched letter jumps to the top.
	 */
	public int alphaIndexer(String s) {
        int position = 0;
        if (page == null || page.resultLists == null) {
            return position;
        }
        for (int i = 0; i < page.resultLists.size(); i++) {
            String startWith = page.resultLists.get(i).py;
            if (startWith != null && startWith.startsWith(s)) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        letterTv.setText(s);
        letterTv.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting again restarts the one-second timer, so the
        // letter stays visible while the finger moves along the bar.
        _handler.removeCallbacks(letterThread);
        _handler.postDelayed(letterThread, 1000);
        int position = alphaIndexer(s);
        // alphaIndexer returns 0 or more, so the list always jumps.
        if (position >= 0) {
        	mPullListView.getRefreshableView().setSelection(position);
        }
    }

}

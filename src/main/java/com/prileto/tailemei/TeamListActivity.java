/*
 * Shows a paged list of teams loaded from a server, either the joined-team or the followed-team
 * set chosen by two bottom tabs, with an optional choose mode where each row has a toggle and the
 * toggled teams are returned to the caller. getDatas posts currentPage, perPageMax, the local user
 * and any search text, and its handler either replaces the shared page or appends to it, re-marks
 * preselected teams, then refreshes TeamAdatper, which reads page directly. Pull-to-refresh, a
 * non-empty search and a detail-screen result of 1 reset currentPage to 1 before loading. Reaching
 * the last row requests the next page while isLoadingMore is false and page.pagenum allows it. A
 * side bar jumps to the first team whose teamnamepy starts with the touched letter.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamHomeBean2;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeamListActivity extends Activity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener ,
		SideBar.OnTouchingLetterChangedListener{
	/**
	 * Intent extra key read in onCreate; true picks the checkbox layout, the invite title, a
	 * visible ok button and per-row toggles, and a missing extra means false.
	 */
	public static final String TAG_CHOOSE_MODE = "TAG_CHOOSE_MODE";
	private PullToRefreshListView mPullRefreshListView;
	private EditText mSearchContent;
	private Button mSearchButton;
	private ImageButton mBack;
	private TeamAdatper adapter;
	/**
	 * Shared list model, null until the first successful load; first-page loads replace it and
	 * later pages append to its resultLists, and the adapter, selection helpers and side bar all
	 * read it.
	 */
	private ResultPage<TeamHomeBean2> page;
	/**
	 * Shown only while a page after the first is loading: start adds it and a successful response
	 * removes it.
	 */
	private View loadMoreFooter;
	private LayoutInflater inflater;
	private String from;
	
	/**
	 * Set when a later page starts loading and cleared when the request ends, so repeated last-row
	 * events cannot stack overlapping page requests or add the footer twice.
	 */
	private boolean isLoadingMore = false;
	private CheckBox mSelectOrCancle;
	private boolean mChooseMode; // 是邀请球队模式还是查看球队模式

	/**
	 * One-based page index sent as curpage; perPageMax below is sent as pagesize.
	 */
	private int currentPage = 1; // 默认为第1页数据
	private int perPageMax = 50; // 默认50条数据为1页

	/**
	 * Teams preselected by the caller, matched to loaded rows by teamid; null when the extra is
	 * absent, in which case setSelectedTeams does nothing.
	 */
	private List<TeamHomeBean2> selectedTeams;

	private TextView ok;

	private TextView title;

	private SideBar sideBar;

	/**
	 * The layout must be chosen before any findViewById call, since title, ok and the checkbox
	 * only exist in the inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChooseMode = getIntent().getBooleanExtra(TAG_CHOOSE_MODE, false);
		if (mChooseMode) {
			setContentView(R.layout.team_lists_layout_checkbox);
		}else {
			setContentView(R.layout.team_lists_layout);
		}
		selectedTeams = (List<TeamHomeBean2>) getIntent().getSerializableExtra("selectedTeams");
		from = getIntent().getStringExtra("from");
		title = (TextView) findViewById(R.id.title);
		ok = (TextView) findViewById(R.id.ok);

		// The dialog cannot be dismissed by tapping outside or pressing back, so it only closes
		// through its two buttons; the positive one returns the selection.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(TeamListActivity.this).setCancelable(false)
						.setTitle("")
						.setMessage("是否邀请所选球队")
						.setPositiveButton("确认",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								doneSelectedTeam();
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});
		
		if (mChooseMode) {
			title.setText("邀请球队");
			ok.setVisibility(View.VISIBLE);
		} else {
			// team_lists_layout is the team hall's too: this screen lists my joined and followed teams
			title.setText(R.string.a_title_team_list);
		}
		
		// Set before the first getDatas so the initial load uses the joined-team endpoint,
		// matching the first tab.
		isJoin = true;

		// init must run first: getRequestParams reads mSearchContent, and the response handler
		// uses mPullRefreshListView, adapter and loadMoreFooter.
		init();
		getDatas();

	}

	/**
	 * Returns the toggled teams under the extra key teams with RESULT_OK; the list is null when
	 * nothing has been loaded yet, and the cast is needed because putExtra takes a Serializable,
	 * not a List.
	 */
	private void doneSelectedTeam() {
		List<TeamHomeBean2> teams = getSelectedTeams();
		Intent intent = new Intent();
		intent.putExtra("teams", (Serializable)teams);
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * Keeps loaded rows whose selectedState is true, in list order; for rows A(true), B(false),
	 * C(true) the result is [A, C]. Returns null when no page is loaded and an empty list when
	 * none are toggled.
	 */
	private List<TeamHomeBean2> getSelectedTeams() {
		if (page == null || page.resultLists == null) return null;
		List<TeamHomeBean2> list = new ArrayList<TeamHomeBean2>();
		for (int i = 0; i < page.resultLists.size(); i++) {
			TeamHomeBean2 bean = page.resultLists.get(i);
			if (bean.selectedState) {
				list.add(bean);
			}
		}
		return list;
	}

	private boolean isJoin;
	private Button bottom_tab_one;
	private Button bottom_tab_two;

	/**
	 * Opens the pop-up layer screen; it takes a View so it matches the click-handler signature.
	 */
	public void popMenu(View view) {
		startActivity(new Intent(this, PopLayerNoYaoqingActivity.class));

	}

	private void init() {
		inflater = getLayoutInflater();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.team_lists);
		mPullRefreshListView.setShowIndicator(false);
		adapter = new TeamAdatper();
		adapter.chooseMode = mChooseMode;
		
		sideBar = (SideBar) findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);

		// The footer is added before setAdapter and removed right after so the ListView wraps the
		// adapter for footers up front; older ListView versions only accept a later addFooterView
		// when that wrapping was set up before setAdapter.
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		mPullRefreshListView.getRefreshableView().addFooterView(loadMoreFooter);
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(
				loadMoreFooter);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);

		mSearchContent = (EditText) findViewById(R.id.select_ball_place_header__input);
		mSearchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles both the keyboard search action and a hardware Enter key; returning true
				// consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();

					return true;
				}
				return false;
			}
		});
		mSearchButton = (Button) findViewById(R.id.select_ball_place_header__done);
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(new OnBackListener());
		mSearchButton.setOnClickListener(new OnSearchListener());
		
		bottom_tab_one = (Button) findViewById(R.id.bottom_tab_one);
		bottom_tab_two = (Button) findViewById(R.id.bottom_tab_two);
		bottom_tab_one.setText(R.string.a_joined_team);
		bottom_tab_two.setText(R.string.a_attention_team);
		
		bottom_tab_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches endpoint and tab colours, then reloads with whatever currentPage holds:
				// at 1 the page is replaced, above 1 the result is appended.
				isJoin = true;
				bottom_tab_one.setBackgroundColor(getResources().getColor(R.color.color_red));
				bottom_tab_two.setBackgroundColor(getResources().getColor(R.color.color_gray));
				getDatas();
			}
		});
		
		bottom_tab_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isJoin = false;
				bottom_tab_one.setBackgroundColor(getResources().getColor(R.color.color_gray));
				bottom_tab_two.setBackgroundColor(getResources().getColor(R.color.color_red));
				getDatas();
			}
		});
		
		// The checkbox exists only in the choose-mode layout, so mSelectOrCancle stays null in the
		// other mode.
		if (mChooseMode) {
			mSelectOrCancle = (CheckBox) findViewById(R.id.bottom_tab_four);
			mSelectOrCancle.setText("全选/反选");
			mSelectOrCancle.setOnCheckedChangeListener(new OnSelectOrCancleAllListener());
		}
		
	}

	/**
	 * Inverts every loaded row's selectedState rather than setting them to one value; rows
	 * A(true), B(false) become A(false), B(true). Does nothing before a page is loaded.
	 */
	private void inviteAll(boolean isSelect) {
		if (page == null || page.resultLists == null) return;
		for (int i = 0;i<page.resultLists.size();i++) {
			page.resultLists.get(i).selectedState = !page.resultLists.get(i).selectedState;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * An empty search box does nothing; otherwise the list restarts at page 1 and getRequestParams
	 * sends the text as search.
	 */
	private void search() {
		if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
			currentPage = 1;
			getDatas();
		}
	}

	/**
	 * Endpoint depends on isJoin; the handler's start, success and fail share currentPage, page,
	 * isLoadingMore and the list view with the rest of the activity.
	 */
	private void getDatas() {
		String url;
		if(isJoin){
			url = "/rest/team/getJoinTeam";
		}else{
			url = "/rest/team/getAttentionTeam";
		}
		AsyncRequest.post("http://203.0.113.10/app2" + url, getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					// A first-page load shows a blocking progress dialog; a later page shows the
					// footer instead, guarded by isLoadingMore so it is attached once.
					@Override
					public void start() {
						if (currentPage == 1) {
							cd = CustomDialog.show(TeamListActivity.this,
									getString(R.string.loading_text));
						} else if (currentPage > 1 && !isLoadingMore) {
							isLoadingMore = true;
							mPullRefreshListView
									.getRefreshableView().addFooterView(loadMoreFooter);
						}

					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							System.out.println(in);
							// Code 1 means success; any other code shows the server's message. In
							// both cases the footer is removed and the list is redrawn.
							if ("1".equals(resultCode)) {
								String teamHall = result.getString("teams");
								ResultPage<TeamHomeBean2> bp = null;
								// An empty teams string leaves bp null, so a first-page load sets
								// page to null and the adapter reports zero rows.
								if (!TextUtils.isEmpty(teamHall)) {
									bp = TeamHomeBean2.getBallPlaces(new JSONObject(teamHall));
								}
								// Page 1 replaces the model and later pages append; with 50 rows
								// on page 1 and 20 on page 2 the list holds 70 rows.
								if (page == null || currentPage == 1) {
									page = bp;
								} else {
									if (page.resultLists != null) {
										page.resultLists.addAll(bp.resultLists);
									}
								}
								
								
							} else {
								Toast.makeText(getApplicationContext(),
										result.getString("message"),
										Toast.LENGTH_LONG).show();
							}
							if (mPullRefreshListView.getRefreshableView()
									.getFooterViewsCount() > 0) {
								mPullRefreshListView.getRefreshableView()
										.removeFooterView(loadMoreFooter);
							}
							// Preselected flags are reapplied before redrawing so newly loaded
							// rows that the caller already picked show as checked.
							setSelectedTeams();
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							// JSON errors, including a missing code or message, are printed and
							// swallowed; the finally block still runs its cleanup.
							e.printStackTrace();
						} finally {
							// Runs after both success and a swallowed exception: closes the
							// dialog, stops the pull-to-refresh indicator and reopens paging.
							if (cd != null) {
								cd.dismiss();
							}
							mPullRefreshListView.onRefreshComplete();
							isLoadingMore = false;
						}

					}

					// On network failure the same cleanup runs and a generic failure toast is
					// shown.
					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						mPullRefreshListView.onRefreshComplete();
						isLoadingMore = false;
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();

					}
				});

	}

	/**
	 * Unlike getRequestParams, the text goes under searchContent and is sent even when empty.
	 */
	private String getSearchParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchContent",
				mSearchContent.getText().toString());
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		params.put("userid", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Posts to the team hall endpoint; its response carries teamHall and pagenum, and a first-page
	 * load copies pagenum into page so onLastItemVisible can bound paging.
	 */
	private void searchTeam() {
		AsyncRequest.post("http://203.0.113.10/app2/rest/team/teamHall",
				getSearchParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void start() {
						if (currentPage == 1) {
							cd = CustomDialog.show(TeamListActivity.this,
									getString(R.string.loading_text));
						} else if (currentPage > 1 && !isLoadingMore) {
							isLoadingMore = true;
							mPullRefreshListView
									.getRefreshableView().addFooterView(loadMoreFooter);
						}

					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							System.out.println(in);
							if ("1".equals(resultCode)) {
								String teamHall = result.getString("teamHall");
								// pagenum arrives as a string; a non-numeric value throws
								// NumberFormatException, which the catch below swallows.
								long pagenum = Long.parseLong(result
										.getString("pagenum"));
								ResultPage<TeamHomeBean2> bp = null;
								if (!TextUtils.isEmpty(teamHall)) {
									bp = TeamHomeBean2.getBallPlaces(new JSONObject(teamHall));
								}
								if (page == null || currentPage == 1) {
									page = bp;
									page.pagenum = pagenum;
								} else {
									if (page.resultLists != null) {
										page.resultLists.addAll(bp.resultLists);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										result.getString("message"),
										Toast.LENGTH_LONG).show();
							}
							if (mPullRefreshListView.getRefreshableView()
									.getFooterViewsCount() > 0) {
								mPullRefreshListView.getRefreshableView()
										.removeFooterView(loadMoreFooter);
							}
							setSelectedTeams();
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
							mPullRefreshListView.onRefreshComplete();
							isLoadingMore = false;
						}

					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						mPullRefreshListView.onRefreshComplete();
						isLoadingMore = false;
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();

					}
				});

	}

	/**
	 * Sends userid and teamid; the sent toast appears whenever the response parses and has a code
	 * field, whatever its value.
	 */
	private void doJoin(TeamHomeBean2 tb) {
		AsyncRequest.post("http://203.0.113.10/app2/rest/team/joinTeam",
				getJoinParams(tb),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void start() {
					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							Toast.makeText(getApplicationContext(), "邀请已发送",
									Toast.LENGTH_LONG).show();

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
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();

					}
				});
	}

	/**
	 * search is added only when the box has text; userid is the local user's username.
	 */
	private String getRequestParams() {
		String searchContent = mSearchContent.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		params.put("userid", UserBean.getLocalUserBean().username);
		if (!TextUtils.isEmpty(searchContent)) {
			params.put("search", searchContent);
		}
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Builds the same userid and teamid parameters as getJoinParams.
	 */
	private String getAtParams(TeamHomeBean2 tb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("teamid", tb.teamid);
		return MapToStringUtil.mapToString(params);
	}

	private String getJoinParams(TeamHomeBean2 tb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("teamid", tb.teamid);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Reads the activity's page directly, so every change to page must be followed by
	 * notifyDataSetChanged.
	 */
	private final class TeamAdatper extends BaseAdapter {

		private TeamHomeBean2 tb;
		public boolean chooseMode = false;

		/**
		 * Zero when nothing is loaded, which keeps getView and getItem from being called on a null
		 * page.
		 */
		@Override
		public int getCount() {
			return page != null && page.resultLists != null ? page.resultLists.size(): 0;
		}

		@Override
		public Object getItem(int position) {
			return page.resultLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row shows name, city, captain and member count, and in choose mode a toggle whose
		 * image follows selectedState.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper w = null;
			tb = page.resultLists.get(position);

			// w is always null here, so a fresh row is inflated every time
			if (convertView != null && w != null && w.tv_teamname != null) {
				w = (DataWrapper) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.team_invote_list_item_layout, null);
				w = new DataWrapper();
				w.tv_teamname = (TextView) convertView.findViewById(R.id.tv_teamname);
				w.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
				w.team_capt = (TextView) convertView.findViewById(R.id.team_capt);
				w.tv_personnum = (TextView) convertView.findViewById(R.id.tv_personnum);
				w.invite_button = (ImageView) convertView.findViewById(R.id.invite_button);
				convertView.setTag(w);
			}
			if (chooseMode) {
				w.invite_button.setVisibility(View.VISIBLE);
			}else {
				w.invite_button.setVisibility(View.GONE);
			}
			tb = page.resultLists.get(position);
			if (tb != null) {
				// hidearea N shows the city; any other value shows a hidden placeholder.
				if (tb.hidearea.equals("N")) {
					w.tv_city.setText(tb.cityname);
				} else {
					w.tv_city.setText("隐藏");
				}
				w.tv_teamname.setText(tb.teamname);
				// hidepersoncount controls both the member count and the captain name below.
				if (tb.hidepersoncount.equals("N")) {
					w.tv_personnum.setText(tb.personcount);
				} else {
					w.tv_personnum.setText("隐藏");
				}
				if (tb.hidepersoncount.equals("N")) {
					w.team_capt.setText(tb.name);
				} else {
					w.team_capt.setText("隐藏");
				}
				if (tb.selectedState) {
					w.invite_button.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
				}else {
					w.invite_button.setBackgroundResource(R.drawable.ic_green_kuang);
				}
				// The row position is stored as the tag so the click handler can find its bean; a
				// tap flips selectedState and redraws the list.
				w.invite_button.setTag(position);
				w.invite_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						TeamHomeBean2 tb2 = page.resultLists.get(position);
						tb2.selectedState = !tb2.selectedState;
						notifyDataSetChanged();
					}
				});
				
				
			}
			return convertView;
		}

		private final class AttentionTeamListener implements View.OnClickListener {
			private TeamHomeBean2 tb;

			public AttentionTeamListener(TeamHomeBean2 team) {
				tb = team;
			}

			@Override
			public void onClick(View v) {
			}

		}

		/**
		 * Asks for confirmation with the team's name in the message, then sends a join request
		 * through doJoin.
		 */
		private final class JoinTeamListener implements View.OnClickListener {

			private TeamHomeBean2 tb;

			public JoinTeamListener(TeamHomeBean2 team) {
				tb = team;
			}

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TeamListActivity.this).setCancelable(false)
						.setTitle("")
						.setMessage("申请加入" + tb.teamname + "队")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										doJoin(tb);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		}

		/**
		 * Holds a row's views; stored as the row's tag.
		 */
		private class DataWrapper {
			TextView tv_teamname;
			TextView tv_city;
			TextView team_capt;
			TextView tv_personnum;
			TextView tv_letter;
			ImageView invite_button;
		}

	}

	private final class OnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private final class OnSearchListener implements View.OnClickListener {

		public void onClick(View v) {
			search();
		}

	}

	/**
	 * Only sets flags to true, never clears them, so a row toggled off stays off unless its teamid
	 * is among the preselected teams. Does nothing when selectedTeams is null.
	 */
	protected void setSelectedTeams() {
		if (page == null || page.resultLists == null || selectedTeams == null) return;
		for (int i = 0;i<page.resultLists.size();i++) {
			TeamHomeBean2 t = page.resultLists.get(i);
			if (isSelected(t.teamid)) {
				t.selectedState = true;
			}
		}
		
	}

	/**
	 * Linear scan of selectedTeams by teamid, skipping null entries; returns at the first match.
	 */
	private boolean isSelected(String id) {
		boolean isFind = false;
		for (int i = 0;i<selectedTeams.size();i++) {
			TeamHomeBean2 t = selectedTeams.get(i);
			if (t != null && t.teamid.equals(id)) {
				isFind = true;
				break;
			}
		}
		return isFind;
		
	}

	/**
	 * Uses the parent's adapter rather than the field because the ListView wraps it for footers,
	 * so the clicked position maps to the right item; request code 1 marks the detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TeamHomeBean2 t = (TeamHomeBean2) parent.getAdapter().getItem(position);
		Intent intent = new Intent(TeamListActivity.this,
				TeamDetailFragmentActivity.class); 
		intent.putExtra("id", t.teamid);
		intent.putExtra("role", t.role);
		startActivityForResult(intent,1);
	}

	/**
	 * Switches on resultCode, not requestCode: 1 reloads from the first page, and every other
	 * value leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			currentPage = 1;
			getDatas();
			break;
		case 2:
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		getDatas();

	}

	/**
	 * With currentPage 2 and pagenum 3 this loads page 3; at page 3 the next value 4 exceeds
	 * pagenum and nothing is requested.
	 */
	@Override
	public void onLastItemVisible() {
		if (page != null) {
			int next = currentPage + 1;
			if (next <= page.pagenum && !isLoadingMore) {
				currentPage = next;
				getDatas();
			}
		}

	}

	/**
	 * alphaIndexer returns 0 both when nothing matches and when row 0 matches, and neither case
	 * scrolls the list.
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		int position  = alphaIndexer(s);
		if (position >0) {
		mPullRefreshListView.getRefreshableView().setSelection(position);
		}
	}

	 /**侧边栏导航**/
    public int alphaIndexer(String s){
        // Returns the index of the first row whose teamnamepy starts with s, case-sensitively; for
        // rows starting a, b, b and s = b the result is 1.
        int j=0;
        if (page != null) {
        for(int i=0;i<page.resultLists.size();i++){
            String py= page.resultLists.get(i).teamnamepy;
            if (py.startsWith(s)) {
                j= i;
                break;
            }
            
        }
        }
        return j;
    }

	/**
	 * Same as getSearchParams() but adds type=same when sameCity is true.
	 */
	private String getSearchParams(boolean sameCity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchContent",
				mSearchContent.getText().toString());
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		params.put("userid", UserBean.getLocalUserBean().username);
		if (sameCity) {
			params.put("type", "same");
		}
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * Same load flow as searchTeam, posting without the same-city filter.
	 */
	private void getSearchDatas() {
		AsyncRequest.post("http://203.0.113.10/app2/rest/team/teamHall",
				getSearchParams(false),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void start() {
						if (currentPage == 1) {
							cd = CustomDialog.show(TeamListActivity.this,
									getString(R.string.loading_text));
						} else if (currentPage > 1 && !isLoadingMore) {
							isLoadingMore = true;
							mPullRefreshListView
									.getRefreshableView().addFooterView(loadMoreFooter);
						}

					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							System.out.println(in);
							if ("1".equals(resultCode)) {
								String teamHall = result.getString("teamHall");
								long pagenum = Long.parseLong(result
										.getString("pagenum"));
								ResultPage<TeamHomeBean2> bp = null;
								if (!TextUtils.isEmpty(teamHall)) {
									bp = TeamHomeBean2.getBallPlaces(new JSONObject(teamHall));
								}
								if (page == null || currentPage == 1) {
									page = bp;
									page.pagenum = pagenum;
								} else {
									if (page.resultLists != null) {
										page.resultLists.addAll(bp.resultLists);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										result.getString("message"),
										Toast.LENGTH_LONG).show();
							}
							if (mPullRefreshListView.getRefreshableView()
									.getFooterViewsCount() > 0) {
								mPullRefreshListView.getRefreshableView()
										.removeFooterView(loadMoreFooter);
							}
							setSelectedTeams();
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
							mPullRefreshListView.onRefreshComplete();
							isLoadingMore = false;
						}

					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						mPullRefreshListView.onRefreshComplete();
						isLoadingMore = false;
						Toast.makeText(getApplicationContext(),
								R.string.request_fail, Toast.LENGTH_LONG)
								.show();

					}
				});

	}
	/**
	 * Every change of the checkbox, in either direction, inverts every loaded row's selection
	 * through inviteAll, and the label stays the same.
	 */
	private final class OnSelectOrCancleAllListener implements android.widget.CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			 if (isChecked) {
				 buttonView.setText("全选/反选");
			} else {
				buttonView.setText("全选/反选");
			}
			 inviteAll(isChecked);
		}

	}
}

/*
 * Shows a paged, searchable list of teams fetched from a server. It supports pull-to-refresh,
 * loading more on scroll, a same-city filter, and a letter side bar that jumps to the first team
 * whose pinyin name starts with the touched letter. Every fetch goes through getDatas, which reads
 * currentPage, sameCity and the search box; callers set currentPage to 1 to replace the list or
 * raise it to append the next page, and the response handler merges results into the shared page
 * field that the adapter draws from. In choose mode, rows show a selection toggle, teams passed in
 * as selectedTeams are pre-marked after each load, and confirming returns the marked teams as the
 * "teams" extra with RESULT_OK. Rows also offer join and follow actions, each sent as its own POST
 * whose reply is shown as a toast.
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
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamHomeBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.prileto.view.SideBar.OnTouchingLetterChangedListener;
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
 * 球队大厅列表
 */
public class TeamHallListActivity extends Activity implements
		OnItemClickListener, OnRefreshListener<ListView>,
		OnLastItemVisibleListener, OnTouchingLetterChangedListener {

	/**
	 * Intent extra key; a true boolean under it switches the layout, title, OK button, bottom
	 * checkbox and row controls to selection mode.
	 */
	public static final String TAG_CHOOSE_MODE = "TAG_CHOOSE_MODE";

	private PullToRefreshListView mPullRefreshListView;
	private TeamAdatper adapter;

	/**
	 * True while a later page's request runs with the footer shown; set in start, cleared in
	 * success's finally block and in fail, and checked by onLastItemVisible so only one append
	 * runs at a time.
	 */
	private boolean isLoadingMore = false;
	/**
	 * One-based page sent as curpage; 1 makes the next reply replace the list, while a higher
	 * value makes it append.
	 */
	private int currentPage = 1;
	private int perPageMax = 50;
	private boolean mChooseMode;

	private LayoutInflater inflater;
	/**
	 * Shared by the adapter, the selection helpers and the side bar lookup; null until a
	 * successful reply carries a non-empty teamHall.
	 */
	private ResultPage<TeamHomeBean> page;

	private Button mSearchButton;
	private ImageButton mBack;
	private EditText mSearchContent;
	private CheckBox mSelectOrCancle;

	private Button bottom_tab_one;
	private Button bottom_tab_two;
	/**
	 * When true, getParams adds type=same; only the two bottom tabs change it.
	 */
	private boolean sameCity;

	private SideBar sideBar;

	private View loadMoreFooter;

	/**
	 * Teams handed in by the caller, matched by teamid after every load so they show as already
	 * selected; null when none were passed, in which case nothing is pre-marked.
	 */
	private List<TeamHomeBean> selectedTeams;

	private TextView title;

	private TextView ok;

	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Choose mode picks the layout that carries the select-all checkbox, which init looks up
		// only in this mode.
		mChooseMode = getIntent().getBooleanExtra(TAG_CHOOSE_MODE, false);

		if (mChooseMode) {
			setContentView(R.layout.team_lists_layout_checkbox);
		} else {
			setContentView(R.layout.team_lists_layout);
		}
		
		// Unchecked cast of the serializable extra; when the caller passes none it is null, and
		// setSelectedTeams then returns early.
		selectedTeams = (List<TeamHomeBean>) getIntent()
				.getSerializableExtra("selectedTeams");
		from = getIntent().getStringExtra("from");
		title = (TextView) findViewById(R.id.title);

		ok = (TextView) findViewById(R.id.ok);
		// The OK button asks for confirmation before returning the marked teams; below, it is made
		// visible only in choose mode.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(TeamHallListActivity.this)
						.setCancelable(false).setTitle("").setMessage("是否邀请所选球队")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								doneSelectedTeam();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}

		});

		if (mChooseMode) {
			title.setText("邀请球队");
			ok.setVisibility(View.VISIBLE);
		}
		// init must run before getDatas, because the request reads the search box and its handler
		// uses the list view and the adapter.
		init();
		// onResume follows onCreate and issues its own page-1 request as well.
		getDatas();

	}

	@SuppressWarnings("unchecked")
	private void doneSelectedTeam() {
		// getSelectedTeams returns null when nothing is loaded, so the returned extra can be null.
		List<TeamHomeBean> teams = getSelectedTeams();
		Intent intent = new Intent();
		intent.putExtra("teams", (Serializable) teams);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Collects the loaded beans whose selectedState is set, in list order; a pre-selected team
	 * counts only if it appears in the pages loaded so far.
	 */
	private List<TeamHomeBean> getSelectedTeams() {
		if (page == null || page.resultLists == null)
			return null;
		List<TeamHomeBean> list = new ArrayList<TeamHomeBean>();
		for (int i = 0; i < page.resultLists.size(); i++) {
			TeamHomeBean bean = page.resultLists.get(i);
			if (bean.selectedState) {
				list.add(bean);
			}
		}
		return list;
	}
	public void popMenu(View view){
    	startActivity(new Intent(this,PopLayerNoYaoqingActivity.class));
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the screen reloads from page 1, replacing appended pages and picking up
		// changed join and follow states.
		currentPage = 1;
		getDatas();
	}

	private void init() {
		inflater = getLayoutInflater();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.team_lists);
		mPullRefreshListView.setShowIndicator(false);
		adapter = new TeamAdatper();
		adapter.chooseMode = mChooseMode;
		sideBar = (SideBar) findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);

		/**
		 * 添加脚view: 先添加脚view,然后设置adapter,再移除脚view
		 */
		mPullRefreshListView.getRefreshableView().addFooterView(loadMoreFooter);
		// With the footer added before setAdapter, the list wraps the adapter in a header and
		// footer aware one. That lets start add the footer again later on platform versions that
		// only accept footers added before the adapter is set.
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(
				loadMoreFooter);

		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mSearchContent = (EditText) findViewById(R.id.select_ball_place_header__input);
		mSearchButton = (Button) findViewById(R.id.select_ball_place_header__done);
		mSearchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Either the keyboard's search action or an Enter key event triggers a
						// search; returning true consumes it.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
							search();

							return true;
						}

						return false;
					}
				});
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(new OnBackListener());
		mSearchButton.setOnClickListener(new OnSearchListener());

		bottom_tab_one = (Button) findViewById(R.id.bottom_tab_one);

		bottom_tab_two = (Button) findViewById(R.id.bottom_tab_two);

		// Each tab acts only when it changes the filter: it resets to page 1, marks itself red and
		// the other gray, and reloads.
		bottom_tab_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sameCity) {
					sameCity = false;
					currentPage = 1;
					bottom_tab_one.setBackgroundColor(getResources().getColor(
							R.color.color_red));
					bottom_tab_two.setBackgroundColor(getResources().getColor(
							R.color.color_gray));
					getDatas();
				}
			}
		});
		bottom_tab_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!sameCity) {
					sameCity = true;
					currentPage = 1;
					bottom_tab_one.setBackgroundColor(getResources().getColor(
							R.color.color_gray));
					bottom_tab_two.setBackgroundColor(getResources().getColor(
							R.color.color_red));
					getDatas();
				}
			}
		});

		if (mChooseMode) {
			mSelectOrCancle = (CheckBox) findViewById(R.id.bottom_tab_four);
			mSelectOrCancle.setText("全选/反选");
			mSelectOrCancle
					.setOnCheckedChangeListener(new OnSelectOrCancleAllListener());
		}
	}

	/**
	 * Flips every loaded team's selectedState and redraws. For example, rows A selected and B
	 * unselected become A unselected and B selected.
	 */
	private void inviteAll(boolean isSelect) {
		if (page == null || page.resultLists == null)
			return;
		for (int i = 0; i < page.resultLists.size(); i++) {
			page.resultLists.get(i).selectedState = !page.resultLists.get(i).selectedState;
		}
		adapter.notifyDataSetChanged();

	}

	private final class OnSelectOrCancleAllListener implements
			OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Both branches set the same label.
			if (isChecked) {
				buttonView.setText("全选/反选");
			} else {
				buttonView.setText("全选/反选");
			}
			inviteAll(isChecked);

		}
	}

	private final class OnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private final class OnSearchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			search();
		}
	}

	/**
	 * Empty text is ignored. Non-empty text restarts at page 1, and getParams sends it as
	 * searchContent.
	 */
	private void search() {
		if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
			currentPage = 1;
			getDatas();
		}
	}

	private void getDatas() {

		// Posts the current filter; the handler's start shows a blocking dialog for page 1 or the
		// load-more footer for later pages.
		AsyncRequest.post("http://203.0.113.10/teamapp/rest/team/teamHall", getParams(sameCity),new AsyncRequestResponseHandler() {

			// Loading dialog, created by start only for page 1, so every dismissal is guarded by a
			// null check.
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					// Code "1" means success; any other code shows the server's message and leaves
					// the current list as it was.
					String resultCode = result.getString("code");

					System.out.println(in);
					if ("1".equals(resultCode)) {
						ResultPage<TeamHomeBean> bp = null;
						String teamHall = result.getString("teamHall");
						// Total page count, which later caps onLastItemVisible. A value that is
						// not numeric throws into the catch block, so the list stays unchanged.
						long pagenum = Long.parseLong(result
								.getString("pagenum"));

						if (!TextUtils.isEmpty(teamHall)) {
							bp = TeamHomeBean.getBallPlaces(new JSONObject(
									teamHall));
						}
						// The first load or page 1 replaces the list; later pages append. For
						// example, with currentPage 2, 50 loaded rows and 50 rows in bp, the list
						// holds 100 rows.
						if (page == null || currentPage == 1) {
							page = bp;
							if (page != null)
								page.pagenum = pagenum;
						} else {
							if (page.resultLists != null)
								page.resultLists.addAll(bp.resultLists);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								result.getString("message"), Toast.LENGTH_LONG)
								.show();
					}

					// The load-more footer is dropped after any reply, whether or not it
					// succeeded.
					if (mPullRefreshListView.getRefreshableView()
							.getFooterViewsCount() > 0) {

						mPullRefreshListView.getRefreshableView()
								.removeFooterView(loadMoreFooter);
					}
					
				    // Re-marks the caller's pre-selected teams among the newly loaded rows before
				    // the redraw.
				    setSelectedTeams();

					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}

					// Runs after success, error codes and parse errors alike, so the pull spinner
					// stops and the next load-more is allowed.
					mPullRefreshListView.onRefreshComplete();
					isLoadingMore = false;
				}
			}

			@Override
			public void start() {
				// onLastItemVisible has already checked isLoadingMore, so for later pages this
				// branch sets it and shows the footer.
				if (currentPage == 1) {
					cd = CustomDialog.show(TeamHallListActivity.this,
							getString(R.string.loading_text));
				} else if (currentPage > 1 && !isLoadingMore) {

					isLoadingMore = true;

					mPullRefreshListView.getRefreshableView()
							.addFooterView(loadMoreFooter);
				}
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				mPullRefreshListView.onRefreshComplete();
				// A later page that failed drops its footer and is asked for again on the next scroll.
				if (currentPage > 1) {
					mPullRefreshListView.getRefreshableView().removeFooterView(loadMoreFooter);
					currentPage--;
				}
				isLoadingMore = false;
				Toast.makeText(getApplicationContext(), R.string.request_fail,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sends the team's current isfans so the server knows which way to toggle. On code "1" the
	 * local flag flips between "1" and "0" and the row redraws; the server message is shown for
	 * any code. For example, isfans "1" is sent as "1", and after success the row shows the follow
	 * label again.
	 */
	private void doAttention(final TeamHomeBean tb) {

		AsyncRequest.post("http://203.0.113.10/teamapp/rest/team/fans", getAtParams(tb),
				new AsyncRequestResponseHandler() {

					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							Toast.makeText(getApplicationContext(),
									result.getString("message"),
									Toast.LENGTH_LONG).show();
							if ("1".equals(resultCode)) {
								if ("1".equals(tb.isfans)) {
									tb.isfans = "0";
								} else {
									tb.isfans = "1";
								}
							}
							adapter.notifyDataSetChanged();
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
						cd = CustomDialog.show(TeamHallListActivity.this,
								"请求中");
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
	 * start creates no dialog here, so cd stays null and the guarded dismissals do nothing. Code
	 * "1" shows a fixed "sent" toast; any other code shows the server message.
	 */
	private void doJoin(final TeamHomeBean tb) {

		AsyncRequest.post("http://203.0.113.10/teamapp/rest/team/joinTeam", getJoinParams(tb),
				new AsyncRequestResponseHandler() {

					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							Toast.makeText(getApplicationContext(), "1".equals(result.getString("code")) ? "邀请已发送"
									: result.getString("message"), Toast.LENGTH_LONG).show();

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
	 * Builds the teamHall query from the search text, page, page size and the local user's
	 * username as userid. The type=same key is added only under the city filter.
	 */
	private String getParams(boolean sameCity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("searchContent", mSearchContent.getText().toString());
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		params.put("userid", UserBean.getLocalUserBean().username);
		if(sameCity){
			params.put("type", "same");
		}
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Sends the pre-toggle isfans together with the user and the team.
	 */
	private String getAtParams(TeamHomeBean tb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("teamid", tb.teamid);
		params.put("isfans", tb.isfans);
		return MapToStringUtil.mapToString(params);
	}

	private String getJoinParams(TeamHomeBean tb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("teamid", tb.teamid);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Only ever sets selectedState to true. Rows whose teamid matches an entry in selectedTeams
	 * are marked, and the others keep the state the parsed bean holds.
	 */
	protected void setSelectedTeams() {
		if(page==null||page.resultLists==null||selectedTeams==null)
			return;
		for(int i=0;i<page.resultLists.size();i++){
			TeamHomeBean t = page.resultLists.get(i);
			if(isSelected(t.teamid))
				t.selectedState = true;
		}
	}

	/**
	 * Linear scan that skips null entries, so marking n rows against m passed-in teams costs n
	 * times m comparisons per load.
	 */
	private boolean isSelected(String id) {
		for(int i=0;i<selectedTeams.size();i++){
			TeamHomeBean t = selectedTeams.get(i);
			if(t!=null&&t.teamid.equals(id))
				return true;
		}
					
		return false;
	}

	/**
	 * Confirms with a dialog that names the team before calling doJoin.
	 */
	private final class JoinTeamListener implements View.OnClickListener {

		private TeamHomeBean tb;

		public JoinTeamListener(TeamHomeBean team) {
			this.tb = team;
		}

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(TeamHallListActivity.this)
					.setCancelable(false).setTitle("")
					.setMessage("申请加入" + tb.teamname + "队")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doJoin(tb);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();

		}

	}

	/**
	 * Unlike joining, following or unfollowing is posted at once with no confirmation.
	 */
	private final class AttentionTeamListener implements View.OnClickListener {

		private TeamHomeBean tb;

		public AttentionTeamListener(TeamHomeBean team) {
			this.tb = team;
		}

		@Override
		public void onClick(View view) {
			doAttention(tb);
		}

	}

	/**
	 * Opens the team detail screen, passing teamid, role and isjoin taken from the clicked bean.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TeamHomeBean t = (TeamHomeBean) parent.getAdapter()
				.getItem(position);
		Intent intent = new Intent(this, TeamDetailFragmentActivity.class);
		intent.putExtra("id", t.teamid);
		intent.putExtra("role", t.role);
		intent.putExtra("isjoin", t.isjoin);
		startActivity(intent);
	}

	/**
	 * Reads the activity's page directly and draws two row kinds: letter headers (letterType 1)
	 * and team rows. A recycled view is reused only if its wrapper holds the field that kind
	 * needs; otherwise it is inflated fresh, so a header view never receives team data or the
	 * reverse.
	 */
	private final class TeamAdatper extends BaseAdapter {

		/**
		 * Scratch reference reassigned on each getView; click listeners take their own copy of the
		 * bean rather than reading this field.
		 */
		private TeamHomeBean tb;
		public boolean chooseMode = false;

		@Override
		public int getCount() {
			return page != null && page.resultLists != null ? page.resultLists
					.size() : 0;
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
			DataWrapper wrapper = null;
			tb=page.resultLists.get(position);
			
			// A recycled view counts as a letter row only if its wrapper has tv_letter set.
			if (tb.letterType == 1) {
				if (convertView != null) {
					wrapper = (DataWrapper) convertView.getTag();
				}
				if (null == convertView || (wrapper == null) || wrapper.tv_letter == null) {
					convertView = inflater.inflate(R.layout.adapter_letter,
							null);
					wrapper = new DataWrapper();
					wrapper.tv_letter = (TextView) convertView
							.findViewById(R.id.tv_letter);
					convertView.setTag(wrapper);
				} else {
					wrapper = (DataWrapper) convertView.getTag();
				}
				if (tb != null) {
					wrapper.tv_letter.setText(tb.letter);
				}
			}else{
				if (convertView != null) {
					wrapper = (DataWrapper) convertView.getTag();
				}
				if (null == convertView || (wrapper == null) || wrapper.area == null) {
					convertView = inflater.inflate(R.layout.team_list_item_layout,
							null);
					wrapper = new DataWrapper();
					wrapper.area = (TextView) convertView
							.findViewById(R.id.team_area);
					wrapper.teamName = (TextView) convertView
							.findViewById(R.id.team_name);
					wrapper.personNum = (TextView) convertView
							.findViewById(R.id.team_person);
					wrapper.cap = (TextView) convertView
							.findViewById(R.id.team_capt);
					wrapper.phone = (TextView) convertView
							.findViewById(R.id.team_phone);
					wrapper.join = (Button) convertView
							.findViewById(R.id.team_list_item_button_one);
					wrapper.attetion = (Button) convertView
							.findViewById(R.id.team_list_item_button_two);

					wrapper.invite_button = (ImageView) convertView
							.findViewById(R.id.invite_button);

					convertView.setTag(wrapper);
				} else {
					wrapper = (DataWrapper) convertView.getTag();
				}
				// Choose mode swaps the join button for the selection icon in every team row.
				if (chooseMode) {
					wrapper.invite_button.setVisibility(View.VISIBLE);
					wrapper.join.setVisibility(View.GONE);
				} else {
					wrapper.invite_button.setVisibility(View.GONE);
					wrapper.join.setVisibility(View.VISIBLE);
				}

				tb = page.resultLists.get(position);
				if (null != tb) {

					// A hide flag of "N" shows the real value; any other value shows a fixed
					// placeholder instead.
					if (tb.hidearea.equals("N")) {
						wrapper.area.setText(tb.cityname);
					} else {
						wrapper.area.setText("隐藏");
					}
					wrapper.teamName.setText(tb.teamname);
					if (tb.hidepersoncount.equals("N")) {
						wrapper.personNum.setText(tb.personcount);
					} else {
						wrapper.personNum.setText("隐藏");
					}
					if (tb.hidepersoncount.equals("N")) {
						wrapper.cap.setText(tb.nickname);
					} else {
						wrapper.cap.setText("隐藏");
					}

					// Numbers of 11 or more characters keep their first and last three characters.
					// For example, 13812345678 has its middle "12345" replaced, giving
					// 138*****678; shorter or null numbers are shown as they are.
					if (tb.mobile != null && tb.mobile.length() >= 11) {
						wrapper.phone
								.setText(tb.mobile.replace(tb.mobile.substring(
										3, tb.mobile.length() - 3), "*****"));
					} else {
						wrapper.phone.setText(tb.mobile);
					}

					if (tb.selectedState) {
						wrapper.invite_button
								.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
					} else {
						wrapper.invite_button
								.setBackgroundResource(R.drawable.ic_green_kuang);
					}

					// 每行的选择按钮只切换本行的球队
					final TeamHomeBean item = tb;
					wrapper.invite_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							item.selectedState = !item.selectedState;
							notifyDataSetChanged();
						}
					});

					String isJoin = tb.isjoin;
					// Members get the joined label and no join listener. Clearing the listener
					// matters because a recycled view may still hold one for another team.
					if ("1".equals(isJoin)) {
						wrapper.join
								.setText(R.string.team_list_item_button_one_join_already);
						wrapper.join.setOnClickListener(null);

						/**
						 * 是球队成员是无法取消关注的
						 */
						wrapper.attetion.setVisibility(View.INVISIBLE);
					} else {
						wrapper.join
								.setText(R.string.team_list_item_button_one_join);
						wrapper.join
								.setOnClickListener(new JoinTeamListener(tb));

						wrapper.attetion.setVisibility(View.VISIBLE);
					}
					String isFans = tb.isfans;
					// The follow label follows isfans, and the listener is rebound each time so a
					// recycled view acts on this row's bean.
					if ("1".equals(isFans)) {
						wrapper.attetion
								.setText(R.string.team_list_item_button_one_cancle_attetion_already);
					} else {
						wrapper.attetion
								.setText(R.string.team_list_item_button_one_cancle_attetion);
					}
					wrapper.attetion.setOnClickListener(new AttentionTeamListener(
							tb));
				}
			}
			return convertView;
		}

		private class DataWrapper {
			TextView tv_letter;
			TextView area;
			TextView teamName;
			TextView personNum;
			TextView cap;
			TextView phone;
			Button join;
			Button attetion;
			ImageView invite_button;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always restarts from page 1 and replaces the list.
		currentPage = 1;
		getDatas();
	}

	@Override
	public void onLastItemVisible() {
		if (page != null) {
			int next = currentPage + 1;
			// For example, with pagenum 3 and currentPage 2, page 3 is requested; at page 3
			// nothing more is loaded. currentPage is raised before the request, and fail lowers it
			// again.
			if (next <= page.pagenum && !isLoadingMore) {
				currentPage = next;

				getDatas();
			}
		}

	}
	//按首字母查找列表位置
	public int alphaIndexer(String s) {
		// Returns the first index whose teamnamepy starts with s, using a case-sensitive prefix
		// test, or 0 when nothing matches or no page is loaded.
		int position = 0;
		if (page != null) {
			for (int index = 0; index < page.resultLists.size(); index++) {
				String py = page.resultLists.get(index).teamnamepy;
 				
				if (py != null && py.startsWith(s)) {

					return index;
				}
			}
		}
		return position;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		int	position = alphaIndexer(s);
		// Zero stands for both "no match" and "first row", so a match at index 0 does not scroll
		// the list.
		if (position > 0) {
			mPullRefreshListView.getRefreshableView().setSelection(position);
		}
		
	}
}

/*
 * Shows a paged list of teams fetched from the server and lets the user pick some of them, then
 * hands the picked teams back to the caller in the "teams" result extra. The checked tab chooses
 * between joined teams and followed teams. getDatas sends currentPage, the page size and any
 * search text. Its handler either replaces page or appends to it, reapplies the teams passed in
 * "selectedTeams", and refreshes the adapter. Refresh, search and tab change all reset currentPage
 * to 1 before loading, while reaching the last item loads the next page. Each bean's selectedState
 * flag carries the selection: the adapter draws it, the per-row and select-all controls change it,
 * and getSelectedTeams collects it.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamHomeBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InviteTeamActivity extends Activity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {
	private PullToRefreshListView mPullRefreshListView;
	private TeamAdatper adapter;
	private EditText mSearchContent;
	private ImageButton mSearchButton;
	private RadioGroup mTabGroup; // 页签切换
	private CheckBox mSelectOrCancle;//多选或全部取消
	private Button mDoneButton;
	private LayoutInflater inflater;
	private ImageButton mBack;
	private boolean isLoadingMore = false;
	private View loadMoreFooter;
	private int currentPage = 1;
	private int perPageMax = 50;
	private ResultPage<TeamHomeBean> page;
	private List<TeamHomeBean> selectedTeams;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_game_team_layout);
		// This is an unchecked cast of the caller's preselection, and it is null when the extra is
		// absent; setSelectedTeams checks for that null before matching.
		selectedTeams=(List<TeamHomeBean>) getIntent().getSerializableExtra("selectedTeams");
		// init has to run first because getDatas reads mTabGroup and mSearchContent.
		init();
		getDatas();
	}
	
	private void init() {
		inflater = getLayoutInflater();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.team_lists);
		mPullRefreshListView.setShowIndicator(false);
		adapter = new TeamAdatper();
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		// Adding the footer before setAdapter makes the ListView wrap the adapter so that footers
		// can be added later, as start() does. It is removed straight away, so the footer only
		// shows while a further page is loading.
		mPullRefreshListView.getRefreshableView().addFooterView(loadMoreFooter);
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);
		mPullRefreshListView.getRefreshableView().removeFooterView(loadMoreFooter);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mSearchContent = (EditText) findViewById(R.id.select_ball_place_header__input);
		mSearchContent.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null for plain IME actions, so it is checked before its key code is
				// read.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Empty search text starts no request, but the action is still consumed.
					if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
						currentPage = 1;
						getDatas();
					}
					return true;
				}
				return false;
			}

		});
		mSearchButton = (ImageButton) findViewById(R.id.select_ball_place_header__done);
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(new OnBackListener());
		mSearchButton.setOnClickListener(new OnSearchListener());
		mTabGroup = (RadioGroup) findViewById(R.id.button_container);
		mTabGroup.setOnCheckedChangeListener(new OnTabChangeListener());
		
		mDoneButton = (Button) findViewById(R.id.activity_title_create_button);
		mDoneButton.setOnClickListener(this);
		
		mSelectOrCancle=(CheckBox) findViewById(R.id.bottom_tab_four);
		mSelectOrCancle.setText("全选/反选");
		mSelectOrCancle.setOnCheckedChangeListener(new OnSelectOrCancleAllListener());
	}
	
/**
 * Only teams already loaded are marked; pages fetched later keep the state the server and
 * selectedTeams give them.
 */
private void inviteAll(boolean isSelect){
		
		if(page==null||page.resultLists==null){
			return;
		}
		for(int i=0;i<page.resultLists.size();i++){
			TeamHomeBean team=page.resultLists.get(i);
				team.selectedState=isSelect;
		}
		adapter.notifyDataSetChanged();
	}
	
	private void getDatas() {
		if (page == null) {
			page = new ResultPage<TeamHomeBean>();
		}
		String end = null;
		// The endpoint suffix is chosen by the checked tab: the first tab gives joined teams and
		// the second gives followed teams.
		if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_one) {// 获取我加入的球队
			end = "/rest/team/getJoinTeam";
		}
		if (mTabGroup.getCheckedRadioButtonId() == R.id.bottom_tab_two) {// 获取我关注的球队
			end = "/rest/team/getAttentionTeam";
		}
		AsyncRequest.post("http://203.0.113.10/taylorMade2" + end, getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			com.prileto.util.CustomDialog cd;

			@Override
			public void success(String response) {
				try {
					JSONObject result = new JSONObject(response);
					String resultCode = result.getString("code");
					System.out.println(response);
					// Code "1" is success. Page 1 replaces the whole list, dropping earlier
					// selections, and later pages are appended. For example, with currentPage 3
					// and 50 items per page, the list grows from 100 to 150.
					if ("1".equals(resultCode)) {
						ResultPage<TeamHomeBean> bp= TeamHomeBean.getInviteTeams(result);
						if (page == null || currentPage == 1) {
							page = bp;
						} else {
							// When the current list is null, the items of the appended page are
							// not kept.
							if (page.resultLists != null) {
								page.resultLists.addAll(bp.resultLists);
							}							
						}
					} else {
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
					if (mPullRefreshListView.getRefreshableView().getFooterViewsCount() > 0) {
						mPullRefreshListView.getRefreshableView().removeFooterView(loadMoreFooter);
					}
					// Reapplied after every load because freshly parsed beans carry their own
					// selectedState.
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
			public void start() {
				if (currentPage == 1) {
					cd = com.prileto.util.CustomDialog.show(InviteTeamActivity.this, getString(R.string.loading_text));
				} else if (currentPage > 1 && !isLoadingMore) {
					isLoadingMore = true;
					mPullRefreshListView.getRefreshableView().addFooterView(loadMoreFooter);
				}
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				mPullRefreshListView.onRefreshComplete();
				isLoadingMore = false;
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Marks loaded teams whose teamid appears in the caller's preselection; it only sets flags and
	 * never clears them.
	 */
	protected void setSelectedTeams() {
		if(page!=null&&page.resultLists!=null&&selectedTeams!=null){
			for(int i=0;i<page.resultLists.size();i++){
				TeamHomeBean t=page.resultLists.get(i);
				if(isSelected(t.teamid)){
					t.selectedState=true;
				}
			}
		}
	}

	/**
	 * Linear scan by teamid that skips null entries; the caller guarantees selectedTeams is
	 * non-null.
	 */
	private boolean isSelected(String id) {
		for(int i=0;i<selectedTeams.size();i++){
			TeamHomeBean t=selectedTeams.get(i);
			if(t!=null&&t.teamid.equals(id)){
				return true;
			}
		}
		return false;
	}

	/**
	 * The search key is sent only when text is present, so an empty box lists all teams of the
	 * tab.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
			params.put("search", mSearchContent.getText().toString());
		}
		return MapToStringUtil.mapToString(params);
	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		getDatas();
	}

	private final class TeamAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until a page with a list exists, which keeps the first layout pass from
			// touching a null page.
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
			// The holder is stored in the row's tag, so recycled rows skip the findViewById
			// lookups.
			DataWrapper mDataWrapper;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.invite_team_list_item_layout, null);
				mDataWrapper = new DataWrapper();
				mDataWrapper.teamName = (TextView) convertView.findViewById(R.id.team_name);
				mDataWrapper.personNum = (TextView) convertView.findViewById(R.id.team_person);
				mDataWrapper.cap = (TextView) convertView.findViewById(R.id.team_capt);
				mDataWrapper.phone = (TextView) convertView.findViewById(R.id.team_phone);
				mDataWrapper.invite=(ImageView) convertView.findViewById(R.id.invite_button);
				mDataWrapper.team_name_addres=(TextView) convertView.findViewById(R.id.team_name_addres);
				convertView.setTag(mDataWrapper);
			} else {
				mDataWrapper = (DataWrapper) convertView.getTag();
			}
			TeamHomeBean tb = page.resultLists.get(position);
			if (tb != null) {
				mDataWrapper.teamName.setText(tb.teamname);
				mDataWrapper.personNum.setText(tb.personcount);
				mDataWrapper.cap.setText(tb.captain);
				mDataWrapper.phone.setText(tb.mobile);
				mDataWrapper.team_name_addres.setText(tb.cityname);
				// mobile is overwritten with the captain value, so the phone column shows that
				// text. When it has 11 or more characters, the middle is masked, for example
				// "13812345678" becomes "138*****678". Because replace swaps every occurrence of
				// that middle part, the same substring is masked wherever it appears.
				tb.mobile=tb.captain;
				if(tb.mobile!=null&&tb.mobile.length()>=11){
					 mDataWrapper.phone.setText(tb.mobile .replace(tb.mobile.substring(3, tb.mobile.length()-3),  "*****"));
				}else{
					 mDataWrapper.phone.setText(tb.mobile);
				}
				if(tb.selectedState){
					mDataWrapper.invite.setBackgroundResource(R.drawable.ic_invite_friends_check_checked);
				}else{
					mDataWrapper.invite.setBackgroundResource(R.drawable.ic_green_kuang);
				}
				// A new listener is bound on each call so that a recycled row always toggles the
				// bean now at its position.
				mDataWrapper.invite.setOnClickListener(new OnInviteListener(tb));
			}
			return convertView;
		}

		private class DataWrapper {
			TextView teamName;
			TextView personNum;
			TextView cap;
			TextView phone;
			ImageView invite;
			TextView team_name_addres;
		}
		
		private final class OnInviteListener implements View.OnClickListener{
			TeamHomeBean bean;
			public OnInviteListener(TeamHomeBean bean){
				this.bean=bean;
			}
			@Override
			public void onClick(View v) {
				// Toggles the flag in place and redraws, so getSelectedTeams sees the change
				// without any separate bookkeeping.
				bean.selectedState=!bean.selectedState;
				adapter.notifyDataSetChanged();
			}
		}

	}

	private final class OnBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			InviteTeamActivity.this.finish();
		}

	}

	private final class OnSearchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(mSearchContent.getText().toString())) {
				currentPage = 1;
				getDatas();
			}

		}

	}

	private final class OnTabChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			currentPage = 1;
			getDatas();
		}
	}
	

	@Override
	public void onLastItemVisible() {
		// pagenum comes from the response that last replaced page, which is the page-1 response.
		// For example, with pagenum 3, scrolling at page 2 loads page 3, and at page 3 the next
		// value 4 stops further loads.
		if (page != null) {
			int next = currentPage + 1;
			if (next <= page.pagenum && !isLoadingMore) {
				currentPage = next;
				getDatas();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_tab_one:
			doneSelectedTeam();
			break;
		// The done button asks for confirmation first, and only the positive button returns the
		// selection.
		case R.id.activity_title_create_button:
			new AlertDialog.Builder(this).setCancelable(false).setTitle("").setMessage("是否邀请所选球队").setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doneSelectedTeam();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		}

	}

	/**
	 * The result list can be null when nothing has loaded yet, and an empty list when nothing is
	 * selected; the cast relies on ArrayList being Serializable.
	 */
	private void doneSelectedTeam() {
		List<TeamHomeBean> teams=getSelectedTeams();
		Intent intent=new Intent();
		intent.putExtra("teams", (Serializable)teams);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Walks every loaded bean in list order and keeps those whose flag is set.
	 */
	private List<TeamHomeBean> getSelectedTeams() {
		if(page!=null&&page.resultLists!=null){
			List<TeamHomeBean> list=new ArrayList<TeamHomeBean>();
			for(int i=0;i<page.resultLists.size();i++){
				TeamHomeBean bean=page.resultLists.get(i);
				if(bean.selectedState){
					list.add(bean);
				}
			}
			return list;
		}
		return null;
	}
	
	private final class OnSelectOrCancleAllListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both branches set the same label; the checked state alone decides whether all loaded
			// teams are selected or cleared.
			if (isChecked) {// 选中
				buttonView.setText("全选/反选");
			} else {
				buttonView.setText("全选/反选");
			}
			// 全选或全部取消
			inviteAll(isChecked);
		}
	}
	
}

/*
 * Shows paged team search results for the keyword in the fragment arguments, in a pull-to-refresh
 * list with an alphabet side bar for jumping. onActivityCreated wires views from the host activity
 * and loads page 1. Pull-down reloads page 1 and pull-up asks for the next page through
 * getSearchTeamData, which merges each response into the shared page list. Rows are letter headers
 * (letterType 1) or teams, and the adapter, clicks and alphaIndexer all branch on that flag.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.TeamBean;
import com.prileto.tailemei.TeamDetailFragmentActivity;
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

public class MySearchTeamFragment extends Fragment implements
		OnItemClickListener, OnRefreshListener2<ListView>,
		OnTouchingLetterChangedListener {

	private PullToRefreshListView mPullListView;
	/**
	 * One-based page number sent as curpage; raised before load-more and lowered again when that
	 * request fails.
	 */
	private int currentPage = 1;
	/**
	 * Sent as pagesize; a shorter response disables load-more.
	 */
	private int perPageMax = 20;
	private LayoutInflater inflater;
	private String keyWord = "";
	private TeamAdapter adapter;
	/**
	 * Rows read by TeamAdapter; null until the first successful response, cleared by a page-1
	 * response and appended to by later pages.
	 */
	private List<TeamBean> page;
	private SideBar sideBar;
	private TextView letterTv;
	private Handler _handler = new Handler();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must come first, because the response callbacks use mPullListView and adapter.
		init();
		getSearchTeamData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_list_fragment_layout, null);
	}

	private void init() {
		Bundle bundle = getArguments();
		// getArguments must return a bundle; only a missing keywords entry is tolerated.
		String key = bundle.getString("keywords");
		if(key != null){
			keyWord = key;
		}
		inflater = getActivity().getLayoutInflater();
		mPullListView = (PullToRefreshListView) getActivity().findViewById(
				R.id.ball_place_list);
		mPullListView.setShowIndicator(false);
		// BOTH allows pull-down refresh and pull-up load-more until a short page arrives.
		mPullListView.setMode(Mode.BOTH);
		adapter = new TeamAdapter();
		mPullListView.setOnRefreshListener(this);
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.setOnItemClickListener(this);
		
		this.sideBar = (SideBar) getActivity().findViewById(R.id.mySideBar);
        this.sideBar.setOnTouchingLetterChangedListener(this);
        letterTv =  (TextView) getActivity().findViewById(R.id.letterTv);
	}

	private void getSearchTeamData() {
		String end = "/rest/team/searchTeam";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", keyWord);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		AsyncRequest.post("http://203.0.113.10/service2" + end, MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler() {
			// Loading dialog, created in start only for page 1 and otherwise null.
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode=result.getString("code");
					System.out.println(in);
					// Code "1" is success; any other code shows the server's message.
					if("1".equals(resultCode)){
						List<TeamBean> bean = TeamBean.getTeamsNoPage(result);
						if(bean != null){
							// The first list becomes page itself; a page-1 response clears old
							// rows first, so pull-down refresh never duplicates teams.
							if(page == null){
								page = bean;
							}else{
								if(currentPage == 1){
									page.clear();
								}
								page.addAll(bean);
							}
							// Example with perPageMax 20: 20 teams keeps both directions; 5 teams
							// means the last page, so only pull-down remains.
							if(bean.size() < perPageMax){
								mPullListView.setMode(Mode.PULL_FROM_START);
							}else{
								mPullListView.setMode(Mode.BOTH);
							}
							if (page == null || page.size() == 0) {
								Toast.makeText(MySearchTeamFragment.this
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
					// Called after error codes too, so the list redraws from page even if
					// unchanged.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// A JSON or parse error counts as a failed page, so the next pull-up retries
					// it.
					if(currentPage > 1){
						currentPage--;
					}
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
					// Always stops the pull indicator so the list can be pulled again.
					mPullListView.onRefreshComplete();
				}

			}

			@Override
			public void start() {
				// Only the first or pull-down load shows a blocking dialog.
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
				// Example: pull-up takes currentPage from 3 to 4; on failure it returns to 3. Page
				// 1 stays at 1.
				if(currentPage > 1){
					currentPage--;
				}
				// isAdded guards the toast since getActivity is null after detach.
				if(MySearchTeamFragment.this != null && MySearchTeamFragment.this.isAdded()){
					Toast.makeText(MySearchTeamFragment.this.getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TeamBean team = (TeamBean) parent
				.getAdapter().getItem(position);
		// Header rows ignore clicks; team rows open the detail screen with the team id and the
		// user's role.
		if(team!=null && team.letterType != 1){
			Intent intent = new Intent(getActivity(),TeamDetailFragmentActivity.class);
			intent.putExtra("id", team.teamid);
			intent.putExtra("role", team.role);
			startActivity(intent);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 makes the success path replace the old rows.
		currentPage = 1;
		getSearchTeamData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before the request and undone by the fail and error paths.
		currentPage = currentPage + 1;
		getSearchTeamData();
	}
	
	private final class TeamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null page shows an empty list.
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
			TeamBean bean = page.get(position);
			if (bean.letterType == 1) {// 字母类型
				if (convertView != null) {
					holder = (DataWrapper) convertView.getTag();
				}
				// A recycled view is reused only if its holder has tv_letter, meaning it came from
				// a letter row.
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
				// A recycled letter view has no name field and is replaced; otherwise the holder
				// read from the tag is reused.
				if (convertView == null || holder == null || holder.name == null) {
					convertView = inflater
							.inflate(R.layout.search_team_list_item_layout, null);
					holder = new DataWrapper();
					holder.name = (TextView) convertView.findViewById(R.id.team_name);
					holder.area = (TextView) convertView.findViewById(R.id.team_area);
					holder.cap = (TextView) convertView.findViewById(R.id.team_person_quanxian);
					holder.personnum = (TextView) convertView.findViewById(R.id.team_person);
					holder.phone = (TextView) convertView.findViewById(R.id.team_phone);
					holder.team_person_tip = (TextView) convertView.findViewById(R.id.team_person_tip);
					convertView.setTag(holder);
				}
				TeamBean team = page.get(position);
				if (team != null) {
					holder.name.setText(team.teamname);
					// Each hide flag other than "N" shows the word for hidden in place of the
					// value.
					if (team.hidearea.equals("N")) {
						holder.area.setText(team.cityname);
					} else {
						holder.area.setText("隐藏");
					}
					if (team.hideleader.equals("N")) {
						holder.cap.setText(team.name);
					} else {
						holder.cap.setText("隐藏");
					}
					// Values of 11 or more characters keep the first and last three; "13812345678"
					// shows as "138*****678".
					if(team.captain != null && team.captain.length() >= 11){
						holder.phone.setText(team.captain.replace(team.captain.substring(3, team.captain.length()-3), "*****"));
					}else{
						holder.phone.setText(team.captain);
					}
					// With the count hidden, the unit label is blanked so it does not follow the
					// hidden word.
					if (team.hidepersoncount.equals("N")) {
						holder.personnum.setText(team.personcount);
						holder.team_person_tip.setText("人");
					} else {
						holder.personnum.setText("隐藏");
						holder.team_person_tip.setText("");
					}
				}
			}
			return convertView;
		}

		/**
		 * View holder kept as the row tag; which fields are set tells team rows from letter rows.
		 */
		private final class DataWrapper {
			public TextView name;
			public TextView area;
			public TextView cap;
			public TextView personnum;
			public TextView phone;
			public TextView tv_letter; // 字母
			public TextView team_person_tip;
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		letterTv.setVisibility(View.VISIBLE);
		letterTv.setText(s);
		// Removing the pending hide first keeps the overlay visible until one second after the
		// last touch.
		_handler.removeCallbacks(letterThread);
		_handler.postDelayed(letterThread,1000);
		int index = alphaIndexer(s);
		if (index >= 0) {
			// Header views are added since setSelection counts them while alphaIndexer indexes
			// page.
			mPullListView.getRefreshableView().setSelection(index + mPullListView.getRefreshableView().getHeaderViewsCount());
		}
	}

	private Runnable letterThread = new Runnable() {
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};

	
	/**
	 * Returns the index of the first row whose text starts with s, case-sensitive: a header's
	 * letter or a team's teamnamepy; -1 if none match or nothing is loaded. Example: rows [A
	 * header, alpha team, B header] and s "B" give 2.
	 */
	public int alphaIndexer(String s) {
		if (page != null) {
			int position = -1;
			for (int j = 0; j < page.size(); j++) {
				String py = page.get(j).letterType == 1 ? page.get(j).letter : page.get(j).teamnamepy;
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

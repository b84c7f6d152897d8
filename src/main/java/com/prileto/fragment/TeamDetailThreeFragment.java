/*
 * Shows one team's matches in a pull-to-refresh list, using the team id passed in the fragment
 * arguments. After the activity is created, the fragment wires the list to an adapter and posts a
 * request carrying that id. A successful response replaces the shared page field and refreshes the
 * adapter, which reads its rows from that page. Pulling the list down repeats the same request,
 * and both outcomes stop the refresh indicator.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.PlayGolfBean;
import com.prileto.bean.ResultPage;
import com.prileto.tailemei.SelectBallPlaceActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TeamDetailThreeFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	private PullToRefreshListView mPullListView;
	private GolfAdapter adapter;
	private LayoutInflater inflater;

	/**
	 * The latest successful result, replaced as a whole on each success rather than appended to,
	 * and null until the first one arrives.
	 */
	private ResultPage<PlayGolfBean> page;
	private String teamId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.team_detail_game_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The id under key "teamid" is the only request parameter, so it must be set before
		// getDatas runs.
		teamId = getArguments().getString("teamid");
		// init must come first because the response handler uses adapter and mPullListView.
		init();
		getDatas();
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		// The list is looked up through the activity's views, so this only works once the
		// fragment's layout is attached, which is the case by onActivityCreated.
		mPullListView = (PullToRefreshListView) getActivity().findViewById(R.id.ball_place_list);
		adapter = new GolfAdapter();
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.setOnItemClickListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mPullListView.setOnRefreshListener(this);
	}

	private void getDatas() {
		AsyncRequest.post("http://203.0.113.10/golfapp/rest/match/getTeamMatch", getParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {

					// The dialog is created in start and shared with success and fail, which
					// dismiss it; the null checks cover the case where start never ran.
					CustomDialog cd;

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							// Code "1" means success; any other code shows the server's message
							// and leaves the previous page in place.
							if ("1".equals(resultCode)) {
								ResultPage<PlayGolfBean> bp = PlayGolfBean.getPlayGolfs(result);
								page = bp;
							} else {
								Toast.makeText(getActivity(),
										result.getString("message"),
										Toast.LENGTH_LONG).show();
							}
							// The adapter is notified in both branches, so the list redraws from
							// whatever page now holds.
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
							mPullListView.onRefreshComplete();
						}
					}

					@Override
					public void start() {
						cd = CustomDialog.show(getActivity(),
								getString(R.string.loading_text));

					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						mPullListView.onRefreshComplete();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_fail,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private String getParams() {
		// A one-entry map, such as teamid → 42, is turned into the request body by
		// MapToStringUtil.
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamId);
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_login_button:
				Intent mIntent = new Intent(getActivity(), SelectBallPlaceActivity.class);
				mIntent.putExtra("from", "PlayGolfFragment");
				startActivity(mIntent);
				break;
		}
	}

	@Override
	public void onLastItemVisible()
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
							final int position, long id) {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull reloads the full list from the start, since the page is replaced rather than
		// extended.
		getDatas();
	}

	private final class GolfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is 0 while no page or list exists, so the list stays empty before the
			// first success or after a failure.
			return page != null && page.resultLists != null ? page.resultLists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// This assumes page is set, which holds whenever position is below a non-zero
			// getCount.
			return page.resultLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper wrapper;
			if (convertView == null) {
				wrapper = new DataWrapper();
				convertView = inflater.inflate(R.layout.team_detail3_list_item_layout, null);
				wrapper.name = (TextView) convertView.findViewById(R.id.team_name);
				wrapper.time = (TextView) convertView.findViewById(R.id.play_golf_item_time);
				wrapper.place = (TextView) convertView.findViewById(R.id.play_golf_item_place);
				wrapper.personcount = (TextView) convertView.findViewById(R.id.team_personcount);
				wrapper.note = (TextView) convertView.findViewById(R.id.team_note);
				wrapper.fqr = (TextView) convertView.findViewById(R.id.fqr);
				convertView.setTag(wrapper);
			} else {
				wrapper = (DataWrapper) convertView.getTag();
			}

			PlayGolfBean bean = page.resultLists.get(position);
			if (bean != null) {
				// A letterType of 1 shows the letter field, and any other value shows the match
				// name.
				wrapper.name.setText(bean.letterType == 1 ? bean.letter : bean.matchname);
				wrapper.time.setText(bean.matchtime);
				wrapper.place.setText(bean.sitename);
				wrapper.personcount.setText(bean.personcount);
				wrapper.note.setText(bean.matchremark);
				wrapper.fqr.setText(bean.nickname);

			}
			return convertView;
		}

		/**
		 * This holds a row's text views and is stored with setTag, so recycled rows skip the
		 * findViewById calls.
		 */
		private final class DataWrapper {
			TextView name;		//比赛名称
			TextView time;		//打球日期
			TextView place;		//打球地点
			TextView personcount;//打球人数
			TextView note;		//打球备注
			TextView fqr;		//发起人昵称

		}
	}
}

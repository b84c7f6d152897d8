/*
 * Shows one month of matches as a list in which each day header is followed by that day's matches.
 * Each instance is created with a month string and a page position. When the fragment becomes
 * visible to the user, it derives the year from the position, posts the year and month to the
 * match service, and on success rebuilds the games list and refreshes GameAdapter. The adapter is
 * created in onActivityCreated, so it has to exist before a response arrives. Tapping a match row
 * opens its detail screen, and tapping a day header does nothing.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameBean;
import com.prileto.bean.GetMatchBean;
import com.prileto.tailemei.EApplication;
import com.prileto.tailemei.GameHomeActivity;
import com.prileto.tailemei.GameHomeDetailActivity;
import com.prileto.util.CustomDialog;
import com.prileto.util.DateUtil;
import com.prileto.util.GsonTools;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GameHomeListFragment extends Fragment implements AdapterView.OnItemClickListener{

	private ListView mLists;
	private LayoutInflater inflater;
	private GameAdapter adapter;
	private List<GameBean> games;
	private String month;
	private int position;
	/**
	 * Static, so all instances share it; it holds the last requested year, so the year toast
	 * appears only when paging crosses into a different year.
	 */
	static int lastYear;
	/**新建一个month的实例**/
	public static GameHomeListFragment newInstance(String month, int position){
		GameHomeListFragment fg = new GameHomeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("month", month);
		bundle.putInt("position", position);
		fg.setArguments(bundle);
		return fg;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_home_list_fragment_layout, null);
		mLists = (ListView) v.findViewById(R.id.my_teams_list);
		mLists.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		month = this.getArguments().getString("month");
		position = this.getArguments().getInt("position");
		if(isVisibleToUser){
			getDatas();
		}
	}
	private void getDatas(){
		RequestParams params = new RequestParams();
		int year = DateUtil.getCurrentYear();
		// page 120 is the current year's first month; pages before it belong to earlier years
		if(position >= 120){
			year = year + (position - 120) / 12;
		}else{
			year = year - (120 - position - 1)/12 - 1;  
		}
		if(lastYear != year){
			Toast.makeText(getActivity(), year + "年", Toast.LENGTH_SHORT).show();
		}
		lastYear = year;
		// The request time is the derived year joined to the month argument by a hyphen, and at
		// most 100 matches are asked for on page 1.
		params.put("curtime", year + "-" +getMonthTitle());
		Log.e("Tag", year+"-"+getMonthTitle());
		params.put("curpage", "1");
		params.put("pagesize", "100");
		EApplication.client.post("http://203.0.113.10/app2/rest/match/getMatch", params, new BaseJsonHttpResponseHandler<GetMatchBean>(){

			CustomDialog cd;
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog opened here is closed in onFinish, which runs after either
				// success or failure.
				cd = CustomDialog.show(getActivity(), getActivity().getString(R.string.loading_text));
			}

			@Override
			protected GetMatchBean parseResponse(String arg0, boolean arg1)
					throws Throwable {
				// Converts the raw JSON body into a GetMatchBean with Gson before onSuccess or
				// onFailure receive it.
				return GsonTools.getPerson(arg0, GetMatchBean.class);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, GetMatchBean arg4) {
				// The request can finish after the fragment is detached, when getActivity returns
				// null and no toast can be shown.
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					GetMatchBean arg3) {
				// Code "1" marks success; any other code shows the server's message and leaves the
				// list as it was.
				if("1".equals(arg3.code)){
					try {
						// The total count is read separately from the raw body and handed to the
						// hosting GameHomeActivity for its title; a missing or malformed count is
						// swallowed, so the list still updates.
						JSONObject jo = new JSONObject(arg2);
						String mCount = jo.getString("count");
						setTitleT(position,mCount);
					} catch (Exception e) {
					}

					// Flattens the response: each day adds one type-1 header entry followed by all
					// its matches, so adapter positions index this list directly.
					games = new ArrayList<GameBean>();
					for(GetMatchBean.matchsItem item: arg3.matchs){
						games.add(new GameBean().setType(1, item.day));
						games.addAll(item.dayMatchs);
					}
					adapter.notifyDataSetChanged();
				}else if(getActivity() != null){
					Toast.makeText(getActivity(), arg3.message, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if(cd != null){
					cd.dismiss();
				}
			}
		
			
		});
	}
	/**
	 * 设置标题 header
	 */
	private void setTitleT(int position,String mCount) {
		((GameHomeActivity)getActivity()).setTitleP123(position,mCount);
	}
	/**获取Fragment的月份单数**/
	private String getMonthTitle(){
		return this.getArguments().getString("month");
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		adapter = new GameAdapter();
		mLists.setAdapter(adapter);
		mLists.setOnItemClickListener(this);
	}

	private  final class GameAdapter extends BaseAdapter{

		/**
		 * Type 1 marks a day header and 0 a match row; the count of 2 below must cover these
		 * values so that recycled views keep the right layout per type.
		 */
		@Override
		public int getItemViewType(int position) {
			return games.get(position).type;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public int getCount() {
			// games stays null until the first successful response, so the list is empty until
			// then.
			return games == null ? 0 : games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if(type == 0){
				DataWrapper wrapper = null;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.game_home_list_item_layout, null);
					wrapper = new DataWrapper();
					wrapper.time = (TextView) convertView.findViewById(R.id.game_time);
					wrapper.title = (TextView) convertView.findViewById(R.id.game_title);
					convertView.setTag(wrapper);
				}else{
					wrapper = (DataWrapper) convertView.getTag();
				}
				GameBean bean = games.get(position);
				if(bean != null){
					// Matches not yet before the current date get one text color, and past matches
					// get the other.
					if(!DateUtil.beforeCurrentDate(bean.matchtime)){
						wrapper.title.setTextColor(getActivity().getResources().getColor(R.drawable.radio_style_two_bg_color));
					}else{
						wrapper.title.setTextColor(getActivity().getResources().getColor(R.drawable.regist_input_hint_color));
					}

					// Shows only the part of matchtime after the first space, the time of day,
					// because the header row above shows the day.
					wrapper.time.setText(bean.matchtime.split(" ")[1]);
					wrapper.title.setText(bean.matchname);
				}
			}else{
				TagWrapper wrapper = null;
				if(convertView == null){
					convertView = inflater.inflate(R.layout.game_hall_tag_layout, null, false);
					wrapper = new TagWrapper();
					wrapper.tag = (TextView) convertView.findViewById(R.id.tv_tag);
					convertView.setTag(wrapper);
				}else{
					wrapper = (TagWrapper) convertView.getTag();
				}
				
				GameBean bean = games.get(position);
				wrapper.tag.setText(bean.matchtime);
				
			}
			
			return convertView;
		}
		private final class DataWrapper{
			
			TextView time;
			TextView title;
		}
		private final class TagWrapper{
			TextView tag;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// This list has no header views, so position indexes games directly; only non-header rows
		// open GameHomeDetailActivity with the match id.
		GameBean bean = games.get(position);
		if(bean.type != 1 && bean != null){
			Intent intent = new Intent(getActivity(), GameHomeDetailActivity.class);
			intent.putExtra("id", bean.matchid);
			
			startActivity(intent);
		}
		
	}
}

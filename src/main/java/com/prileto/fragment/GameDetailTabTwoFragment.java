/*
 * Shows the match's teams with their members in a grouped list, fetched from the same endpoint as
 * the participant tab but with usertype "0". onActivityCreated stores the match id in the static
 * id, init builds a GameDetailUserAdapter in mode 1 wrapped by
 * GameDetailTeamUserGroupingListAdapter, and getDatas loads behind a progress dialog; onResume
 * reloads silently. Each successful response is turned into team/user pairs by getWrapperReturn.
 * These are stored in teams and handed to the inner adapter's datas before the outer adapter is
 * notified.
 */
package com.prileto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.prileto.adapter.GameDetailTeamUserGroupingListAdapter;
import com.prileto.adapter.GameDetailUserAdapter;
import com.prileto.bean.GameDetailTeamBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameDetailTabTwoFragment extends Fragment{
	private LayoutInflater inflater;
	private ListView mList;
	private GameDetailUserAdapter uAdapter;
	private GameDetailTeamUserGroupingListAdapter<GameDetailUserAdapter> adapter;
	private List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> teams;
	/**
	 * Static, so it is shared by every instance and holds the id from whichever instance last ran
	 * onActivityCreated.
	 */
	public static String id;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_detail_teams_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		id = getArguments().getString("id");
		init();
		getDatas();
	}
	
	private void init() {
		inflater = getActivity().getLayoutInflater();
		mList = (ListView)getActivity().findViewById(R.id.main_my_date_list);
		Button bottom_send_yaoqing=(Button)getActivity().findViewById(R.id.bottom_send_yaoqing);
		// Starts with no data; datas is assigned after each successful load.
		uAdapter = new GameDetailUserAdapter(getActivity(), null);
		uAdapter.mode=1;
		bottom_send_yaoqing.setVisibility(View.GONE);
		// The outer adapter draws team rows with game_detail_team_layout around the inner adapter.
		// Notifying it after updating uAdapter.datas is what redraws the list.
		adapter = new GameDetailTeamUserGroupingListAdapter<GameDetailUserAdapter>(uAdapter, getActivity(), R.layout.game_detail_team_layout);
		mList.setAdapter(adapter);
	}
	
	
	private void getDatas() {
		String url = "http://203.0.113.27/app2/rest/match/getMatchActivityUser";
		AsyncRequest.post(url, getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			
			CustomDialog cd;
			
			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在加载中...");
			}
			
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					System.out.println(in);
					if("1".equals(resultCode)){
						// If getTeams yields null, teams becomes null and so does the inner
						// adapter's data.
						teams = getWrapperReturn(GameDetailTeamBean.getTeams(result.getString("matchActivity")));
						uAdapter.datas = teams;
					}else{
						// A non-"1" code keeps the previous teams and shows the server's message.
						Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cd != null)
						cd.dismiss();
				}
				
			}
			
			@Override
			public void fail() {
				if(cd != null)
					cd.dismiss();
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	// Groups each team with a copy of its user list; teams without users are skipped
	private List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> getWrapperReturn(
			List<GameDetailTeamBean> game) {
		// Null input returns null rather than an empty list. For example, three teams where the
		// second has null users give two pairs. The copy is shallow: the pairs share the same user
		// objects.
		if(game != null){
			List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> list = new ArrayList<Pair<GameDetailTeamBean,List<GameDetailTeamBean.GameDetailTeamUserBean>>>();
			for(int i=0; i<game.size(); i++){
				GameDetailTeamBean team = game.get(i);
				GameDetailTeamBean.GameDetailTeamUserBean tUser;
				if(team != null&&team.users!=null){
					List<GameDetailTeamBean.GameDetailTeamUserBean> users = new ArrayList<GameDetailTeamBean.GameDetailTeamUserBean>();
					for(int j=0;j<team.users.size(); j++ ){
						tUser=team.users.get(j);
						users.add(tUser);
					}
					Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>> p = 
							new Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>(team, users);
					list.add(p);
				}
			}
			return list;
		}
		return null;
		
	}
	
	private String getParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		// "0" selects the team grouping.
		params.put("usertype", "0");
		return MapToStringUtil.mapToString(params);
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, including the first, right after the load started in
		// onActivityCreated.
		getDatasonResume();
		super.onResume();
	}
	
	private void getDatasonResume() {
		String url = "http://203.0.113.27/app2/rest/match/getMatchActivityUser";
		AsyncRequest.post(url, getParams(), new AsyncRequest.AsyncRequestResponseHandler() {

			@Override
			public void start() {
			}

			@Override
			public void success(String in) {
				// Same parsing as getDatas, but with no dialog and no toast; failures and non-"1"
				// codes leave the list as it was.
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					System.out.println(in);
					if ("1".equals(resultCode)) {
						teams = getWrapperReturn(GameDetailTeamBean.getTeams(result
								.getString("matchActivity")));
						 uAdapter.datas = teams;
					}					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} 

			}

			@Override
			public void fail() {
			}
		});
	}
}

/*
 * Lists the players of a match and hands the tapped player back to the host activity. init reads
 * the match id, an origin tag, a username and an optional player list from the arguments. When
 * that list is missing or empty, getJoinMatchUser posts the match id and fills it from the reply.
 * The same users list feeds the adapter and is indexed by tap position, so rows and entries stay
 * aligned.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prileto.adapter.PointsSelecter;
import com.prileto.bean.EachHoleScoreBean;
import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.JoinMatchUserActivity;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class TotalHoleScoreFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView my_teams_list;
	private PointsSelecter pointsSelecter;
	private String from,username;
	int REQUESTCODE=100;
	private EachHoleScoreBean bean;
	private String id;
	private MatchUesrBean matchUesrBean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_totalhole, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it finds the list through the activity's view tree, which holds
		// this fragment's view only once it is attached.
		init();
		// A list passed in the arguments is shown as is; only a fetched list goes through the
		// removals below.
		if(matchUesrBean==null||matchUesrBean.users==null||matchUesrBean.users.size()==0){
			getJoinMatchUser();
		}else{
			pointsSelecter=new PointsSelecter(getActivity(), matchUesrBean.users);
			my_teams_list.setAdapter(pointsSelecter);
		}
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		id=getArguments().getString("matchid");
		from=getArguments().getString("from");
		bean=(EachHoleScoreBean) getArguments().getSerializable("bean");
		matchUesrBean=(MatchUesrBean) getArguments().getSerializable("matchUesrBean");
		username=getArguments().getString("username");
		my_teams_list=(ListView) getActivity().findViewById(R.id.my_teams_list);
		my_teams_list.setOnItemClickListener(this);
	}
	
	/**
	 * 获取请求参数
	 */
	private String getParams(){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("matchid", id);
		return MapToStringUtil.mapToString(map);
	}
	
	private void getJoinMatchUser(){
		
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/match/joinMatchUser", getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result=new JSONObject(in);
					String resultMsg=result.getString("message");
					String resultCode=result.getString("code");
					// A code of "1" marks success; any other code shows the server's message as a
					// toast and leaves the list untouched.
					if("1".equals(resultCode)){
						Gson gson = new Gson();	
						matchUesrBean=gson.fromJson(in, MatchUesrBean.class);
						// With an origin tag set to anything but PointsSelecterActivity, the entry
						// matching the username argument and the logged-in user's entry are
						// dropped.
						if(!TextUtils.isEmpty(from)&&!from.equals("PointsSelecterActivity")){
							for(int i=0;i<matchUesrBean.users.size();i++){
								if(!TextUtils.isEmpty(username)&&username.equals(matchUesrBean.users.get(i).username)){
									// Stepping i back re-examines the element that shifted into
									// slot i: for users [A,B,C] with B removed at i=1, i returns
									// to 0, then 1, and C is checked. The continue matters when i
									// was 0, since the check below would call get(-1).
									matchUesrBean.users.remove(i);
									i--;
									continue;
								}
								if(UserBean.getLocalUserBean().username.equals(matchUesrBean.users.get(i).username)){
									matchUesrBean.users.remove(i);
									i--;
								}
							}
						}
						pointsSelecter=new PointsSelecter(getActivity(), matchUesrBean.users);
						my_teams_list.setAdapter(pointsSelecter);
					}else {
						Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd!=null) {
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				cd=CustomDialog.show(getActivity(), "正在加载中...");
			}
			
			@Override
			public void fail() {
				if(cd!=null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	
	}
	
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos,
			long rowId) {
		// From JoinMatchUserActivity the tapped user goes back as the "UserMa" extra with result
		// code 2 and that activity finishes; other non-empty origin tags ignore the tap.
		if(!TextUtils.isEmpty(from)&&!from.equals("PointsSelecterActivity")){
			
			if(from.equals("JoinMatchUserActivity")){
				JoinMatchUserActivity activity=(JoinMatchUserActivity) getActivity();
				Intent intent=new Intent();
				intent.putExtra("UserMa",matchUesrBean.users.get(pos));
				activity.setResult(2,intent);
				activity.finish();
			}
			
		}else{
			// With no origin tag or PointsSelecterActivity as origin, the username is handed over
			// only when the host is a PointsSelecterActivity, then setIndictor(2) and
			// setEnterFlag(1) follow.
			if(getActivity() instanceof PointsSelecterActivity){
				((PointsSelecterActivity) getActivity()).setUserName(matchUesrBean.users.get(pos).username);
				((PointsSelecterActivity) getActivity()).setIndictor(2);
				((PointsSelecterActivity) getActivity()).setEnterFlag(1);
			}
		}
	}
	
}

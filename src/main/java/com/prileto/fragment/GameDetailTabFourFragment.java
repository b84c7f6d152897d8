/*
 * Shows the users who have not joined a match, grouped by team, with an extra group for users who
 * have no team, and sends a bulk re-invite. getDatas (first load, with a progress dialog) and
 * getDatasResume (on every onResume, silent) post the same request. Each stores the server's
 * againInviteAll value, builds pairs through getWrapperReturn and hands them to uAdapter.datas
 * before redrawing the wrapping grouping adapter. Unless a static isGameOver flag on
 * GameDetailTabOneFragment is set, the invite button posts matchid, the stored user's name and
 * againInviteAll. On first display both onActivityCreated and onResume run, so the list is
 * requested twice.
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

import com.google.gson.Gson;
import com.prileto.adapter.GameDetailTeamUnjoinUserGroupingListAdapter;
import com.prileto.adapter.GameDetailUnjoinUserAdapter;
import com.prileto.bean.GameDetailTeamBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameDetailTabFourFragment extends Fragment {
	private LayoutInflater inflater;
	private ListView mList;
	/**
	 * The grouping adapter set on the list; it wraps uAdapter and the team header layout.
	 */
	private GameDetailTeamUnjoinUserGroupingListAdapter<GameDetailUnjoinUserAdapter> adapter;
	private List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> teams;
	/**
	 * Built with the match id and null data; datas is filled on each successful load.
	 */
	private GameDetailUnjoinUserAdapter uAdapter;
	private Button bottom_send_yaoqing;
	private String id;
	/**
	 * The last againInviteAll value from a list response, sent back unchanged by the invite
	 * request.
	 */
	private String againInviteAll = "";
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.game_detail_teams_layout, null);
	}

	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		id = getArguments().getString("id");

		init();
		getDatas();
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		mList = (ListView) getActivity().findViewById(R.id.main_my_date_list);
		// Here the shared layout's bottom button acts as the invite-all button.
		bottom_send_yaoqing = (Button) getActivity().findViewById(R.id.bottom_send_yaoqing);
		uAdapter = new GameDetailUnjoinUserAdapter(getActivity(), null,id);
		adapter = new GameDetailTeamUnjoinUserGroupingListAdapter<GameDetailUnjoinUserAdapter>(
				uAdapter, getActivity(), R.layout.game_detail_team_layout);
		mList.setAdapter(adapter);
		
		bottom_send_yaoqing.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While this flag is true, only a toast is shown and no request is sent.
				if(GameDetailTabOneFragment.isGameOver){
					Toast.makeText(getActivity(), "现在不能邀请好友了", Toast.LENGTH_LONG).show();
				}else{
					yaoqingAll();
				}
				
			}
		});
	}

	/**
	 * A thin entry point; the request itself is built in yaoqingAllData.
	 */
	protected void yaoqingAll() {
		yaoqingAllData();
	}
	

	private String getParamsyaoqing() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		SharePreferenceUtil sp = new SharePreferenceUtil();
		// Requires a stored user_info JSON entry, and the invite is sent under its name field.
		String json = sp.get("user_info", null);
		Gson gson = new Gson();
		params.put("username",gson.fromJson(json, UserBean.class).name);
		// Whatever the latest list load stored, so an invite sent before any load answers carries
		// the field's initial value.
		params.put("againInviteAll",againInviteAll);
		return MapToStringUtil.mapToString(params);
	}

	private void yaoqingAllData() {
		AsyncRequest.AsyncRequestResponseHandler handle = new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					// A successful invite only shows a toast; the list is not reloaded afterwards.
					if ("1".equals(resultCode)) {
						Toast.makeText(getActivity(), "邀请成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), resultMsg,
								Toast.LENGTH_LONG).show();
					}
					// Redraws the current teams, which the invite response does not change.
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在加载中...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail,
						Toast.LENGTH_LONG).show();
			}
		};
		AsyncRequest.post("http://203.0.113.10/app/rest/match/againInviteMatchUser", getParamsyaoqing(), handle);
		
	}

	private void getDatas() {
		AsyncRequest.AsyncRequestResponseHandler handle = new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					// Read before the code check, so a response without this key throws, is
					// caught, and skips the whole update including the redraw.
					againInviteAll = result.getString("againInviteAll");
					System.out.println(in);
					if ("1".equals(resultCode)) {
						// The teams and users fields are parsed separately: getTeamX gives the
						// team groups and getVips the users with no team.
						teams = getWrapperReturn(
								GameDetailTeamBean.getTeamX(result
										.getString("teams")),
								GameDetailTeamBean.getVips(result
										.getString("users")));
						// Must be set before the outer notifyDataSetChanged, since the inner
						// adapter reads datas.
						uAdapter.datas = teams;

					} else {
						Toast.makeText(getActivity(), resultMsg,
								Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在加载中...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				// Once the fragment has detached, only the dialog is closed.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail,
						Toast.LENGTH_LONG).show();
			}
		};
		AsyncRequest.post("http://203.0.113.10/app/rest/match/unJoinMatchUser", getParams(),
				handle);
	}

	private List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> getWrapperReturn(
			List<GameDetailTeamBean> game,
			List<GameDetailTeamBean.GameDetailTeamUserBean> nusers) {
		List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> pairs = new ArrayList<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>>();
		// A null team list still allows the group of loose users below, so the method never
		// returns null.
		if (game != null) {

			for (int i = 0; i < game.size(); i++) {
				GameDetailTeamBean team = game.get(i);
				// Skips null teams and null unjoinuser lists; an empty list still yields a pair.
				if (team == null || team.unjoinuser == null)
					continue;
				List<GameDetailTeamBean.GameDetailTeamUserBean> users = new ArrayList<GameDetailTeamBean.GameDetailTeamUserBean>();
				for (int j = 0; j < team.unjoinuser.size(); j++) {
					GameDetailTeamBean.GameDetailTeamUserBean tUser = team.unjoinuser.get(j);
					users.add(tUser);
				}
				Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>> p = new Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>(
						team, users);
				pairs.add(p);
			}
		}

		// users without a team are grouped under an "individual" pseudo-team
		if (nusers != null && nusers.size() > 0) {
			// A fresh bean with only its name set, appended last and paired with nusers itself
			// rather than a copy; for example, team A with 1 unjoined user, B with unjoinuser null
			// and 3 loose users give two pairs, A with 1 and this group with 3.
			GameDetailTeamBean person = new GameDetailTeamBean();
			person.name = "个人";
			Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>> p = new Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>(
					person, nusers);
			pairs.add(p);
		}
		return pairs;
	}

	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", id);
		// Uses the same usertype "0" as the team tab, but keyed by "matchid" on a different
		// endpoint.
		params.put("usertype", "0");
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onResume() {
		// Reloads on every resume, for example after returning from another screen, before the
		// superclass call.
		getDatasResume();
		super.onResume();
	}

	private void getDatasResume() {
		// The silent variant shows no progress dialog, and its fail does nothing, so a failed
		// refresh leaves the old list on screen.
		AsyncRequest.AsyncRequestResponseHandler handle = new AsyncRequest.AsyncRequestResponseHandler() {

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					againInviteAll = result.getString("againInviteAll");
					System.out.println(in);
					if ("1".equals(resultCode)) {
						teams = getWrapperReturn(
								GameDetailTeamBean.getTeamX(result
										.getString("teams")),
								GameDetailTeamBean.getVips(result
										.getString("users")));
						uAdapter.datas = teams;

					} else {
						Toast.makeText(getActivity(), resultMsg,
								Toast.LENGTH_LONG).show();
					}
					// There is no dialog to dismiss here, so unlike getDatas this handler has no
					// finally block.
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				} 
			}

			@Override
			public void start() {
			}

			@Override
			public void fail() {
			}
		};
		AsyncRequest.post("http://203.0.113.10/app/rest/match/unJoinMatchUser", getParams(),
				handle);
	}
}

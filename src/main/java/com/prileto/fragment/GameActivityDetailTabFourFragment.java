/*
 * Lists the users who have not yet joined an activity, grouped by team plus one extra group for
 * users outside any team, and offers a button that re-invites them all. onActivityCreated reads
 * the activity id, init wires a grouping adapter around an inner user adapter, and getDatas
 * fetches the unjoined users. The response is converted by getWrapperReturn into team-to-users
 * pairs placed on the inner adapter. The invite button is blocked while a static flag on
 * GameActivityDetailTabOneFragment is set; otherwise it posts the againInviteAll value saved from
 * the last fetch.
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

import com.prileto.adapter.GameDetailTeamUnjoinUserGroupingListAdapter;
import com.prileto.adapter.GameDetailUnjoinUserAdapter;
import com.prileto.bean.GameDetailTeamBean;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 显示未加入的用户
 */
public class GameActivityDetailTabFourFragment extends Fragment {

	
	private Button mInviteAllButton;
	private ListView mList;
	/**
	 * The outer grouping adapter draws the groups, and uAdapter holds the data, so new data goes
	 * into uAdapter.datas and then the outer adapter is notified.
	 */
	private GameDetailTeamUnjoinUserGroupingListAdapter<GameDetailUnjoinUserAdapter> adapter;
	private GameDetailUnjoinUserAdapter uAdapter;
	private LayoutInflater inflater;
	private List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> teams;
	private String id;
	/**
	 * Copied from the last fetch and sent back unchanged when inviting everyone; it is null until
	 * a fetch succeeds.
	 */
	private String againAll;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_detail_teams_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The id is read before init because the inner adapter is built with it.
		id = getArguments().getString("id");
		init();
		getDatas();
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		mInviteAllButton = (Button) getActivity().findViewById(R.id.bottom_send_yaoqing);
		mInviteAllButton.setVisibility(View.VISIBLE);
		mList = (ListView) getActivity().findViewById(R.id.main_my_date_list);
		uAdapter = new GameDetailUnjoinUserAdapter(getActivity(), null,id);
		adapter = new GameDetailTeamUnjoinUserGroupingListAdapter<GameDetailUnjoinUserAdapter>(uAdapter, getActivity(), R.layout.game_detail_team_layout);
		mList.setAdapter(adapter);
		mInviteAllButton.setOnClickListener(new InviteAllAgainListener());
	}



	private final class InviteAllAgainListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// While this shared flag is set, only a toast is shown and no request goes out.
			if (GameActivityDetailTabOneFragment.isOverAcity) {
				Toast.makeText(getActivity(), "活动已经开始了，现在不能邀请好友了", Toast.LENGTH_LONG).show();
				return;
			}
			inviteAllAgain();
		}
	}

	/**
	 * 获取内容 未加入用户
	 */
	private void getDatas() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/activity/unJoinActivityUser", getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			// Kept on the handler so the dialog opened in start can be dismissed in success or
			// fail.
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					System.out.println(in);
					// This key is read before the code check; if it is missing, the exception
					// skips the team update and the notify.
					againAll = result.getString("againInviteAll");
					if ("1".equals(resultCode)) {
						teams = getWrapperReturn(GameDetailTeamBean.getTeamX(result.getString("teams")), GameDetailTeamBean.getVips(result.getString("users")));
						uAdapter.datas = teams;
					} else {
						Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					}
					// Notified in both branches, so a failing code still redraws the current data.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// The finally block closes the loading dialog even when parsing fails.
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
				// When the fragment is no longer attached, the dialog is closed but the toast is
				// skipped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	


	private void inviteAllAgain() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/activity/againInviteActivityUser", getInviteParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					// The server's message is shown whatever the result code.
					Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在邀请所有...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Teams that are null or have no unjoined list are skipped, and each remaining team gets a
	 * copy of its users. Loose users go last under a new group named "个人", added only when there
	 * is at least one, so two teams (one with a null list) plus three loose users give two pairs.
	 */
	private List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> getWrapperReturn(List<GameDetailTeamBean> game, List<GameDetailTeamBean.GameDetailTeamUserBean> nusers) {
		List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> pairs = new ArrayList<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>>();
		if (game != null) {
			for (int i = 0; i < game.size(); i++) {
				GameDetailTeamBean team = game.get(i);
				if (team == null || team.unjoinuser == null) {
					continue;
				}
				List<GameDetailTeamBean.GameDetailTeamUserBean> users = new ArrayList<GameDetailTeamBean.GameDetailTeamUserBean>();
				for (int j = 0; j < team.unjoinuser.size(); j++) {
					GameDetailTeamBean.GameDetailTeamUserBean tUser = team.unjoinuser.get(j);
					users.add(tUser);
				}
				Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>> p = new Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>(team, users);
				pairs.add(p);
			}
		}
		
		//add not in teams users.
		if (nusers != null && nusers.size()>0) {
			GameDetailTeamBean person = new GameDetailTeamBean();
			person.name = "个人";
			Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>> p = new Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>(person, nusers);
			pairs.add(p);
		}
		return pairs;
	}

	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", id);
		return MapToStringUtil.mapToString(params);
	}

	private String getInviteParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", id);
		// Echoes the flag from the last unjoined-users response.
		params.put("againInviteAll", againAll);
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

}

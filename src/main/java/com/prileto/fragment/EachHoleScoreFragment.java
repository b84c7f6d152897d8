/*
 * Builds a screen for choosing where a round starts: a list whose header shows the venue rows and
 * the hole and tee pickers, and whose footer holds an add-player row above the players added so
 * far. onActivityCreated runs init to find the views, then initData reads the arguments and fills
 * the header through setView, then getDatas refreshes the venue from the server. The host activity
 * must be a PointsSelecterActivity, because the start hole, tee and scorer ids are pushed to it.
 * Picks come back in onActivityResult from SelectHoleActivity (request codes 0 and 1) and
 * JoinMatchUserActivity (request code 2), and they update both the header and the host.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prileto.adapter.EachHoleListAdapter;
import com.prileto.bean.EachHoleAdapterBean;
import com.prileto.bean.EachHoleScoreBean;
import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.ScoreMemberBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.JoinMatchUserActivity;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.tailemei.SelectHoleActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择洞Fragment
 */
public class EachHoleScoreFragment extends Fragment implements View.OnClickListener {

	private LinearLayout layout_addfriend;
	private TextView tv_value_area;//区域
	private TextView tv_value_childarea;//分区
	private TextView tv_value_beforenine;//前九洞
	private TextView tv_value_behindnine;//后九洞
	private TextView tv_value_hole;//洞值
	private TextView tv_value_t;//T台
	private RelativeLayout layout_five;//选择洞值
	private RelativeLayout layout_seven;//添加球友
	private RelativeLayout layout_six;//选择T台
	private ListView listview_ballfriend;
	private ArrayList<ScoreMemberBean> beans;
	private EachHoleListAdapter adapter;
	private PointsBean pointsBean;
	private EachHoleScoreBean bean;
	private String matchid;
	private String username;
	private RelativeLayout layout_one;
	private RelativeLayout layout_two;
	private RelativeLayout layout_three;
	private RelativeLayout layout_four;
	private String siteName;
	/**
	 * Parallel to t_values: the label for a tee value sits at the same index, so "blue" at index 1
	 * shows t_strs[1].
	 */
	private String[] t_strs = {"黑T","蓝T","白T","红T"};
	private String[] t_values = {"black","blue","white","red"};
	private String curUsers;
	/**
	 * Origin tag from the arguments; it decides whether players can be added and whether the
	 * scorer list is pushed to the host.
	 */
	public String from;
	/**
	 * Username of the first score member, sent as curUser in both hole-score requests; it stays
	 * null when no members were passed.
	 */
	private String curUser;
	private View footerView;
	/**
	 * Players added on this screen, created lazily and shared by setView and onActivityResult; it
	 * feeds the adapter and the comma-separated scorer list.
	 */
	private List<MatchUesrBean.UserMa> dataList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_eachhole, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because initData and setView use the views and the adapter it
		// creates.
		init();
		// 数据
		testData();
		initData();
		getDatas();
	}

	private void init() {
		// Views are looked up through the activity, which works here because the fragment's view
		// is attached by the time onActivityCreated runs.
		listview_ballfriend = (ListView) getActivity().findViewById(R.id.listview_ballfriend);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_eachhole_header, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listview_ballfriend.addHeaderView(headerView);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_eachhole_footer, null);
		listview_ballfriend.addFooterView(footerView);
		layout_addfriend = (LinearLayout) footerView.findViewById(R.id.layout_addfriend);
		layout_addfriend.setOnClickListener(this);
		adapter = new EachHoleListAdapter(getActivity());
		listview_ballfriend.setAdapter(adapter);
		layout_five = (RelativeLayout) headerView.findViewById(R.id.layout_five);
		layout_seven = (RelativeLayout) headerView.findViewById(R.id.layout_seven);
		layout_six = (RelativeLayout) headerView.findViewById(R.id.layout_six);
		// layout_seven gets no listener; adding players goes through the footer row registered
		// above.
		layout_five.setOnClickListener(this);
		layout_six.setOnClickListener(this);
		layout_one = (RelativeLayout) headerView.findViewById(R.id.layout_one);
		layout_two = (RelativeLayout) headerView.findViewById(R.id.layout_two);
		layout_three = (RelativeLayout) headerView.findViewById(R.id.layout_three);
		layout_four = (RelativeLayout) headerView.findViewById(R.id.layout_four);
		tv_value_beforenine = (TextView) headerView.findViewById(R.id.tv_value_beforenine);
		tv_value_behindnine = (TextView) headerView.findViewById(R.id.tv_value_behindnine);
		tv_value_childarea = (TextView) headerView.findViewById(R.id.tv_value_childarea);
		tv_value_area = (TextView) headerView.findViewById(R.id.tv_value_area);
		tv_value_hole = (TextView) headerView.findViewById(R.id.tv_value_hole);
		tv_value_t = (TextView) headerView.findViewById(R.id.tv_value_t);
	}

	private void initData() {
		
		// The fragment expects to be created with an arguments bundle; every field below is read
		// from it.
		Bundle bundle = getArguments();
		from = bundle.getString("from");
		matchid = bundle.getString("matchid");
		bean = (EachHoleScoreBean) bundle.getSerializable("bean");
		pointsBean = (PointsBean) bundle.getSerializable("pointsBean");
		username = bundle.getString("username");
		beans = (ArrayList<ScoreMemberBean>) bundle.getSerializable("curUsers");
		// setView runs before the member check, so the venue rows show even when no score members
		// were passed.
		setView();
		
		// With no score members there is no hole or tee lookup, and the host gets no scorer id
		// from here.
		if (beans == null || beans.size() == 0) {
			return;
		}
		curUser = beans.get(0).username;
		((PointsSelecterActivity)getActivity()).setScoreUserId( curUser );
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/match/holeScore", getParamhole(),
				new AsyncRequest.AsyncRequestResponseHandler() {
					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							// Only code "1" updates the header; any other code is ignored
							// silently.
							if ("1".equals(resultCode)) {
								result.getString("message");
								String users = result.getString("users");
								JSONObject usersObject = new JSONObject(users);
								String holenum = usersObject.getString("holenum");
								String color = usersObject.getString("color");
								// A holenum of "10" shows as "10号洞", and the raw number goes to
								// the host.
								tv_value_hole.setText(holenum+"号洞");
								((PointsSelecterActivity) getActivity()).setStartHole(holenum);
								List asList = Arrays.asList(t_values);
								// The tee value's position in t_values picks its label, so "white"
								// gives index 2, shows t_strs[2] and passes "white" to the host.
								int indexOf = asList.indexOf(color);
								tv_value_t.setText(t_strs[indexOf]);
								((PointsSelecterActivity) getActivity()).setHoleT(t_values[indexOf]);
							}
						} catch (Exception e) {
							// Parse errors and missing keys are only printed, so the hole and tee
							// keep their previous text.
							e.printStackTrace();
						}
					}

					@Override
					public void start() {
					}

					@Override
					public void fail() {
					}
				});
	}
	
	private String getParamhole() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser", UserBean.getLocalUserBean().username);
		params.put("curUser", curUser);
		return MapToStringUtil.mapToString(params);
	}
	
	
	private void testData() {
		List<EachHoleAdapterBean> dataList = new ArrayList<EachHoleAdapterBean>();
		EachHoleAdapterBean bean = new EachHoleAdapterBean();
		for (int i = 0; i < 2; i++) {
			bean = new EachHoleAdapterBean();
			bean.img_url_id = R.drawable.ic_launcher;
			dataList.add(bean);
		}
	}

	private void setView() {
		// Opened from PlayGolfFragment or MyGame, the screen cannot add players: the footer is
		// removed and layout_seven is hidden.
		if (from != null && (from.equals("PlayGolfFragment") || from.equals("MyGame"))) {
			listview_ballfriend.removeFooterView(footerView);
			layout_seven.setVisibility(View.GONE);
		}
		String flag = "";
		String sitename = "";
		String eighteensite = "";
		String frontninesite = "";
		String behindninesite = "";
		// A bean from the arguments or from getDatas takes priority over pointsBean; the two use
		// different field names for the same venue data.
		if (bean != null) {
			flag = bean.siteflag;
			sitename = bean.sitename;
			eighteensite = bean.eighteensite;
			frontninesite = bean.frontninesite;
			behindninesite = bean.behindninesite;
		} else if (pointsBean != null) {
			flag = pointsBean.flag;
			sitename = pointsBean.site;
			eighteensite = pointsBean.eighteensitename;
			frontninesite = pointsBean.frontninesitename;
			behindninesite = pointsBean.behindninesitename;
		}
		// An empty flag ends setView early, so the venue rows stay hidden, the UserMa argument is
		// not added and no scorer list is pushed.
		if (TextUtils.isEmpty(flag)) {
			return;
		}
		// The flag must be numeric; 0 shows one area, 1 an eighteen-hole sub-area, 2 separate
		// front and back nines, and any other value shows no row.
		int siteflag = Integer.parseInt(flag);
		if (siteflag == 0) {// 区域
			layout_four.setVisibility(View.VISIBLE);
			tv_value_area.setText(sitename);
		}
		if (siteflag == 1) {
			layout_three.setVisibility(View.VISIBLE);
			tv_value_childarea.setText(eighteensite);
		}
		if (siteflag == 2) {
			layout_one.setVisibility(View.VISIBLE);
			layout_two.setVisibility(View.VISIBLE);
			tv_value_beforenine.setText(frontninesite);
			tv_value_behindnine.setText(behindninesite);
		}
		if (dataList == null) {
			dataList = new ArrayList<MatchUesrBean.UserMa>();
		}
		 MatchUesrBean.UserMa userMa = (MatchUesrBean.UserMa) getArguments().getSerializable("UserMa");
		// The contains check keeps a rerun of setView after getDatas from appending the same
		// argument player again.
		if (userMa != null && !dataList.contains(userMa)) {
			dataList.add(userMa);
			adapter.setDataList(dataList);
			adapter.notifyDataSetChanged();
		}
		// The local user comes first, then each added player, and the trailing comma is cut off:
		// local "a" with players "b" and "c" gives "a,b,c", and with no players just "a".
		StringBuffer sb = new StringBuffer();
		sb.append(UserBean.getLocalUserBean().username);
		sb.append(",");
		for (int i = 0; i < dataList.size(); i++) {
			sb.append(dataList.get(i).username);
			sb.append(",");
		}
		String resultStr = sb.substring(0, sb.length()-1);
		// Only this origin sends the scorer list to the host.
		if ("PopLayerDetailNoYaoActivity".equals(from)) {
			((PointsSelecterActivity)getActivity()).setScoreUserId(resultStr);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each request code here matches a branch in onActivityResult: 0 for the hole, 1 for the
		// tee, 2 for a player.
		switch (v.getId()) {
		case R.id.layout_five:
			intent = new Intent();
			// Flag 0 asks SelectHoleActivity for holes, and flag 1 asks it for tees.
			intent.putExtra("flag", 0);
			intent.putExtra("title", "选择开打球洞");
			intent.setClass(getActivity(), SelectHoleActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.layout_six:
			intent = new Intent();
			intent.putExtra("flag", 1);
			intent.putExtra("title", "选择T台");
			intent.setClass(getActivity(), SelectHoleActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_addfriend:
			intent = new Intent();
			intent.putExtra("matchid", matchid);
			intent.putExtra("username", username);
			intent.putExtra("from", "JoinMatchUserActivity");
			intent.setClass(getActivity(), JoinMatchUserActivity.class);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as a cancel, changes nothing; resultCode itself is not
		// checked.
		if (data == null) {
			return;
		}
		// name is the label shown in the header, and value is what the host receives.
		String name = data.getStringExtra("name");
		String value = data.getStringExtra("value");
		if (requestCode == 0) {
			tv_value_hole.setText(name);
			((PointsSelecterActivity)getActivity()).setStartHole( value );
		}
		if (requestCode == 1) {
			tv_value_t.setText(name);
			((PointsSelecterActivity)getActivity()).setHoleT( value );
		}
		if (requestCode == 2) {
			if (dataList == null) {
				dataList = new ArrayList<MatchUesrBean.UserMa>();
			}
			MatchUesrBean.UserMa userMa = (MatchUesrBean.UserMa) data.getSerializableExtra("UserMa");
			boolean canAdd = true;
			// Duplicates are found by username here, not by the contains check that setView uses;
			// a match shows a toast and adds nothing.
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).username.equals(userMa.username)) {
					ToastTool.showToast(getActivity(), "此好友已添加");
					canAdd = false;
					break;
				}
			}
			if (canAdd) {
				dataList.add(userMa);
				adapter.setDataList(dataList);
				adapter.notifyDataSetChanged();
				// The same comma-separated list as in setView is rebuilt so the host sees the new
				// player.
				StringBuffer sb = new StringBuffer();
				sb.append(UserBean.getLocalUserBean().username);
				sb.append(",");
				for (int i = 0; i < dataList.size(); i++) {
					sb.append(dataList.get(i).username);
					sb.append(",");
				}
				String resultStr = sb.substring(0, sb.length()-1);
				if ("PopLayerDetailNoYaoActivity".equals(from)) {
					((PointsSelecterActivity)getActivity()).setScoreUserId(resultStr);
				}
			}
		}
	}
	
	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser", UserBean.getLocalUserBean().username);
		params.put("curUser", curUser);
		return MapToStringUtil.mapToString(params);
	}
	
	/**
	 * 获取内容
	 */
	private void getDatas() {
		// Without a match id there is nothing to look up.
		if (TextUtils.isEmpty(matchid)) {
			return;
		}
		// This runs after initData, so curUser is the first score member, or null when none were
		// passed.
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/match/holeScore", getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String users = result.getString("users");
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						// The response replaces bean, and setView then reads it ahead of
						// pointsBean.
						bean = EachHoleScoreBean.getEachHoleScoreBean(users);
						setView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void start() {}

			@Override
			public void fail() {}
		});
	}
	
}

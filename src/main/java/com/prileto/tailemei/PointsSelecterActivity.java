/*
 * Hosts the points screen for one match: two radio tabs swap fragments into one container, and a
 * confirm button either opens the points page or checks the chosen start hole, tee colour and
 * partners before posting them and opening per-hole scoring. onCreate reads the caller's extras,
 * binds the views (which also sends the checkJoin request), shows the first tab, and only then
 * requests the match's members. Both replies only set fields (isJoin, matchUesrBean), which later
 * tab builds read. The public setters store the start hole, tee colour, partner list, username and
 * enterFlag that onClick, getParams2 and recordScore read.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prileto.bean.EachHoleScoreBean;
import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.ScoreMemberBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.EachHoleScoreFragment;
import com.prileto.fragment.PointsFragment;
import com.prileto.fragment.TotalHoleScoreFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 积分管理的界面（球队积分和个人积分）
 */
public class PointsSelecterActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	private RadioGroup btn_select;
	/**
	 * A new fragment is created on every setIndictor call; these fields only keep the latest one
	 * of each kind.
	 */
	private Fragment totalFragment, pointsFragment, bf;
	private ImageButton back_button;
	private TextView tv_tip;
	private PointsBean pointsBean;
	private Button btn_ok;
	private String from;// 来源，判断是PopLayerDetail还是管理员录入积分
	private MatchUesrBean matchUesrBean;// 参赛用户
	private int scoreflag;// 用户是否被确认过的标志
	private RadioButton bottom_tab_one;
	private RadioButton bottom_tab_two;

	public final static int TAG_TOTAL = 1;
	public final static int TAG_EACH = 2;
	/**
	 * Current tab after remapping: 0 total holes, 1 per-hole entry, 2 points list; onClick
	 * branches on it.
	 */
	private int position;

	/**
	 * A RESULT_OK reply carrying this request code makes onActivityResult close the screen.
	 */
	int REQUESTCODE = 100;
	private String startHole = "";// 开始的球洞
	private String holeT = "";// 球洞T台的颜色
	/**
	 * Usernames joined by commas; onClick strips the local user from it, getParams2 falls back to
	 * the local user when it is empty, and showing tab 0 clears it.
	 */
	private String scoreUserId = "";

	public void setStartHole(String startHole) {
		this.startHole = startHole;
	}

	public void setHoleT(String holeT) {
		this.holeT = holeT;
	}

	public void setScoreUserId(String scoreUserId) {
		this.scoreUserId = scoreUserId;
	}

	private EachHoleScoreBean bean;
	private String matchid;
	String siteName;
	private String username;
	/**
	 * Starts true, so the user counts as a participant until a checkJoin reply with flag "0"
	 * arrives.
	 */
	private boolean isJoin = true;// 判断用户是否参加比赛

	public void setUserName(String username) {
		this.username = username;
	}

	private int enterFlag = 0;
	
	public void setEnterFlag(int enterFlag){
		this.enterFlag = enterFlag;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointsselecter_layout);
		// Callers must pass extras that include "from": setIndictor calls from.equals with no null
		// check.
		from = this.getIntent().getExtras().getString("from");
		matchid = this.getIntent().getExtras().getString("matchid");
		siteName = this.getIntent().getExtras().getString("site");
		pointsBean = (PointsBean) this.getIntent().getExtras()
				.getSerializable("pointsBean");
		scoreflag = this.getIntent().getExtras().getInt("scoreflag");
		username = this.getIntent().getExtras().getString("username");
		init();
		// Runs before getJoinMatchUser is even called, so this first tab is always built with
		// matchUesrBean still null.
		setIndictor(0);

		if (scoreflag == 0 || scoreflag == 1) {
		}
		getJoinMatchUser();// 获取参赛队员信息
	}

	/**
	 * Binds views and listeners, then posts username and matchid to checkJoin; only a reply whose
	 * flag is "0" sets isJoin false, while other flags or parse errors leave it true.
	 */
	private void init() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		btn_select = (RadioGroup) findViewById(R.id.btn_select);
		btn_select.setOnCheckedChangeListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		bottom_tab_one = (RadioButton) findViewById(R.id.bottom_tab_one);
		bottom_tab_two = (RadioButton) findViewById(R.id.bottom_tab_two);

		// 检查用户是否已经加入比赛
		String username = UserBean.getLocalUserBean().username;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("matchid", matchid);
		AsyncRequest.post(
				"http://203.0.113.10/app/rest/match/checkJoin",
				MapToStringUtil.mapToString(params),
				new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void start() {
					}

					@Override
					public void success(String response) {

						try {
							JSONObject object = new JSONObject(response);
							String flag = object.getString("flag");
							if ("0".equals(flag)) {
								isJoin = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null) {
								cd.dismiss();
							}
						}
					}

					@Override
					public void fail() {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUESTCODE == requestCode && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the two tabs falls back to position 0.
		int position = 0;
		switch (checkedId) {
		case R.id.bottom_tab_one:
			position = 0;
			break;
		case R.id.bottom_tab_two:
			position = 1;
			break;

		}
		setIndictor(position);
	}

	/**
	 * 设置指示器
	 * 
	 * @param ind
	 */
	public void setIndictor(int ind) {

		// One transaction per call; each case replaces the container's fragment and the commit at
		// the end applies it, but the early returns in the tab-1 fallback skip the commit, so the
		// container keeps its old fragment.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		position = ind;
		// 从MyGame进入时，第一个标签显示积分界面
		if (from.equals("MyGame") && position == 0) {
			position = 2;
		}
		// 从PlayGolfFragment进入时，第一个标签显示积分界面
		if (from.equals("PlayGolfFragment") && position == 0) {
			position = 2;
		}
		// 录入界面不需要确认按钮
		if (position == 0 || position == 2) {
			btn_ok.setVisibility(View.INVISIBLE);
		}

		switch (position) {
		case 0:
			tv_tip.setText(this.getResources().getString(
					R.string.string_points_total_tip));
			if (from != null
					&& (from.equals("PopLayerDetailActivity") || from
							.equals("PopLayerDetailNoYaoActivity"))) {
				btn_ok.setVisibility(View.INVISIBLE);
				enterFlag = 0;
			}
			totalFragment = new TotalHoleScoreFragment();
			Bundle bundle = new Bundle();
			bundle.putString("from", "PointsSelecterActivity");
			bundle.putString("matchid", matchid);
			bundle.putSerializable("matchUesrBean", matchUesrBean);
			totalFragment.setArguments(bundle);
			ft.replace(R.id.fragment_container, totalFragment);
			// Clearing here drops any partners picked on the per-hole tab once the user comes back
			// to the total tab.
			scoreUserId = "";
			break;
		case 1:
			
			// 未参加比赛时清空用户名
			if(from.equals("PopLayerDetailNoYaoActivity") && !isJoin){
				username = "";
			}
			// Tab 1 shows the entry fragment inline when scoreflag is 0 or the caller is one of
			// these three; otherwise the else branch moves the selection back to the first tab and
			// may start ScoreEachHoleActivity directly.
			if (scoreflag == 0 || from.equals("PopLayerDetailActivity")
					|| from.equals("PopLayerDetailNoYaoActivity") || from.equals("MyGame")) {
				tv_tip.setText(this.getResources().getString(
						R.string.string_points_each_tip));// 重新设定文字描述
				findViewById(R.id.fragment_container).setVisibility(
						View.VISIBLE);// 显示fragment容器
				btn_ok.setVisibility(View.VISIBLE);
				bf = new EachHoleScoreFragment();
				bundle = new Bundle();
				bundle.putString("from", from);// 来自哪里
				bundle.putString("matchid", matchid);
				bundle.putSerializable("bean", bean);
				bundle.putSerializable("pointsBean", pointsBean);
				bundle.putSerializable("matchUesrBean", matchUesrBean);// 参赛用户
				ArrayList<ScoreMemberBean> users = new ArrayList<ScoreMemberBean>();
				MatchUesrBean.UserMa tempMa = null;
				if (matchUesrBean != null) {
					// Builds curUsers. With username empty it adds the local user once and stops,
					// or adds nobody for a non-participant NoYao caller. Otherwise it adds each
					// member named username and, for a joined NoYao caller, the local user's
					// entry. Example: username "bob", local "amy", members [amy, bob] gives [amy,
					// bob] and tempMa bob.
					for (int i = 0; i < matchUesrBean.users.size(); i++) {// 从所有参赛人中获取
						MatchUesrBean.UserMa userMa = matchUesrBean.users.get(i);

						if (StringUtils.isEmpty(username)) {// 如果是管理员进来，默认是管理员

							// 未参加比赛
							if(!isJoin && from.equals("PopLayerDetailNoYaoActivity")){
								break;
							}
							ScoreMemberBean sMemberBean = new ScoreMemberBean();
							sMemberBean.username = UserBean.getLocalUserBean().username;
							sMemberBean.nickname = UserBean.getLocalUserBean().nickname;
							sMemberBean.headpic = UserBean.getLocalUserBean().headpic;
							users.add(sMemberBean);
							break;

						} else if (username.equals(userMa.username)
								|| // 如果传过来的用户名和遍历的用户的用户名相同或者
							UserBean.getLocalUserBean().username.equals(userMa.username) && isJoin && from.equals("PopLayerDetailNoYaoActivity")) {// 如果本人参与此比赛
								ScoreMemberBean sMemberBean = new ScoreMemberBean();
								sMemberBean.username = userMa.username;
								sMemberBean.nickname = userMa.nickname;
								sMemberBean.headpic = userMa.headpic;
								users.add(sMemberBean);
								if (isJoin && username.equals(userMa.username)
										&& !UserBean.getLocalUserBean().username
												.equals(userMa.username)
										&& from.equals("PopLayerDetailNoYaoActivity")) {
									tempMa = userMa;
								}
						}
					}
				}
				bundle.putSerializable("curUsers", users);
				if (from.equals("PopLayerDetailActivity") || from.equals("PopLayerDetailNoYaoActivity")) {
					// Only the bundle value is cleared; the field keeps the chosen player for later
					// tab switches from these callers.
					bundle.putSerializable("username", null);
				} else {
					bundle.putSerializable("username", username);
				}
				// Null unless the NoYao case above found a chosen player other than the local
				// user.
				bundle.putSerializable("UserMa", tempMa);
				bf.setArguments(bundle);
				ft.replace(R.id.fragment_container, bf);
			} else {
				// Checking the first tab fires onCheckedChanged, which runs setIndictor(0) in full
				// before this call continues.
				bottom_tab_one.setChecked(true);
				bottom_tab_two.setChecked(false);
				// Until the member list has loaded nothing is opened.
				if (!TextUtils.isEmpty(username) && matchUesrBean != null) {
					ArrayList<ScoreMemberBean> users = new ArrayList<ScoreMemberBean>();
					MatchUesrBean.UserMa userMa = null;
					for (int i = 0; i < matchUesrBean.users.size(); i++) {
						userMa = matchUesrBean.users.get(i);
						if (username.equals(userMa.username)) {
							ScoreMemberBean sMemberBean = new ScoreMemberBean();
							sMemberBean.username = userMa.username;
							sMemberBean.nickname = userMa.nickname;
							sMemberBean.headpic = userMa.headpic;
							users.add(sMemberBean);
							break;
						}
					}
					// Scoring opens only for a member whose name matched; userMa is then that member.
					if (!users.isEmpty()) {
						Intent intent = new Intent();
						intent.putExtra("curusers", users);
						intent.putExtra("matchid", matchid);
						intent.putExtra("keepUser", UserBean.getLocalUserBean().username);
						// "curUsers" here is one username, while "curusers" (lower case) carries
						// the ScoreMemberBean list; the two keys differ only in case.
						intent.putExtra("curUsers", userMa.username);
						intent.setClass(PointsSelecterActivity.this,
								ScoreEachHoleActivity.class);
						startActivity(intent);
					} else {
						return;
					}
				} else {
					return;
				}
			}
			break;
		case 2:
			tv_tip.setText(this.getResources().getString(
					R.string.string_points_total_tip));
			findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);// 显示fragment容器
			btn_ok.setVisibility(View.INVISIBLE);// 隐藏确认按钮
			pointsFragment = new PointsFragment();
			bundle = new Bundle();
			bundle.putString("matchid", matchid);
			bundle.putSerializable("username", username);// 用户名
			pointsFragment.setArguments(bundle);
			ft.replace(R.id.fragment_container, pointsFragment);
			break;
		}
		// Allows the commit even after the activity state is saved, at the cost of the change
		// possibly not surviving a restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			// On the points list, back closes the screen only for MyGame and PlayGolfFragment
			// callers, whose tab 0 maps to 2 anyway; other callers return to the total tab. Any
			// other position closes the screen.
			if (position == 2)
				if (from.equals("PlayGolfFragment") || from.equals("MyGame")) {
					finish();
				} else {
					setIndictor(0);
				}
			else
				finish();

			break;
		case R.id.btn_ok:
			if (position == 0) {// 跳转到积分界面
				Intent intent = new Intent();
				intent.putExtra("pointsBean", pointsBean);
				intent.setClass(this, PointsActivity.class);
				startActivity(intent);
			}
			if (position == 1) {
				// Checks run in order: start hole, tee colour, then partners (only for
				// non-participant NoYao callers); each failure shows a toast and breaks before
				// recordScore.
				if (TextUtils.isEmpty(startHole)) {
					Toast.makeText(PointsSelecterActivity.this, "请选择开打球洞",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(holeT)) {
					Toast.makeText(PointsSelecterActivity.this, "请选择T台", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if(from.equals("PopLayerDetailNoYaoActivity") && !isJoin){
					// 校验是否已经选择球友
					if (TextUtils.isEmpty(scoreUserId)) {
						Toast.makeText(PointsSelecterActivity.this, "请选择记分球友",
								Toast.LENGTH_SHORT).show();
						break;
					} else {
						
						// 从记分球友中去掉本人
						String localUsername = UserBean.getLocalUserBean().username;
						// Removes the local user, first as "name," and otherwise as a bare name.
						// Example with local "amy": "amy,bob" becomes "bob", and "bob,amy" becomes
						// "bob,".
						if(scoreUserId.indexOf(localUsername+ ",") != -1){
							scoreUserId = scoreUserId.replace(localUsername + ",","");
							
						}else if(scoreUserId.indexOf(localUsername) != -1){
							scoreUserId = scoreUserId.replace(localUsername,"");
							
						}
						// If only the local user had been picked, the list is now empty and the
						// same toast is shown.
						if(TextUtils.isEmpty(scoreUserId)){
							Toast.makeText(PointsSelecterActivity.this, "请选择记分球友",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				}
				recordScore(); // 调用接口上传数据
			}
			break;
		}
	}

	/**
	 * keepUser is the local user; curUsers is scoreUserId, or the local user alone when it is
	 * empty. "fristhole" and "color" carry the values stored by setStartHole and setHoleT.
	 */
	private String getParams2() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("keepUser", UserBean.getLocalUserBean().username);
		if (!TextUtils.isEmpty(scoreUserId)) {
			params.put("curUsers", scoreUserId);
		}else{
			params.put("curUsers", UserBean.getLocalUserBean().username);
		}

		
		params.put("fristhole", startHole);
		params.put("color", holeT);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * On code "1" it parses the nested scoreback JSON's curuser into members, moves the local user
	 * to the front (returned [bob, amy] with local amy becomes [amy, bob]), and opens
	 * ScoreEachHoleActivity with the same curUsers choice as getParams2. Any other code shows the
	 * server message; parse errors are only printed.
	 */
	private void recordScore() {// 界面上传开球的start
		AsyncRequest.post("http://203.0.113.10/app/rest/match/recordScore",
				getParams2(), new AsyncRequest.AsyncRequestResponseHandler() {

					@Override
					public void start() {
					}

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);
							String resultMsg = result.getString("message");
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								String scoreback = result
										.getString("scoreback");
								JSONObject resultDate = new JSONObject(
										scoreback);
								String curuser = resultDate.getString("curuser");
								ArrayList<ScoreMemberBean> users = ScoreMemberBean
										.getScoreMemberBeans(curuser);
								ScoreMemberBean localUser = null;
								for (int i = 0; i < users.size(); i++) {
									if (users
											.get(i)
											.username
											.equals(UserBean.getLocalUserBean().username)) {
										localUser = users.remove(i);
										break;
									}
								}
								if (localUser != null) {
									users.add(0, localUser);
								}

								Intent intent = new Intent();
								intent.putExtra("curusers", users);
								intent.putExtra("matchid", matchid);
								intent.putExtra("startHole", startHole);
								intent.putExtra("keepUser", UserBean.getLocalUserBean().username);
								if (!TextUtils.isEmpty(scoreUserId)) {
									intent.putExtra("curUsers", scoreUserId);
								}else{
									intent.putExtra("curUsers", UserBean.getLocalUserBean().username);
								}
								intent.setClass(PointsSelecterActivity.this,
										ScoreEachHoleActivity.class);
								startActivity(intent);
								return;
							}
							Toast.makeText(PointsSelecterActivity.this, resultMsg,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void fail() {

					}
				});
	}// 当前用户开球方法

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getAction()) {// EVENT分发机制

		case KeyEvent.KEYCODE_BACK:
			if (position == 2) {
				setIndictor(0);
				return true;
			}
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Only matchid is sent to joinMatchUser.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * On code "1" Gson maps the whole reply into matchUesrBean, which later tab builds read. Other
	 * codes and errors leave it as it was, so it stays null until a good reply arrives.
	 * getString("message") throws when the key is absent, so such a reply is ignored.
	 */
	private void getJoinMatchUser() {
		AsyncRequest.post(
				"http://203.0.113.10/app/rest/match/joinMatchUser",
				getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void start() {
					}

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);
							result.getString("message");
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								Gson gson = new Gson();
								matchUesrBean = gson.fromJson(response,
										MatchUesrBean.class);
							}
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

/*
 * Shows one team's details and lets the user follow or unfollow it, join it or leave it, all
 * through HTTP POST calls. onActivityCreated reads the team id from the arguments, init wires up
 * views and click listeners, and getDatas then fetches the team detail. Its success handler fills
 * teamBean, isjoin, isFans and the banner list, and setPage renders them. The follow, join and
 * exit requests each show a progress dialog in start and dismiss it in success or fail. A
 * successful exit silently re-fetches the detail through getoutDatas, and the join button's tag,
 * set by setPage, decides whether a click confirms joining or leaving.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.adapter.TeamDetailImagePagerAdapter;
import com.prileto.bean.TeamBean;
import com.prileto.bean.TeamDetailBannerBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.TeamDetailFragmentActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.YScrollDetecotr;
import com.prileto.view.AutoScrollViewPager;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Every view is looked up with getActivity().findViewById, so lookups rely on the inflated layout
 * already being in the activity's hierarchy, as it is by onActivityCreated.
 */
public class TeamDetailTabOneFragment extends Fragment{
	private GestureDetector mGestureDetector;
	private Button mAtteation,mJoin;
	private AutoScrollViewPager mViewPager;
	private TeamDetailImagePagerAdapter.PageChangeListener pageChangeListener;
	private List<TeamDetailBannerBean> banners;
	private TeamDetailImagePagerAdapter imgAdapter;
	private Button team_detail_join_team_out;
	private View mOpcontainer;
	private String teamId;
	private TextView mTeamArea,mTeamPersonCount,mTeamCap,mTeamXuanYan,mTeamName,mTeamCreateTime;
	/**
	 * Null until the first successful detail response; the follow click handler and setPage both
	 * check for null before using it.
	 */
	private TeamBean teamBean;
	private View mLayoutOne,mLayoutTwo,mLayoutThree,mLayoutFive;
	private String role;
	/**
	 * "1" means the current user is a member; refreshed from teamBean.isJoin on each detail
	 * response and read by setPage and the follow click handler.
	 */
	private String isjoin ;
	private int tag =0;
	/**
	 * "1" means the user follows the team; set from the detail response and overwritten by the
	 * follow response.
	 */
	private  String isFans;
	/**
	 * Stored as the join button's tag by setPage; OnJoinListener reads it to pick which request to
	 * send.
	 */
	public static final int TAG_JOIN = 1;
	public static final int TAG_OUT = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root element's layout_ attributes are not resolved
		// against the container.
		return inflater.inflate(R.layout.team_detail_layout, null);
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments bundle must carry "teamid"; teamId feeds the parameters of every request
		// except the follow toggle.
		teamId = getArguments().getString("teamid");
		role = getArguments().getString("role");
		// init must run before getDatas because the response handler writes into banners,
		// imgAdapter and the views that init sets up.
		init(); 
		getDatas();
	}
	private void init() {
		mGestureDetector = new GestureDetector(getActivity(), new YScrollDetecotr());
		mViewPager = (AutoScrollViewPager) getActivity().findViewById(R.id.auto_view_scroll);
		team_detail_join_team_out = (Button)getActivity().findViewById(R.id.team_detail_join_team_out);
		banners = new ArrayList<TeamDetailBannerBean>();
		// Seeds the list with one empty bean so the pager has a page to show before the detail
		// arrives.
		banners.add(new TeamDetailBannerBean());
		LinearLayout footerView = (LinearLayout) getActivity().findViewById(R.id.auto_view_scroll_footer);
		imgAdapter = new TeamDetailImagePagerAdapter(getActivity(), banners,footerView);
		imgAdapter.setInfiniteLoop(true);
		mViewPager.setAdapter(imgAdapter);
		// Set up the page change listener
		pageChangeListener = imgAdapter.new PageChangeListener();
		mViewPager.setOnPageChangeListener(pageChangeListener);
		mTeamName = (TextView) getActivity().findViewById(R.id.team_name);
		mTeamCap = (TextView) getActivity().findViewById(R.id.team_capt);
		mTeamArea = (TextView) getActivity().findViewById(R.id.team_area);
		mTeamPersonCount = (TextView) getActivity().findViewById(R.id.team_person);
		mTeamCreateTime = (TextView) getActivity().findViewById(R.id.team_create_time);
		mTeamXuanYan = (TextView) getActivity().findViewById(R.id.team_dream);
		mLayoutOne=getActivity().findViewById(R.id.layout_one);
		mLayoutTwo=getActivity().findViewById(R.id.layout_two);
		mLayoutThree=getActivity().findViewById(R.id.layout_three);
		mLayoutFive=getActivity().findViewById(R.id.layout_five);
		mJoin = (Button) getActivity().findViewById(R.id.team_detail_join_team);
		mOpcontainer =  getActivity().findViewById(R.id.team_atteation_container);
		mAtteation = (Button) getActivity().findViewById(R.id.team_attetion);
		mAtteation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Members may not toggle following, so a toast is shown instead. Clicks before the
				// team has loaded (teamBean null) do nothing.
				if("1".equals(isjoin)){
					Toast.makeText(getActivity(), "球队队员不能取消关注所在的球队", Toast.LENGTH_SHORT).show();
				}else if(teamBean != null){
					doAttention(teamBean);	
				}
				
			}
		});
		team_detail_join_team_out.setOnClickListener(new OutJoinListener());
		mJoin.setOnClickListener(new OnJoinListener());
		
	}
	/**
	 * Sends the current isFan value; doAttention stores the server's returned isfans back into the
	 * bean, so the next click sends the updated state.
	 */
	private String getAtParams(TeamBean tb) {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("userid", UserBean.getLocalUserBean().username);
		params.put("teamid", tb.teamid);
		params.put("isfans",tb.isFan);
		return MapToStringUtil.mapToString(params);
	}
	
	private void doAttention(TeamBean tb) {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/fans", getAtParams(tb) ,new AsyncRequest.AsyncRequestResponseHandler(){
            // Created in start and dismissed in success or fail, so the progress dialog spans
            // exactly one request.
            CustomDialog cd;

			@Override
			public void success(String in) {
				try{
					JSONObject result = new JSONObject(in);
					String resultCode=result.getString("code");
					// The server message is toasted whatever the result code is.
					Toast.makeText(getActivity(),result.getString("message"),Toast.LENGTH_LONG).show();
					if("1".equals(resultCode)){
						isFans = result.getString("isfans");
					// Only a non-empty isfans changes the button. For example, "1" sets the
					// unfollow label and "0" the follow label, and the bean is updated to match.
					if(!TextUtils.isEmpty(isFans)){
						if(isFans.equals("1")){
							mAtteation.setText("取消关注");
						}else{
							mAtteation.setText("关注");
						}
						teamBean.isFan = isFans;
						}
					}
				
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "请求中");
			}

			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(),R.string.request_fail,Toast.LENGTH_LONG).show();
			}
			
		} );
	}
	
	/**
	 * Posts the exit request with the same username/teamid parameters as the detail request; on
	 * code "1" the page is reloaded so the join button flips back.
	 */
	private void outJoin() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/exitTeam", getParams() ,new AsyncRequest.AsyncRequestResponseHandler(){
            CustomDialog cd;

			@Override
			public void success(String in) {
				try{
				JSONObject result = new JSONObject(in);
				String resultCode=result.getString("code");
				String resultMsg = result.getString("message");
				if("1".equals(resultCode)){
					getoutDatas();
				}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "处理中...");
			}

			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(),R.string.request_fail,Toast.LENGTH_LONG).show();
			}
			
		} );
	}
	/**
	 * Quiet re-fetch used after leaving: no progress dialog, no role check and no isFans update.
	 * It rebuilds the banners and calls setPage so the member-only fields and the join button
	 * reflect the new membership.
	 */
	private void getoutDatas() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/getTeamDetail", getParams() ,new AsyncRequest.AsyncRequestResponseHandler(){
	

			@Override
			public void success(String in) {
				try{
					JSONObject result = new JSONObject(in);
					String resultCode=result.getString("code");
					String resultMsg = result.getString("message");
					if("1".equals(resultCode)){
						teamBean = TeamBean.getTeamDetail(result.getString("team"));
						isjoin = teamBean.isJoin;
						banners.clear();
						if(teamBean.teampic!=null){
						// Each comma-separated picture becomes one page; for example "a.jpg,b.jpg"
						// yields two beans. A null value yields one bean with an empty url, so the
						// pager is never left empty.
						String[] pics = teamBean.teampic.split(",");
						for(String url :pics){
							TeamDetailBannerBean bean = new TeamDetailBannerBean();
							bean.url=url;
							banners.add(bean);
						}
						}else{
							TeamDetailBannerBean bean = new TeamDetailBannerBean();
							bean.url="";
							banners.add(bean);
						}
						imgAdapter.setDatas(banners);
						imgAdapter.notifyDataSetChanged();
						setPage();		
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void start() {
			}

			@Override
			public void fail() {
				
			}
			
		} );
	}
	/**
	 * Initial load. A "LEADER" or "ADMIN" role is handed to the host activity, which is told
	 * setIndictor(0), and the method returns before the banners and fields are filled.
	 */
	private void getDatas() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/getTeamDetail", getParams() ,new AsyncRequest.AsyncRequestResponseHandler(){
            CustomDialog cd;

			@Override
			public void success(String in) {
				try{
					JSONObject result = new JSONObject(in);
					String resultCode=result.getString("code");
					String resultMsg = result.getString("message");
				System.out.println(in);
					if("1".equals(resultCode)){
						teamBean = TeamBean.getTeamDetail(result.getString("team"));
						if("LEADER".equals(teamBean.role) || "ADMIN".equals(teamBean.role)){
							TeamDetailFragmentActivity activity = ((TeamDetailFragmentActivity)getActivity());
							activity.setRole(teamBean.role);
							activity.setIndictor(0);
							// Returning inside try still runs finally, so the progress dialog is
							// dismissed on this path too.
							return ;
						}
						isjoin = teamBean.isJoin;
						isFans = teamBean.isFan;
						
						banners.clear();
						if(teamBean.teampic!=null){
						String[] pics = teamBean.teampic.split(",");
						for(String url :pics){
							TeamDetailBannerBean bean = new TeamDetailBannerBean();
							bean.url=url;
							banners.add(bean);
						}
						}else{
							TeamDetailBannerBean bean = new TeamDetailBannerBean();
							bean.url="";
							banners.add(bean);
						}
						imgAdapter.setDatas(banners);
						imgAdapter.notifyDataSetChanged();
						setPage();		
						// The loaded bean is shared through a static field on the host activity,
						// but only on the non-leader path.
						TeamDetailFragmentActivity.teamBean=teamBean;
					}else{
						// A non-"1" code shows the server's message instead of filling the page.
						Toast.makeText(getActivity(),resultMsg,Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "处理中...");
			}

			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(),R.string.request_fail,Toast.LENGTH_LONG).show();
			}
			
		} );
	}
	/**
	 * On code "1" this only reveals the separate exit button; isjoin and the join button's tag
	 * keep their values until the next detail fetch.
	 */
	private void toJoin() {
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/team/joinTeam", getJoinParams() ,new AsyncRequest.AsyncRequestResponseHandler(){
            CustomDialog cd;

			@Override
			public void success(String in) {
				try{
				JSONObject result = new JSONObject(in);
				String resultCode=result.getString("code");
				String resultMsg = result.getString("message");
				Toast.makeText(getActivity(),resultMsg,Toast.LENGTH_LONG).show();
				if("1".equals(resultCode)){
					team_detail_join_team_out.setVisibility(View.VISIBLE);
				}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在加载...");
			}

			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(),R.string.request_fail,Toast.LENGTH_LONG).show();
			}
			
		} );
	}
	/**
	 * Each hide flag is "Y" or not. The captain and person count are masked only for non-members,
	 * the area is masked for everyone when flagged, and the motto is masked whenever hidetitle is
	 * "Y".
	 */
	protected void setPage() {
		if(teamBean !=null){
		mTeamName.setText(teamBean.teamname);
		if("Y".equals(teamBean.hideleader) && isjoin.equals("0")){
			mTeamCap.setText("隐藏");
		}else{
			// The row containers are made visible only when their value is shown. For example,
			// hidearea "Y" with isjoin "1" still shows the masked text and leaves mLayoutTwo
			// untouched.
			mLayoutOne.setVisibility(View.VISIBLE);
			mTeamCap.setText(teamBean.nickname);
		}
		if("Y".equals(teamBean.hidearea) && isjoin.equals("0")){
			mTeamArea.setText("隐藏");
		}else{
			if("Y".equals(teamBean.hidearea)){
				mTeamArea.setText("隐藏");	
			}else{
				mLayoutTwo.setVisibility(View.VISIBLE);
			mTeamArea.setText(teamBean.provincename + " " +teamBean.cityname);
			}
		}
		if("Y".equals(teamBean.hidepersoncount) && isjoin.equals("0")){
			mTeamPersonCount.setText("隐藏");
		}else{
			mLayoutThree.setVisibility(View.VISIBLE);
			mTeamPersonCount.setText(teamBean.personcount+"人");
		}
		if("Y".equals(teamBean.hidetitle)){
			mTeamXuanYan.setText("隐藏");
		}else{
			mLayoutFive.setVisibility(View.VISIBLE);
		mTeamXuanYan.setText(teamBean.teamtitle);
		}
		// Keeps only the text before the first space, dropping any time part of the creation
		// timestamp.
		mTeamCreateTime.setText(teamBean.createtime.split(" ")[0]);
		// A member (isjoin "1") gets the leave label and TAG_OUT; anyone else gets the apply label
		// and TAG_JOIN.
		mJoin.setText("1".equals(isjoin) ? "退出球队" : "申请加入");
		mJoin.setTag("1".equals(isjoin) ? TAG_OUT : TAG_JOIN);
		if("1".equals(isFans)){
			mAtteation.setText("取消关注");
		}else{
			mAtteation.setText("关注");
		}
		}
	}
		
	/**
	 * Used by the detail and exit requests; keyed by "username".
	 */
	private String getParams() {
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("username", UserBean.getLocalUserBean().username);
		params.put("teamid", teamId);
		return MapToStringUtil.mapToString(params);
	}
	
	/**
	 * Same values as getParams but keyed by "userid", as the join endpoint expects.
	 */
	private String getJoinParams(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("teamid", teamId);
		params.put("userid", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * Confirms the action named by the button's tag, then calls toJoin or outJoin from the
	 * dialog's positive button.
	 */
	private final class OnJoinListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is set once the team has loaded (setPage)
			if (v.getTag() == null) {
				return;
			}
			// Copied to a final local (shadowing the field) so the dialog's anonymous listener can
			// capture it.
			final int tag = (Integer) v.getTag();
			String message = "";
			if (tag == TAG_JOIN) {
				message = "确定加入该球队吗?";
			}
			if (tag == TAG_OUT) {
				message = "确定退出该球队吗?";
			}
			new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle("")
					.setMessage(message)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (tag == TAG_JOIN) {
										toJoin();
									} else if (tag == TAG_OUT) {
										outJoin();
									}
									dialog.dismiss();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}
	
	/**
	 * Handles the separate exit button: it always confirms leaving and then calls outJoin,
	 * whatever the join button's tag is.
	 */
	private final class OutJoinListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(getActivity())
					.setCancelable(false)
					.setTitle("")
					.setMessage("确定退出该球队吗?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
										outJoin();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

}

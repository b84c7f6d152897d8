/*
 * Lets the user pick a sub-course of a golf site and return it to the caller, or fall back to the
 * whole site when none exist. onCreate binds views, reads the "from", "holenum" and
 * "BallPlaceBean" extras, then posts a sub-course query. A reply code of "1" fills the list;
 * tapping a row sends that ChildBallPlaceBean back as the result. Any other code shows a dialog
 * whose confirm action depends on "from": it either creates a match through doCreateGame and
 * getParams2, both keyed on siteflag, or opens CreateGameActivity with the whole site.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.ChildBallPlaceBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.UserBean;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 选择球场：子球场 或 前九洞  后九洞
 *
 */
public class ChildBallPlaceSettingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageButton back_button;
	private ListView listview_ballplace;
	private BallPlaceSettingAdapter adapter;
	/**
	 * Replaced wholesale on a successful reply; the adapter reads this field on every call, so
	 * notifyDataSetChanged is enough to show the new list.
	 */
	private List<ChildBallPlaceBean> ballPlaceBeanList;
	private LayoutInflater inflater;
	private BallPlaceBean ballPlaceBean;
	/**
	 * Name of the launching screen; it picks the branch run when no sub-courses exist.
	 */
	private String from;
 
	/**
	 * Another activity's instance; the PlayGolfFragment branch finishes it once a match is
	 * requested.
	 */
	public static BallPlaceSettingActivity ballPlaceSettingActivity;
	public static final int REQUESTCODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ballplace_setting);
		// Order matters: initData attaches the adapter to the list bound here, and getDatas needs
		// the ballPlaceBean that initData reads.
		init();
		initData();
		getDatas();
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		inflater = LayoutInflater.from(this);
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		listview_ballplace = (ListView) findViewById(R.id.listview_ballplace);
		listview_ballplace.setOnItemClickListener(this);
		
		from = getIntent().getStringExtra("from");
	}
	/**
	 * 初始化数据
	 */
	private int holenum;
	private void initData() {
		// A holenum of 0 (extra missing) means no hole filter: getRequestParams then leaves "holenum"
		// out of the request.
		holenum = getIntent().getIntExtra("holenum", 0);
	ballPlaceBeanList = new ArrayList<ChildBallPlaceBean>();
		// If this extra is absent, getDatas sends nothing and the list stays empty.
		ballPlaceBean = (BallPlaceBean) getIntent().getSerializableExtra("BallPlaceBean");  
		adapter = new BallPlaceSettingAdapter();
		listview_ballplace.setAdapter(adapter);
	}
	/***
	 * 获取子球场网络请求参数
	 */
	private String getRequestParams(){
		HashMap<String,String> params = new HashMap<String,String>();
		// Needs a non-null ballPlaceBean; getDatas only calls this after checking that.
		params.put("siteid", ballPlaceBean.siteid);
		if(holenum != 0){
			params.put("holenum", holenum+"");
		}
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * 获取子球场
	 */ 
	private void getDatas() {
		if(null != ballPlaceBean){
			final ChildBallPlaceSettingActivity activity = ChildBallPlaceSettingActivity.this;
			// start shows a loading dialog; success (in finally) and fail each dismiss it.
			AsyncRequest.post("http://203.0.113.27/golf/rest/site/getsetedSite", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler(){
				private CustomDialog cd;

				@Override
				public void success(String response) {
					try {
						JSONObject result = new JSONObject(response);
						String resultCode = result.getString("code");
						if("1".equals(resultCode)){
							ballPlaceBeanList = ChildBallPlaceBean.getBallPlaceBeans(result.getString("sites"));	
						}else{
                             // Any code other than "1" is treated as "no sub-courses".
                             final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                             builder.setMessage("暂无子球场，系统为您默认选择！");
                             // Not cancelable, so the dialog can only be closed by the confirm
                             // button, which runs the default choice.
                             builder.setCancelable(false);
                             builder.setTitle("友情提示");
                             builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// From PlayGolfFragment, a match is created on the whole site
									// with siteflag "1", which getParams2 reads.
									if("PlayGolfFragment".equals(from)){
										siteflag = "1";
							         	doCreateGame();
							         	ballPlaceSettingActivity.finish();
							        }else if("CreateGameActivity".equals(from)){
							        	 // Builds a child bean from the parent site (its siteid
							        	 // goes into matchid), stores the site in
							        	 // GameDetailTabOneFragment's static fields and clears its
							        	 // 18-hole ones. It then opens CreateGameActivity without
							        	 // finishing this activity.
							        	 Intent intent = new Intent();
							    		 siteflag = "1";
							    		 ChildBallPlaceBean childBallPlaceBean = new ChildBallPlaceBean();
							    		 childBallPlaceBean.sitename = ballPlaceBean.sitename;
							    		 childBallPlaceBean.matchid = ballPlaceBean.siteid;
							    		 GameDetailTabOneFragment.sitename = ballPlaceBean.sitename;
							    	     GameDetailTabOneFragment.matchsite = ballPlaceBean.siteid;
							    		 
							    		 GameDetailTabOneFragment.csitename18 = "";
							    		 GameDetailTabOneFragment.csiteid18 = "";
							    		 intent.putExtra("childBallPlaceBean", childBallPlaceBean);
							    		 intent.putExtra("siteflag", siteflag);
							    	 	 intent.putExtra("BallPlaceBean", ballPlaceBean);
							    		 intent.setClass(ChildBallPlaceSettingActivity.this, CreateGameActivity.class);
							     		 startActivity(intent); 
							         }
								}
							});
                             AlertDialog dialog = builder.create();
                             dialog.show();
						}
						// Runs in both branches; after a failure code the list is unchanged.
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if(cd != null){
							cd.dismiss();
						}
					}
				}
				@Override
				public void start() {
					cd = CustomDialog.show(ChildBallPlaceSettingActivity.this, "正在加载中...");
				}
				@Override
				public void fail() {
					if(cd != null){
						cd.dismiss();
					}
					Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}});
		}
	}
	
	private final class BallPlaceSettingAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ballPlaceBeanList == null ? 0 : ballPlaceBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return ballPlaceBeanList.get(position);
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
				convertView = inflater.inflate(R.layout.adapter_childballplace_select, null);
				wrapper.item_name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(wrapper);
			} else {
				wrapper = (DataWrapper) convertView.getTag();
			}
			// Rows are labelled "<sub-course>-(<holenum>洞)", for example "A-(18洞)" for holenum 18.
			ChildBallPlaceBean bean = ballPlaceBeanList.get(position);
			if (bean != null) {
				String siteName   = bean.sitename;
				String csiteName  = bean.csitename;
				// Two fixed site/sub-course pairs are labelled as nine holes played twice rather
				// than with their holenum.
				if(("北京华彬国际高尔夫俱乐部".equals(siteName)&&"灯光球场".equals(csiteName))||("天津新城帝景高尔夫俱乐部".equals(siteName)&&"水岸球场".equals(csiteName))){
					wrapper.item_name.setText(bean.csitename + "-(9洞 x2)");
				}else{
					wrapper.item_name.setText(bean.csitename + "-(" + bean.holenum + "洞)");	
				}
			}
			return convertView;
		}

		private final class DataWrapper {
			public TextView item_name;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * Starts as "3" and becomes "1" in the no-sub-course dialog, before doCreateGame reads it
	 * through getParams2.
	 */
	private String siteflag = "3";
	
	public static final String STRING_SELECT_TYPE_1 = "选择子球场";
	public static final String STRING_SELECT_TYPE_2 = "选择前九洞";
	public static final String STRING_SELECT_TYPE_3 = "选择后九洞";
	public static final String BALL_TYPE_1 = "1";
	public static final String BALL_TYPE_2 = "2";
	public static final String BALL_TYPE_3 = "3";

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		Intent intent = new Intent();
		// The tapped bean goes back under the key "ChildBallPlaceBean" to whichever activity
		// started this one for a result.
		intent.putExtra("ChildBallPlaceBean", ballPlaceBeanList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 无子球场时直接创建比赛
	 */
	private void doCreateGame() {
					// On code "1", opens PointsSelecterActivity with the new matchid and a
					// PointsBean whose sub-course fields are all "0", then finishes.
					AsyncRequest.post("http://203.0.113.27/golf/rest/match/addMatch", getParams2(),new AsyncRequest.AsyncRequestResponseHandler(){
						private CustomDialog cd;
						@Override
						public void success(String response) {
							try {
								JSONObject result = new JSONObject(response);
								String resultCode = result.getString("code");
								// The server's message is shown whatever the code is.
								Toast.makeText(getApplicationContext(),result.getString("message"), Toast.LENGTH_LONG).show();
								if("1".equals(resultCode)){
									String matchid = result.getString("matchid");
									Intent intent = new Intent();
									intent.putExtra("from", "PlayGolfFragment");
									intent.putExtra("matchid", matchid);
									intent.putExtra("username",UserBean.getLocalUserBean().username);
									intent.setClass(ChildBallPlaceSettingActivity.this, PointsSelecterActivity.class);
									PointsBean pointsBean = new PointsBean();
									pointsBean.flag = "1";
									pointsBean.site = ballPlaceBean.siteid;
									pointsBean.eighteensite = "0";
									pointsBean.frontninesite = "0";
									pointsBean.behindninesite = "0";
									pointsBean.eighteensitename = "";
									intent.putExtra("pointsBean", pointsBean);
									startActivity(intent);
									finish();
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								if(cd != null){
									cd.dismiss();
								}
							}
						}
						@Override
						public void start() {
							cd = CustomDialog.show(ChildBallPlaceSettingActivity.this,getString(R.string.loading_text_commit));
						}
						@Override
						public void fail() {
							if(cd != null){
								cd.dismiss();
							}
							Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					});
	}
	private String getParams2() {
		final JSONObject json = new JSONObject();
		String params="";
		try {
			String siteid="";
			String csiteid18="";
			String csiteid9a="";
			String csiteid9b="";
			// Site ids are filled only when siteflag is "1"; otherwise matchsite and all
			// sub-course fields are sent as empty strings.
			if(siteflag=="1"){
				siteid=ballPlaceBean.siteid;
				csiteid18="0";
				csiteid9a="0";
				csiteid9b="0";
			}
			json.put("matchname", "打高尔夫");
			json.put("matchsite", siteid);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        // Match time is the device's current time, formatted as yyyy-MM-dd HH:mm:ss.
	        String matichtimer = sdf.format(new Date());
			json.put("matchtime", matichtimer);
			json.put("matchuser", UserBean.getLocalUserBean().username);
			json.put("open", "Y");
			json.put("istemp", 1);
			json.put("isJoin", 1);
			json.put("sitename", ballPlaceBean.sitename);
			json.put("eighteenSite", csiteid18);
			json.put("frontNineSite", csiteid9a);
			json.put("behindNineSite", csiteid9b);
			HashMap<String,String> paramMap = new HashMap<String,String>();
			// The whole JSON object is sent as one "jsondata" form field.
			paramMap.put("jsondata", json.toString());
			params = MapToStringUtil.mapToString(paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
}

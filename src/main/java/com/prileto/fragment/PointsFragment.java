/*
 * Lets a user view and submit their stroke count for one match. onActivityCreated reads the
 * arguments (username, matchid, from, and optionally data, bean, site and pointsBean), then init
 * wires up the input, and requestHistoryData fetches the saved score and handicap and fills them
 * in. While the user types, the net score (strokes minus handicap) is shown live; handicapValue
 * stays 0 until the history response sets it. Submitting runs checkValid, which also stores the
 * text in mPoint, and then updatePlayGolf posts it; on success, unless the fragment was opened
 * from "MyGame", it calls setIndictor(0) on the hosting PointsSelecterActivity.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameDetailVipBean;
import com.prileto.bean.MatchUesrBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.ToastTool;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

public class PointsFragment extends Fragment implements View.OnClickListener {

	private EditText pointInput;//杆数
	private Button points_commit;//提交成绩
	private String username;//用户名
	private String matchid;
	private PointsBean pointsBean;
	private TextView tv_point_j;//纯杆数
	private String mPoint;//杆数
	/**
	 * Subtracted from the typed strokes to give the net figure; it stays 0 until
	 * requestHistoryData succeeds.
	 */
	private float handicapValue;//rangdian
	private ImageButton back;
	private String from;
	private MatchUesrBean.UserMa data;
	/**
	 * Built locally in onActivityCreated; its username comes from the "data" or "bean" argument
	 * and is sent only by pointRequest.
	 */
	private UserBean user;
	private String mSiteName;//球场类型
	private String totalPointStr = "";
	/**
	 * These three hole-count fields come from pointsBean, and pointRequest fills in "0" for any
	 * that are empty.
	 */
	private String eighteensite;
	private String frontninesite;
	private String behindninesite;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.pointsfragment_layout, null);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		user = new UserBean();
		if((getArguments() != null)&&getArguments().containsKey("data")){
			data = (MatchUesrBean.UserMa) getArguments().getSerializable("data");
			if(data != null){
				user.username = data.username;
			}
			
		}
		
		// This check runs after the "data" check, so when both arguments are present, the bean's
		// userid replaces the username taken from data.
		if((getArguments() != null)&&getArguments().containsKey("bean")){
			GameDetailVipBean bean = (GameDetailVipBean) getArguments().getSerializable("bean");
			if(bean != null){
				user.username = bean.userid;
			}
		}
		
		// When pointsBean is also present, its site replaces this value below.
		if((getArguments() != null)&&getArguments().containsKey("site")){
			String siteName = getArguments().getString("site");
			if(siteName != null){
				mSiteName = siteName;
			}
		}
		
		// These username and matchid values, not user.username, are what requestHistoryData and
		// updatePlayGolf send.
		username = getArguments().getString("username");
		matchid = getArguments().getString("matchid");
		pointsBean = (PointsBean) getArguments().getSerializable("pointsBean");
		from = getArguments().getString("from");

		
		if(pointsBean != null){
			mSiteName = pointsBean.site;
			eighteensite = pointsBean.eighteensite;
			frontninesite = pointsBean.frontninesite;
			behindninesite = pointsBean.behindninesite;
		}
		// init must run before requestHistoryData, because the success handler writes to
		// pointInput and tv_point_j.
		init();
		requestHistoryData();
	}
	
	@SuppressWarnings("deprecation")
	private void init(){
		
		pointInput = (EditText) getActivity().findViewById(R.id.point_edit_id);
		tv_point_j = (TextView) getActivity().findViewById(R.id.tv_point_j);
		points_commit = (Button) getActivity().findViewById(R.id.points_commit);
		points_commit.setOnClickListener(this);
		
		pointInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing "90" with a handicap of 12.5 shows 77.5.
				totalPointStr = pointInput.getText().toString();
				
				if(TextUtils.isEmpty(totalPointStr)){
					tv_point_j.setText("0.0");
				}else{
					// Text parseFloat cannot read, such as a lone "-" or ".", shows 0.0 as empty
					// input does.
					try {
						float endintergerPoint = Float.parseFloat(totalPointStr);
						tv_point_j.setText(String.valueOf(endintergerPoint - handicapValue));
					} catch (NumberFormatException e) {
						tv_point_j.setText("0.0");
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.points_commit:
			// A count reaches the server only when it is valid, and checkValid has already stored
			// it in mPoint.
			if(checkValid()) {
				updatePlayGolf();
			}
			break;
			
		default:
			
			break;
		}
	}

// 先请求之前球员在该次比赛中打的杆数
	private void requestHistoryData() {
		if(user == null){
			ToastTool.showToast(getActivity(), "没有用户信息");
			return;
		}
		
		// Without a matchid nothing is requested, so the input stays empty and the handicap stays
		// 0.
		if(TextUtils.isEmpty(matchid)){
			ToastTool.showToast(getActivity(), "没有赛事信息");
			return;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("matchid", matchid);
		
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/match/simpleRecord",
				MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler(){
					
			CustomDialog cd;
			@Override
			public void success(String in) {
				
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					
					if ("1".equals(resultCode)) {
						// Both fields must be present and numeric; if either is missing or
						// unreadable, the exception is caught and the input is left as it was.
						String historyScore = result.getString("historyScore");
						String handicap = result.getString("handicap");
						
						float endintergerPoint = Float.parseFloat(historyScore);
						// Stored so that later typing is netted against the same handicap.
						handicapValue = Float.parseFloat(handicap);
						
						// setText fires the TextWatcher, which computes the same net value with
						// the handicap already stored.
						pointInput.setText(historyScore);
						tv_point_j.setText(String.valueOf(endintergerPoint - handicapValue));
					}else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				// The dialog is dismissed in success's finally block or in fail.
				cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
			}
			
			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	// 请求修改某次赛事 某个球员的成绩，  即打了多少杆
	private void updatePlayGolf() {	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("matchid", matchid);
		// mPoint was filled by checkValid just before this call.
		params.put("point", mPoint);

		AsyncRequest.post("http://203.0.113.27/golfapp/rest/match/updatePlayGolfMatch",
				MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler(){
					
			CustomDialog cd;
			@Override
			public void success(String in) {
				
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					
					if ("1".equals(resultCode)) {
						Toast.makeText(getActivity(), getString(R.string.point_has_submit_tex), Toast.LENGTH_LONG).show();
							// Example: a from of null or "PlayGolfFragment" switches the
							// indicator; a from of "MyGame" shows only the toast.
							if(TextUtils.isEmpty(from) || !from.equals("MyGame")){
								if(getActivity() instanceof PointsSelecterActivity){
									((PointsSelecterActivity)getActivity()).setIndictor(0);
								}
			
							}
					}else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
			}
			
			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
	// 请求参与打高尔夫的，创建比赛的接口
	private void pointRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty hole counts are sent as "0", and the defaults are written back into the fields.
		if(TextUtils.isEmpty(eighteensite)){
			eighteensite = "0";
		}
		if(TextUtils.isEmpty(frontninesite)){
			frontninesite = "0";
		}
		if(TextUtils.isEmpty(behindninesite)){
			behindninesite = "0";
		}
	
		params.put("matchname","打高尔夫");//固定传
		// Unlike updatePlayGolf, this sends user.username under the key "user", together with the
		// site type and the three hole counts.
		params.put("user", user.username);
		params.put("point", mPoint);
		params.put("site", mSiteName);//球场类型
		params.put("eighteensite", eighteensite);//18洞 
		params.put("frontninesite", frontninesite);//前9洞
		params.put("behindninesite", behindninesite);//后9洞
		
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/matchUser/playGolf",MapToStringUtil.mapToString(params), new AsyncRequest.AsyncRequestResponseHandler(){
					CustomDialog cd;
					@Override
					public void success(String in) {		
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							
							if ("1".equals(resultCode)) {
								Toast.makeText(getActivity(), getString(R.string.point_has_submit_tex), Toast.LENGTH_LONG).show();
								Intent intent = new Intent();
							}else {
								Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cd != null){
								cd.dismiss();
							}
						}
					}
					
					@Override
					public void start() {
						cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
					}
					
					@Override
					public void fail() {
						if(cd != null){
							cd.dismiss();
						}
						if(getActivity() == null){
							return;
						}
						Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
					}
				});
	}
	
	private boolean checkValid() {
		// Stores the raw text in mPoint, which updatePlayGolf then sends as "point".
		mPoint = pointInput.getText().toString();
		boolean flag = false;   //默认不合法	
		if(TextUtils.isEmpty(mPoint)){
			Toast.makeText(getActivity(), getString(R.string.point_input_not_empty_tex), Toast.LENGTH_SHORT).show();
		}else{
			 // Text that is not an integer, such as "9.5", counts as 0. The valid range is 1 to
			 // 999.
			 int tempCount;
			 try {
				 tempCount = Integer.parseInt(mPoint);
			 } catch (NumberFormatException e) {
				 tempCount = 0;
			 }
			// Example: "72" passes; "0", "-3" and "1000" show the error toast and the method
			// returns false.
			if (tempCount <= 0 || tempCount > 999) { 
				Toast.makeText(getActivity(), "杆数输入不正确", Toast.LENGTH_SHORT).show();
			}else {
				flag = true;
			}
			
		}
		return flag;
	}

}

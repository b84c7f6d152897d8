/*
 * Shows the match's participants, fetched with usertype "1", in a list where a tap opens the
 * scoring screen and a long press offers to remove another user. onActivityCreated reads the match
 * id from the arguments, wires the list in init, then loads with getDatas behind a progress
 * dialog. onResume reloads silently through getDatasResume. Because onResume follows
 * onActivityCreated, the first display posts two fetches. Every loader replaces the shared vips
 * list that VipAdapter reads and then notifies the adapter. A successful removal calls getDatas
 * again, so the list matches the server.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameDetailVipBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameDetailTabThreeFragment extends Fragment{
	/**
	 * Taken from the activity in init and used by VipAdapter.getView to inflate rows.
	 */
	private LayoutInflater inflater;
	private ListView mList;
	private VipAdapter adapter;
	/**
	 * Participants from the last successful fetch; it stays null until then, and getCount reports
	 * 0 while it is null.
	 */
	private List<GameDetailVipBean> vips;
	/**
	 * Sent as "matchid" in both requests and passed as an extra to the scoring screen.
	 */
	private String matchid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_detail_teams_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments bundle holding "id". Reading it before
		// init and getDatas means every request built afterwards carries it.
		matchid = getArguments().getString("id");
		init();
		getDatas();
	}
	
	private void init() {
		inflater = getActivity().getLayoutInflater();
		// Looked up through the activity's hierarchy, which contains this fragment's view by the
		// time onActivityCreated runs; the invite button there is hidden for this tab.
		mList = (ListView)getActivity().findViewById(R.id.main_my_date_list);
		((Button)getActivity().findViewById(R.id.bottom_send_yaoqing)).setVisibility(View.GONE);
		adapter = new VipAdapter();
		mList.setAdapter(adapter);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The gates run in order: state "3" or "0" blocks every user, and "1" blocks only
				// when GameDetailTabOneFragment.isFaqiren is false. Any other state passes; for
				// example, state "1" with isFaqiren true goes on to open the row.
				if("3".equals(GameDetailTabOneFragment.gameState)){
					Toast.makeText(getActivity(), "已取消，不可记分", Toast.LENGTH_SHORT).show();
					return;
				}
				if("0".equals(GameDetailTabOneFragment.gameState)){
					Toast.makeText(getActivity(), "未开赛，不可记分", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!GameDetailTabOneFragment.isFaqiren&&"1".equals(GameDetailTabOneFragment.gameState)){
					Toast.makeText(getActivity(), "已结束，不可记分", Toast.LENGTH_SHORT).show();
					return;
				}
				GameDetailVipBean bean = (GameDetailVipBean)adapter.getItem(position);
				// Only rows with a non-null pointtype open PointsSelecterActivity; other taps do
				// nothing. The user's id travels under the extra key "username".
				if(bean.pointtype != null){
					Intent intent = new Intent();
					intent.putExtra("matchid", matchid);
					intent.putExtra("scoreflag", bean.scoreflag);
					intent.putExtra("username", bean.userid);
					intent.putExtra("from", "MyGame");
					intent.setClass(getActivity(), PointsSelecterActivity.class);
					startActivity(intent);
				}
				
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The position indexes vips directly, since the adapter serves rows in the same
				// order.
				GameDetailVipBean u = vips.get(arg2);
				if(u != null){
					// The local user cannot remove themselves
					if(!u.userid.equals(UserBean.getLocalUserBean().username)){
						showDialog(u.userid);
						// Returning true consumes the long press, so the normal item click does
						// not also fire.
						return true;
					}
				}
				// Left unconsumed for the local user's own row.
				return false;
			}
		});
	}
	
	/**
	 * Only the positive button removes the user; the negative button just closes the dialog.
	 */
	private void showDialog(final String userid){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否将此人踢出比赛?"); 
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeMatchUser(userid);
			}
			
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Posts matchid and user to the removal endpoint. Code "1" triggers a full reload through
	 * getDatas, which shows its own dialog. Any other code toasts the server's message. The
	 * progress dialog from start is closed in finally, also when parsing fails.
	 */
	private void removeMatchUser(final String userid) {
		String url = "http://203.0.113.27/app2/rest/matchUser/removeMatchUser";
		AsyncRequest.post(url, getParams2(userid), new AsyncRequest.AsyncRequestResponseHandler() {
			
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
					if("1".equals(resultCode)){
						getDatas();
					}else{
						Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					}
					// Runs for both outcomes; after a removal the real refresh comes only when
					// getDatas' response arrives.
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
				// The dialog is closed first, and the toast is skipped when the fragment is no
				// longer attached.
				if(getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
		
	}


	/**
	 * Code "1" replaces vips with the beans parsed from the "matchActivity" string. Other codes
	 * keep the old list and toast the message. A missing "message" or "code" key throws, so the
	 * stack trace is printed and the dialog still closes.
	 */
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
					if("1".equals(resultCode)){
						vips = GameDetailVipBean.getVips(result.getString("matchActivity"));
					}else{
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
	
	/**
	 * Request body for removal: the match id plus the target user under "user", serialized by
	 * MapToStringUtil.
	 */
	private String getParams2(String userid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		params.put("user", userid);
		return MapToStringUtil.mapToString(params);
	}
	
	private String getParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchid);
		// The same endpoint is queried with usertype "0" by GameDetailTabTwoFragment for the team
		// view.
		params.put("usertype", "1");
		return MapToStringUtil.mapToString(params);
	}
	
	@Override
	public void onResume() {
		// The reload on resume shows no dialog and no error toast, and codes other than "1" are
		// ignored.
		getDatasResume();
		super.onResume();
	}
	
	private void getDatasResume() {
		String url = "http://203.0.113.27/app2/rest/match/getMatchActivityUser";
		AsyncRequest.post(url, getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			
			@Override
			public void start() {
			}
			
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					if("1".equals(resultCode)){
						vips = GameDetailVipBean.getVips(result.getString("matchActivity"));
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

	private final class VipAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return vips != null? vips.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return vips.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper w = null;
			// Holder pattern: a row is inflated once, its views are cached in a DataWrapper stored
			// as the tag, and recycled rows reuse them.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.game_detail_user_item_layout, null);
				w = new DataWrapper();
				w.img = (ImageView)convertView.findViewById(R.id.user_img);
				w.sex = (ImageView)convertView.findViewById(R.id.sex_pic);
				w.name = (TextView)convertView.findViewById(R.id.user_nick_name);
				w.user_detail_gan = (TextView)convertView.findViewById(R.id.user_detail_gan);
				w.point = (TextView)convertView.findViewById(R.id.user_address_tip);
				w.chadian = (TextView)convertView.findViewById(R.id.user_detail_infor_five_content);
				w.user_detail_gan.setVisibility(View.VISIBLE);
				w.iv_right = (ImageView)convertView.findViewById(R.id.iv_right);
				convertView.setTag(w);
			}else{
				w = (DataWrapper)convertView.getTag();
			}
			GameDetailVipBean v = (GameDetailVipBean)getItem(position);
			if(v != null){
				BaseActivity.imgLoader.displayImage(v.headpic, w.img, BaseActivity.options);
				w.name.setText(v.nickname + "("+v.name+")");
				String chadian = v.handicap;
				// Negative handicaps display as "0": for example, "-2" becomes "0", while "12"
				// stays "12".
				if(chadian.startsWith("-")){
					chadian = "0";
				}
				w.chadian.setText(chadian);
				w.point.setText(v.point+" 杆");
				try{
					// A pointtype of 1 shows the point count with the stroke suffix, and 0 shows
					// "--". A null or non-numeric value makes Integer.valueOf throw
					// NumberFormatException, which also yields "--".
					int mCount=Integer.valueOf(v.pointtype);
					if(mCount==1){
						w.user_detail_gan.setText(v.point+" 杆");
					}else if(mCount==0){
						w.user_detail_gan.setText("--");
					}
				}catch(Exception e){
					w.user_detail_gan.setText("--");
				}
				// "W" selects one icon; any other gender value selects the other.
				if(v.gender.equals("W")){
					w.sex.setImageResource(R.drawable.nv);
				}else{
					w.sex.setImageResource(R.drawable.nan);
				}
				// Scoreflag 0 shows the add icon, and 1 or 2 shows the arrow icon.
				if (v.scoreflag==0) {
					w.iv_right.setImageResource(R.drawable.record_add);
				}else if (v.scoreflag==1||v.scoreflag==2) {
					w.iv_right.setImageResource(R.drawable.record_arrow);
				} 
			}
			
			
			return convertView;
		}
		
		/**
		 * Holds one row's views so getView avoids repeated findViewById calls.
		 */
		private final class DataWrapper{
			ImageView img;
			ImageView sex;
			TextView name;
			TextView user_detail_gan;
			TextView point;
			TextView chadian;
			ImageView iv_right;
		}
		
	}
}

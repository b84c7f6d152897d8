/*
 * Drives the side menu: a header holds the signed-in user's avatar, name, settings button and
 * message button, and a list of menu entries sits below it. Each entry is drawn from two parallel
 * lists, one normal and one highlighted, and the selected index decides which is used. Depending
 * on the entry index, a click either launches a separate activity or asks the hosting BaseActivity
 * to swap its main content. A broadcast receiver, registered in init and removed in onDestroy,
 * keeps the unread-message badge in step with the count it receives, and onResume refreshes the
 * user info.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prileto.bean.LeftMenuBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.GameHomeActivity;
import com.prileto.tailemei.MyBallFriendsActivity;
import com.prileto.tailemei.MyCollectionActivity;
import com.prileto.tailemei.MyDataActivity;
import com.prileto.tailemei.MyGameHomeListActivity;
import com.prileto.tailemei.MyTailemeiActionActivity;
import com.prileto.tailemei.ProfileActivity;
import com.prileto.tailemei.SettingActivity;
import com.prileto.tailemei.TeamHallListActivity;
import com.prileto.tailemei.UserInformationActivity;
import com.almelix.activity.R;

import java.util.List;

public class LeftMenuFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView mListView;
	private LayoutInflater inflater;
	/**
	 * Normal entries; menus_focus must have an entry at every index that menus has, since getView
	 * reads both at the same position.
	 */
	private List<LeftMenuBean> menus;
	private List<LeftMenuBean> menus_focus;
	private LeftMenuAdapter adapter;
	private View mUser;
	private ImageView mUserImg;
	private TextView mUserName;
	private ImageButton mSetting;
	private ImageButton mMsg;
	private TextView mMsgTip;
	private RelativeLayout mMsgLayout;
	/**
	 * Index into menus of the highlighted entry, starting at the first one; list clicks set it
	 * after removing the header offset.
	 */
	private int selectedPosition = 0;
	private int preSelectedPosition = 0;
	private UpdateUnReadMsgCountReceiver updateMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.left_menu_content, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Called from onActivityCreated because the list view is looked up in the activity's layout,
	 * not in this fragment's own view.
	 */
	private void init() {
		inflater = getActivity().getLayoutInflater();
		menus = LeftMenuBean.getLeftMenus(getActivity());
		menus_focus = LeftMenuBean.getLeftFocusMenus(getActivity());

		View headerView = inflater.inflate(R.layout.left_menu_list_header_layout, null);
		mUserImg = (ImageView) headerView.findViewById(R.id.user_img);
		mUserName = (TextView) headerView.findViewById(R.id.user_name);
		
		UserBean user = UserBean.getLocalUserBean();
		// With no locally stored user, the header keeps the layout's default name and image.
		if(user != null){
			mUserName.setText(user.nickname);
			BaseActivity.imgLoader.displayImage(user.headpic, mUserImg, BaseActivity.options);
		}

		mListView = (ListView) getActivity().findViewById(R.id.left_menus_list);
		adapter = new LeftMenuAdapter();
		// The header is added before setAdapter, as older ListView versions require, and it shifts
		// every adapter position by one in click callbacks.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		mUser = headerView.findViewById(R.id.left_menus_header_container_2);
		mSetting = (ImageButton) headerView.findViewById(R.id.user_setting);
		mMsg = (ImageButton) headerView.findViewById(R.id.user_msg);
		mMsgTip = (TextView) headerView.findViewById(R.id.msg_tip);
		mMsgLayout = (RelativeLayout) headerView.findViewById(R.id.msg_layout);
		mUser.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mMsgLayout.setOnClickListener(this);
		updateMsg = new UpdateUnReadMsgCountReceiver();
		IntentFilter upMsgFilter = new IntentFilter("unread.msg.receiver");
		// Registered on the activity, so it has to be unregistered from that same activity in
		// onDestroy.
		getActivity().registerReceiver(updateMsg, upMsgFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(updateMsg != null){
			getActivity().unregisterReceiver(updateMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_menus_header_container_2:
				UserBean user = UserBean.getLocalUserBean();
				// The profile screen opens only when a local user exists, and that user's username
				// is passed as the userId extra.
				if(user != null){
					Intent intent = new Intent(getActivity(), ProfileActivity.class);
					intent.putExtra("userId", user.username);
					startActivity(intent);
				}
				break;
			case R.id.user_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
			case R.id.msg_layout:
				startActivity(new Intent(getActivity(), UserInformationActivity.class));
				break;
		}
		
	}

	/**
	 * Holds the views of one recycled row so that getView avoids repeated findViewById calls.
	 */
	public class DataWrapper{
		ImageView img;
		TextView text;
		boolean isSelected;
	}

	private final class LeftMenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return  menus == null ? 0 : menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			DataWrapper wrapper;
			if(convertView == null){
				wrapper = new DataWrapper();
				convertView = inflater.inflate(R.layout.left_menu_list_items_layout, null);
				wrapper.img = (ImageView) convertView.findViewById(R.id.left_menus_list_item_img);
				wrapper.text = (TextView) convertView.findViewById(R.id.left_menus_list_item_text);
				convertView.setTag(wrapper);
			}else{
				wrapper = (DataWrapper) convertView.getTag();
			}
			LeftMenuBean m = menus.get(position);
			LeftMenuBean m_focus = menus_focus.get(position);

			// The selected row shows the highlighted icon and label in red, and every other row
			// shows the normal ones in gray; notifyDataSetChanged after a click redraws both the
			// old and the new highlight.
			if(m != null){
				if(selectedPosition == position){
					wrapper.img.setBackgroundResource(m_focus.img);
					wrapper.text.setText(m_focus.name);
					wrapper.text.setTextColor(getResources().getColor(R.color.color_red));
				}else{
					wrapper.img.setBackgroundResource(m.img);
					wrapper.text.setText(m.name);
					wrapper.text.setTextColor(getResources().getColor(R.color.color_gray));
				} 
			}
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // the list has a header view, so menu indices are shifted by one
        selectedPosition = position - 1;
        adapter.notifyDataSetChanged();
        // id comes from the adapter's getItemId, which returns the menu index, so here it equals
        // position - 1; the header row itself reports id -1, which neither table lists, so it
        // falls through to content 0.
        Class targetActivity = getTargetActivity((int)id);
        // Menu indices 3 to 9 open a separate activity with flag 100, and all others switch the
        // hosting activity's content panel.
        if(targetActivity != null){
            startActivity(new Intent(getActivity(), targetActivity).putExtra("flag", 100));
        }else{
            ((BaseActivity)getActivity()).switchContent(getTargetPosition((int)id));
        }
	}
	
	/**
	 * 自定义的活动的提示
	 */
	protected void outActivitydialog() {
		// Asks for confirmation before opening a website in an external viewer through
		// ACTION_VIEW; cancelling only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("现在就前往示例官方网站");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String url = "http://wap.brand-site.example";
				Intent intent=new Intent(Intent.ACTION_VIEW); 
				Uri content_url = Uri.parse(url);
				intent.setData(content_url); 
				startActivity(intent);
			}
		});
		
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
		}
		});
		builder.create().show();
	}

	/**
	 * Maps a menu index to the content index passed to switchContent: 0 stays 0, 1 and 2 swap to 2
	 * and 1, 8 maps to 3, and any other index falls back to 0.
	 */
	private int getTargetPosition(int position) {
		int target = 0;
		switch(position){
			case 0:
				target= 0;
				break;
			case 1:
				target= 2;
				break;
			case 2:
				target= 1;
				break;
			case 8:
				target= 3;
				break;
		}
		return target;
	}

    //判断是否需要跳转 给出目标activity 否则为 null
	private Class getTargetActivity(int position) {
		// Any index not listed returns null, which tells onItemClick to switch content instead of
		// starting an activity.
		Class target = null;
		switch(position){
			// 我的队伍
			case 3:
				target = MyBallFriendsActivity.class;
				break;
			// 我的数据 第五项
			case 4:
				target = MyDataActivity.class;
				break;
			case 5:
				target = MyGameHomeListActivity.class;
				break;
				//比赛大厅 6
			case 6:
				target = GameHomeActivity.class;
				break;
				// 球队大厅 7
			case 7:
				target = TeamHallListActivity.class;
				break;
				//活动 8
			case 8:
				target = MyTailemeiActionActivity.class;
				break;
				//我的收藏 第10项 0+9
			case 9:
				target = MyCollectionActivity.class;
				break;
		}
		return target;
	}

	@Override
	public void onResume() {
		// Refreshing here means a changed nickname or avatar appears when the menu returns to the
		// foreground.
		initUserInfo();
		super.onResume();
	}

	private void initUserInfo(){
		UserBean user = UserBean.getLocalUserBean();
		if(user != null){
			mUserName.setText(user.nickname);
			BaseActivity.imgLoader.displayImage(user.headpic, mUserImg, BaseActivity.options);
		}
	}

	private final class UpdateUnReadMsgCountReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				// A missing count extra defaults to 0, which hides the badge; a positive count
				// shows the number.
				final int count = intent.getIntExtra("count", 0);
				if(count > 0){
					mMsgTip.setVisibility(View.VISIBLE);
					mMsgTip.setText(String.valueOf(count));
				}else{
					mMsgTip.setVisibility(View.GONE);
				}
			}
		}
		
	}
    
}

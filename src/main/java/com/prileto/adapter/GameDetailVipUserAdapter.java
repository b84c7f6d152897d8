/*
 * Works like the scoring adapter: it flattens team-and-members pairs into one row list and shows
 * each member's avatar, name, handicap and raw point value. Rows get no click listener from
 * getView. getItem, getItemSize and getPositionForSeaction share one position mapping, built by
 * summing the sizes of earlier groups.
 */
package com.prileto.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileto.bean.GameDetailTeamBean;
import com.prileto.bean.GameDetailTeamBean.GameDetailTeamUserBean;
import com.prileto.tailemei.BaseActivity;
import com.almelix.activity.R;

import java.util.List;

public class GameDetailVipUserAdapter extends GroupingBaseAdapter {
	
	/**
	 * Assigned by callers; group order fixes the row positions, and group headers take none.
	 */
	public List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> datas;
	public interface OnSelectedChangeCallBackListener {

		public void onSelectedChange();
		
	}

	private LayoutInflater inflater;
	private OnSelectedChangeCallBackListener callback;
	
	public GameDetailVipUserAdapter(Context context, OnSelectedChangeCallBackListener callback) {
		super();
		this.callback = callback;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		int count = 0;
		if(datas == null){
			return 0;
		}
		for (int i = 0; i < datas.size(); i++) {
			count=count+ datas.get(i).second.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int count=0;
		// Same walk as in getCount: with group sizes 2 and 4, position 3 lies in the second
		// group's range 2..5 and returns that group's member at index 1.
		for (int i = 0; i < datas.size(); i++) {
			if(position>= count && position < (count + datas.get(i).second.size())){
				return datas.get(i).second.get(position-count);
			}
			count=count+datas.get(i).second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper data;
		if(convertView == null){
			// Only four views are looked up here, so the layout's other views keep whatever the
			// layout file declares.
			convertView = inflater.inflate(R.layout.game_detail_user_item_layout, null);
			data = new DataWrapper();
			data.img = (ImageView) convertView.findViewById(R.id.user_img);
			data.name = (TextView) convertView.findViewById(R.id.user_nick_name);
			data.point = (TextView) convertView.findViewById(R.id.user_address_tip);
			data.chadian = (TextView) convertView.findViewById(R.id.user_detail_infor_five_content);
			convertView.setTag(data);
		}else{
			data = (DataWrapper) convertView.getTag();
		}
		GameDetailTeamUserBean user = (GameDetailTeamUserBean) getItem(position);
		if(user != null){
			BaseActivity.imgLoader.displayImage(user.headpic, data.img, BaseActivity.options);
			data.name.setText(user.nickname+"("+user.name+")");
			data.chadian.setText(user.handicap);
			// Unlike the scoring adapter, the point string is shown as it is, with no unit suffix
			// and no blanking of "0".
			data.point.setText(user.point);
		}
		return convertView;
	}
	
	private final class DataWrapper{
		ImageView img;
		TextView name;
		TextView point;
		TextView chadian;
	}

	@Override
	public int getItemSize(int seaction) {
		// Indexes the list directly whenever it is non-null, so the group index must be in range.
		return datas!=null?datas.get(seaction).second.size():0;
	}

	@Override
	public int getGroupSize() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getSeactionObj(int seactionPosition) {
		return datas.get(seactionPosition).first;
	}

	@Override
	public int getPositionForSeaction(int seaction) {
		// Group 0 starts at position 0 and each later group starts at the sum of the sizes before
		// it. An index above the group count is clamped to the last group.
		if (seaction == 0) {
			return 0;
		}
		if (seaction>datas.size()) {
			seaction = datas.size()-1;
		}
		int positionForSeaction=0;
		for (int i=0; i < datas.size(); i++) {
			if (seaction==i) {
				return positionForSeaction;
			}
			positionForSeaction = positionForSeaction + datas.get(i).second.size();
		}
		return 0;
	}
	

	/**
	 * 用户条目点击监听
	 */
	private final class OnChekedListener implements View.OnClickListener {
		int position;
		
		public OnChekedListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
		}
	}
	
}

/*
 * Flattens a list of team groups, each a pair of a team bean and its members, into one row
 * sequence for a grouped list. Each member row is bound with avatar, name, handicap, points and a
 * scoring icon. getItem, getItemSize and getPositionForSeaction share one position mapping, which
 * walks the groups and subtracts earlier group sizes. The public mode field switches row clicks
 * between opening a profile (0) and opening the scoring screen. For scoring, static game state
 * held by GameDetailTabOneFragment decides whether a click is allowed.
 */
package com.prileto.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameDetailTeamBean;
import com.prileto.bean.GameDetailTeamBean.GameDetailTeamUserBean;
import com.prileto.bean.GameDetailVipBean;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.prileto.fragment.GameDetailTabTwoFragment;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.tailemei.ProfileActivity;
import com.almelix.activity.R;

import java.util.List;

public class GameDetailUserAdapter extends GroupingBaseAdapter {
	
	/**
	 * Set directly by callers; each pair holds a group header object and its member rows, and the
	 * list order fixes the flat row positions.
	 */
	public List<Pair<GameDetailTeamBean, List<GameDetailTeamBean.GameDetailTeamUserBean>>> datas;
	public interface OnSelectedChangeCallBackListener {

		public void onSelectedChange();
		
	}

	private Context context;
	
	private LayoutInflater inflater;
	private OnSelectedChangeCallBackListener callback;
	/**
	 * 0 means view mode, where rows open profiles and the stroke column is hidden; any other value
	 * enables scoring clicks.
	 */
	public int mode=0;
	public GameDetailUserAdapter(Context context, OnSelectedChangeCallBackListener callback) {
		super();
		this.context = context;
		this.callback = callback;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		int count = 0;
		if(datas == null){
			return 0;
		}
		// The row total is the sum of member counts, because group headers take no position of
		// their own.
		for (int i = 0; i < datas.size(); i++) {
			count=count+ datas.get(i).second.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int count=0;
		// Walks the groups while keeping the start offset of the current one. With group sizes 3
		// and 2, position 4 misses the first range 0..2, count becomes 3, and member 1 of the
		// second group is returned. Positions past the end return null.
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
			convertView = inflater.inflate(R.layout.game_detail_user_item_layout, null);
			data = new DataWrapper();
			data.img = (ImageView) convertView.findViewById(R.id.user_img);
			data.name = (TextView) convertView.findViewById(R.id.user_nick_name);
			data.point = (TextView) convertView.findViewById(R.id.user_address_tip);
			data.chadian = (TextView) convertView.findViewById(R.id.user_detail_infor_five_content);
			data.user_detail_gan = (TextView) convertView.findViewById(R.id.user_detail_gan);
			// Made visible only when the row is first inflated; later binds in mode 0 hide it, and
			// nothing in this method shows it again.
			data.user_detail_gan.setVisibility(View.VISIBLE);
			data.sex_pic = (ImageView) convertView.findViewById(R.id.sex_pic);
			data.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(data);
		}else{
			data = (DataWrapper) convertView.getTag();
		}
		// rebind on every call so a recycled row opens the item it currently shows
		convertView.setOnClickListener(new OnChekedListener(position));
		GameDetailTeamUserBean user = (GameDetailTeamUserBean) getItem(position);
		if(user != null){
			BaseActivity.imgLoader.displayImage(user.headpic, data.img, BaseActivity.options);
			data.name.setText(user.nickname+"("+user.name+")");
			data.chadian.setText(user.handicap);
			// Only "W" picks the nv drawable; any other value gets nan.
			if(user.gender.equals("W")){
				data.sex_pic.setImageResource(R.drawable.nv);
			}else{
				data.sex_pic.setImageResource(R.drawable.nan);
			}
			
			// A point of "0" leaves the field blank instead of showing a zero count.
			if("0".equals(user.point)){
				data.point.setText("");
			}else{
				data.point.setText(user.point+"杆");
			}
			if(mode==0){
				data.user_detail_gan.setVisibility(View.GONE);
			}
			// A pointtype of 1 shows the point value and 0 shows "--". Any other integer leaves
			// the text the view already had. A null or non-numeric value throws inside the parse,
			// falls into the catch and shows "--".
			try{
				int pointType = Integer.valueOf(user.pointtype);
				if(pointType == 1){
					data.user_detail_gan.setText(user.point+" 杆");
				}else if(pointType == 0){
					data.user_detail_gan.setText("--");
				}
			}catch(Exception e){
				data.user_detail_gan.setText("--");
			}
			
			
			
			// A scoreflag outside 0..2 keeps the icon from the row's previous binding.
			if(user.scoreflag==0){
				// 记分
				data.iv_right.setImageResource(R.drawable.record_add);
			}else if(user.scoreflag==1 || user.scoreflag==2){
				// 查看
				data.iv_right.setImageResource(R.drawable.record_arrow);
			}
		}
		return convertView;
	}
	
	/**
	 * Stored as the row tag, so recycled rows skip the findViewById lookups.
	 */
	private final class DataWrapper{
		ImageView img;
		TextView name;
		TextView point;
		TextView chadian;
		ImageView sex_pic;
		TextView user_detail_gan;
		ImageView iv_right;
	}

	@Override
	public int getItemSize(int seaction) {
		// Member count of one group; the index is used directly, so it must be below getGroupSize.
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
		// Returns the flat position of a group's first row by summing the sizes of earlier groups;
		// with sizes 3 and 2, group 1 starts at 3. An index above the group count is clamped to
		// the last group, while an index equal to the count leaves the loop and returns 0.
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
		/**
		 * Captured at bind time and resolved through getItem on click, so the member is looked up
		 * in the data as it stands when clicked.
		 */
		int position;
		
		public OnChekedListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// In mode 0 a click only opens the member's profile, passing their userid.
			if(mode == 0){
				Intent i = new Intent(context,ProfileActivity.class);
				i.putExtra("userId", ((GameDetailTeamUserBean)getItem(position)).userid);
				context.startActivity(i);
			}else{
				// Scoring is refused with a toast when the static game state is "3" or "0", or
				// when it is "1" and isFaqiren is false; every other state goes on to build the
				// request.
				if ("3".equals(GameDetailTabOneFragment.gameState)) {
					Toast.makeText(context, "已取消，不可记分", Toast.LENGTH_SHORT).show();
					return;
				}else if ("0".equals(GameDetailTabOneFragment.gameState)) {
					Toast.makeText(context, "未开赛，不可记分", Toast.LENGTH_SHORT).show();
					return;
				}else if (!GameDetailTabOneFragment.isFaqiren && "1".equals(GameDetailTabOneFragment.gameState)) {
					Toast.makeText(context, "已结束，不可记分", Toast.LENGTH_SHORT).show();
					return;
				}
				
				GameDetailVipBean bean = new GameDetailVipBean();
			
				 GameDetailTeamUserBean _bean = (GameDetailTeamUserBean)getItem(position);
				 bean.userid = _bean.userid;
				 bean.gender = _bean.gender;
				 bean.handicap = _bean.handicap;
				 bean.nickname = _bean.nickname;
				 bean.point = _bean.point;
				 bean.pointtype = _bean.pointtype;
				 bean.name = _bean.name;
				 // The scoring screen opens only when the member has a pointtype. It receives the
				 // match id from GameDetailTabTwoFragment, the member's scoreflag, and their
				 // userid under the key "username".
				 if(bean.pointtype != null){
					 Intent intent = new Intent();
					 intent.putExtra("matchid", GameDetailTabTwoFragment.id);
					 intent.putExtra("scoreflag", _bean.scoreflag);
					 intent.putExtra("username", _bean.userid);
					 intent.putExtra("from", "MyGame");
					 intent.setClass(context, PointsSelecterActivity.class);
					 context.startActivity(intent);
				 }
			}
		}
	}
	
}

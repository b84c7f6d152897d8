/*
 * Binds a list of match players to rows that show avatar, nickname and handicap. The caller hands
 * over the list with setDataList, and the list view then calls getCount and getView. Each row is
 * inflated once, and its child views are cached in a ViewHolder kept as the view's tag. Avatars
 * load through the image loader and display options shared on BaseActivity.
 */
package com.prileto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileto.bean.MatchUesrBean;
import com.prileto.tailemei.BaseActivity;
import com.almelix.activity.R;

import java.util.List;

/**
 * 记分时添加的球友列表：每行显示头像、昵称和差点
 */
public class EachHoleListAdapter extends BaseAdapter {

	private List<MatchUesrBean.UserMa> dataList;
	private Context context;

	public EachHoleListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps only the reference and calls no notifyDataSetChanged, so the caller must refresh the
	 * list view after replacing the data.
	 */
	public void setDataList(List<MatchUesrBean.UserMa> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list, as before setDataList is called, gives an empty list rather than an
		// exception.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_eachhole_friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewHolder.tv_handicap = (TextView) convertView.findViewById(R.id.tv_handicap);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row brings back the holder from its first inflation, so every field below
			// is rebound for the new position.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MatchUesrBean.UserMa userMa = dataList.get(position);
		BaseActivity.imgLoader.displayImage(userMa.headpic, viewHolder.img_head, BaseActivity.options);
		viewHolder.tv_nickname.setText(userMa.nickname);
		// A null handicap is passed as an empty string, so the format resource still gets a value
		// for its placeholder.
		viewHolder.tv_handicap.setText(context.getString(R.string.eachhole_friend_handicap, userMa.handicap == null ? "" : userMa.handicap));
		return convertView;
	}

	public class ViewHolder {
		public ImageView img_head;
		public TextView tv_nickname;
		public TextView tv_handicap;
	}
}

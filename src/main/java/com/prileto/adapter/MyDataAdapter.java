/*
 * Renders "my data" entries as rows of icon, title, an optional notice and a value. Data arrives
 * through setData and is read by getCount and getView. Each row view is inflated once, and its
 * children are cached in a ViewHolder set as the tag, so recycled rows skip the findViewById
 * lookups.
 */
package com.prileto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileto.tailemei.MyDataActivity.MyDataItemBean;
import com.almelix.activity.R;

import java.util.List;

/**
 * 我的数据列表：每行显示图标、数据名称、说明和数值
 */
public class MyDataAdapter extends BaseAdapter {

	private List<MyDataItemBean> dataList;
	private Context context;

	public MyDataAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list by reference, so the list view must be notified after this call for
	 * the rows to change.
	 */
	public void setData(List<MyDataItemBean> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mydata_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_notice = (TextView) convertView.findViewById(R.id.tv_notice);
			viewHolder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row carries the holder from its first inflation, so every view below is
			// rebound for the new item.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyDataItemBean bean = dataList.get(position);
		viewHolder.img_icon.setImageResource(bean.img_drawable);
		viewHolder.tv_title.setText(bean.title);
		viewHolder.tv_notice.setText(bean.notice);
		// An empty notice is hidden so it takes no space. A non-empty one is set back to visible,
		// because the recycled row may have been hidden for an earlier item.
		viewHolder.tv_notice.setVisibility(TextUtils.isEmpty(bean.notice) ? View.GONE : View.VISIBLE);
		viewHolder.tv_value.setText(bean.value);
		return convertView;
	}

	public class ViewHolder {
		public ImageView img_icon;
		public TextView tv_title;
		public TextView tv_notice;
		public TextView tv_value;
	}
}

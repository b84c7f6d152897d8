/*
 * Shows one row per data record, with match date, match name and value, reading straight from a
 * list that callers replace through setDataList.
 */
package com.prileto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prileto.bean.MyDataDetailBean;
import com.almelix.activity.R;

import java.util.List;

public class MydataDetailAdapter extends BaseAdapter {

	private List<MyDataDetailBean> dataList;
	private Context context;

	public MydataDetailAdapter(Context context) {
		super();
		this.context = context;
	}

	public List<MyDataDetailBean> getDataList() {
		return dataList;
	}

	/**
	 * Replaces the reference only; the list view picks up the change when notifyDataSetChanged is
	 * called.
	 */
	public void setDataList(List<MyDataDetailBean> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, which keeps getView from calling dataList.get on null.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null here and 0 from getItemId for every position, so records and stable ids
		// cannot be fetched through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHoler = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_mydatadetail_item, null);

			viewHoler = new ViewHolder();

			viewHoler.tv_matchtime = (TextView) convertView
					.findViewById(R.id.tv_matchtime);

			viewHoler.tv_matchname = (TextView) convertView
					.findViewById(R.id.tv_matchname);

			viewHoler.tv_point = (TextView) convertView
					.findViewById(R.id.tv_point);

			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHolder) convertView.getTag();
		}

		MyDataDetailBean bean = dataList.get(position);

		// An empty time clears the recycled row's previous text.
		if (!TextUtils.isEmpty(bean.matchtime)) {

			// show only the date part
			if (bean.matchtime.length() > 10) {

				// A time longer than 10 characters keeps only characters 0 to 9, so a 19-character
				// value is cut to its first 10; shorter values are shown whole.
				viewHoler.tv_matchtime.setText(bean.matchtime.substring(0,
						10));

			} else {

				viewHoler.tv_matchtime.setText(bean.matchtime);
			}

		} else {
			viewHoler.tv_matchtime.setText("");
		}

		// Name and value are set on every bind, so recycled rows never keep old text in these
		// fields.
		viewHoler.tv_matchname.setText(bean.matchname);

		viewHoler.tv_point.setText(bean.value);

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_matchname;
		public TextView tv_matchtime;
		public TextView tv_point;
	}

}

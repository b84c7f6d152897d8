/*
 * Renders scorecard rows in a list, one ScrollTablLayoutBean per row. getView inflates
 * adapter_scorecard once per recycled view and caches its cells in a ViewHolder. It then fills
 * each child TextView of layout_content from values in order. When a row has exactly 21 values,
 * the last three go to the 1-9, 10-18 and total cells. Row background colour depends on position,
 * and only the last row shows the divider. Rows come from setDataList.
 */
package com.prileto.tailemei;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prileto.view.CustomerHorizontalScrollView;
import com.almelix.activity.R;

import java.util.List;

public class ScrollTableLayoutAdapter extends BaseAdapter {

	private Context context;
	private List<ScrollTablLayoutBean> dataList;
	private List<CustomerHorizontalScrollView> list;
	private CustomerHorizontalScrollView.CustomerScrollChangeListener listener;

	//颜色
	private int[] colors = new int[] { 0xFFFDE9EE, 0xFF807F80, 0XFFFFFFFF, 0XFFFFFFFF};

	/**
	 *  构造函数
	 * @param context 
	 * @param list 横向滚动视图列表
	 * @param listener 滚动事件处理器
	 */
	public ScrollTableLayoutAdapter(Context context,
			List<CustomerHorizontalScrollView> list,
			CustomerHorizontalScrollView.CustomerScrollChangeListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
	}

	public List<ScrollTablLayoutBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<ScrollTablLayoutBean> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for rows before setDataList.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled view has its holder read from the tag. Every cell is written on each call,
	 * including blanks and colours, so no text from the previous row's data carries over.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 装载布局，并放在view中
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_scorecard, null);

			LinearLayout layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
			int childLen = layout_content.getChildCount();
			viewHolder.cellTVs = new TextView[childLen];

			for (int i = 0; i < childLen; i++) {
				viewHolder.cellTVs[i] = (TextView) layout_content.getChildAt(i);
			}
			// 三个汇总格
			viewHolder.tv_19 = (TextView) convertView.findViewById(R.id.tv_19);
			viewHolder.tv_1018 = (TextView) convertView.findViewById(R.id.tv_1018);
			viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			// 分割线
			viewHolder.view_line = (View) convertView.findViewById(R.id.view_line);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ScrollTablLayoutBean bean = dataList.get(position);

		for (int i = 0; i < viewHolder.cellTVs.length; i++) {
			// Cell i reads values[i], so a non-null values array must have at least as many
			// entries as layout_content has children.
			if (null != bean.values && !TextUtils.isEmpty(bean.values[i])) {
				viewHolder.cellTVs[i].setText(bean.values[i]);
			} else {
				viewHolder.cellTVs[i].setText("");
			}
			// 颜色设置
			viewHolder.cellTVs[i].setBackgroundColor(colors[Math.min(position, colors.length - 1)]);
		}

		// 三个汇总格颜色
		viewHolder.tv_19.setBackgroundColor(colors[Math.min(position, colors.length - 1)]);
		viewHolder.tv_1018.setBackgroundColor(colors[Math.min(position, colors.length - 1)]);
		viewHolder.tv_total.setBackgroundColor(colors[Math.min(position, colors.length - 1)]);

		// Only a row of exactly 21 values fills the summary cells, from indices 18, 19 and 20. Any
		// other length clears them.
		if (null != bean.values && bean.values.length == 21) {
			viewHolder.tv_19.setText(bean.values[18]);
			viewHolder.tv_1018.setText(bean.values[19]);
			viewHolder.tv_total.setText(bean.values[20]);
		} else {
			viewHolder.tv_19.setText("");
			viewHolder.tv_1018.setText("");
			viewHolder.tv_total.setText("");
		}
		// 分割线，只在最后一行显示
		if (position == dataList.size() - 1) {
			viewHolder.view_line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.view_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public View view_line; // 分割线
		public TextView tv_19; // 1-9洞
		public TextView tv_1018; // 10-18洞
		public TextView tv_total; // 总分
		public TextView cellTVs[]; // 行内各单元格
	}

}

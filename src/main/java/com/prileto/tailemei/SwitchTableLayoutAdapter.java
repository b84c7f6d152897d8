/*
 * Splits each input row into two rows of eleven values and shows the two halves as two pages. Each
 * page is an inner list of rows. setDataList must run before anything is shown; until then the
 * outer count is 0. The outer getView inflates a new page and a new ScoreArrayAdapter on every
 * call. The inner adapter recycles row views through a holder and colours cells by row position.
 */
package com.prileto.tailemei;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动table
 */
public class SwitchTableLayoutAdapter extends BaseAdapter{
	/**
	 * Empty until setDataList runs; afterwards it always holds two lists, the first halves and
	 * then the last halves.
	 */
	private List<List<ScrollTablLayoutBean>> list = new ArrayList<List<ScrollTablLayoutBean>>();
	private Context context;
	public SwitchTableLayoutAdapter(Context context){
		this.context = context;
	}
	/**
	 * Index mapping: 0–8 go to before[0–8] and 9–17 to last[0–8]. Index 18 goes to before[9] and
	 * 19 to last[9], while 20 is copied into both at [10]. Values past index 20 are dropped. Slots
	 * a shorter input never fills stay null and show as empty cells.
	 */
	public void setDataList(List<ScrollTablLayoutBean> dataList){
		List<ScrollTablLayoutBean> dataListBefore = new ArrayList<ScrollTablLayoutBean>();
		List<ScrollTablLayoutBean> dataListLast = new ArrayList<ScrollTablLayoutBean>();
		int len = dataList.size();
		for (int i = 0; i < len; i++) {
			ScrollTablLayoutBean beanBefore = new ScrollTablLayoutBean();
			ScrollTablLayoutBean beanLast = new ScrollTablLayoutBean();
			String[] tempList = dataList.get(i).values;
			int tempLen = tempList.length;
			String[] before = new String[11];
			String[] last = new String[11];
			for (int j = 0; j < tempLen; j++) {
				if(j<9){
					before[j] = tempList[j];
				}else if(j>=9&&j<=17){
					last[j-9] = tempList[j];
				}else if(j==18){
					before[9] = tempList[j];
				}else if(j==19){
					last[9] = tempList[j];
				}else if(j==20){
					before[10] = tempList[j];
					last[10] = tempList[j];
				}
			}
			beanBefore.values = before;
			dataListBefore.add(beanBefore);
			beanLast.values = last;
			dataListLast.add(beanLast);
		}
		// Clearing first makes each call replace the two pages instead of appending more.
		list.clear();
		list.add(dataListBefore);
		list.add(dataListLast);
	}
	/**
	 * Background colours are picked by row position; rows past the fourth take the last colour.
	 */
	private int[] colors = new int[] { 0xfffde9ee, 0xff808080, 0xffffffff, 0xffffffff };
	@Override
	public int getCount() {
		return list == null? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Nothing is recycled here; every call inflates a new page with its own inner adapter.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_scorecardtablelist, null);
		ListView listView = (ListView)view.findViewById(R.id.scorelistview);
		List<ScrollTablLayoutBean> beans = list.get(position);
		ScoreArrayAdapter saa = new ScoreArrayAdapter(beans);
		listView.setAdapter(saa);
		return view;
	}
	private class ScoreArrayAdapter extends BaseAdapter {

		private List<ScrollTablLayoutBean> dataList;

		public ScoreArrayAdapter(List<ScrollTablLayoutBean> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList == null? 0 :dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_scorecard, null);
				// content
				LinearLayout layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content);
				// One cell per child of layout_content in child order; cell i shows values[i].
				int count = layout_content.getChildCount();
				viewHolder.cellTVs = new TextView[count];
				for(int i=0;i<count;i++){
					viewHolder.cellTVs[i] = (TextView) layout_content.getChildAt(i);
				}
				viewHolder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			ScrollTablLayoutBean bean = dataList.get(position);
			for(int i=0;i<viewHolder.cellTVs.length;i++){
				// Empty values clear the recycled cell's previous text.
				if(bean.values != null&&!TextUtils.isEmpty(bean.values[i])) {
					viewHolder.cellTVs[i].setText(bean.values[i]);
				}else{
					viewHolder.cellTVs[i].setText("");
				}
				// The colour index is min(position, 3). For example, row 1 takes colors[1] and row
				// 7 takes colors[3].
				viewHolder.cellTVs[i].setBackgroundColor(colors[Math.min(position, colors.length - 1)]);
			}
			// The separator shows only under the last row and is hidden on every other row,
			// because a recycled view may still have it visible.
			if(position == dataList.size()-1){
				viewHolder.view_line.setVisibility(View.VISIBLE);
			}else{
				viewHolder.view_line.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * Cells and the separator line looked up once per inflated row.
		 */
		public class ViewHolder{
			public TextView[] cellTVs;
			public View view_line;
		}

	}
}

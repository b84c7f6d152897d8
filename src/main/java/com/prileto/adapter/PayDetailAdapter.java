/*
 * Lists orders as rows of payer name, fee and an operation column that is cleared to empty text.
 * Row height, padding and text size are scaled once through TextUtil from fixed values. setData
 * swaps the backing list, and the list view refreshes only when notifyDataSetChanged is called.
 */
package com.prileto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prileto.bean.OrderBean;
import com.prileto.util.TextUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PayDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Computed once when the adapter is built, from the sizes 28, 76 and 20, so every row shares
	 * the same values.
	 */
	private final float textSize = TextUtil.formateTextSize(28);
	private final int height = TextUtil.getHightSize(76);
	private final int padding = TextUtil.getWidthSize(20);
	private List<OrderBean> list = new ArrayList<OrderBean>();
	
	public PayDetailAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// Handles a null list passed to setData by reporting no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayViewHolder holder = null;
		if(convertView == null){
			holder = new PayViewHolder();
			convertView = inflater.inflate(R.layout.view_pay_detail_item, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.tvPayName);
			holder.tvFee = (TextView) convertView.findViewById(R.id.tvPayFee);
			holder.tvOperate = (TextView) convertView.findViewById(R.id.tvPayOptrate);

			// Height and padding are set only on inflation, because recycled rows already carry
			// them.
			holder.tvName.getLayoutParams().height = height;
			holder.tvFee.getLayoutParams().height = height;
			holder.tvOperate.getLayoutParams().height = height;
			convertView.setPadding(padding, 0, padding, 0);
			
			convertView.setTag(holder);
		}else{
			holder = (PayViewHolder) convertView.getTag();
		}
		
		OrderBean order = list.get(position);
		holder.tvName.setText(order.getRealname());
		// Concatenating with "" turns the fee into a CharSequence for setText.
		holder.tvFee.setText(order.getFee() + "");
		// Cleared on every bind so a recycled row shows no leftover operation text.
		holder.tvOperate.setText("");
		
		// Text size is reapplied on each bind, unlike height and padding.
		holder.tvName.setTextSize(textSize);
		holder.tvFee.setTextSize(textSize);
		holder.tvOperate.setTextSize(textSize);
		return convertView;
	}
	
	public void setData(List<OrderBean> list) {
		this.list = list;
	}
	
	final class PayViewHolder {
		private TextView tvName;
		private TextView tvFee;
		private TextView tvOperate;
	}
}

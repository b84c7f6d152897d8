/*
 * Binds payment records to list rows, showing each record's apply number, activity name, amount,
 * submit time and status, plus one button whose text and visibility depend on the status. A row is
 * inflated and styled only when no recycled view is offered; its views are then kept in a holder
 * stored as the row's tag, so later binds only refresh text. Callers hand over data with setData
 * and one shared click handler with setButtonClickListener. Each button's tag carries its row
 * position, so that one handler can tell rows apart. Neither setter calls notifyDataSetChanged.
 */
package com.prileto.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prileto.bean.PayBean;
import com.prileto.util.TextUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class PayListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PayBean> list = new ArrayList<PayBean>();
	private LayoutInflater inflater;
	private View.OnClickListener mListener;
	/**
	 * Scaled once per adapter through TextUtil, then applied to every newly inflated row. Recycled
	 * rows keep the sizes and padding they already have.
	 */
	private final int paddingLeft = TextUtil.getWidthSize(30);
	private final int paddingTop = TextUtil.getHightSize(15);
	private final float textsize_28 = TextUtil.formateTextSize(28);
	private final float textsize_32 = TextUtil.formateTextSize(32);

	public PayListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A list set to null through setData shows as zero rows instead of throwing.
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
		PayViewHolder holder;
		if (convertView == null) {
			holder = new PayViewHolder();
			convertView = inflater.inflate(R.layout.view_pay_list_item, null);
			holder.tvPayNo = (TextView) convertView.findViewById(R.id.tvPayNo);
			holder.tvPayAction = (TextView) convertView
					.findViewById(R.id.tvPayAction);
			holder.tvPayAmmount = (TextView) convertView
					.findViewById(R.id.tvPayAmmount);
			holder.tvPayTime = (TextView) convertView
					.findViewById(R.id.tvPayTime);
			holder.tvPayStatus = (TextView) convertView
					.findViewById(R.id.tvPayStatus);
			holder.btnPay = (Button) convertView.findViewById(R.id.btnPay);

			// text size
			holder.tvPayNo.setTextSize(textsize_28);
			holder.tvPayAction.setTextSize(textsize_28);
			holder.tvPayAmmount.setTextSize(textsize_28);
			holder.tvPayTime.setTextSize(textsize_28);
			holder.tvPayStatus.setTextSize(textsize_28);
			holder.btnPay.setTextSize(textsize_32);

			holder.tvPayNo.setPadding(0, paddingTop, 0, 0);
			holder.tvPayAction.setPadding(0, paddingTop, 0, 0);
			holder.tvPayAmmount.setPadding(0, paddingTop, 0, 0);
			holder.tvPayTime.setPadding(0, paddingTop, 0, 0);
			// Only the status line gets bottom padding, so the vertical gap closes under the last
			// text line.
			holder.tvPayStatus.setPadding(0, paddingTop, 0, paddingTop);

			convertView.setPadding(paddingLeft, paddingTop, paddingLeft,
					paddingTop);

			// The holder travels with the view, so a recycled row skips both the lookups and the
			// restyling above.
			convertView.setTag(holder);
		} else {
			holder = (PayViewHolder) convertView.getTag();
		}

		PayBean pay = list.get(position);
		holder.tvPayNo.setText("报名编号：" + pay.getApplyNo());
		holder.tvPayAction.setText(Html
				.fromHtml("<font color=#696969>球队活动：</font><font color=#D00000>"
						+ pay.getActivityname() + "</font>"));
		holder.tvPayAmmount
				.setText(Html.fromHtml("<font color=#696969>报名费用：</font><font color=#D00000>￥"
						+ pay.getTotal() + "</font>"));
		holder.tvPayTime.setText("信息提交时间：" + pay.getApplydate());

		int status = pay.getStatus();
		String payStatus = "";
		String btnText = "";
		// Statuses 0 to 4 each set a label and a visibility. Any other status leaves both strings
		// empty and passes -1 to setVisibility.
		int btnVisiable = -1;
		// Only status 0 (pay now) and status 2 (cancel sign-up) show the button. Statuses 1, 3 and
		// 4 hide it.
		if (status == 0) {
			payStatus = "未支付";
			btnText = "立即支付";
			btnVisiable = View.VISIBLE;
		} else if (status == 1) {
			payStatus = "已失效";
			btnVisiable = View.GONE;
		} else if (status == 2) {
			payStatus = "已支付";
			btnText = "取消报名";
			btnVisiable = View.VISIBLE;
		} else if (status == 3) {
			btnVisiable = View.GONE;
			payStatus = "处理中";
		} else if (status == 4) {
			payStatus = "已退款";
			btnVisiable = View.GONE;
		}

		holder.tvPayStatus.setText("状态：" + payStatus);
		// Text is set even for hidden buttons, so a recycled row never keeps the label of the
		// record it showed before.
		holder.btnPay.setText(btnText);
		holder.btnPay.setVisibility(btnVisiable);

		// The tag is reset on every bind because a recycled button may now stand for a different
		// position. For example, a row first bound at position 0 and reused at position 7 reports
		// 7.
		holder.btnPay.setTag(position);
		// A listener set after some rows were bound reaches those rows only when they are bound
		// again.
		if (null != mListener) {
			holder.btnPay.setOnClickListener(mListener);
		}

		return convertView;
	}

	/**
	 * Stores the caller's list reference as given. Null is accepted and counts as empty.
	 */
	public void setData(List<PayBean> list) {
		this.list = list;
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	private final class PayViewHolder {
		private TextView tvPayNo;
		private TextView tvPayAction;
		private TextView tvPayAmmount;
		private TextView tvPayTime;
		private TextView tvPayStatus;
		private Button btnPay;
	}
}

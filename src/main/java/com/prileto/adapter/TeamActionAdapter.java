/*
 * Shows team activities, each row listing name, initiator, start time and city. Heights, text
 * sizes and padding are scaled once per adapter through TextUtil and applied only when a row is
 * first inflated; recycled rows reuse the holder kept in their tag. getView refreshes only the
 * four text fields, and setData replaces the list reference without refreshing the view.
 */
package com.prileto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prileto.bean.TeamActivityBean;
import com.prileto.util.TextUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TeamActionAdapter extends BaseAdapter {

	private Context mContext;
	private List<TeamActivityBean> activityList = new ArrayList<TeamActivityBean>();
	private LayoutInflater inflater;
	/**
	 * Shared height for the name row and the city row, so both stay equal at every screen density.
	 */
	private final int height = TextUtil.getHightSize(66);
	private final float textSize_28 = TextUtil.formateTextSize(28);
	private final float textSize_24 = TextUtil.formateTextSize(24);
	private final int paddingTop = TextUtil.getHightSize(15);
	private final int paddingLeft = TextUtil.getWidthSize(30);

	public TeamActionAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A list set to null counts as empty.
		return activityList == null ? 0 : activityList.size();
	}

	@Override
	public Object getItem(int position) {

		return activityList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionViewHolder holder;
		if (convertView == null) {
			holder = new ActionViewHolder();
			convertView = inflater
					.inflate(R.layout.view_team_action_item, null);
			holder.layoutActionName = (LinearLayout) convertView
					.findViewById(R.id.layoutActionName);
			holder.tvActionName = (TextView) convertView
					.findViewById(R.id.tvActionName);
			holder.tvPromoters = (TextView) convertView
					.findViewById(R.id.tvPromoters);
			holder.tvStartTime = (TextView) convertView
					.findViewById(R.id.tvStartTime);
			holder.layoutCity = (LinearLayout) convertView
					.findViewById(R.id.layoutCity);
			holder.tvActionCity = (TextView) convertView
					.findViewById(R.id.tvActionCity);
			holder.tvActionDetail = (TextView) convertView
					.findViewById(R.id.tvActionDetail);

			// Changing the existing layout params in place takes effect when the row is first laid
			// out, which happens after this setup.
			holder.layoutActionName.getLayoutParams().height = height;
			holder.layoutCity.getLayoutParams().height = height;

			holder.tvActionName.setTextSize(textSize_28);
			holder.tvPromoters.setTextSize(textSize_24);
			holder.tvStartTime.setTextSize(textSize_24);
			holder.tvActionCity.setTextSize(textSize_24);
			// tvActionDetail gets a size here, but getView never sets its text, so it keeps
			// whatever text the layout gives it.
			holder.tvActionDetail.setTextSize(textSize_24);

			convertView.setPadding(paddingLeft, paddingTop, paddingLeft,
					paddingTop);

			convertView.setTag(holder);
		} else {
			holder = (ActionViewHolder) convertView.getTag();
		}

		TeamActivityBean ac = activityList.get(position);
		holder.tvActionName.setText(ac.getActivityname());
		holder.tvPromoters.setText("发起人：" + ac.getInitiator());
		holder.tvStartTime.setText("开球时间：" + ac.getStartdate());
		// TextUtils.isEmpty covers both null and "", so either case shows the unknown-place label
		// instead of "null" or a blank.
		holder.tvActionCity.setText("地点："
				+ (TextUtils.isEmpty(ac.getCity()) ? "未知" : ac.getCity()));

		return convertView;
	}

	/**
	 * Keeps the caller's list as given. Passing null empties the view.
	 */
	public void setData(List<TeamActivityBean> acList) {
		activityList = acList;
	}

	/**
	 * Caches the views found once per inflated row.
	 */
	private final class ActionViewHolder {

		private LinearLayout layoutActionName;
		private TextView tvActionName;
		private TextView tvPromoters;
		private TextView tvStartTime;
		private LinearLayout layoutCity;
		private TextView tvActionCity;
		private TextView tvActionDetail;

	}
}

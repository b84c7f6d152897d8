/*
 * Shows a list of ad images, one ImageView per row. When a row is inflated, its image height is
 * derived from the screen width and the row gets scaled padding. At each bind, the row's image is
 * loaded from the ad's URL through BaseActivity's shared loader. Data is replaced by setData,
 * which does not refresh the list by itself.
 */
package com.prileto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prileto.bean.AdBean;
import com.prileto.screen.UIScreen;
import com.prileto.tailemei.BaseActivity;
import com.prileto.util.TextUtil;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TaiLeMeiAdapter extends BaseAdapter {

	private Context mContext;
	private List<AdBean> adList = new ArrayList<AdBean>();
	private LayoutInflater inflater;
	private final int paddingLeft = TextUtil.getWidthSize(20);
	private final int paddingTop = TextUtil.getHightSize(10);

	public TaiLeMeiAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A list set to null counts as empty.
		return adList == null ? 0 : adList.size();
	}

	@Override
	public Object getItem(int position) {

		return adList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdViewHolder holder;
		if (convertView == null) {
			holder = new AdViewHolder();
			convertView = inflater
					.inflate(R.layout.view_tailemei_ad_item, null);
			holder.imgAd = (ImageView) convertView.findViewById(R.id.imgAd);
			// The height is computed once per inflated row from UIScreen.screenWidth and a fixed
			// ratio, so every ad row has the same height whatever the image's own size.
			holder.imgAd.getLayoutParams().height = TextUtil
					.getImgHightSize(UIScreen.screenWidth, 0.2753623F);

			convertView.setPadding(paddingLeft, paddingTop, paddingLeft,
					paddingTop);

			convertView.setTag(holder);
		} else {
			holder = (AdViewHolder) convertView.getTag();
		}

		AdBean adBean = adList.get(position);
		// Loaded on every bind, so a reused row switches to the current ad's image.
		BaseActivity.imgLoader.displayImage(adBean.getActionImageUrl(),
				holder.imgAd);

		return convertView;
	}

	/**
	 * Keeps the caller's reference. Null gives zero rows.
	 */
	public void setData(List<AdBean> adList) {
		this.adList = adList;
	}

	private final class AdViewHolder {
		private ImageView imgAd;
	}
}

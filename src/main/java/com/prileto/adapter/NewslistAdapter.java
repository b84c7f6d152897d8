/*
 * Shows news items as rows of picture, title and publication time. setData hands over the list.
 * getView inflates each row once and reuses it through a ViewHolder kept in the view tag. The
 * picture URL is loaded through BaseActivity's shared image loader with its shared display
 * options.
 */
package com.prileto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileto.bean.NewsBean;
import com.prileto.tailemei.BaseActivity;
import com.almelix.activity.R;

import java.util.List;

/**
 * 新闻列表：每行显示新闻图片、标题和发布时间
 */
public class NewslistAdapter extends BaseAdapter {

	private List<NewsBean> list;
	private Context mContext;

	public NewslistAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<NewsBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list, as before setData is called, gives an empty list instead of an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getView assume a non-null list; the list view reaches them only when
		// getCount is above zero.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_news_item, null);
			holder = new ViewHolder();
			holder.imgNews = (ImageView) convertView.findViewById(R.id.imgNews);
			holder.tvNewsTitle = (TextView) convertView.findViewById(R.id.tvNewsTitle);
			holder.tvNewsTime = (TextView) convertView.findViewById(R.id.tvNewsTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsBean news = list.get(position);
		BaseActivity.imgLoader.displayImage(news.getNewspic(), holder.imgNews, BaseActivity.options);
		holder.tvNewsTitle.setText(news.getNewstitle());
		holder.tvNewsTime.setText(news.getNewstime());
		return convertView;
	}

	class ViewHolder {
		ImageView imgNews;
		TextView tvNewsTitle;
		TextView tvNewsTime;
	}
}

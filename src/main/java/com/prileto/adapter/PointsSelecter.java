/*
 * Shows a list of users, each with nickname, city, a handicap value, an avatar and a gender icon.
 * The users list is passed in the constructor and read directly at every bind, with views cached
 * in a Viewholder set as the row tag. Avatars load asynchronously through one ImageLoader instance
 * shared by every instance of this class.
 */
package com.prileto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prileto.bean.MatchUesrBean;
import com.prileto.tailemei.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almelix.activity.R;

import java.util.List;

public class PointsSelecter extends BaseAdapter {

	/**
	 * Static, so every adapter of this class uses the same loader instance.
	 */
	public static final ImageLoader imgLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	
	
	private List<MatchUesrBean.UserMa> users;
	private Context context;

	public PointsSelecter(Context context,List<MatchUesrBean.UserMa> users) {
		this.context = context;
		this.users = users;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_img_loading) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_fail_empty)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_fail_empty) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
	}

	@Override
	public int getCount() {
		// A null users list yields an empty list rather than a crash.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (null == convertView) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pointsselecter_adapter, null);
			viewholder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			viewholder.user_addres = (TextView)convertView.findViewById(R.id.user_addres);
			viewholder.user_chadian = (TextView)convertView.findViewById(R.id.user_chadian);
			viewholder.user_img = (ImageView)convertView.findViewById(R.id.user_img);
			viewholder.user_img_sex = (ImageView)convertView.findViewById(R.id.user_img_sex);
			
			// Tagging the holder lets recycled rows reuse the found views without searching again.
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		
		
		viewholder.user_name.setText(users.get(position).nickname);
		viewholder.user_addres.setText(users.get(position).city);
		String chadian = users.get(position).handicap;
		// Any value starting with a minus sign is shown as "0". For example, "-3.2" is displayed
		// as "0", while "5.4" is shown unchanged.
		if (chadian.startsWith("-")) {
			chadian = "0";
		}
		viewholder.user_chadian.setText(chadian);
		// The avatar load is started on every bind, so a recycled image view is pointed at the
		// current user's picture.
		imgLoader.displayImage(users.get(position).headpic, viewholder.user_img,
				BaseActivity.options);
		
		// Only the exact string "W" selects the nv icon. Any other value, null included, selects
		// nan because equals is called on the literal.
		if ("W".equals(users.get(position).gender)) {
			viewholder.user_img_sex.setImageResource(R.drawable.nv);
		}else{
			viewholder.user_img_sex.setImageResource(R.drawable.nan);
		}
		
		
		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter.
	 */
	static class Viewholder {
		
		TextView user_name ;
		TextView user_addres ;
		TextView user_chadian ;
		ImageView user_img ;
		ImageView user_img_sex ;
	}

}

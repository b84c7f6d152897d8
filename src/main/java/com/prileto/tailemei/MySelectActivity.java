/*
 * Lets the user tick images in a grid of local file paths passed as "datas", up to "maxSelected"
 * of them. Each path is wrapped in a Pic whose checked flag is shared by the adapter, the tick
 * listener and checkMaxSelectNum. The done button broadcasts the ticked paths under "selected",
 * using the action named by the "receiveIntent" extra, then finishes SelectPicFromLocal.instance
 * and this screen. The latest created screen is kept in the static instance field.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MySelectActivity extends Activity {
	/**
	 * Set in onCreate to the latest created screen so other classes can reach it.
	 */
	public static MySelectActivity instance = null; 
	private List<Pic> pics;
	private LayoutInflater inflater;
	private GridView gd;
	private GdAdapter adapter;
	private int maxSelected;
	private Button mDone;
	private String receiveIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_layout);
		instance=this;
		// Falls back to one image when the caller gives no limit.
		maxSelected = getIntent().getIntExtra("maxSelected", 1);
		receiveIntent = getIntent().getStringExtra("receiveIntent");
		
		// Must run before the adapter is attached, because the grid takes its size from pics.
		setPics(getIntent().getSerializableExtra("datas"));
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gd = (GridView) findViewById(R.id.gd);
		adapter = new GdAdapter();
		gd.setAdapter(adapter);
		// Pauses image loading while the user drags the grid but keeps loading during a fling.
		gd.setOnScrollListener(new PauseOnScrollListener(BaseActivity.imgLoader, true, false));
		
		mDone = (Button) findViewById(R.id.activity_title_create_button);
		mDone.setOnClickListener(new OnCompleteSelectListener());
		
		ImageButton btn = (ImageButton) findViewById(R.id.back_button);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void setPics(Serializable serializableExtra){
		// The extra is read as a list of path strings; each becomes an unticked Pic, in the same
		// order.
		List<String> ps = (List<String>) serializableExtra;
		pics = new ArrayList<MySelectActivity.Pic>();
		
		for(int i = 0 ;i < ps.size();i++){
			Pic p = new Pic();
			p.checked = false;
			p.path = ps.get(i);
			pics.add(p);
		}
	}
	private final class GdAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pics == null?0:pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper wrapper ;
			
			if(convertView == null){
				convertView = inflater.inflate(R.layout.select_item_layout, null);
				wrapper = new DataWrapper();
				wrapper.img = (ImageView) convertView.findViewById(R.id.img);
				wrapper.yesImg = (ImageView) convertView.findViewById(R.id.yesImg);
				convertView.setTag(wrapper);
			}else{
				wrapper = (DataWrapper) convertView.getTag();
			}
			
				// Turns the stored path into a file URI for the shared image loader, using the
				// shared display options.
				BaseActivity.imgLoader.displayImage("file:///"+pics.get(position).path, wrapper.img, BaseActivity.options);

			
			// Recycled cells keep the last icon they showed, so the icon is set from the checked
			// flag on every bind.
			if(pics.get(position).checked)
				wrapper.yesImg.setBackgroundResource(R.drawable.friends_sends_pictures_select_icon_selected);
			else
				wrapper.yesImg.setBackgroundResource(R.drawable.friends_sends_pictures_select_icon_unselected);
			// A new listener on each bind ties the tick icon to this position even when the cell
			// is reused.
			wrapper.yesImg.setOnClickListener(new OnCheckImgListener(position));
			return convertView;
		}
		public class DataWrapper{
			ImageView img;
			ImageView yesImg;
		}
		public class OnCheckImgListener implements View.OnClickListener{
			private int position;
			
			public OnCheckImgListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Pic p = pics.get(position);
				// Unticking is always allowed; ticking depends on checkMaxSelectNum.
				if(p.checked){
					p.checked = false;
					v.setBackgroundResource(R.drawable.friends_sends_pictures_select_icon_unselected);
				}else{
					if(checkMaxSelectNum()){
						p.checked = true;
						v.setBackgroundResource(R.drawable.friends_sends_pictures_select_icon_selected);
					}else{
						Toast.makeText(getApplicationContext(), "最多选择"+maxSelected+"张图片", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}
	}
	
	/**
	 * Counts ticked pictures and allows one more only while the count is below maxSelected, e.g.
	 * with a limit of 3, two ticked returns true and three return false.
	 */
	public boolean checkMaxSelectNum(){
		int maxNum = 0 ;
		for(int i = 0 ; i < pics.size(); i ++){
			Pic p = pics.get(i);
			if(p.checked)
				maxNum++;
		}
		return maxNum < maxSelected;
	}
	public class  Pic implements Serializable{
		public String path;
		public boolean checked;
	}
	
	private final class OnCompleteSelectListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//这里发送广播
			Intent intent = new Intent(receiveIntent);
			// Paths are collected in grid order, not in the order they were ticked.
			List<String> selected = new ArrayList<String>();
			for(int i = 0; i < pics.size(); i++){
				if(pics.get(i).checked){
					selected.add(pics.get(i).path);
				}
			}
			intent.putExtra("selected", (Serializable)selected);
			sendBroadcast(intent);
			// Closes the screen registered as SelectPicFromLocal.instance as well, so both screens
			// end together.
			SelectPicFromLocal.instance.finish();
			finish();
		}
		
	}
}

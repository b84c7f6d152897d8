/*
 * Lists the device's external image folders (media buckets), each with an image count and a cover
 * thumbnail, and opens MySelectActivity with the chosen folder's image paths. onCreate starts a
 * background thread that asks the handler to show a loading dialog, queries all buckets and their
 * paths, then posts the result back. The handler stores the result in pics and refreshes
 * PathAdapter, which reads pics only on the UI thread. The maxSelected and receiveIntent extras
 * received here are passed unchanged to the next screen.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prileto.util.CustomDialog;
import com.almelix.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPicFromLocal extends Activity {
	private ListView list;
	private List<Pic> pics;
	private PathAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Static reference set to the most recently created instance in onCreate so other classes can
	 * reach this screen; it is not cleared here.
	 */
	public static SelectPicFromLocal instance;
	/**
	 * Loading dialog, created only by handler message 0 and dismissed by message 1.
	 */
	public CustomDialog cd;
	private ImageButton mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_pics_layout);
		instance = this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = (ListView) findViewById(R.id.my_teams_list);
		adapter = new PathAdapter();
		list.setAdapter(adapter);
		// Defaults to 1 when the caller passes no maxSelected extra; both values are captured as
		// finals for the click listener.
		final int maxSelected = getIntent().getIntExtra("maxSelected", 1);
		final String receiveIntent = getIntent().getStringExtra("receiveIntent");
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<String> datas = ((Pic) parent.getAdapter().getItem(position)).datas;
				String name = ((Pic) parent.getAdapter().getItem(position)).name;
				Intent intent = new Intent(SelectPicFromLocal.this, MySelectActivity.class);
				// The paths list is an ArrayList (see getImageBucketAndCount), so the Serializable
				// cast holds; it is null if that bucket's query returned no cursor.
				intent.putExtra("datas", (Serializable) datas);
				intent.putExtra("name", name);
				intent.putExtra("maxSelected", maxSelected);
				intent.putExtra("receiveIntent", receiveIntent);
				startActivity(intent);
			}
		});
		new Thread(new Runnable() {
			public void run() {
				// Message 0 is sent before the slow query, and both messages pass through the same
				// main-thread queue in order, so cd already exists when message 1 calls
				// cd.isShowing().
				handler.sendEmptyMessage(0);
				// 相册在界面线程里交给列表
				handler.sendMessage(handler.obtainMessage(1, getImageBucketAndCount()));
			}
		}).start();
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// pics is replaced only here, on the main thread, so the adapter never reads a
				// half-built list; notifyDataSetChanged makes the ListView call getCount and
				// getView again.
				pics = (List<Pic>) msg.obj;
				adapter.notifyDataSetChanged();
				if (cd.isShowing()) {
					cd.dismiss();
				}
			}
			if (msg.what == 0) {
				cd = CustomDialog.show(SelectPicFromLocal.this, "正在加载本地相册");
			}
		}
	};

	/**
	 * Returns the full file paths of images whose bucket display name equals bucketName, newest
	 * first by DATE_ADDED. It returns an empty list when nothing matches and null when the
	 * provider returns no cursor. The name is bound through a ? argument, so its characters are
	 * matched literally.
	 */
	public List<String> getImagesFormBucketName(String bucketName) {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
				new String[] { bucketName }, MediaStore.Images.Media.DATE_ADDED + " desc");
		List<String> datas = null;
		if (mCursor != null) {
			datas = new ArrayList<String>();
			if (mCursor.moveToFirst()) {
				do {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					datas.add(path);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return datas;
	}

	/**
	 * 得到有图片的文件夹集合
	 */
	public List<Pic> getImageBucketAndCount() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver mContentResolver = getContentResolver();
		// The selection text closes the provider's WHERE parenthesis with 1==1) and opens GROUP BY
		// ( on the bucket name, so the query yields one row per bucket with COUNT(1) as allcount,
		// sorted by bucket name ascending.
		Cursor mCursor = mContentResolver.query(mImageUri, new String[] {
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "COUNT(1) AS allcount" }, "1==1) GROUP BY ("
				+ MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, null,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " asc");
		List<Pic> imageList = new ArrayList<Pic>();
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				do {
					Pic pic = new Pic();
					// The count is read as text and shown as is; for example, a bucket of 12
					// images gives "12".
					pic.count = mCursor.getString(mCursor.getColumnIndex("allcount"));
					pic.name = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
					// This makes one extra query per bucket: with 5 buckets the method runs 6
					// queries in total, all on the calling thread.
					pic.datas = (ArrayList<String>) this.getImagesFormBucketName(pic.name);
					imageList.add(pic);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return imageList;
	}

	private class Pic {
		String count;
		ArrayList<String> datas;
		String name;
	}

	private final class PathAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 until the handler delivers the first result, so the list can be attached
			// before loading finishes.
			return pics == null ? 0 : pics.size();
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
			DataWrapper dataWrapper = null;
			if (convertView == null) {
				dataWrapper = new DataWrapper();
				// Rows are inflated once and then reused; the DataWrapper stored as the tag keeps
				// the three child views, so findViewById runs only on first inflation.
				convertView = inflater.inflate(R.layout.local_pic_item_layout, null);
				dataWrapper.name = (TextView) convertView.findViewById(R.id.team_capt);
				dataWrapper.count = (TextView) convertView.findViewById(R.id.num);
				dataWrapper.img = (ImageView) convertView.findViewById(R.id.user_img);
				convertView.setTag(dataWrapper);
			} else {
				dataWrapper = (DataWrapper) convertView.getTag();
			}
			dataWrapper.name.setText(pics.get(position).name);
			dataWrapper.count.setText("(" + pics.get(position).count + ")");
			if (pics.get(position).datas != null && pics.get(position).datas.size() > 0) {
				BaseActivity.imgLoader.displayImage("file:///" + pics.get(position).datas.get(0), dataWrapper.img,
						BaseActivity.options);
			} else {
				// Buckets with a null or empty path list get no thumbnail request; only the view's
				// background resource is reset.
				dataWrapper.img.setBackgroundResource(0);
			}
			return convertView;
		}

		public class DataWrapper {
			TextView name;
			TextView count;
			ImageView img;
		}
	}
}

/*
 * Shows a match's pictures in a grid and lets the user add or delete them. The grid's list holds
 * the server's pictures plus a sentinel "add" cell while there are fewer than 6. Tapping the
 * sentinel opens MySelectPicsWaysActivity; the result then starts either the camera or
 * SelectPicFromLocal. The local picker reports back through the registered broadcast. Both paths
 * set photoPath and call addMatchPic, which uploads the file and on success appends it locally
 * through updatesPics. A long press on a picture asks to confirm, then deletes it through the
 * server, which returns the refreshed list.
 */
package com.prileto.tailemei;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.FormFile;
import com.prileto.bean.MatchPicBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.screen.UIScreen;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.PictureUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.UpLoadRequest;
import com.almelix.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 赛事图片
 *
 */
public class GamePictureActivity extends TailemeiActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	private TextView tv_gamepic_tip;
	private GridView gvPicList;
	private List<MatchPicBean> list = new ArrayList<MatchPicBean>();
	private PicListAdapter adapter;
	/**
	 * Scaled size used as each cell's padding and in the cell width calculation.
	 */
	private final int padding = TextUtil.getHightSize(15);
	/**
	 * Sentinel cell; its matchid "add" is how the click handlers tell it apart from real pictures,
	 * and the same instance is re-added after each refresh.
	 */
	private MatchPicBean addPicBean = new MatchPicBean();
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Path of the latest picture to upload, set by takePhoto or by the broadcast receiver and read
	 * by addMatchPic and updatesPics.
	 */
	private String photoPath;
	private UpdateSelectedPicsBroadCast updateReceiver;
	private String matchId;
	private ImageButton back_button;
	private String username;
	private ImageView mUserImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = getIntent().getStringExtra("username");
		updateReceiver = new UpdateSelectedPicsBroadCast();
		IntentFilter updatePicsFilter = new IntentFilter("create.user.update.pics");
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, updatePicsFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, updatePicsFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would leak past the
		// activity.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_game_pic;
	}

	@Override
	public void initHolder() {
		tv_gamepic_tip = (TextView)findViewById(R.id.tv_gamepic_tip);
		gvPicList = (GridView)findViewById(R.id.gvPicList);
		back_button = (ImageButton)findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Header text: a black title followed by the upload hint in red.
		tv_gamepic_tip.setText(Html.fromHtml("<font font-size=14 color=black>" + "赛事图片" + "</font>"
				+ "<font font-size=12 color=red>" + getResources().getString(R.string.string_uploadphoto_tip) + "</font>"));
		// The sentinel's image points at a drawable resource, so getView can display it the same
		// way as the server images.
		addPicBean.setMatchpic("drawable://" + R.drawable.ic_add_pic);
		addPicBean.setMatchid("add");
		// Until the request succeeds, the grid shows only the add cell.
		list.add(addPicBean);
		matchId = getIntent().getStringExtra("matchid");

		// Asynchronous; the success callback replaces the list and refreshes the adapter.
		getGamePic();

		adapter = new PicListAdapter();
		gvPicList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void bindListener() {
		gvPicList.setOnItemClickListener(this);
		gvPicList.setOnItemLongClickListener(this);
	}

	/**
	 * 获取赛事的图片列表
	 */
	private void getGamePic(){
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/match/matchPicDetail", getPicParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			private CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					// On code "1" the field points at the server's list. The add cell is appended
					// only below 6: for example, 5 pictures give 6 cells with the add cell last,
					// while 6 pictures give 6 cells and no add cell.
					if ("1".equals(resultCode)) {
						if(list!=null){
							list.clear();
						}
						ResultPage<MatchPicBean> activities = MatchPicBean.getMatchPic(result);
						list = activities.resultLists;
						if (list.size()<6) {
							list.add(addPicBean);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(mContext, "正在加载中...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(mContext, R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void addMatchPic(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchId);
		// A single file is uploaded, under the form name "teampic0".
		FormFile[] forms = new FormFile[1];
		int index = 0;
		forms[index] = new FormFile(new File(photoPath), "teampic"+index, null);
		com.prileto.util.UpLoadRequest.handlePost(forms, params, "http://203.0.113.10/taylorMade2/rest/match/addMatchPic", new UpLoadRequest.OnUploadListener() {
			private CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");

					if ("1".equals(resultCode)) {
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_LONG).show();
						// The new picture is added to the grid locally instead of reloading the
						// list from the server.
						updatesPics("file:///"+photoPath);
					} else {
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(GamePictureActivity.this, "正在上传...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	private String getPicParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("matchid", matchId);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 删除赛事图片
	 */
	private void deleteGamePic(int id){
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/match/delMatchPic", deletePicParams(id), new AsyncRequest.AsyncRequestResponseHandler() {
			private CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						if(list!=null){
							list.clear();
						}
						ResultPage<MatchPicBean> activities = MatchPicBean.getMatchPic(result);
						list = activities.resultLists;
						// Here the add cell is appended without the under-6 check used when
						// loading.
						list.add(addPicBean);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(mContext, "正在加载中...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				Toast.makeText(mContext, R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	private String deletePicParams(int id){
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("matchid", matchId);
		params.put("id", id+"");
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * Reads the outer list field on every call, so it picks up the new list after each
	 * reassignment.
	 */
	private final class PicListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			ImageView imgPic = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_pic_grid_item, null);
				imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
				convertView.setPadding(padding, padding, padding, padding);
				// Two columns share the screen width minus four paddings; for example, a
				// 1080-pixel screen with a padding of 15 gives (1080 - 60) / 2 = 510.
				imgPic.getLayoutParams().width = (UIScreen.screenWidth - padding * 4) / 2;
				// The tag holds the ImageView so that recycled views skip findViewById.
				convertView.setTag(imgPic);
			} else {
				imgPic = (ImageView) convertView.getTag();
			}
			

			MatchPicBean pic = list.get(position);
			imgLoader.displayImage(pic.getMatchpic(), imgPic, options);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MatchPicBean bean = list.get(position);
		// The sentinel starts adding a picture; any other cell opens a full preview of its image.
		if(bean.getMatchid().equals("add")){
			updateHeaderPic();
		}
		else{
			Intent intent = new Intent(GamePictureActivity.this,PreViewActivity.class);
			intent.putExtra("img_url", bean.getMatchpic());
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从照片回来
		if (requestCode == 1000002 && resultCode == RESULT_OK) {
			pictures.add(photoPath);
			PictureUtil.galleryAddPic(this, photoPath);
			addMatchPic();
		}
		// "ways" equal to "1" means take a photo. Anything else opens the local picker limited to
		// one picture, which answers on the action this screen's receiver listens for.
		if (resultCode == RESULT_OK && requestCode == 100003) {
			if (data != null) {
				String ways = data.getStringExtra("ways");
				if ("1".equals(ways)) {
					// 直接拍一张
					takePhoto();
				} else {
					// 从已有图片中选择
					Intent intent = new Intent(this, SelectPicFromLocal.class);
					intent.putExtra("maxSelected", 1);
					intent.putExtra("receiveIntent", "create.user.update.pics");
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Assumes the last entry is the add cell. For example, 3 pictures plus add is 4 entries; after
	 * the remove and the add it is 4 again, plus the add cell makes 5.
	 */
	private void updatesPics(String picPath) {
		MatchPicBean bean = new MatchPicBean();
		bean.setMatchpic(picPath);
		bean.setMatchid(matchId);
		list.remove(list.size() - 1);
		list.add(bean);
		if(list.size()<6){
			list.add(addPicBean);
		}
		adapter.notifyDataSetChanged();
	}

	private final class UpdateSelectedPicsBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first selected path is used, matching the picker's limit of one.
			@SuppressWarnings("unchecked")
			List<String> selected = (List<String>) intent.getSerializableExtra("selected");
			// 没选图片就点完成时不上传
			if (!selected.isEmpty()) {
				photoPath = selected.get(0);
				addMatchPic();
			}
		}
	}

	private void takePhoto() {
		try {
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If the image file can't be created, the exception is caught and the camera is not
			// started.
			File photoFile = PictureUtil.createImageFile();
			photoPath = photoFile.getAbsolutePath();
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(captureIntent, 1000002);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void updateHeaderPic() {
		// The count includes the add cell, and the request is refused only above 6 entries.
		if (list.size()>6) {
			Toast.makeText(getApplicationContext(), "已达到图片上传数量上线", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, MySelectPicsWaysActivity.class);
		startActivityForResult(intent, 100003);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		MatchPicBean bean = list.get(position);
		// The add cell has no delete dialog; the method still returns true, so the long press is
		// consumed and no click follows.
		if(!bean.getMatchid().equals("add")){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("是否删除图片");
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The request goes out only when the username passed to this screen matches
					// the local user; otherwise confirming just closes the dialog.
					if(list!=null && !TextUtils.isEmpty(username) && username.equals(UserBean.getLocalUserBean().username)){
						deleteGamePic(list.get(position).getId());
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create();
			builder.show();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		default:
			break;
		}
	}
}

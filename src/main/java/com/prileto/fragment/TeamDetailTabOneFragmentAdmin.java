/*
 * Shows one team's details to its admin and lets them edit the name, title text, area and creation
 * date, switch four visibility flags, add or delete up to four team pictures, and dissolve the
 * team. onActivityCreated reads the team id argument, binds views and listeners in init, then
 * calls getDatas; a successful load stores teamBean, fills the page in setPage and shares the bean
 * through TeamDetailFragmentActivity.teamBean. New pictures come from the camera by activity
 * result or from the local picker by broadcast, are queued in pictures and uploaded by canclePic,
 * which reloads the team on success. Every server call shows a loading dialog in start and closes
 * it in success or fail.
 */
package com.prileto.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.FormFile;
import com.prileto.bean.TeamBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.MySelectPicsWaysActivity;
import com.prileto.tailemei.PreViewActivity;
import com.prileto.tailemei.SelectAreaLayerActivity;
import com.prileto.tailemei.SelectPicFromLocal;
import com.prileto.tailemei.TeamDetailFragmentActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.PictureUtil;
import com.prileto.util.UpLoadRequest;
import com.prileto.util.UpLoadRequest.OnUploadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.almelix.activity.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeamDetailTabOneFragmentAdmin extends Fragment{

	// 编辑 保存 解散
	private EditText mTeamXuanYan, mTeamName;
	private TextView mTeamCap, mTeamCreateTime, mTeamArea, mTeamPersonCount;
	private Button mSave, mKill;
	private CheckBox mHideCap, mHideArea, mHideXuanYan, mHideTeamNum;
	/**
	 * Team id from the fragment arguments, used for the detail load and picture requests; save,
	 * dissolve and hide requests use teamBean.teamid instead.
	 */
	private String teamId;
	/**
	 * Four picture slots, so at most four team pictures are shown or managed.
	 */
	private ImageView[] imgs;
	/**
	 * Null until the first successful detail load; save, dissolve and hide parameters read teamid
	 * from it, so those actions rely on the load having finished.
	 */
	private TeamBean teamBean;
	
	private UpdateSelectedPicsBroadCast updatePics;
	/**
	 * Province and city picked in the area screen; they stay null until a pick, and getSaveParams
	 * then falls back to the loaded team's values.
	 */
	private String pid, cid, pname, cname;
	
	/**
	 * Local file paths waiting to be uploaded; canclePic clears it after building an add request.
	 */
	private List<String> pictures;
	/**
	 * Slot index chosen for an add, set before the picture source chooser opens.
	 */
	private int currentPosition;
	/**
	 * Target file of the camera capture, kept because the camera writes to that file and the
	 * result branch for code 9000 reads the path from here.
	 */
	private String photoPath;
	
	/**
	 * The teampic drawable is shown for empty or failed URIs, so passing "" to the loader shows
	 * the placeholder; RGB_565 uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_img_loading)
		.showImageForEmptyUri(R.drawable.teampic)
		.showImageOnFail(R.drawable.teampic)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Inflated with no parent; init looks the views up through the activity, so they must be
		// attached by the time onActivityCreated runs.
		return inflater.inflate(R.layout.team_detail_base_admin_layout, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments with a "teamid" entry; without arguments getArguments returns null
		// and this line throws.
		teamId = getArguments().getString("teamid");
		pictures = new ArrayList<String>();
		// init must run before getDatas, because the load response writes into the views that init
		// binds.
		init();
		getDatas();
	}
	
	private void init(){
		mTeamName = (EditText) getActivity().findViewById(R.id.user_nick_name);
		mTeamCap = (TextView) getActivity().findViewById(R.id.team_capt);
		mTeamArea = (TextView) getActivity().findViewById(R.id.user_detail_infor_two_content);
		mTeamPersonCount = (TextView) getActivity().findViewById(R.id.user_detail_infor_four_content);
		mTeamCreateTime = (TextView) getActivity().findViewById(R.id.user_detail_infor_three_content);
		mTeamXuanYan = (EditText)getActivity().findViewById(R.id.user_detail_infor_three_checked);
		imgs = new ImageView[4];
		imgs[0] = (ImageView) getActivity().findViewById(R.id.img1);
		imgs[1] = (ImageView) getActivity().findViewById(R.id.img2);
		imgs[2] = (ImageView) getActivity().findViewById(R.id.img3);
		imgs[3] = (ImageView) getActivity().findViewById(R.id.img4);
		mHideCap = (CheckBox) getActivity().findViewById(R.id.user_detail_infor_one_checked);
		mHideArea = (CheckBox) getActivity().findViewById(R.id.user_detail_infor_two_checked);
		mHideXuanYan = (CheckBox) getActivity().findViewById(R.id.user_detail_infor_four_checked);
		mHideTeamNum = (CheckBox) getActivity().findViewById(R.id.user_detail_infor_five_checked);
		mSave = (Button) getActivity().findViewById(R.id.create_team_button);
		mSave.setOnClickListener(new OnSaveListener());
		mKill = (Button) getActivity().findViewById(R.id.kill_team_button);
		mKill.setOnClickListener(new OnKillListener());
		mTeamArea.setOnClickListener(new SelectAreaListener());
		updatePics = new UpdateSelectedPicsBroadCast();
		// The same action string is passed to SelectPicFromLocal as receiveIntent in
		// onActivityResult, which ties the picker's broadcast to this receiver.
		IntentFilter updatePicsFilter = new IntentFilter("create.teamdetail.update.pics");
		// From API 33 the export flag is given explicitly; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(updatePics, updatePicsFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updatePics, updatePicsFilter);
		}
		
		// Every slot starts with the add menu; setPage later swaps filled slots to the delete
		// menu.
		for (int k = 0; k < 4; k++) {
			imgs[k].setOnLongClickListener(new ProcessImgsListener(k, new String[]{"新增图片"}));
		}
	}
	
	private final class SelectAreaListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Request code 10000 is handled in onActivityResult, which reads pid, pname, cid and
			// cname from the result.
			startActivityForResult(new Intent(getActivity(), SelectAreaLayerActivity.class), 10000);
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered on the activity in init, so it is unregistered from the
		// activity too.
		if (updatePics != null){
			getActivity().unregisterReceiver(updatePics);
		}
	}
	
	private final class UpdateSelectedPicsBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a serializable List of file paths under "selected"; they are appended to
			// pictures and uploaded at once as an add.
			List<String> selected = (List<String>) intent.getSerializableExtra("selected");
			pictures.addAll(selected);
			canclePic(currentPosition, "add");
		}
		
	}
	
	private final class OnKillListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Not cancelable, so the dialog closes only through one of its two buttons.
			new AlertDialog.Builder(getActivity())
				.setCancelable(false)
				.setTitle("")
				.setMessage("是否确认解散球队")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toKill();		
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
		}
	}
	
	private void toKill(){
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/team/dissolveTeam", getKillParams(), new AsyncRequestResponseHandler() {
			
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					// Code "1" means the team was dissolved, so the hosting activity is closed as
					// its team no longer exists.
					if (result.getString("code").equals("1")){
						getActivity().finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				// The dialog is kept in the handler's own field so success or fail can close it.
				cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
			}
			
			@Override
			public void fail() {
				if (cd != null){
					cd.dismiss();
				}
				// The fragment may be detached when the request fails; the dialog is closed first
				// and the toast is skipped.
				if (getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private final class OnHideOrShowListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String filedName = null;
			// Maps each checkbox to the server field name; for the captain and member count boxes
			// it also flips the flag on the shared bean, and only when that flag is not null.
			switch (buttonView.getId()) {
			case R.id.user_detail_infor_one_checked:
				filedName = "hideleader";
				// This is the bean getDatas publishes, so other users of
				// TeamDetailFragmentActivity.teamBean see the flipped value.
				TeamBean teamBean = TeamDetailFragmentActivity.teamBean;
				if (teamBean.hideleader != null){
					if (teamBean.hideleader.equals("Y")){
						teamBean.hideleader = "N";
					}else{
						teamBean.hideleader = "Y";
					}
				}
				break;
			case R.id.user_detail_infor_two_checked:
				filedName = "hidearea";
				break;
			case R.id.user_detail_infor_four_checked:
				filedName = "hidetitle";
				break;
			case R.id.user_detail_infor_five_checked:
				filedName = "hidepersoncount";
				TeamBean personCountTeam = TeamDetailFragmentActivity.teamBean;
				if (personCountTeam.hidepersoncount != null){
					if (personCountTeam.hidepersoncount.equals("Y")){
						personCountTeam.hidepersoncount = "N";
					}else{
						personCountTeam.hidepersoncount = "Y";
					}
				}
				break;
			}
			// A checked box means shown, so the status sent is the reverse: unchecking sends "Y"
			// (hide) and checking sends "N".
			doHide(filedName, !isChecked ? "Y" : "N", UserBean.getLocalUserBean().username);
		}
	}
	
	
	private void doHide(final String fieldName, final String status, final String userName){
		// Sends status, field and teamid from getParams; the reply message is only toasted and the
		// page is not reloaded.
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/frontUser/hideOrShow", getParams(fieldName, status, userName), new AsyncRequestResponseHandler() {
			
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(
				getActivity(), getString(R.string.loading_text));
			}
			
			@Override
			public void fail() {
				if (cd != null){
					cd.dismiss();
				}
				if (getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/** 显示图片菜单 **/
	public void popLayer(final String[] ops, final int position){
		new AlertDialog.Builder(getActivity())
			.setItems(ops, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each menu has one entry, so only index 0 is handled.
					switch (which) {
					case 0:
						// The add label records the slot and opens the source chooser (code 99);
						// any other label deletes the picture in that slot.
						if ("新增图片".equals(ops[0])){
							currentPosition = position;
							startActivityForResult(new Intent(getActivity(), MySelectPicsWaysActivity.class), 99);
						}else{
							canclePic(position, "del");
						}
						break;
					}
				}
			}).create().show();
	}
	
	private final class ProcessImgsListener implements OnLongClickListener{

		int position;
		String[] ops;
		
		public ProcessImgsListener(int position, String[] ops) {
			this.position = position;
			this.ops = ops;
		}
		@Override
		public boolean onLongClick(View v) {
			popLayer(ops, position);
			// Returning true consumes the long press, so it does not also fire the slot's click
			// listener.
			return true;
		}
		
	}
	
	/** 添加或者删除图片 **/
	protected void canclePic(int position, final String type) {
		// One endpoint serves both cases, told apart by the type value "add" or "del".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamId);
		params.put("type", type);
		// Sized for the queued paths; a delete replaces it with an empty array so no files are
		// sent.
		FormFile[] forms = new FormFile[pictures.size()];
		if ("del".equals(type)){
			// The server identifies the picture to delete by its URL, taken from the slot index.
			params.put("picurl", getDelPicUrl(position));
			forms = new FormFile[0];
		}else{
			for (int i = 0; i < pictures.size(); i++) {
				// Each file gets a numbered part name; two queued paths are sent as teampic0 and
				// teampic1.
				forms[i] = new FormFile(new File(pictures.get(i)), "teampic"+i, null);
			}
			// Cleared once the request is built so these paths are not sent again with the next
			// add.
			pictures.clear();
		}
		System.out.println(MapToStringUtil.mapToString(params));
		UpLoadRequest.handlePost(forms, params, "http://203.0.113.10/taylorMade2/rest/team/addOrDelTeamPic", new OnUploadListener() {
			
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
					// On code "1" the team is loaded again, which redraws the slots from the new
					// picture list.
					if ("1".equals(resultCode)){
						getDatas();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在删除...");
			}
			
			@Override
			public void fail() {
				if (cd != null){
					cd.dismiss();
				}
				if (getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	private String getDelPicUrl(int position){
		String s = null;
		// Splits the comma-separated picture list and picks the slot's entry; with teampic "a,b,c"
		// and position 1 it returns "b".
		if (teamBean != null){
			String[] urls = null;
			if (teamBean.teampic != null){
				urls = teamBean.teampic.split(",");
			}
			s = urls[position];
		}
		return s;
	}
	
	protected void doDelSuccess(int position) {
		String[] urls = null;
		if (teamBean.teampic != null){
			urls = teamBean.teampic.split(",");
		}
		// Removes the entry at the given slot only when it exists, then joins the rest back with
		// commas.
		List<String> lists = new ArrayList<String>(Arrays.asList(urls));
		if (lists != null){
			if (lists.size() > position){
				lists.remove(position);
			}
			urls = lists.toArray(new String[lists.size()]);
		}
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < urls.length; j++) {
			sb.append(urls[j]).append(",");
		}
		
		// Drops the trailing comma from the join; "a,c," becomes "a,c".
		if (sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
		}
	}

	private void updateImages(){
		if (teamBean != null){
			String[] urls = null;
			if (teamBean.teampic != null){
				urls = teamBean.teampic.split(",");
			}
			
			// Slots with a URL get the delete menu, the rest are cleared and get the add menu;
			// with two URLs, slots 0 and 1 show pictures and slots 2 and 3 offer add.
			if (urls != null && urls.length > 0){
				for (int i = 0; i < urls.length; i++) {
					BaseActivity.imgLoader.displayImage(
							urls[i], 
							imgs[i], options);
					imgs[i].setOnLongClickListener(new ProcessImgsListener(i, new String[]{"删除图片"}));
				}
				for (int k = urls.length; k < imgs.length; k++) {
					BaseActivity.imgLoader.displayImage(
							"", 
							imgs[k], options);
					imgs[k].setOnLongClickListener(new ProcessImgsListener(k, new String[]{"新增图片"}));
				}
			}
		}
	}
	
	private final class OnSaveListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The request is sent only when the check passes; the check itself shows the toast
			// otherwise.
			if (checkSaveParams()){
				save();
			}
		}
	}
	
	private void save(){
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/team/savaTeamCh", getSaveParams(), new AsyncRequestResponseHandler() {
			
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(
				getActivity(), "正在保存球队信息");
			}
			
			@Override
			public void fail() {
				if (cd != null){
					cd.dismiss();
				}
				if (getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private String getSaveParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamname", mTeamName.getText().toString());
		// Without an area pick the loaded province and city are sent again, so saving without
		// changing the area keeps it.
		if (pid == null){
			params.put("province", teamBean.province);
		}else{
			params.put("province", pid);
		}
		if (cid == null){
			params.put("city", teamBean.city);
		}else{
			params.put("city", cid);
		}
		params.put("teamtitle", mTeamXuanYan.getText().toString());
		// Sends the date text as shown, either the date part of the loaded time or the value set
		// through the date picker.
		params.put("createtime", mTeamCreateTime.getText().toString());
		params.put("teamid", teamBean.teamid);
		return MapToStringUtil.mapToString(params);
	}
	
	
	public boolean checkSaveParams(){
		boolean flag = false;
		// Name is checked before the title text, so only one toast is shown for the first empty
		// field.
		if (TextUtils.isEmpty(mTeamName.getText().toString())){
			Toast.makeText(getActivity(), "请输入球队名称", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(mTeamXuanYan.getText().toString())){
			Toast.makeText(getActivity(), "请输入球队宣言", Toast.LENGTH_SHORT).show();
		}else{
			flag = true;
		}
		return flag;
	}
	
	private String getKillParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamBean.teamid);
		return MapToStringUtil.mapToString(params);
	}
	
	private String getParams(String fieldName, String status, String userName){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", status);
		params.put("field", fieldName);
		// Only the team id goes with the field and status.
		params.put("teamid", teamBean.teamid);
		return MapToStringUtil.mapToString(params);
	}
	
	private void getDatas(){
		// The no-argument getParams sends the local user's name and the argument team id.
		AsyncRequest.post("http://203.0.113.10/taylorMade2/rest/team/getTeamDetail", getParams(), new AsyncRequestResponseHandler() {
			
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					String resultMsg = result.getString("message");
					System.out.println(in);
					// On code "1" the page is filled first, then the bean is shared with the
					// activity for the hide listener.
					if ("1".equals(resultCode)){
						teamBean = TeamBean.getTeamDetail(result.getString("team"));
						setPage();
						TeamDetailFragmentActivity.teamBean = teamBean;
					}else{
						Toast.makeText(getActivity(), resultMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null){
						cd.dismiss();
					}
				}
			}
			
			@Override
			public void start() {
				cd = CustomDialog.show(
				getActivity(), "正在加载...");
			}
			
			@Override
			public void fail() {
				if (cd != null){
					cd.dismiss();
				}
				if (getActivity() == null){
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	protected void setPage() {
		if (teamBean != null){
			mTeamName.setText(teamBean.teamname);
			mTeamCap.setText(teamBean.nickname);
			mTeamArea.setText(teamBean.provincename + " " + teamBean.cityname);
			mTeamPersonCount.setText(teamBean.personcount);
			// Only the part before the first space is shown, so a time with a clock part shows its
			// date alone.
			mTeamCreateTime.setText(teamBean.createtime.split(" ")[0]);
			mTeamXuanYan.setText(teamBean.teamtitle);
			
			// Expects year-month-day separated by '-'; the month is lowered by one because
			// DatePickerDialog counts months from 0, so month "3" becomes 2.
			final String[] time_piece = teamBean.createtime.split(" ")[0].split("-");
			final int year = Integer.parseInt(time_piece[0]);
			final int monthOfYear = Integer.parseInt(time_piece[1])-1;
			final int dayOfMonth = Integer.parseInt(time_piece[2]);
			mTeamCreateTime.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picked month is raised by one again for display, and no zero
							// padding is added.
							String text = new StringBuilder().append(year).append("-").append((monthOfYear + 1))
									.append("-").append(dayOfMonth).toString();
							mTeamCreateTime.setText(text);
						}
					}, year, monthOfYear, dayOfMonth).show();
					
				}
			});
			// "Y" means hidden, so the box is unchecked; any other value, null included, checks
			// it.
			if ("Y".equals(teamBean.hideleader)){
				mHideCap.setChecked(false);
			}else{
				mHideCap.setChecked(true);
			}
			if ("Y".equals(teamBean.hidearea)){
				mHideArea.setChecked(false);
			}else{
				mHideArea.setChecked(true);
			}
			if ("Y".equals(teamBean.hidetitle)){
				mHideXuanYan.setChecked(false);
			}else{
				mHideXuanYan.setChecked(true);
			}
			if ("Y".equals(teamBean.hidepersoncount)){
				mHideTeamNum.setChecked(false);
			}else{
				mHideTeamNum.setChecked(true);
			}
			String[] urls = null;
			// A blank or whitespace-only list is treated as no pictures.
			if (teamBean.teampic != null && !teamBean.teampic.trim().equals("")){
				urls = teamBean.teampic.split(",");
			}
			// Every slot is first reset to the placeholder with the add menu, so a slot whose
			// picture was deleted does not keep its old image.
			for (int i = 0; i < imgs.length; i++) {
				imgs[i].setImageResource(R.drawable.ic_create_team_photo_item_bg);
				imgs[i].setOnLongClickListener(new ProcessImgsListener(i, new String[]{"新增图片"}));
			}
			if (urls != null && urls.length > 0){
				for (int i = 0; i < urls.length; i++) {
					BaseActivity.imgLoader.displayImage(
							urls[i], 
							imgs[i], options);
					imgs[i].setOnLongClickListener(new ProcessImgsListener(i, new String[]{"删除图片"}));
					imgs[i].setOnClickListener(new ClickImgsListener(i, new String[]{"预览图片"}));
				}
				// Empty slots get a tap-to-add listener only when at least one URL exists; with no
				// pictures they have just the long-press add.
				for (int k = urls.length; k < imgs.length; k++) {
					imgs[k].setOnClickListener(new ClickImgsListener(k, new String[]{"新增图片"}));
				}
			}
			
			// Attached after the boxes are set above, so filling them on the first load does not
			// send hide requests.
			mHideArea.setOnCheckedChangeListener(new OnHideOrShowListener());
			mHideCap.setOnCheckedChangeListener(new OnHideOrShowListener());
			mHideXuanYan.setOnCheckedChangeListener(new OnHideOrShowListener());
			mHideTeamNum.setOnCheckedChangeListener(new OnHideOrShowListener());
		}
	}
	
	private final class ClickImgsListener implements OnClickListener{

		int position;
		String[] ops;
		
		public ClickImgsListener(int position, String[] ops) {
			this.position = position;
			this.ops = ops;
		}
		
		@Override
		public void onClick(View v) {
			// The add label opens the source chooser for this slot; any other label opens the
			// preview with the slot's URL.
			if ("新增图片".equals(ops[0])){
				currentPosition = position;
				startActivityForResult(new Intent(getActivity(), MySelectPicsWaysActivity.class), 99);
			}else{
				Intent intent = new Intent(getActivity(), PreViewActivity.class);
				intent.putExtra("img_url", getDelPicUrl(position));
				startActivity(intent);
			}
		}
	}
	
	private String getParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", UserBean.getLocalUserBean().username);
		params.put("teamid", teamId);
		return MapToStringUtil.mapToString(params);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the area screen: stores the picked ids and names and shows both names in the
		// area field.
		if (Activity.RESULT_OK == resultCode && requestCode == 10000 && data != null){
			pid = data.getStringExtra("pid");
			pname = data.getStringExtra("pname");
			cid = data.getStringExtra("cid");
			cname = data.getStringExtra("cname");
			mTeamArea.setText(pname + "     " + cname);
		}
		
		// Result of the source chooser: "1" starts the camera, any other value opens the local
		// picker for one picture, whose choice comes back through the broadcast receiver.
		if (resultCode == Activity.RESULT_OK && requestCode == 99 && data != null){
			String ways = data.getStringExtra("ways");
			if("1".equals(ways)){
				takePhoto();
			}else{
				Intent intent = new Intent(getActivity(), SelectPicFromLocal.class);
				intent.putExtra("maxSelected", 1);
				intent.putExtra("receiveIntent", "create.teamdetail.update.pics");
				startActivity(intent);
			}
		}
		
		// No null check on data here, since a camera given EXTRA_OUTPUT may return no data; the
		// file is at photoPath and is uploaded as an add.
		if (requestCode == 9000 && resultCode == Activity.RESULT_OK){
			pictures.add(photoPath);
			canclePic(currentPosition, "add");
			PictureUtil.galleryAddPic(getActivity(), photoPath);
		}
	}
	
	private void takePhoto() {
		try {
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The target file is created before the camera starts and its path kept in photoPath
			// for the result; if creating it throws, the camera is not launched.
			File photoFile = PictureUtil.createImageFile();
			photoPath = photoFile.getAbsolutePath();
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(captureIntent, 9000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updatesPics(String path){
		// The image loader takes URIs, so the local path is given a file scheme prefix and shown
		// in the slot chosen for the add.
		BaseActivity.imgLoader.displayImage(
				"file:///" + path, 
				imgs[currentPosition], options);
	}
}

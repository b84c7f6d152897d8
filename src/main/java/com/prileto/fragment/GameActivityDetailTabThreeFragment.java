/*
 * Shows an activity's member list and lets the user remove members. onActivityCreated reads the
 * "id" argument, init wires up the list and its listeners, and then getDatas posts a request with
 * usertype "1" and stores the parsed members in vips, which VipAdapter reads on every redraw. A
 * tap opens ProfileActivity for that row's user. A long press opens a confirmation dialog whose
 * positive button calls removeActivityUser, and a successful removal reloads the list through
 * getDatas. The id and vips fields are shared by the request builders, the listeners and the
 * adapter.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameDetailVipBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.ProfileActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameActivityDetailTabThreeFragment extends Fragment {

	/**
	 * The activity's inflater, kept so VipAdapter.getView can build rows.
	 */
	private LayoutInflater inflater;
	private ListView mList;
	/**
	 * Null until the first load answers with code "1"; each reload replaces the whole list and
	 * never edits it in place.
	 */
	private List<GameDetailVipBean> vips;
	private VipAdapter adapter;
	/**
	 * The activity id from the fragment arguments, sent as "activityid" by both requests.
	 */
	private String id;

	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		// Inflated without a parent; the list and button are later found through the activity,
		// which is why the lookups wait for onActivityCreated.
		return inflater
				.inflate(R.layout.game_detail_teams_layout, null);
	}

	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		id = getArguments().getString("id");

		// init must run first so that adapter exists before any response calls
		// notifyDataSetChanged.
		init();
		getDatas();
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		// Looked up in the activity's hierarchy rather than this fragment's own view, so the id
		// must be unique on screen.
		mList = (ListView) getActivity()
				.findViewById(R.id.main_my_date_list);
		adapter = new VipAdapter();
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ProfileActivity.class);
				// position indexes vips directly; the adapter adds no header rows, so list
				// positions and vips indices match.
				intent.putExtra("userId", vips.get(position).userid);
				startActivity(intent);
			}
		});
		mList.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(android.widget.AdapterView<?> parent,
					View view, int position, long rowId) {
				GameDetailVipBean bean = vips.get(position);
				// the local user cannot remove themselves
				if (bean != null) {
					// Compares the row's userid with the local user's username; a match opens no
					// dialog.
					if (!bean.userid.equals(UserBean.getLocalUserBean().username))
						showDialog(bean.userid);
				}
				// 弹出踢人对话框时长按已处理, 不再打开个人主页
				return bean != null && !bean.userid.equals(UserBean.getLocalUserBean().username);
			}
		});
		// The shared layout carries an invite button, and this tab hides it.
		Button yaoqingBtn = (Button) getActivity().findViewById(
				R.id.bottom_send_yaoqing);
		yaoqingBtn.setVisibility(View.GONE);
	}

	private void showDialog(final String userid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否将此人踢出活动?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// userid is captured as final, so confirming removes the row that was
						// pressed even if vips has been reloaded in the meantime.
						removeActivityUser(userid);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}

	/**
	 * Builds the removal request body from the activity id and the chosen member's userid.
	 */
	private String getParams2(String userid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", id);
		params.put("userid", userid);
		return MapToStringUtil.mapToString(params);
	}

	private void removeActivityUser(final String userid) {
		AsyncRequest.AsyncRequestResponseHandler handle = new AsyncRequest.AsyncRequestResponseHandler() {
			// The progress dialog is created in start and closed either in success's finally or in
			// fail, so it closes whether parsing succeeds or throws.
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						// On code "1" the list is fetched again rather than edited locally, so
						// vips follows the server; any other code shows the server's message
						// instead.
						getDatas();
					} else {
						Toast.makeText(getActivity(), resultMsg,
								Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在加载中...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				// fail can arrive after the fragment has detached, so the toast is shown only
				// while an activity is attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.request_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		AsyncRequest.post("http://203.0.113.10/app/rest/activityUser/removeActivityUser", getParams2(userid),
				handle);
	}

	private void getDatas() {
		AsyncRequest.AsyncRequestResponseHandler handle = new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultMsg = result.getString("message");
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						// GameDetailVipBean.getVips parses the matchActivity field into the new
						// list.
						vips = GameDetailVipBean.getVips(result
								.getString("matchActivity"));
					} else {
						Toast.makeText(getActivity(), resultMsg,
								Toast.LENGTH_LONG).show();
					}
					// Runs for both codes; after a non-"1" code it redraws the old vips unchanged.
					adapter.notifyDataSetChanged();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(), "正在加载中...");
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.request_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		AsyncRequest.post("http://203.0.113.10/app/rest/match/getMatchActivityUser", getParams(), handle);
	}

	/**
	 * usertype "1" selects this tab's member set; the team tab sends "0" to the same endpoint.
	 */
	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activityid", id);
		params.put("usertype", "1");
		return MapToStringUtil.mapToString(params);
	}

	private final class VipAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows until vips is set, which also keeps getItem from being reached
			// while the list is null.
			return vips == null ? 0 : vips.size();
		}

		@Override
		public Object getItem(int position) {
			return vips.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper dataWrapper;
			// Recycled rows reuse the views cached in their tag; only newly inflated rows look up
			// their child views.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.game_detail_user_item_layout, null);
				dataWrapper = new DataWrapper();
				dataWrapper.img = (ImageView) convertView
						.findViewById(R.id.user_img);
				dataWrapper.name = (TextView) convertView
						.findViewById(R.id.user_nick_name);
				dataWrapper.point = (TextView) convertView
						.findViewById(R.id.user_address_tip);
				dataWrapper.chadian = (TextView) convertView
						.findViewById(R.id.user_detail_infor_five_content);
				dataWrapper.sex_pic = (ImageView) convertView
						.findViewById(R.id.sex_pic);
				convertView.setTag(dataWrapper);
			} else {
				dataWrapper = (DataWrapper) convertView.getTag();
			}
			GameDetailVipBean bean = (GameDetailVipBean) getItem(position);
			if (bean != null) {
				BaseActivity.imgLoader.displayImage(bean.headpic, dataWrapper.img, BaseActivity.options);
				// Shown as nickname(name), for example "Tom(Thomas)".
				dataWrapper.name.setText(bean.nickname+"("+bean.name+")");
				// negative handicaps are shown as 0
				String chadian = "0";
				// For example, "-2.5" shows "0" and "12" shows "12".
				if (!bean.handicap.startsWith("-"))
					chadian = bean.handicap;
				dataWrapper.chadian.setText(chadian);
				dataWrapper.point.setText(bean.point);
				// Only the exact string "W" selects the nv icon; any other string gets nan.
				if(bean.gender.equals("W")){
					dataWrapper.sex_pic.setImageResource(R.drawable.nv);
				}else{
					dataWrapper.sex_pic.setImageResource(R.drawable.nan);
				}
			}

			return convertView;
		}

		/**
		 * View holder stored as the row's tag so that findViewById runs once per inflated row.
		 */
		private final class DataWrapper {
			ImageView img;
			TextView name;
			TextView point;
			TextView chadian;
			ImageView sex_pic;
		}
	}
}

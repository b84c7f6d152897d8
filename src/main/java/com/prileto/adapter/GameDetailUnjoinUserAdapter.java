/*
 * Supplies member rows for a grouped list in which datas pairs each team header with its list of
 * members, all flattened into one position space. The grouping methods at the end let a wrapper
 * adapter find how many groups there are, each group's header and member count, and the flat index
 * where a group starts. getView binds one member's avatar, nickname, handicap, gender icon and
 * invitation status. Each row's button triggers a re-invite. That click is blocked by a static
 * flag on the relevant fragment; otherwise form parameters are built from stored user info and
 * posted to an activity or match endpoint. A progress dialog shows while the request runs, and a
 * toast then reports the server's message.
 */
package com.prileto.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameDetailTeamBean;
import com.prileto.bean.GameDetailTeamBean.GameDetailTeamUserBean;
import com.prileto.fragment.GameActivityDetailTabOneFragment;
import com.prileto.fragment.GameDetailTabOneFragment;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.CreateGameActivity;
import com.prileto.tailemei.GameDetailActivity;
import com.prileto.tailemei.GameOfaActivityDetailActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameDetailUnjoinUserAdapter extends GroupingBaseAdapter {

	private Context context;
	
	/**
	 * Match or activity id used as the target of every re-invite request.
	 */
	private String id;

	private LayoutInflater inflater;

	/**
	 * Assigned directly by callers; null counts as empty in getCount, getItemSize and
	 * getGroupSize, but getItem and getSeactionObj read it without a check.
	 */
	public List<Pair<GameDetailTeamBean, List<GameDetailTeamUserBean>>> datas;

	private OnSelectedChangeCallBackListener callback;

	public GameDetailUnjoinUserAdapter(Context context,
			OnSelectedChangeCallBackListener callback, String id) {
		super();
		this.callback = callback;
		this.id = id;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Total members across all groups, which is the size of the flat position space.
		int count = 0;
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				count = count + datas.get(i).second.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int count = 0;
		Object entityMap = null;
		// count holds the members in earlier groups; sizes 3 and 2 with position 4 skip group 0
		// (count 3), then return member 1 of group 1, and a position past the end returns null.
		for (int i = 0; i < datas.size(); i++) {
			if (position >= count && position < (count + datas.get(i).second.size())) {
				entityMap = datas.get(i).second.get(position-count);
				break;
			} else {
				count = count + datas.get(i).second.size();
			}
		}
		return entityMap;
	}

	@Override
	public long getItemId(int position) {
		// The flat position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataWrapper wrapper = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.game_detail_unjoin_user_item_layout, null);
			wrapper = new DataWrapper();
			wrapper.img = (ImageView)convertView.findViewById(R.id.user_img);
			wrapper.name = (TextView)convertView.findViewById(R.id.user_nick_name);
			wrapper.chadian = (TextView)convertView.findViewById(R.id.user_detail_infor_five_content);
			wrapper.invite_agin = (Button)convertView.findViewById(R.id.invite_agin);
			wrapper.user_detail_sex = (ImageView)convertView.findViewById(R.id.user_detail_sex);
			wrapper.user_detail_yuedu = (TextView)convertView.findViewById(R.id.user_detail_yuedu);
			convertView.setTag(wrapper);
		} else {
			wrapper = (DataWrapper) convertView.getTag();
		}
		
		// The bean goes into the button's tag so the one shared listener can tell which member was
		// tapped.
		GameDetailTeamUserBean teamInfoMap = (GameDetailTeamUserBean) getItem(position);
		wrapper.invite_agin.setTag(teamInfoMap);
		wrapper.invite_agin.setOnClickListener(yaoqinClickListener);
		if (teamInfoMap != null) {
			BaseActivity.imgLoader.displayImage(teamInfoMap.headpic, wrapper.img, BaseActivity.options);
			wrapper.name.setText(teamInfoMap.nickname);
			wrapper.chadian.setText(teamInfoMap.handicap);
			// "M" shows the nan icon and any other non-null gender shows nv; a null gender leaves
			// the icon unchanged.
			if (teamInfoMap.gender != null) {
				if ("M".equals(teamInfoMap.gender)) {
					wrapper.user_detail_sex.setImageResource(R.drawable.nan);
				} else {
					wrapper.user_detail_sex.setImageResource(R.drawable.nv);
				}
			}
			if (teamInfoMap.msgstatus != null) {
				// msgstatus "0" or "1" shows 未回复 and "2" shows 拒绝; any other value leaves the text
				// as it was.
				if ("0".equals(teamInfoMap.msgstatus) || "1".equals(teamInfoMap.msgstatus)) {
					wrapper.user_detail_yuedu.setText("未回复");
				} else if ("2".equals(teamInfoMap.msgstatus)) {
					wrapper.user_detail_yuedu.setText("拒绝");
				}
			}
		}
		return convertView;
	}

	private View.OnClickListener yaoqinClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// These two checks are independent ifs, so a context of neither activity type does
			// nothing on click.
			if (context instanceof GameOfaActivityDetailActivity) {
				if(GameActivityDetailTabOneFragment.isOverAcity){
					Toast.makeText(context, "活动已经开始了，现在不能邀请好友了", Toast.LENGTH_LONG).show();
				}else{
					GameDetailTeamUserBean teamInfoMap = (GameDetailTeamUserBean) v.getTag();
					yaoQingSaishi(id,teamInfoMap.msgid);
				}
				
			}
			if (context instanceof GameDetailActivity) {
				if (GameDetailTabOneFragment.isGameOver) {
					Toast.makeText(context, "现在不能邀请好友了", Toast.LENGTH_LONG).show();
				} else {
					GameDetailTeamUserBean teamInfoMap = (GameDetailTeamUserBean) v.getTag();
					yaoQingSaishi(id,teamInfoMap.msgid);
				}
			}
		}
	};

	/**
	 * 组装要传递的参数
	 */
	private String getParams(String matchid,String msgid) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			// The username is added only when a user_info JSON string is stored; any exception
			// while building the parameters makes this return "".
			SharePreferenceUtil.initSharedPreferences(context);
			String uInfo = SharePreferenceUtil.get("user_info", null);
			JSONObject ujson = null;
			if (uInfo != null) {
				ujson = new JSONObject(uInfo);
				params.put("username", ujson.getString("username"));
			}
			// Activity screens send the id as activityid, while all other screens send it as
			// matchid.
			if (context instanceof GameOfaActivityDetailActivity) {
				params.put("activityid",matchid);
			}else{
				params.put("matchid",matchid);
			}
			params.put("msgid",msgid);

			return MapToStringUtil.mapToString(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private void yaoQingSaishi(String matchid,String msgid){
		final String yaoqingStr;
		if(context instanceof GameOfaActivityDetailActivity){
			yaoqingStr = "/rest/activity/againInviteActivityUser";
		}else{
			yaoqingStr = "/rest/match/againInviteMatchUser";
		}
		AsyncRequest.post("http://203.0.113.27/service" + yaoqingStr, getParams(matchid,msgid),
				new AsyncRequest.AsyncRequestResponseHandler() {
					// The dialog created in start is dismissed in success's finally block or in
					// fail.
					CustomDialog cd ;
					@Override
					public void start() {
						cd = CustomDialog
								.show(context,
										context.getString(R.string.loading_text_commit));
					}

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);
							String resultCode = result.getString("code");
							Toast.makeText(context,
									result.getString("message"),
									Toast.LENGTH_LONG).show();
							// A code of "1" also closes the CreateGameActivity if an instance is
							// registered.
							if("1".equals(resultCode) && CreateGameActivity.instance != null){
								CreateGameActivity.instance.finish();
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
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						Toast.makeText(context, R.string.request_fail,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private final class OnChekedListener implements View.OnClickListener {
		int position;

		public OnChekedListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * 包含信息的内部类
	 */
	private final class DataWrapper {
		ImageView img;
		TextView name;
		TextView chadian;
		/**
		 * Re-invite button; its tag holds the member bean bound in getView.
		 */
		Button invite_agin;
		ImageView user_detail_sex;
		TextView user_detail_yuedu;
	}

	/**
	 * 选择变化的回调处理
	 */
	public interface OnSelectedChangeCallBackListener {
		void onSelectedChange();
	}

	@Override
	public int getItemSize(int groupPosition) {
		// Member count of one group; it throws if groupPosition is outside datas.
		return datas != null ? datas.get(groupPosition).second.size() : 0;
	}

	@Override
	public int getGroupSize() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getSeactionObj(int seactionPosition) {
		return datas.get(seactionPosition).first;
	}

	@Override
	public int getPositionForSeaction(int seaction) {
		// Sums the sizes of the groups before seaction to get its first flat position, e.g. sizes
		// 3 and 2 give group 1 the value 3. An index above the group count is clamped to the last
		// group, and an index that matches no group returns 0.
		if (seaction == 0)
			return 0;
		if (seaction > datas.size())
			seaction = datas.size() - 1;
		int positionForSeaction = 0;
		for (int i = 0; i < datas.size(); i++) {
			if (seaction == i) {
				return positionForSeaction;
			}
			positionForSeaction = positionForSeaction + datas.get(i).second.size();
		}
		return 0;
	}
}

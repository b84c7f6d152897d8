/*
 * Shows a team's members in a pull-to-refresh list with an alphabet side bar, and lets a leader
 * remove members, hand over leadership, or grant and revoke admin rights by long-pressing a row.
 * onCreateView wires the side bar, then onActivityCreated reads the team id and viewer role from
 * the arguments, sets up the list in init, and loads members unless the team hides them. Every
 * load or action is an AsyncRequest POST whose handler shows a progress dialog in start and
 * dismisses it in success or fail; a successful action calls getDatas again. The shared page list
 * is the single source for the adapter, for click lookups and for alphaIndexer.
 */
package com.prileto.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.TeamBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.BaseActivity;
import com.prileto.tailemei.ProfileActivity;
import com.prileto.tailemei.TeamDetailFragmentActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment registers itself for list clicks, long clicks, pull refresh, last-item events and
 * side bar letter changes, so each callback below runs on the UI with the fields set up in init.
 */
public class TeamDetialTabTwoFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		View.OnLongClickListener, AdapterView.OnItemLongClickListener, SideBar.OnTouchingLetterChangedListener {

	private PullToRefreshListView mPullListView;
	/**
	 * Null until the first successful load, and replaced as a whole on each reload; the adapter
	 * reports zero rows while it is null.
	 */
	private List<UserBean> page;
	/**
	 * Taken from the activity in init and used by the adapter to inflate both row layouts.
	 */
	private LayoutInflater inflater;
	private SelectBallPlaceAdapter adapter; 
	/**
	 * Role of the viewing user, read from the fragment arguments; it decides which dialog a long
	 * press opens.
	 */
	private String role;
	private String teamid;
	private SideBar sideBar;
	private TextView letterTv;
	/**
	 * Binds to the looper of the thread that constructs the fragment, and is used only to schedule
	 * hiding the overlay letter.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout_ parameters on the XML root are not applied
		// against the container.
		View view = inflater.inflate(R.layout.team_detail_ball_friend_layout,
				null);
		sideBar = (SideBar) view.findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		letterTv = (TextView) view.findViewById(R.id.letterTv);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires arguments to have been set when the fragment was created, otherwise
		// getArguments() returns null and this line throws.
		teamid = getArguments().getString("teamid");
		role = getArguments().getString("role");
		init();
		// Reads a static bean held by the activity, which must already be set; when
		// hidepersoncount is anything other than null or "N" no request is made and the list stays
		// empty.
		TeamBean teamBean = TeamDetailFragmentActivity.teamBean;
		if (teamBean.hidepersoncount == null || "N".equals(teamBean.hidepersoncount)) {
			getDatas();
		}
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		// Looked up through the activity rather than the fragment view, so it only resolves once
		// the fragment's view is attached, which is why init runs from onActivityCreated.
		mPullListView = (PullToRefreshListView) getActivity().findViewById(
				R.id.ball_place_list);
		mPullListView.setShowIndicator(false);
		adapter = new SelectBallPlaceAdapter();
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.setOnItemClickListener(this);
		//长按事件
		mPullListView.getRefreshableView().setOnItemLongClickListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mPullListView.setOnRefreshListener(this);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDatas() {
		final String url = "http://203.0.113.10/golfapi/rest/team/getTeamUser";
		// On code "1" the member list is replaced; on any other code the server message is toasted
		// and the previous list is kept, and both paths redraw the adapter.
		AsyncRequest.post(url, getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			// Set in start and read in success or fail, so each request owns its own progress
			// dialog.
			private CustomDialog cd;

			@Override
			public void success(String in) {
				JSONObject result;
				try {
					result = new JSONObject(in);
					final String resultCode = result.getString("code");
					System.out.println(in);
					if ("1".equals(resultCode)) {
						page = UserBean.getUsers2(result.getString("teamUser"));
					}else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
					// Placed in finally so the pull indicator is reset even when the response is
					// not valid JSON or lacks the expected keys.
					mPullListView.onRefreshComplete();
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(getActivity(),
						getString(R.string.loading_text));
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				mPullListView.onRefreshComplete();
				// The fragment may be detached by the time the request fails, and Toast needs a
				// live context.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.request_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * 请求参数
	 * @return
	 */
	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamid);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * A pull gesture reloads the full member list from the server; there is no paging.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDatas();
	}

	@Override
	public void onLastItemVisible() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//跳转到好友详情页
		UserBean user = (UserBean) parent.getAdapter().getItem(position);
		if (user != null) {
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			// ProfileActivity receives the member's username under the key "userId".
			intent.putExtra("userId", user.username);
			startActivity(intent);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Resolved the same way as in onItemClick, so long presses on header positions do nothing.
		UserBean user = (UserBean) parent.getAdapter().getItem(position);
		if (user != null) {
			if ("LEADER".equals(role)) {
				toLeader(user);
			}
			if ("ADMIN".equals(role)) {
				toAdmin();
			}
			if ("USER".equals(role)) {
				//普通队员不弹出对话框
			}
		}
		// 弹出管理对话框时长按已处理, 不再打开个人主页
		return user != null && ("LEADER".equals(role) || "ADMIN".equals(role));
	}
	/**
	 * admin 弹出框（暂时不管）
	 */
	private void toAdmin(){
		 new AlertDialog.Builder(getActivity()).setItems(new String[]{"请出球队"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}
	/**
	 * 点击任一成员按钮，弹出对话框
	 * @param user
	 */
	private void toLeader(final UserBean user){
		 // Index 0 removes, 1 appoints leader, 2 toggles admin; only the label of index 2 changes
		 // with the target's role, and DoOrCancleAdmin checks the role again to choose the
		 // request.
		 String[] arrays = new String[]{"请出球队","委任队长","委任管理员"};
		 if ("ADMIN".equals(user.role)) {
			 arrays = new String[]{"请出球队","委任队长","取消管理员"};
		}
		 new AlertDialog.Builder(getActivity()).setItems(arrays, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						toOutTeamRequest(user.username);
						break;
					case 1:
						toDoLeaderRequest(user.username);
						break;
					case 2:
						//委任或取消管理员
						DoOrCancleAdmin(user);
						break;
					}
				}
			}).create().show();
	}
	/**
	 * 委任或取消管理员
	 * @param user
	 */
	protected void DoOrCancleAdmin(UserBean user) {
		// user.role comes from the last loaded list, so the choice follows the role as of that
		// load.
		if ("ADMIN".equals(user.role)) {//如果已经是管理员
			// 取消管理员
			doCancleAdmin(user);
		}else{
			// 委任管理员
			doToAdmin(user);
		}
	}
	/**
	 * 委任管理员
	 * @param user
	 */
	private void doToAdmin(UserBean user) {
		final String url = "http://203.0.113.10/golfapi/rest/teamUser/appointAdmin";
		// The server message is toasted whatever the code; on code "1" getDatas reloads the list
		// and shows its own loading dialog, while notifyDataSetChanged here only redraws the
		// current data.
		AsyncRequest.post(url, getToAdminParams(user.username),
				new AsyncRequest.AsyncRequestResponseHandler() {
					private CustomDialog cd;
					@Override
					public void success(String in) {
						JSONObject result;
						try {
							result = new JSONObject(in);
							final String resultCode = result.getString("code");
							Toast.makeText(getActivity(),result.getString("message"),Toast.LENGTH_LONG).show();
							if ("1".equals(resultCode)) {
								getDatas();
							}
							adapter.notifyDataSetChanged();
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
						cd = CustomDialog.show(getActivity(), "正在处理...");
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
				});
	}

	/**
	 * 取消管理员
	 * @param user
	 */
	private void doCancleAdmin(UserBean user) {
		// Follows the same start, success and fail flow as doToAdmin, differing only in URL and
		// parameters.
		final String url = "http://203.0.113.10/golfapi/rest/teamUser/cancelAdmin";
		AsyncRequest.post(url, getCancleAdminParams(user.username),
				new AsyncRequest.AsyncRequestResponseHandler() {
					private CustomDialog cd;
					@Override
					public void success(String in) {
						JSONObject result;
						try {
							result = new JSONObject(in);
							final String resultCode = result.getString("code");
							Toast.makeText(getActivity(),result.getString("message"),Toast.LENGTH_LONG).show();
							if ("1".equals(resultCode)) {
								getDatas();
							}
							adapter.notifyDataSetChanged();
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
						cd = CustomDialog.show(getActivity(), "正在处理...");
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
				});
	}
	/**
	 * 将队员请出球队
	 * @param username
	 */
	private void toOutTeamRequest(String username) {
		// Follows the same flow as doToAdmin, and a successful removal reloads the list so the
		// member disappears.
		final String url = "http://203.0.113.10/golfapi/rest/teamUser/removeUserFromTeam";
		AsyncRequest.post(url, getOutTeamParams(username),
				new AsyncRequest.AsyncRequestResponseHandler() {
					private CustomDialog cd;

					@Override
					public void success(String in) {
						JSONObject result;
						try {
							result = new JSONObject(in);
							final String resultCode = result.getString("code");
							Toast.makeText(getActivity(),result.getString("message"),Toast.LENGTH_LONG).show();
							if ("1".equals(resultCode)) {
								getDatas();
							}
							adapter.notifyDataSetChanged();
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
						cd = CustomDialog.show(getActivity(), "正在处理...");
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
				});
	}

	/**
	 * 委任队长
	 * @param username
	 */
	private void toDoLeaderRequest(String username) {
		// Follows the same flow as doToAdmin; a successful hand-over reloads the list so both rows
		// show their new roles.
		final String url = "http://203.0.113.10/golfapi/rest/team/appointLeader";
		AsyncRequest.post(url, getToLeaderTeamParams(username),
				new AsyncRequest.AsyncRequestResponseHandler() {
					private CustomDialog cd;

					@Override
					public void success(String in) {
						JSONObject result;
						try {
							result = new JSONObject(in);
							final String resultCode = result.getString("code");
							System.out.println(in);
							Toast.makeText(getActivity(),result.getString("message"),Toast.LENGTH_LONG).show();
							if ("1".equals(resultCode)) {
								getDatas();
							}
							adapter.notifyDataSetChanged();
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
						cd = CustomDialog.show(getActivity(), "正在处理...");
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
				});
	}

	/**
	 * 请出球队参数
	 * @return
	 */
	private String getOutTeamParams(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamid);
		params.put("userid", username);
		// The acting local user goes under adminid while the member being removed goes under
		// userid.
		params.put("adminid", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 委任队长参数
	 * @param username
	 * @return
	 */
	private String getToLeaderTeamParams(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamid);
		params.put("userid", username);
		// The local user, as the current leader, goes under leaderid and the new leader under
		// userid.
		params.put("leaderid", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * 取消管理员参数
	 * @param username
	 * @return
	 */
	private String getCancleAdminParams(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamid);
		// Unlike the other actions, the target member is sent under adminid and no acting user is
		// included.
		params.put("adminid", username);
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * 委任管理员参数
	 * @param username
	 * @return
	 */
	private String getToAdminParams(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("teamid", teamid);
		params.put("userid", username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * listView适配器，对个人信息进行赋值显示
	 */
	private final class SelectBallPlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Keeps the list empty, not crashing, before the first load or when members are
			// hidden.
			return page == null ? 0 : page.size();
		}

		@Override
		public Object getItem(int position) {
			// Assumes page is non-null; the list only asks for positions below getCount, which is
			// zero while page is null.
			return page.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Holds the item bound in the most recent getView call; it is overwritten on every call.
		 */
		private UserBean bean;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			bean = page.get(position);
			// Rows with letterType 1 are section headers using adapter_letter, and all others are
			// member rows. The view type count is not overridden, so a recycled view may be of the
			// other kind; the tag checks catch this, since a header holder has only tv_letter set
			// and a member holder only name.
			if (bean.letterType == 1) {
				// 此处是判断是不是显示字母
				DataWrapper holder_letter = null;
				if (convertView != null) {
					holder_letter = (DataWrapper) convertView.getTag();
				}
				if ((convertView == null)
						|| holder_letter == null || holder_letter.tv_letter == null) {
					convertView = inflater.inflate(R.layout.adapter_letter,
							null);
					holder_letter = new DataWrapper();
					holder_letter.tv_letter = (TextView) convertView
							.findViewById(R.id.tv_letter);
					convertView.setTag(holder_letter);
				} else {
					holder_letter = (DataWrapper) convertView.getTag();
				}
				if (bean != null) {
					holder_letter.tv_letter.setText(bean.letter);
				}
			} else {
				DataWrapper holder = null;
				if (convertView != null) {
					holder = (DataWrapper) convertView.getTag();
				}
				if ((convertView == null)
						|| holder == null || holder.name == null) {
					holder = new DataWrapper();
					convertView = inflater.inflate(
							R.layout.my_team_friend_item_layout, null);

					holder.name = (TextView) convertView
							.findViewById(R.id.user_nick_name);
					holder.chadian = (TextView) convertView
							.findViewById(R.id.user_detail_infor_five_content);
					holder.uer_sex = (ImageView) convertView
							.findViewById(R.id.uer_sex);
					holder.phone = (TextView) convertView
							.findViewById(R.id.team_phone);
					holder.role = (TextView) convertView
							.findViewById(R.id.user_role);
					holder.img = (ImageView) convertView
							.findViewById(R.id.user_img);
					holder.invited= (ImageView) convertView.findViewById(R.id.invite_button);
					
					convertView.setTag(holder);
				} else {
					holder = (DataWrapper) convertView.getTag();
				}
				if (bean != null) {
					holder.name.setText(bean.nickname);
					// handicap is turned into text by string concatenation, so a numeric field
					// shows as its decimal form.
					holder.chadian.setText(bean.handicap+"");
					// "M" shows one icon and any other non-null value the other; a null gender
					// leaves the image view as it was.
					if (bean.gender != null) {
						if ("M".equals(bean.gender)) {
							holder.uer_sex.setImageResource(R.drawable.nan);
						} else {
							holder.uer_sex.setImageResource(R.drawable.nv);
						}
					}
					if (bean.mobile != null && bean.mobile.length() >= 11) {
						// Keeps the first three and last four characters: for "13812345678" the
						// middle is substring(3, 7) = "1234", giving "138****5678". Because
						// String.replace changes every occurrence, identical digits elsewhere in
						// the number are masked too, and numbers shorter than 11 characters are
						// shown in full.
						String replacePhone = bean.mobile.substring(3, bean.mobile.length()-4);
						holder.phone.setText(bean.mobile.replace(replacePhone, "****"));
					}else{
						holder.phone.setText(bean.mobile);
					}
					String role = bean.role;
					if ("LEADER".equals(role)) {
						holder.role.setText(R.string.team_role_leader);
					}
					if ("ADMIN".equals(role)) {
						holder.role.setText(R.string.team_role_admin);
					}
					if ("USER".equals(role)) {
						holder.role.setText(R.string.team_role_user);
					}
					// The avatar is fetched by the image loader and display options shared through
					// BaseActivity.
					BaseActivity.imgLoader.displayImage(bean.headpic,
							holder.img, BaseActivity.options);
					holder.invited.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * One holder type serves both row kinds, and only the fields for its kind are filled in.
		 */
		private final class DataWrapper {
			public TextView chadian;
			public ImageView img;
			public TextView name;
			public TextView phone;
			public TextView role;
			public TextView tv_letter;
			public ImageView uer_sex;
			public ImageView invited;
		}
	}
	/**
	 * Linear scan for the first entry whose py starts with s (case-sensitive), returning its index
	 * or 0 when nothing matches. For py values "A", "AN", "B" at indexes 0 to 2 and s = "B", it
	 * returns 2.
	 */
	public int alphaIndexer(String s) {
		int position = 0;
		// 数据未加载时没有可定位的项
		if (page == null) {
			return position;
		}
		for (int i = 0; i < page.size(); i++) {
			String py = page.get(i).py;
			if (py != null && py.startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}
	/**
	 * Hides the overlay letter; posted with a delay after each side bar touch.
	 */
	private Runnable letterThread = new Runnable() {
		@Override
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};
	@Override
	public void onTouchingLetterChanged(String s) {
		letterTv.setText(s);
		letterTv.setVisibility(View.VISIBLE);
		// 移除上一个任务;
		handler.removeCallbacks(letterThread);
		// 为了显示移动过程中显示对应的字母悬浮在对话框中间的需求，所以字母在1秒后消失。
		handler.postDelayed(letterThread, 1000);
		// Scrolls only for a result above 0, so a letter with no match and a letter whose first
		// match is at index 0 both leave the list where it is.
		if (alphaIndexer(s) > 0) {
			int position = alphaIndexer(s);
			mPullListView.getRefreshableView().setSelection(position);
		}
	}
}

/*
 * Shows one month's matches and activities for the local user as a list that mixes date header
 * rows and entry rows. newInstance stores a month title and a pager position as arguments.
 * setUserVisibleHint copies them, with the local user, into fields and fetches whenever the page
 * becomes visible, and onResume refetches for the visible page. getDatas posts the year-month and
 * username, hands the returned count to the hosting MyGameHomeListActivity, and replaces the list
 * that GameAdapter renders. Tapping a row, or the right icon of a match row, opens a detail, web
 * or score-entry screen chosen by the entry's flag.
 */
package com.prileto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.GameOrActivityBean;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.GameDetailActivity;
import com.prileto.tailemei.GameOfaActivityDetailActivity;
import com.prileto.tailemei.MyGameHomeListActivity;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.tailemei.WebBrowseActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.DateUtil;
import com.prileto.util.MapToStringUtil;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyGameHomeListFragment extends Fragment implements
		OnItemClickListener {
	private ListView mLists;
	/**
	 * Rows from the last successful response, in server order; null until then, which
	 * GameAdapter.getCount reports as zero rows.
	 */
	private List<GameOrActivityBean.GameOrActivity> games;
	private GameAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Month title and pager index are copied from the arguments in setUserVisibleHint; getParams
	 * uses the index to pick the year.
	 */
	private String month;
	private int position;
	/**
	 * Read again on every visibility change; getParams sends its username.
	 */
	private UserBean user;

	/**
	 * The title is later sent unchanged as the month part of the request, and position decides the
	 * year in getParams.
	 */
	public static MyGameHomeListFragment newInstance(String title, int position) {
		MyGameHomeListFragment f = new MyGameHomeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("month", title);
		bundle.putInt("position", position);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_home_list_fragment_layout,
				null);
		// The list is only stored here; its adapter and click listener are attached in init once
		// the activity exists.
		mLists = (ListView) view.findViewById(R.id.my_teams_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs getActivity() for its inflater, so it runs here rather than in onCreateView.
		init();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the page the user is looking at reloads on resume, so neighbouring pages kept alive
		// by a pager do not each start a request and a loading dialog.
		if (getUserVisibleHint()) {
			getDatas();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The fields are filled here because getDatas, called just below, reads them through
		// getParams.
		user = UserBean.getLocalUserBean();
		month = getArguments().getString("month");
		position = getArguments().getInt("position");
		if (isVisibleToUser) {
			getDatas();
		}
	}

	/**
	 * Each call posts a new request; start shows a loading dialog, and success or fail dismisses
	 * that handler's own dialog.
	 */
	public void getDatas() {
		AsyncRequest
				.post("http://203.0.113.10/taylorMade2/rest/match/getMatchActivity",
						getParams(), new AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String response) {
						try {
							JSONObject result = new JSONObject(response);
							String resultCode = result.getString("code");
							String resultMsg = result.getString("message");
							// count is read and passed to the title before the code is checked, so
							// a response without a count key falls into the catch and leaves the
							// list unchanged.
							String mCount =result.getString("count");
							setTitleT(position,mCount);

							// On any code other than "1" the previous rows stay and the server
							// message is toasted; the adapter is still refreshed below.
							if ("1".equals(resultCode)) {
								games = GameOrActivityBean
										.getGames4Myself(result
												.getString("matchActivity"));
							} else {
								Toast.makeText(getActivity(), resultMsg,
										Toast.LENGTH_LONG).show();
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
						cd = CustomDialog.show(getActivity(), getActivity()
								.getString(R.string.loading_text));
					}

					@Override
					public void fail() {
						if (cd != null) {
							cd.dismiss();
						}
						// The request may finish after the fragment is detached, in which case no
						// toast is shown.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), R.string.request_fail,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Static, so it is shared by all instances: the year toast fires only when the requested year
	 * differs from the last one requested by any page, and since it starts at 0 the first request
	 * always shows it.
	 */
	static int lastYear;

	/**
	 * get params
	 */
	private String getParams() {
		Map<String, String> params = new HashMap<String, String>();
		int year = DateUtil.getCurrentYear();
		// Position 120 is the first month of the current year, with 12 positions per year: 120 to
		// 131 give the current year, 132 the next, 119 and 108 the previous (0/12+1 and 11/12+1
		// both subtract 1), and 107 two years back (12/12+1).
		if (position >= 120) {
			year += (position - 120) / 12;
		} else {
			year -= (120 - position - 1) / 12 + 1;
		}
		if (lastYear != year) {
			Toast.makeText(getActivity(), year + "年", Toast.LENGTH_SHORT)
					.show();
		}
		lastYear = year;
		// curtime is the computed year, a dash, and the month title exactly as passed to
		// newInstance.
		params.put("curtime", year + "-" + getMonthTitle());
		Log.e("Tafg", year + "-" + getMonthTitle());
		// user must already have been set by setUserVisibleHint when this runs.
		params.put("userid", user.username);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Casts the host activity, so this fragment works only inside MyGameHomeListActivity; the
	 * count string is passed through unchanged.
	 */
	private void setTitleT(int position, String mCount) {
		((MyGameHomeListActivity)getActivity()).setTitleP123(position,mCount);
	}

	private String getMonthTitle() {
		return getArguments().getString("month");
	}

	private void init() {
		inflater = getActivity().getLayoutInflater();
		adapter = new GameAdapter();
		mLists.setAdapter(adapter);
		mLists.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows of view type 0, the entries, react to taps; date header rows do nothing.
		final GameOrActivityBean.GameOrActivity bean = (GameOrActivityBean.GameOrActivity) parent
				.getAdapter().getItem(position);
		GameAdapter adapter = (GameAdapter) parent.getAdapter();
		if (adapter.getItemViewType(position) == 0) {
			if (bean == null) {
				return;
			}
			// flag 0 opens the match detail with its id and bean, flag 2 opens the web page with
			// the id parsed as an int, and any other flag opens the offline event detail.
			if (bean.flag == 0) {// 赛事
				Intent intent = new Intent(getActivity(),
						GameDetailActivity.class);
				intent.putExtra("matchid", bean.id);
				intent.putExtra("bean", bean);
				startActivity(intent);
			} else if (bean.flag == 2) {// 泰样美运动活动
				Intent intent = new Intent(getActivity(),
						WebBrowseActivity.class);
				intent.putExtra("title", bean.name);
				intent.putExtra("type", "0");
				intent.putExtra("isShowRegist", true);
				try {
					// A non-numeric id only drops the activityId extra; the page is still opened.
					intent.putExtra("activityId", Integer.parseInt(bean.id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			} else {// 线下泰事
				Intent intent = new Intent(getActivity(),
						GameOfaActivityDetailActivity.class);
				intent.putExtra("id", bean.id);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		}
	}

	/**
	 * Renders games in two row layouts chosen by each entry's type: 0 is an entry row, any other
	 * value a header showing the date.
	 */
	private final class GameAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return games.get(position).type;
		}

		@Override
		public int getCount() {
			return games == null ? 0 : games.size();
		}

		@Override
		public Object getItem(int position) {
			return games.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (type == 0) {
				DataWrapper wrapper;
				// Views are recycled only within the same view type, so the tag here always holds
				// a DataWrapper.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.my_game_home_list_item_layout, null);
					wrapper = new DataWrapper();
					wrapper.time = (TextView) convertView
							.findViewById(R.id.game_time);
					wrapper.title = (TextView) convertView
							.findViewById(R.id.game_title);
					wrapper.flag = (TextView) convertView
							.findViewById(R.id.flag);
					wrapper.iv_right = (ImageView) convertView
							.findViewById(R.id.iv_right);
					convertView.setTag(wrapper);
				} else {
					wrapper = (DataWrapper) convertView.getTag();
				}
				final GameOrActivityBean.GameOrActivity bean = games
						.get(position);
				if (bean != null) {
					// The title takes one colour when beforeCurrentDate is false for the start
					// time and the other when it is true.
					if (!DateUtil.beforeCurrentDate(bean.startTime)) {
						wrapper.title.setTextColor(getActivity()
								.getResources()
								.getColor(R.drawable.radio_style_two_bg_color));
					} else {
						wrapper.title.setTextColor(getActivity()
								.getResources()
								.getColor(R.drawable.regist_input_hint_color));
					}
					// startTime is expected as a date, a space, then a time; this row shows the
					// part after the space and the header row shows the part before it.
					wrapper.time.setText(bean.startTime.split(" ")[1]);
					wrapper.title.setText(bean.name);
					// The marker and the right icon show only for matches (flag 0); for other
					// entries the icon is INVISIBLE, keeping its space, while the marker is GONE.
					if (bean.flag == 0) {
						wrapper.flag.setVisibility(View.VISIBLE);
						wrapper.iv_right.setVisibility(View.VISIBLE);
					} else {
						wrapper.flag.setVisibility(View.GONE);
						wrapper.iv_right.setVisibility(View.INVISIBLE);
					}
					// Reset to the arrow first because a recycled view may still show the add
					// icon; scoreflag 0 then shows the add icon, 1 or 2 the arrow, and any other
					// value keeps the arrow.
					wrapper.iv_right
							.setImageResource(R.drawable.record_arrow);
					if (bean.scoreflag == 0) {
						wrapper.iv_right
								.setImageResource(R.drawable.record_add);
					} else if (bean.scoreflag == 1 || bean.scoreflag == 2) {
						wrapper.iv_right
								.setImageResource(R.drawable.record_arrow);
					}

					// A new listener is set on every bind so a click uses this row's bean, not the
					// bean the recycled view was first built for.
					wrapper.iv_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// For a match the server is asked about the user's participation
							// before score entry opens; the other flags repeat the navigation of
							// onItemClick.
							if (bean.flag == 0) {// 赛事
								// 判断是否参赛
								String username = UserBean.getLocalUserBean().username;
								String matchid = bean.id;

								Map<String, String> params = new HashMap<String, String>();
								params.put("username", username);
								params.put("matchid", matchid);
								AsyncRequest
										.post("http://203.0.113.10/taylorMade2/rest/match/checkJoin",
												MapToStringUtil
														.mapToString(params),
												new AsyncRequestResponseHandler() {
													CustomDialog cd;

													@Override
													public void success(
															String response) {
														try {
															JSONObject result = new JSONObject(
																	response);
															String flag = result
																	.getString("flag");
															// flag "0" only shows a toast; any other value opens
															// score entry for the match, passing scoreflag 0,
															// the creator's username and "MyGame" as the origin.
															if ("0"
																	.equals(flag)) {
																Toast.makeText(
																		getActivity(),
																		"发起人不参赛不可为自己记分",
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																Intent intent = new Intent(
																		getActivity(),
																		PointsSelecterActivity.class);
																intent.putExtra(
																		"matchid",
																		bean.id);
																intent.putExtra(
																		"scoreflag",
																		0);
																intent.putExtra(
																		"username",
																		bean.createuser);
																intent.putExtra(
																		"from",
																		"MyGame");
																startActivity(intent);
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
														cd = CustomDialog
																.show(getActivity(),
																		getActivity()
																				.getString(
																						R.string.loading_text));
													}

													@Override
													public void fail() {
														if (cd != null) {
															cd.dismiss();
														}
														if (getActivity() == null) {
															return;
														}
														Toast.makeText(
																getActivity(),
																R.string.request_fail,
																Toast.LENGTH_LONG)
																.show();
													}
												});
							} else if (bean.flag == 2) {// 泰样美运动活动
								Intent intent = new Intent(getActivity(),
										WebBrowseActivity.class);
								intent.putExtra("title", bean.name);
								intent.putExtra("type", "0");
								intent.putExtra("isShowRegist", true);
								try {
									intent.putExtra("activityId",
											Integer.parseInt(bean.id));
								} catch (Exception e) {
									e.printStackTrace();
								}
								startActivity(intent);
							} else {// 线下泰事
								Intent intent = new Intent(getActivity(),
										GameOfaActivityDetailActivity.class);
								intent.putExtra("id", bean.id);
								intent.putExtra("bean", bean);
								startActivity(intent);
							}
						}
					});

				}
			} else {
				TagWrapper wrapper;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.game_hall_tag_layout, null, false);
					wrapper = new TagWrapper();
					wrapper.tag = (TextView) convertView
							.findViewById(R.id.tv_tag);
					convertView.setTag(wrapper);
				} else {
					wrapper = (TagWrapper) convertView.getTag();
				}
				GameOrActivityBean.GameOrActivity bean = games.get(position);
				// Header rows show only the date part of startTime.
				wrapper.tag.setText(bean.startTime.split(" ")[0]);

			}
			return convertView;
		}

		private final class TagWrapper {
			TextView tag;
		}

		private final class DataWrapper {
			TextView time;
			TextView title;
			TextView flag;
			ImageView iv_right;
		}
	}
}

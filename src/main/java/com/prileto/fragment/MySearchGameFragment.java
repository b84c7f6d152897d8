/*
 * Searches matches by keyword and lists them page by page in a pull-to-refresh list with letter
 * header rows and a side letter bar. init reads the keyword argument and wires up the list and bar
 * found in the host activity's views, then onActivityCreated loads page 1. Pulling down reloads
 * page 1, pulling up requests the next page, and getSearchGameData replaces or appends rows in
 * page, rolling currentPage back when a page is not received. Touching a letter scrolls to the
 * first row whose letter or matchnamepy starts with it; tapping a match row opens its home page.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.PlayGolfBean;
import com.prileto.tailemei.GameHomeDetailActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.view.SideBar;
import com.prileto.view.SideBar.OnTouchingLetterChangedListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySearchGameFragment extends Fragment implements
		OnItemClickListener, OnRefreshListener2<ListView>,
		OnTouchingLetterChangedListener {

	private PullToRefreshListView mPullListView;
	private LayoutInflater inflater;
	/**
	 * Rows loaded so far across all pages; null until the first successful response.
	 */
	private List<PlayGolfBean> page;
	/**
	 * 1-based page to request; the pull handlers set it before each request, and failures undo an
	 * increment.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent to the server; a shorter reply marks the last page.
	 */
	private int perPageMax = 20;
	private GolfAdapter adapter;
	private String keyWord = "";
	private SideBar sideBar;
	private TextView letterTv;
	/**
	 * Posts the delayed hide of the letter overlay.
	 */
	private Handler _handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_list_fragment_layout,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		getSearchGameData();
	}

	private void init() {
		// A missing keywords argument keeps the empty keyword, but the arguments bundle itself
		// must be set.
		String key = getArguments().getString("keywords");
		if (key != null) {
			keyWord = key;
		}
		inflater = getActivity().getLayoutInflater();
		// Views are found through the activity rather than the fragment's own view, so they must
		// already be attached when this runs from onActivityCreated.
		mPullListView = (PullToRefreshListView) getActivity().findViewById(
				R.id.ball_place_list);
		// BOTH allows pull-down to reload and pull-up to load more; success narrows this once a
		// short page arrives.
		mPullListView.setMode(Mode.BOTH);
		mPullListView.setShowIndicator(false);
		adapter = new GolfAdapter();
		mPullListView.setOnRefreshListener(this);
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.setOnItemClickListener(this);

		sideBar = (SideBar) getActivity().findViewById(R.id.mySideBar);
		sideBar.setOnTouchingLetterChangedListener(this);
		letterTv = (TextView) getActivity().findViewById(R.id.letterTv);
	}

	// 赛事搜索
	private void getSearchGameData() {
		String end = "/rest/match/searchMatch";
		Map<String, String> params = new HashMap<String, String>();
		params.put("keywords", keyWord);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		AsyncRequest.post("http://203.0.113.10/taylorMade2" + end,

		MapToStringUtil.mapToString(params),

		new AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String response) {
				try {
					JSONObject result = new JSONObject(response);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						List<PlayGolfBean> bean = PlayGolfBean
								.getPlayGolfBeans(result
										.getString("matchusersite"));
						if (bean != null) {
							// The first response adopts the parsed list; later ones clear it on
							// page 1 and append otherwise, so rows accumulate across pages.
							if (page == null) {
								page = bean;
							} else {
								if (currentPage == 1)
									page.clear();
								page.addAll(bean);
							}

							// A page with fewer than perPageMax rows is taken as the last: 13 rows
							// with a size of 20 turn pull-up off, while a full 20 keeps it on.
							if (bean.size() < perPageMax) {
								mPullListView
										.setMode(Mode.PULL_FROM_START);
							} else {
								mPullListView.setMode(Mode.BOTH);
							}

							// page cannot be null at this point; the toast fires when the merged
							// list is empty.
							if (page == null || page.size() == 0) {
								Toast.makeText(
										getActivity(),
										getString(R.string.search_result_empty_title),
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						String message = result.getString("message");
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_LONG).show();
						// 这一页没有取到, 下次上拉仍取这一页
						if (currentPage > 1)
							currentPage--;
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// A page whose response could not be parsed is also undone, so the next
					// pull-up asks for it again.
					if (currentPage > 1)
						currentPage--;
				} finally {
					if (cd != null) {
						cd.dismiss();
					}
					// The refresh indicator is reset on every outcome so the list does not stay in
					// its loading state.
					mPullListView.onRefreshComplete();
				}
			}

			@Override
			public void start() {
				// The blocking dialog appears only for page 1; loading later pages relies on the
				// list's own pull indicator.
				if (currentPage == 1) {
					cd = CustomDialog.show(getActivity(),
							getString(R.string.loading_text));
				}
			}

			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
				mPullListView.onRefreshComplete();
				if (currentPage > 1)
					currentPage--;
				// A reply that arrives after the fragment was removed skips the toast.
				if (MySearchGameFragment.this == null
						|| !MySearchGameFragment.this.isAdded()) {
					return;
				}
				Toast.makeText(getActivity(), R.string.request_fail,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 球场适配器 **/
	private final class GolfAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return page == null ? 0 : page.size();
		}

		@Override
		public Object getItem(int position) {
			return page.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Letter rows and match rows share one view type, so a recycled view may be of either
			// kind; the holder field checks below re-inflate when the tag lacks the views this row
			// needs.
			DataWrapper holder;
			PlayGolfBean bean = page.get(position);
			if (bean.letterType == 1) {
				if (convertView != null)
					holder = (DataWrapper) convertView.getTag();
				else
					holder = null;
				if (null == convertView || holder == null
						|| holder.tv_letter == null) {
					convertView = inflater
							.inflate(R.layout.adapter_letter, null);
					holder = new DataWrapper();
					holder.tv_letter = (TextView) convertView
							.findViewById(R.id.tv_letter);
					convertView.setTag(holder);
				}
				if (bean != null) {
					holder.tv_letter.setText(bean.letter);
				}
			} else {
				if (convertView != null)
					holder = (DataWrapper) convertView.getTag();
				else
					holder = null;
				if (null == convertView || holder == null
						|| holder.name == null) {
					holder = new DataWrapper();
					convertView = inflater.inflate(
							R.layout.search_tab1_list_item_layout, null);
					holder.name = (TextView) convertView
							.findViewById(R.id.team_name);
					holder.time = (TextView) convertView
							.findViewById(R.id.team_time);
					holder.place = (TextView) convertView
							.findViewById(R.id.team_changdi);
					holder.personcount = (TextView) convertView
							.findViewById(R.id.team_personcount);
					holder.note = (TextView) convertView
							.findViewById(R.id.team_note);
					holder.fqr = (TextView) convertView.findViewById(R.id.fqr);
					holder.tel = (TextView) convertView
							.findViewById(R.id.team_tel);
					convertView.setTag(holder);
				}
				PlayGolfBean item = page.get(position);
				if (item != null) {
					holder.name.setText(item.matchname);
					holder.time.setText(item.matchtime);
					holder.place.setText(item.sitename);
					holder.personcount.setText(item.personcount);
					holder.note.setText(item.matchremark);
					holder.fqr.setText(item.nickname);
					holder.tel.setText(markTel(item.mobile));

				}
			}
			return convertView;
		}

		/**
		 * Replaces characters 3 to 5 with four asterisks, so an 11-digit number becomes 12
		 * characters: the first 3, ****, then the last 5. A 4-character value becomes its first 3
		 * plus ****, and a value shorter than 3 characters makes replace throw.
		 */
		private String markTel(String tel) {
			if (TextUtils.isEmpty(tel)) {
				return "";
			} else {
				StringBuilder b = new StringBuilder(tel);
				b.replace(3, 6, "****");
				return b.toString();
			}
		}

		/**
		 * One holder type serves both layouts; only the fields of the inflated layout are set,
		 * which is how getView tells them apart.
		 */
		private final class DataWrapper {
			TextView tv_letter;// letter

			TextView name;
			TextView time;
			TextView place;
			TextView personcount;
			TextView note;
			TextView fqr;
			TextView tel;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayGolfBean bean = (PlayGolfBean) parent.getAdapter().getItem(position);
		// Null items and letter header rows are ignored.
		if (bean == null || bean.letterType == 1) {
			return;
		}
		// 赛事主页面
		Intent intent = new Intent(getActivity(), GameHomeDetailActivity.class);
		// matchid, not the row position, identifies the match for the detail screen.
		intent.putExtra("id", bean.matchid);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before the request so success replaces the rows rather than appending.
		currentPage = 1;
		getSearchGameData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request; the response handlers undo it if the page is not
		// received.
		currentPage++;
		getSearchGameData();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		letterTv.setVisibility(View.VISIBLE);
		letterTv.setText(s);
		// Removing the pending hide before reposting restarts the timer, so the overlay stays
		// while the finger moves and hides one second after the last change.
		_handler.removeCallbacks(letterThread);
		_handler.postDelayed(letterThread, 1 * 1000);

		int pos = alphaIndexer(s);
		// -1 means no match; a match at index 0 moves the list to its top.
		if (pos >= 0)
			mPullListView.getRefreshableView().setSelection(pos + mPullListView.getRefreshableView().getHeaderViewsCount());
	}

	/**
	 * 
	 * @param s
	 *            当前被选中的字母
	 * @return 当前被选中的字母在ListView索引中的位置
	 */
	public int alphaIndexer(String s) {
		// Returns the first row whose matchnamepy starts with the letter, or -1. A null matchnamepy
		// throws.
		if (page != null) {
			int position = -1;
			for (int i = 0; i < page.size(); i++) {
				PlayGolfBean bean = page.get(i);
				// Header rows match on their letter and match rows on matchnamepy, so when a
				// header precedes its entries the header is returned first.
				String namePy = bean.letterType == 1 ? bean.letter : bean.matchnamepy;
				if (namePy.startsWith(s))
					return i;
			}
			return position;
		} else
			return -1;
	}

	/**
	 * Hides the letter overlay; onTouchingLetterChanged posts it with a one-second delay.
	 */
	private Runnable letterThread = new Runnable() {

		@Override
		public void run() {
			letterTv.setVisibility(View.GONE);
		}
	};
}

/*
 * Lists the logged-in user's collected news items in a pull-to-refresh list and opens a tapped
 * item in WebBrowseActivity. initHolder finds the views and inflates the footer, initData builds
 * the adapter over collectionList, and bindListener attaches the listeners; initData uses listview
 * and loadMoreFooter, so it must follow initHolder. Each onResume reloads page 1, and stopping a
 * scroll at the end of the list asks for the next page, up to newsPage.pagenum. currentPage is
 * shared by the request, its parameters and the scroll handler.
 */
package com.prileto.tailemei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.prileto.adapter.NewslistAdapter;
import com.prileto.bean.NewsBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.util.AsyncRequest;
import com.prileto.util.AsyncRequest.AsyncRequestResponseHandler;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.ToastTool;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyCollectionActivity extends TailemeiActivity implements
		OnClickListener, OnItemClickListener, OnScrollListener {

	private NewslistAdapter adapter;

	private LayoutInflater inflater;

	private View loadMoreFooter;

	/**
	 * Last visible position recorded by onScroll; onScrollStateChanged reads it to tell whether
	 * the end of the list is on screen.
	 */
	private int lastPosition;
	/**
	 * title的back
	 */
	private ImageButton ibtnBack;

	private PullToRefreshListView refreshListView;

	private ListView listview;

	/**
	 * Read by the adapter and onItemClick; after a page-1 load it is the same list object as
	 * newsPage.resultLists.
	 */
	private List<NewsBean> collectionList = new ArrayList<NewsBean>();

	private int currentPage = 1;
	private int pageSize = 20;

	private String searchKeyWords = "";

	private ResultPage<NewsBean> newsPage;

	private Context mContext;

	/** 用户名 **/
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is set before super.onCreate, which runs the init hooks that use it.
		mContext = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {

		return R.layout.activity_my_collection;
	}

	@Override
	public void initHolder() {

		ibtnBack = (ImageButton) findViewById(R.id.back_button);
		refreshListView = (PullToRefreshListView) findViewById(R.id.collection_list);
		listview = refreshListView.getRefreshableView();

		inflater = getLayoutInflater();
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		listview.addFooterView(loadMoreFooter);

	}

	@Override
	public void initData() {

		if (UserBean.getLocalUserBean() != null) {
			username = UserBean.getLocalUserBean().username;
		}

		listview.addFooterView(loadMoreFooter);
		adapter = new NewslistAdapter(mContext);
		adapter.setData(collectionList);
		listview.setAdapter(adapter);

		// Removes the footer again, so none shows until start() adds one for a later page.
		listview.removeFooterView(loadMoreFooter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void bindListener() {

		ibtnBack.setOnClickListener(this);

		listview.setOnItemClickListener(this);
		refreshListView.setOnScrollListener(this);

	}
	@Override
	protected void onResume() {
		// onResume reloads from page 1, so a removed item is gone on return.
		currentPage = 1;
		requestNewsList();
		super.onResume();
	}

	private void requestNewsList() {
		AsyncRequest.post("http://203.0.113.10/app/rest/mycollection/collection ",
				getRequestParams(),
				new AsyncRequestResponseHandler() {
					CustomDialog cd;

					@Override
					public void success(String in) {
						refreshListView.onRefreshComplete();
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");

							if ("1".equals(resultCode)) {
								// Page 1 replaces newsPage and collectionList with the response's
								// list. Later pages append to newsPage.resultLists, which is the
								// same object as collectionList, so setData then shows the added
								// rows.
								ResultPage<NewsBean> news = NewsBean
										.getNewsList(result);
								if (news != null && currentPage == 1) {
									newsPage = news;
									collectionList = news.resultLists;
								} else {
									newsPage.resultLists.addAll(news.resultLists);
								}
							} else {
								ToastTool.showToast(mContext, result.get(
										"message").toString());
							}

							if (listview.getFooterViewsCount() > 0) {
								listview.removeFooterView(loadMoreFooter);

							}

							adapter.setData(collectionList);
							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cd != null)
								cd.dismiss();
						}
					}

					@Override
					public void start() {

						if (currentPage == 1) {
							cd = CustomDialog.show(mContext,
									getString(R.string.loading_text));
						} else if (currentPage > 1) {

							listview.addFooterView(loadMoreFooter);

						}
					}

					@Override
					public void fail() {
						refreshListView.onRefreshComplete();
						if (cd != null)
							cd.dismiss();
						// Drops the footer and steps back from the failed page, so the next scroll
						// asks for it again.
						if (currentPage > 1) {
							listview.removeFooterView(loadMoreFooter);
							currentPage--;
						}
						// The toast is skipped when the activity is finishing.
						if (!MyCollectionActivity.this.isFinishing()) {

							ToastTool.showToast(mContext, R.string.request_fail);
						}
					}

				});
	}

	/**
	 * searchKeyWords is never changed in this class, so keyword is always sent empty.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(pageSize));
		params.put("keyword", searchKeyWords);
		params.put("username", username);
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onClick(View v) {

		if (v == ibtnBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, WebBrowseActivity.class);
		intent.putExtra("title", "新闻详情");
		intent.putExtra("type", "1");
		intent.putExtra("from", "collection_list");
		// Subtracts 1 to skip the pull-to-refresh header position. For example, a tap at position
		// 1 opens item 0. The load-more footer comes after the last item.
		if (position > collectionList.size()) {
			return;
		}
		intent.putExtra("newsId", collectionList.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int nextPage;
		// Fires when scrolling stops with the last position visible; getCount includes header and
		// footer rows. For example, with 22 positions and lastPosition 21, the next page is
		// requested.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastPosition + 1 == view.getCount()) {
			nextPage = currentPage + 1;
			// Stops past the last page: with pagenum 2 at page 2, nextPage 3 sends nothing.
			if (nextPage <= newsPage.pagenum) {
				currentPage++;
				requestNewsList();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastPosition = view.getLastVisiblePosition();
	}

}

/*
 * Shows a pull-to-refresh list of news that can be filtered by a keyword and by one of two tabs,
 * loads it page by page and opens a tapped item in a web view. Layout and setup come through the
 * getLayoutId, initHolder, initData and bindListener overrides of TailemeiActivity. A search, a
 * tab switch or a pull each resets currentPage to 1 and calls requestNewsList. Its handler
 * replaces the rows for page 1 and appends rows for later pages, and stopping at the last row asks
 * for the next page up to newsPage.pagenum. Each request carries the current keyword and newsType,
 * so both are set before the call.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prileto.adapter.NewslistAdapter;
import com.prileto.bean.NewsBean;
import com.prileto.bean.ResultPage;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TailemeiNewsActivity extends TailemeiActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ImageButton back_button;
	private ImageButton ibtnNewsSearch;
	private EditText etNewsSearch;
	private Button btnNewsTabLeft;
	private Button btnNewsTabRight;

	private PullToRefreshListView refreshListView;
	private LinearLayout layoutNewsTab;
	private LayoutInflater inflater;
	private View loadMoreFooter;
	private ListView listview;

	private NewslistAdapter adapter;
	/**
	 * Stays null until a first page loads, which the scroll handler checks before paging.
	 */
	private ResultPage<NewsBean> newsPage;

	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Empty until a search is made, and cleared again on a tab switch.
	 */
	private String searchKeyWords = "";
	private int lastPosition;
	/**
	 * Bound to the adapter. After page 1 it is the same list as newsPage.resultLists, so pages
	 * appended there show up here.
	 */
	private List<NewsBean> newsList = new ArrayList<NewsBean>();
	/**
	 * "0" for the left tab and "1" for the right, sent as newstype; starts on the left tab.
	 */
	private String newsType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_tailemei_news;
	}

	@Override
	public void initHolder() {
		back_button = (ImageButton) findViewById(R.id.back_button);
		etNewsSearch = (EditText) findViewById(R.id.select_news_header_input);
		ibtnNewsSearch = (ImageButton) findViewById(R.id.select_news_header_done);
		layoutNewsTab = (LinearLayout) findViewById(R.id.layoutNewsTab);
		btnNewsTabLeft = (Button) findViewById(R.id.btnNewsTabLeft);
		btnNewsTabRight = (Button) findViewById(R.id.btnNewsTabRight);
		refreshListView = (PullToRefreshListView) findViewById(R.id.news_list);
		listview = refreshListView.getRefreshableView();

		inflater = getLayoutInflater();
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		listview.addFooterView(loadMoreFooter);
		// Pads the tab bar on both sides by a width scaled through TextUtil.
		layoutNewsTab.setPadding(TextUtil.getWidthSize(30), 0, TextUtil.getWidthSize(30), 0);
	}

	@Override
	public void initData() {
		// The footer is added before setAdapter so the list wraps the adapter for footers, then
		// removed until a later page loads.
		listview.addFooterView(loadMoreFooter);
		adapter = new NewslistAdapter(mContext);
		adapter.setData(newsList);
		listview.setAdapter(adapter);
		listview.removeFooterView(loadMoreFooter);
		adapter.notifyDataSetChanged();
		requestNewsList();
	}

	@Override
	public void bindListener() {
		ibtnNewsSearch.setOnClickListener(this);
		back_button.setOnClickListener(this);
		btnNewsTabLeft.setOnClickListener(this);
		btnNewsTabRight.setOnClickListener(this);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnScrollListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				requestNewsList();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnNewsSearch) {
			// An empty box sends an empty keyword and keeps the current tab.
			searchKeyWords = etNewsSearch.getText().toString().trim();
			// A search starts again from page 1, so its result replaces the rows.
			currentPage = 1;
			requestNewsList();
		} else if (v == back_button) {
			finish();
		} else if (v == btnNewsTabLeft) {
			newsType = "0";
			showSelect(btnNewsTabLeft);
		} else if (v == btnNewsTabRight) {
			newsType = "1";
			showSelect(btnNewsTabRight);
		}
	}

	/**
	 * Greys out both tabs, highlights the chosen one and reloads. A view other than the two tabs
	 * leaves both grey but still reloads.
	 */
	private void showSelect(TextView textview) {
		btnNewsTabLeft.setBackgroundColor(Color.parseColor("#cccccc"));
		btnNewsTabRight.setBackgroundColor(Color.parseColor("#cccccc"));
		btnNewsTabLeft.setTextColor(Color.parseColor("#696969"));
		btnNewsTabRight.setTextColor(Color.parseColor("#696969"));

		if (textview == btnNewsTabLeft) {
			btnNewsTabLeft.setBackgroundColor(Color.parseColor("#d00000"));
			btnNewsTabLeft.setTextColor(Color.parseColor("#ffffff"));
		} else if (textview == btnNewsTabRight) {
			btnNewsTabRight.setBackgroundColor(Color.parseColor("#d00000"));
			btnNewsTabRight.setTextColor(Color.parseColor("#ffffff"));
		}
		// Switching tabs clears the keyword and starts again from page 1.
		searchKeyWords = "";
		currentPage = 1;
		requestNewsList();
	}

	private void requestNewsList() {
		// cd is set in start only for page 1 and dismissed in success or fail.
		AsyncRequest.post("http://203.0.113.10/shop2/rest/shop/news", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String response) {
				refreshListView.onRefreshComplete();
				try {
					JSONObject result = new JSONObject(response);
					String resultCode = result.getString("code");
					// Page 1 replaces newsPage and the rows, while a later page appends to them;
					// for example, 20 rows plus 20 more gives 40.
					if ("1".equals(resultCode)) {
						ResultPage<NewsBean> news = NewsBean.getNewsList(result);
						if (news != null && currentPage == 1) {
							newsPage = news;
							newsList = newsPage.resultLists;
						} else {
							newsPage.resultLists.addAll(news.resultLists);
						}
					} else {
						// Other codes show the server message and keep the current rows.
						ToastTool.showToast(mContext, result.get("message").toString());
					}
					
					if (listview.getFooterViewsCount() > 0) {
						listview.removeFooterView(loadMoreFooter);
					}
					adapter.setData(newsList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Placed in finally so that a parse error still closes the dialog.
					if (cd != null) {
						cd.dismiss();
					}
				}

			}

			@Override
			public void start() {
				// Page 1 shows a blocking dialog, and later pages show the footer under the list.
				if (currentPage == 1) {
					cd = CustomDialog.show(mContext, getString(R.string.loading_text));
				} else if (currentPage > 1) {
					listview.addFooterView(loadMoreFooter);
				}
			}

			@Override
			public void fail() {
				refreshListView.onRefreshComplete();
				// Removes the footer on any page; when it is not attached, as on page 1, the call
				// has no effect.
				listview.removeFooterView(loadMoreFooter);
				// A later page that failed is asked for again on the next scroll.
				if (currentPage > 1) {
					currentPage--;
				}
				if (cd != null) {
					cd.dismiss();
				}
				// Skips the toast when the activity is closing.
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(pageSize));
		// keyword and newstype go with every page, so later pages stay within the current search
		// and tab.
		params.put("keyword", searchKeyWords);
		params.put("newstype", newsType);

		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, WebBrowseActivity.class);
		// Opens the detail in WebBrowseActivity with a title, a type and a source tag alongside
		// the news id.
		intent.putExtra("title", "新闻详情");
		intent.putExtra("type", "1");
		intent.putExtra("from", "news_list");
		// One is subtracted because the pull-to-refresh list reports data rows starting at
		// position 1. The load-more footer comes after the last row.
		if (position > newsList.size()) {
			return;
		}
		intent.putExtra("newsId", newsList.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Does nothing until a first load has succeeded; it only triggers at the last row once
		// scrolling has stopped.
		if (newsPage != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastPosition + 1 == view.getCount()) {
			int nextPage = currentPage + 1;
			// With pagenum 4 and currentPage 3, page 4 is requested; on page 4 the next value, 5,
			// exceeds pagenum and nothing is sent.
			if (nextPage <= newsPage.pagenum) {
				currentPage++;
				requestNewsList();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only records the position; whether to load is decided in onScrollStateChanged.
		lastPosition = view.getLastVisiblePosition(); // 获取最后可见条目索引
	}

}

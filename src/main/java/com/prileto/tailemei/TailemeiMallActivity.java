/*
 * Shows a pull-to-refresh list of goods under a banner image, loads it page by page from a server
 * and opens a detail screen for a tapped row. onCreate finds the views, sets up the adapter,
 * starts the first request and then wires the listeners. requestGoodsList sends currentPage and
 * perPageMax, and its handler replaces the rows when page 1 comes back and appends to them for
 * later pages. A pull resets currentPage to 1, stopping at the last row moves it forward and a
 * failed later page moves it back, so currentPage tracks the page last asked for.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.prileto.adapter.TailemeiMallAdapter;
import com.prileto.bean.GoodsBean;
import com.prileto.bean.ResultPage;
import com.prileto.screen.UIScreen;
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

public class TailemeiMallActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private ListView mListView;
	private final Context mContext = this;
	private ImageButton ibtnBack;
	private TailemeiMallAdapter adapter;
	private PullToRefreshListView refreshListView;
	private View loadMoreFooter;
	private LayoutInflater inflater;
	/**
	 * Rows bound to the adapter. After page 1 it is the same object as goodsPage.resultLists, so
	 * appending to one grows the other.
	 */
	private List<GoodsBean> list = new ArrayList<GoodsBean>();
	private ImageView imgAdBinner;
	/**
	 * Set only by a successful page-1 response; its pagenum bounds how far scrolling may load.
	 */
	private ResultPage<GoodsBean> goodsPage;

	/**
	 * One-based page number, sent as curpage.
	 */
	private int currentPage = 1;
	private int perPageMax = 20;
	/**
	 * Refreshed on every scroll callback and read once scrolling stops.
	 */
	private int lastPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tailemei_mall);
		initHolder();
		initData();
		bindListener();
	}

	private void initHolder() {
		ibtnBack = (ImageButton) findViewById(R.id.back_button);
		imgAdBinner = (ImageView) findViewById(R.id.imgAdBinner);
		refreshListView = (PullToRefreshListView) findViewById(R.id.mall_list);
		mListView = refreshListView.getRefreshableView();

		inflater = getLayoutInflater();
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		mListView.addFooterView(loadMoreFooter);

	}

	private void initData() {
		// Sizes the banner height from the screen width and a fixed ratio before the image is
		// drawn into it.
		imgAdBinner.getLayoutParams().height = TextUtil.getImgHightSize(UIScreen.screenWidth, 0.5546875f);
		BaseActivity.imgLoader.displayImage("drawable://" + R.drawable.img_ad_banner, imgAdBinner);
		// The footer is added before setAdapter so the list wraps the adapter with footer support,
		// then removed so it shows only while a later page loads.
		mListView.addFooterView(loadMoreFooter);
		adapter = new TailemeiMallAdapter(TailemeiMallActivity.this);
		adapter.setData(list);
		mListView.setAdapter(adapter);
		mListView.removeFooterView(loadMoreFooter);
		adapter.notifyDataSetChanged();
		requestGoodsList();
	}

	private void bindListener() {
		ibtnBack.setOnClickListener(this);
		refreshListView.setOnItemClickListener(this);
		refreshListView.setOnScrollListener(this);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				requestGoodsList();
			}
		});
	}

	private void requestGoodsList() {
		// cd is set in start and dismissed in success or fail, so it is shared only by the
		// callbacks of this one request.
		AsyncRequest.post("http://203.0.113.10/shop2/rest/shop/mall", getRequestParams(),
				new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;

			@Override
			public void success(String response) {
				// Stops the pull spinner whether or not the response carries data.
				refreshListView.onRefreshComplete();
				try {
					JSONObject result = new JSONObject(response);
					String resultCode = result.getString("code");
					if ("1".equals(resultCode)) {
						ResultPage<GoodsBean> goods = GoodsBean.getGoodsList(result);
						// Page 1 replaces the rows with the new page object, while a later page is
						// added to the list already shown; for example, page 2 of 20 rows gives 40
						// rows.
						if (goods != null && currentPage == 1) {
							goodsPage = goods;
							list = goodsPage.resultLists;
						} else {
							goodsPage.resultLists.addAll(goods.resultLists);
						}
					} else {
						// A code other than "1" shows the server's message and leaves the rows as
						// they were.
						ToastTool.showToast(mContext, result.get("message").toString());
					}
					
					if (mListView.getFooterViewsCount() > 0) {
						mListView.removeFooterView(loadMoreFooter);
					}
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when parsing throws, so the loading dialog cannot stay open.
					if (cd != null) {
						cd.dismiss();
					}
				}

			}

			@Override
			public void start() {
				// The first page shows a blocking dialog, and later pages show the footer at the
				// bottom of the list instead.
				if (currentPage == 1) {
					cd = CustomDialog.show(mContext, getString(R.string.loading_text));
				} else if (currentPage > 1) {
					mListView.addFooterView(loadMoreFooter);
				}
			}

			@Override
			public void fail() {
				refreshListView.onRefreshComplete();
				if (cd != null) {
					cd.dismiss();
				}
				// Drops the footer and steps back from the failed page, so the next scroll asks for it
				// again.
				if (currentPage > 1) {
					mListView.removeFooterView(loadMoreFooter);
					currentPage--;
				}
				// No toast once the activity is closing.
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}

	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent as one string that MapToStringUtil builds from curpage and pagesize.
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		return MapToStringUtil.mapToString(params);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(TailemeiMallActivity.this, GoodsDetailActivity.class);
		// Position is shifted down by one, so the first data row is taken to be at position 1 of
		// the pull-to-refresh list; the load-more footer comes after the last row.
		if (position > list.size()) {
			return;
		}
		intent.putExtra("goods", list.get(position - 1));
		startActivity(intent);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastPosition = view.getLastVisiblePosition(); // 获取最后可见条目索引
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling has stopped with the last item of the view visible; that count
		// includes the footer and any header rows.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastPosition + 1 == view.getCount()) {
			int nextPage = currentPage + 1;
			// With pagenum 3 and currentPage 2, page 3 is requested; on page 3 the next value, 4,
			// is refused and nothing is sent.
			if (nextPage <= goodsPage.pagenum) {
				currentPage++;
				requestGoodsList();
			}
		}
	}

}

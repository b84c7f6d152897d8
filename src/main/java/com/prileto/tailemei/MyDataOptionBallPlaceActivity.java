/*
 * Shows a paged, pull-to-refresh list of ball places from a remote endpoint and hands the tapped
 * place back to the caller as a "ballPlace" extra with RESULT_OK. getDatas posts the current page
 * number and page size. Its handler replaces the list when the first page arrives, putting a
 * "全部球场" entry with siteid "0" in front, and appends the rows of any later page. The fields
 * currentPage, page and isLoadingMore are shared by the scroll, refresh and response callbacks:
 * onLastItemVisible advances currentPage before asking for a page, and a rejected or failed later
 * page steps it back. The counters and loaded rows are kept across recreation through the saved
 * instance state, and doneUserDefinePlace handles a place the user typed in.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.ResultPage;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的资料－>击球地点（PointsActivity）
 * 选择击球地点
 *
 */
public class MyDataOptionBallPlaceActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
	PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener<ListView> {

	
	private ImageButton mBack;
	private PullToRefreshListView mPullListView;
	/**
	 * Reads rows straight from page, so changing page and calling notifyDataSetChanged is how the
	 * list is redrawn.
	 */
	private SelectBallPlaceAdapter adapter;
	
	/**
	 * 1-based page number sent as "curpage"; 1 means the list is being replaced rather than
	 * extended.
	 */
	private int currentPage = 1;
	private int perPageMax = 20;
	/**
	 * Holds every loaded row plus the total page count; null until the first successful response
	 * or a restore.
	 */
	private ResultPage<BallPlaceBean> page;
	
	private View loadMoreFooter;
	private LayoutInflater inflater;
	/**
	 * True while a later page is being fetched and the load-more footer is shown, which blocks a
	 * second request for the next page.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Non-null only when the launching intent carried a "from" extra; doneUserDefinePlace branches
	 * on it.
	 */
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydata_select_ball_place);
		from = getIntent().getStringExtra("from");
		init();
		
		// A restored screen keeps its restored list and page (see onRestoreInstanceState).
		if(savedInstanceState == null){
			getDatas();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", currentPage);
		outState.putInt("perPageMax", perPageMax);
		outState.putSerializable("page", page);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys match the ones written in onSaveInstanceState, so a restored screen carries
		// on from the same page.
		currentPage = savedInstanceState.getInt("currentPage");
		perPageMax = savedInstanceState.getInt("perPageMax");
		page = (ResultPage<BallPlaceBean>) savedInstanceState.getSerializable("page");
		// With no saved rows there is nothing to show, so the current page is fetched again.
		if(page == null){
			getDatas();
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void init(){
		inflater = getLayoutInflater();
		
		mBack = (ImageButton) findViewById(R.id.back_button);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.ball_place_list);
		mPullListView.setShowIndicator(false);
		// Inflated once and reused: added while a later page loads and removed when its response
		// or failure arrives.
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		adapter = new SelectBallPlaceAdapter();
		mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
		//设置适配器前先添加脚部再移除，之后才能动态添加加载更多的脚部
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
		
		mPullListView.setOnItemClickListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mPullListView.setOnRefreshListener(this);
		
		mBack.setOnClickListener(this);
	}
	
	private void getDatas(){
		// start sets up the loading indicator for the page in currentPage, and success and fail
		// both undo it, so currentPage must not change while a request is in flight.
		AsyncRequest.post("http://203.0.113.27/taylorMade2/rest/site/getSite", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			
			// Only assigned in start for page 1, so later pages, which show the footer instead,
			// skip the dismiss.
			CustomDialog cd;
			
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if("1".equals(resultCode)){ 
						ResultPage<BallPlaceBean> bp = BallPlaceBean.getBallPlaces(result);
						// A pull-to-refresh sets currentPage to 1 before calling here, so a
						// refresh throws away the old rows instead of appending to them.
						if(page == null || currentPage == 1){
							page = bp;
							
							// 在列表最开始添加“全部球场”一项
							BallPlaceBean bean=new BallPlaceBean();
							bean.sitename="全部球场";
							bean.siteid="0";
							// Inserted at index 0, so the first page holds one row more than the
							// server sent.
							page.resultLists.add(0, bean);
						}else{
							if(page.resultLists != null){
								page.resultLists.addAll(bp.resultLists);
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
						// A later page that was not loaded is asked for again on the next scroll.
						if(currentPage > 1){
							currentPage -= 1;
						}
					}
					
					// The footer is only attached for later pages, so the removal is skipped when
					// no footer is present.
					if(mPullListView.getRefreshableView().getFooterViewsCount() > 0){
						mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
					}
					
					adapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(cd != null){
						cd.dismiss();
					}
					// Ends the pull-to-refresh animation whether the response parsed or threw.
					mPullListView.onRefreshComplete();
					
					// Cleared on every outcome so the next scroll to the bottom can request
					// another page.
					isLoadingMore = false;
				}
			}
			
			@Override
			public void start() {
				if(currentPage == 1){
					cd = CustomDialog.show(MyDataOptionBallPlaceActivity.this, getString(R.string.loading_text));
				}else if(currentPage > 1){
					// Stops the footer being added twice if start runs again before the flag is
					// cleared.
					if(!isLoadingMore){
						isLoadingMore = true;
						mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
					}
				}
			}
			
			@Override
			public void fail() {
				if(cd != null){
					cd.dismiss();
				}
				mPullListView.onRefreshComplete();
				mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
				// Stepping back means the next scroll asks for the same page again; page 1 is
				// never decremented.
				if(currentPage > 1){
					currentPage -= 1;
				}
				isLoadingMore = false;
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Produces the request body from curpage and pagesize, e.g. page 2 of 20 gives curpage "2" and
	 * pagesize "20" as formatted by MapToStringUtil.
	 */
	private String getRequestParams() {
		HashMap<String,String> params = new HashMap<String, String>();
		
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		return MapToStringUtil.mapToString(params);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The load-more footer comes after the last place.
		if(position > page.resultLists.size()){
			return;
		}
		// The code treats the click position as one ahead of the list index: position 1 picks
		// index 0, which on a freshly loaded list is "全部球场", and position equal to the row count
		// picks the last row.
		BallPlaceBean bean = page.resultLists.get(position-1);
		if(bean != null){
			Intent intent = new Intent();
			intent.putExtra("ballPlace", bean);
			setResult(Activity.RESULT_OK, intent);
		}
		// The screen closes on any row tap; the result is only set when the row holds a bean.
		finish();
	}

	@Override
	public void onLastItemVisible() {
		if(page != null){
			// Example: with pagenum 3 and currentPage 2, page 3 is requested; once currentPage is
			// 3 no further request is made.
			if(currentPage + 1 <= page.pagenum && !isLoadingMore){
				currentPage+=1;
				getDatas();
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage = 1;
		getDatas();
	}
	private final class SelectBallPlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports no rows until a first page has loaded, so the list can be built before any
			// data exists.
			return page != null && page.resultLists != null? page.resultLists.size():0;
		}

		@Override
		public Object getItem(int position) {
			return page.resultLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataWrapper wrapper;
			if(convertView == null){
				wrapper = new DataWrapper();
				convertView = inflater.inflate(R.layout.adapter_mydata_ball_place_item, null);
				wrapper.placeName = (TextView) convertView.findViewById(R.id.select_ball_place_item_name);
				wrapper.img_list_item=(ImageView)convertView.findViewById(R.id.img_list_item);
				convertView.setTag(wrapper);
			}else{
				wrapper = (DataWrapper) convertView.getTag();
			}
			BallPlaceBean bean = page.resultLists.get(position);
			if(bean != null){
				wrapper.placeName.setText(bean.sitename);
				// The item image is hidden on every row, leaving only the place name.
				wrapper.img_list_item.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		private final class DataWrapper{
			public ImageView img_list_item;
			public TextView placeName;
		}
	}
	
	public void doneUserDefinePlace(String userDefinePlace){
		// With a "from" extra the typed place is returned to the caller; without one it is passed
		// on to PointsActivity as "site".
		if(from!=null){
			if(!TextUtils.isEmpty(userDefinePlace)){
				 BallPlaceBean b=new BallPlaceBean();
				 b.sitetype="1";//1为自定义地址
				 b.sitename=userDefinePlace;
				
				 Intent intent = new Intent();
				 // The typed place goes back under the same "ballPlace" key as a picked row, so
				 // the caller tells them apart by sitetype.
				 intent.putExtra("ballPlace", b);
				 setResult(Activity.RESULT_OK, intent);
			
				 finish();
			}else{
				Toast.makeText(getApplicationContext(), "内容不能为空，请填写地址", Toast.LENGTH_LONG).show();
			}
		}else{
			
			if(!TextUtils.isEmpty(userDefinePlace)){
				startActivity(new Intent(this, PointsActivity.class)
				.putExtra("site", userDefinePlace)
				);
				
			}else{
				Toast.makeText(getApplicationContext(), "内容不能为空，请填写地址", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Only a result for this request code with RESULT_OK closes the screen; other results are
	 * passed through unchanged.
	 */
	int REQUESTCODE = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(REQUESTCODE==requestCode){
			 if(resultCode==Activity.RESULT_OK){
				 finish();
			 }
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
}

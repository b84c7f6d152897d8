/*
 * Shows a paged, searchable list of ball places loaded from a server, and lets the user pick one
 * or enter a place name of their own. getDatas posts the search key, page number and page size,
 * and the reply either replaces or extends the shared ResultPage that the adapter draws from.
 * Pull-to-refresh and search restart at page 1, while scrolling to the last row asks for the next
 * page and shows a load-more footer. A listed place is confirmed in a dialog and handed to
 * BallPlaceSettingActivity. A typed name goes through doneUserDefinePlace, which creates a match,
 * returns the place as a result or opens PointsActivity, depending on the "from" extra.
 */
package com.prileto.tailemei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.BallPlaceBean;
import com.prileto.bean.PointsBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.fragment.dialog.UserDefineBallPlaceDialog;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectBallPlaceActivity extends FragmentActivity implements 
    View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
    PullToRefreshBase.OnRefreshListener<ListView>{

	private LayoutInflater inflater;
	private PullToRefreshListView mPullListView;
	private SelectBallPlaceAdapter adapter;
	private View loadMoreFooter;

	private Button mUserDefine;
	private ImageButton mBack;
	/**
	 * Holds the rows loaded so far, or null until the first successful load; the adapter,
	 * onItemClick and onLastItemVisible all read it directly, and its pagenum bounds paging.
	 */
	private ResultPage<BallPlaceBean> page;
	
	/**
	 * Read once in onCreate; its value picks the branch in doneUserDefinePlace and is forwarded to
	 * the next screen.
	 */
	private String from;
	private String placeName;
	/**
	 * 1-based page number sent as curpage; callers set it before getDatas, and fail steps it back
	 * when a later page fails.
	 */
	private int currentPage = 1;
	private int perPageMax = 20;
	private String searchKey = "";
	/**
	 * Set in start when a later page is requested and cleared in success and fail, so
	 * onLastItemVisible can't start a second page load while one is in flight.
	 */
	private boolean isLoadingMore = false;
	private EditText mSearchEdit;
	private Button mSearchDoneButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ball_place_layout);
		
		from = getIntent().getStringExtra("from");
		init();
		// A page saved before recreation is read back in onRestoreInstanceState instead.
		if (savedInstanceState == null || savedInstanceState.getSerializable("page") == null) {
			getDatas();
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPage", currentPage);
		outState.putInt("perPageMax", perPageMax);
		outState.putString("searchKey", searchKey);
		// ResultPage must be Serializable for this call to compile; the saved page lets onCreate
		// skip the reload after recreation.
		outState.putSerializable("page", page);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentPage = savedInstanceState.getInt("currentPage");
		perPageMax = savedInstanceState.getInt("perPageMax");
		searchKey = savedInstanceState.getString("searchKey");
		page = (ResultPage<BallPlaceBean>) savedInstanceState.getSerializable("page");
		// onCreate has already run init, so the adapter exists and can redraw from the restored
		// page here.
		adapter.notifyDataSetChanged();
	}

	private void init() {
		inflater = getLayoutInflater();
		
		//用户自定义添加场地
		mUserDefine = (Button) findViewById(R.id.user_define_ball_place);
		mBack = (ImageButton) findViewById(R.id.back_button);
	    mPullListView = (PullToRefreshListView)findViewById(R.id.ball_place_list);
	    mPullListView.setShowIndicator(false);
	    loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
	    adapter = new SelectBallPlaceAdapter();
	    // The footer is added before setAdapter and then removed at once: on older ListView
	    // versions footers can only be added before setAdapter, and this makes the list accept the
	    // footer being added and removed later.
	    mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
	    mPullListView.getRefreshableView().setAdapter(adapter);
	    mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
	    mPullListView.setOnItemClickListener(this);
	    mPullListView.setOnLastItemVisibleListener(this);
	    mPullListView.setOnRefreshListener(this);
	    
	    mUserDefine.setOnClickListener(this);
	    mBack.setOnClickListener(this);
	    
	    mSearchEdit = (EditText) findViewById(R.id.select_ball_place_header__input);
		mSearchDoneButton = (Button) findViewById(R.id.select_ball_place_header__done);
		mSearchDoneButton.setOnClickListener(this);
	    mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	    mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
	            // Both the keyboard's search action and a hardware Enter key run the search.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH
	                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                search();
	                handled = true;
	            }
	            return handled;
			}
		});
	}

	private void getDatas() {
		// Loads the page named by currentPage for the current searchKey; the result always lands
		// in the shared page field.
		AsyncRequest.post("http://203.0.113.10/golf/rest/site/getSite", getRequestParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			
			// Created only for a first-page load, so it stays null for later pages and the dismiss
			// checks skip it.
			private CustomDialog cd;

			@Override
			public void success(String in) {
				try{
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if("1".equals(resultCode)){
						ResultPage<BallPlaceBean> bp = BallPlaceBean.getBallPlaces(result);
						// A first-page result, or any result while nothing is loaded yet, replaces
						// the list; later pages are appended, so with pagesize 20 page 3 adds rows
						// 41 to 60.
						if(page == null || currentPage == 1){
							page = bp;
						} else {
							if(page.resultLists != null){
				        		page.resultLists.addAll(bp.resultLists);
				            }
						}
					} else {
						// Any code other than "1" leaves page unchanged and shows the server's
						// message.
						Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
					}
					
					// Runs after every reply, including a non-success code, because start may have
					// added the footer.
					if(mPullListView.getRefreshableView().getFooterViewsCount() > 0){
						mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					if(cd!=null)
						cd.dismiss();
					mPullListView.onRefreshComplete();
					isLoadingMore = false;
				}
			}

			@Override
			public void start() {
				// Page 1 shows a blocking dialog; later pages show the list footer instead.
				if(currentPage == 1){
					cd = CustomDialog.show(SelectBallPlaceActivity.this, getString(R.string.loading_text));
				} else if(currentPage > 1 && !isLoadingMore){
					isLoadingMore = true;
					mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
				}
			}

			@Override
			public void fail() {
				// Drops the dialog or the footer and steps back from the failed page, so a new
				// scroll to the end asks for it again.
				isLoadingMore = false;
				if(cd!=null)
					cd.dismiss();
				mPullListView.onRefreshComplete();
				if(currentPage > 1){
					mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
					currentPage--;
				}
				Toast.makeText(getApplicationContext(),R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * All three values are read from the fields at call time, so searchKey and currentPage must be
	 * set before getDatas.
	 */
	private String getRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", searchKey);
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		return MapToStringUtil.mapToString(params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_define_ball_place:
			showDefineDialog();
			break;
		case R.id.back_button:
			finish();
			break;
		case R.id.select_ball_place_header__done: 
			// The search button runs the search, as the keyboard's search key does.
			search();
			break;
		}
	}

	/**
	 * 搜索场地信息
	 */
	private void search() {
		// searchKey is updated before the empty check, so clearing the box and searching requests
		// nothing now, but the next refresh or page load sends the empty key.
		searchKey = mSearchEdit.getText().toString();
		if(!TextUtils.isEmpty(searchKey)) {
			currentPage = 1;
			getDatas();
		}
	}
	
	private void showDefineDialog(){
		UserDefineBallPlaceDialog ud = UserDefineBallPlaceDialog.newInstance(getString(R.string.define_ball_place_title));
		ud.show(getSupportFragmentManager(), "SelectBallPlaceActivity");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the pull-to-refresh header row as 0, so the first place is at position 1
		// and the list index is position minus one; the load-more footer comes after the last place.
		if(position > page.resultLists.size()){
			return;
		}
		final BallPlaceBean bean = page.resultLists.get(position-1);
		showDialog(bean);
	}
	
	/**
	 * Confirming opens BallPlaceSettingActivity with the bean and the from extra and closes this
	 * screen; FLAG_ACTIVITY_FORWARD_RESULT passes the job of returning a result to the new
	 * activity, so a caller that started this screen for a result receives it from there. Cancel
	 * only closes the dialog.
	 */
	private void showDialog(final BallPlaceBean bean){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("是否要选择此场地");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SelectBallPlaceActivity.this, BallPlaceSettingActivity.class);
				intent.putExtra("BallPlaceBean", bean);
				intent.putExtra("from", from);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				SelectBallPlaceActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		
		builder.create().show();
	}

	@Override
	public void onLastItemVisible() {
		// Returns when nothing is loaded yet, when the next page would pass page.pagenum, or while
		// a page is loading; with pagenum 3 and currentPage 3, nextPage 4 is refused.
		if(page == null) {
			return;
		}
		int nextPage = currentPage+1;
		if(nextPage > page.pagenum){
			return;
		}
		if(isLoadingMore ){
    		return;
    	}
		// currentPage moves forward before the request because getRequestParams reads it to build the
		// curpage parameter.
		currentPage = nextPage;
		getDatas();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts at page 1 with the current searchKey, so the success branch replaces the list
		// instead of appending.
		currentPage = 1;
		getDatas();
	}
	

	/**
	 * Reads the activity's page field on every call, so any change to page shows at the next
	 * notifyDataSetChanged.
	 */
	private final class SelectBallPlaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 before the first load, so the list is shown empty instead of failing.
			if(page == null || page.resultLists == null){
				return 0;
			} else {
				return page.resultLists.size();
			}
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
			// Rows are recycled: a new row looks up its two TextViews once and keeps them in its
			// tag.
			DataWrapper wrapper;
			if(convertView == null){
				wrapper = new DataWrapper();
				convertView = inflater.inflate(R.layout.select_ball_place_item_layout, null);
				wrapper.placeName = (TextView) convertView.findViewById(R.id.select_ball_place_item_name);
				wrapper.placeType = (TextView) convertView.findViewById(R.id.select_ball_place_item_city);
				convertView.setTag(wrapper);
			} else {
				wrapper = (DataWrapper) convertView.getTag();
			}
			BallPlaceBean bean = page.resultLists.get(position);
			if(bean != null){
				wrapper.placeName.setText(bean.sitename);
				wrapper.placeType.setText(bean.type);
			}
			return convertView;
		}

		private final class DataWrapper {
			public TextView placeName;
			public TextView placeType;
		}

	}

	/**
	 * 用户自定义的场地信息处理。
	 * @param placeName
	 */
	public void doneUserDefinePlace(String placeName){
		// The name is kept in placeName because getParams2 and doCreateGame read it from the
		// field. With a from extra, "PlayGolfFragment" creates a match, and any other value
		// returns a BallPlaceBean with sitetype "1" as the result. With no from extra the name
		// goes to PointsActivity and this screen stays open. An empty name only shows a toast.
		this.placeName = placeName;
		if(from != null) {
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(placeName)) {
				if(!TextUtils.isEmpty(from) && from.equals("PlayGolfFragment")){
					doCreateGame();
				}else{
					BallPlaceBean b = new BallPlaceBean();
					b.sitetype = "1";
					b.sitename = placeName;
					intent.putExtra("ballPlace", b);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			} else {
				Toast.makeText(getApplicationContext(),"内容不能为空，请填写地址",Toast.LENGTH_LONG).show();
			}
		}else {
			if (!TextUtils.isEmpty(placeName)) {
				startActivity(new Intent(this,PointsActivity.class).putExtra("site", placeName));
			} else {
				Toast.makeText(getApplicationContext(),"内容不能为空，请填写地址",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void doDefinePlaceRequest(String placeName){
		// Posts the name as sitename; on code "1" the list reloads from page 1, and the server's
		// message is shown for any code.
		AsyncRequest.post("http://203.0.113.10/golf/rest/site/addDefinedSite", getDefinePlaceParams(placeName), new AsyncRequest.AsyncRequestResponseHandler() {
			
			private CustomDialog cd;

			@Override
			public void success(String in) {
				try{
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if("1".equals(resultCode)){
						currentPage = 1;
						getDatas();
					}
					Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					if(cd != null) {
						cd.dismiss();
					}
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(SelectBallPlaceActivity.this, getString(R.string.loading_text_add_place));
			}

			@Override
			public void fail() {
				Toast.makeText(getApplicationContext(),R.string.request_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private String getDefinePlaceParams(String placeName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sitename", placeName);
		return MapToStringUtil.mapToString(params);
	}
	

	int REQUESTCODE = 100;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for this request code also closes this screen.
		if(REQUESTCODE == requestCode){
			if(resultCode == RESULT_OK){
				SelectBallPlaceActivity.this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getParams2() {
		// Wraps the match as JSON in a single jsondata field: placeName as sitename, matchsite -1,
		// the current local time as yyyy-MM-dd HH:mm:ss, and the local user's username. Any
		// exception leaves the result as an empty string.
		JSONObject json = new JSONObject();
		String result = "";
		try {
			json.put("matchname", "打高尔夫");
			json.put("matchsite", -1);
			json.put("sitename", placeName);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = sdf.format(new Date());
			json.put("matchtime", date);
			json.put("matchuser", UserBean.getLocalUserBean().username);
			json.put("open", "Y");
			json.put("istemp", 1);
			json.put("isJoin", 1);
			
			json.put("eighteenSite", 0);
			json.put("frontNineSite", 0);
			json.put("behindNineSite", 0);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsondata", json.toString());
			result = MapToStringUtil.mapToString(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	private void doCreateGame() {
		// The server's message is shown for any code; on "1" the matchid it returns, the from
		// extra, the username and a PointsBean holding placeName are sent to
		// PointsSelecterActivity, and this screen finishes.
		AsyncRequest.post("http://203.0.113.10/golf/rest/match/addMatch", getParams2(),new AsyncRequest.AsyncRequestResponseHandler() {
			
			private CustomDialog cd;

			@Override
			public void success(String in) {
				try
				{
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					Toast.makeText(getApplicationContext(),result.getString("message"), Toast.LENGTH_LONG).show();
					if ("1".equals(resultCode) )
					{
						String matchid = result.getString("matchid");
						Intent intent = new Intent();
						intent.putExtra("from", from);
						intent.putExtra("matchid", matchid);
						intent.putExtra("username", UserBean.getLocalUserBean().username);
				
						PointsBean pointsBean = new PointsBean();
						pointsBean.flag = "1";
						pointsBean.site = placeName;
						pointsBean.eighteensite = "0";
						pointsBean.frontninesite = "0";
						pointsBean.behindninesite = "0";
						pointsBean.eighteensitename ="0";
						intent.putExtra("pointsBean", pointsBean);
						intent.setClass(SelectBallPlaceActivity.this, PointsSelecterActivity.class);
						startActivity(intent);
						SelectBallPlaceActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(cd!=null)
						cd.dismiss();
				}
			}

			@Override
			public void start() {
				cd = CustomDialog.show(SelectBallPlaceActivity.this,getString(R.string.loading_text_commit));
			}

			@Override
			public void fail() {
				if(cd!=null)
					cd.dismiss();
				Toast.makeText(getApplicationContext(), R.string.request_fail,Toast.LENGTH_LONG).show();
			}
		});
	}
	
}

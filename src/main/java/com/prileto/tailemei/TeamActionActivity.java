/*
 * Shows a screen with two tabs: a pull-to-refresh list of activities with a search box and ad
 * banner, and a web page in a WebView. onCreate looks up the views, opens the web tab, then wires
 * listeners. Switching tabs goes through showSelect, which recolors the buttons, sets actionType
 * and always requests the activity list; for the list tab it also requests banner ads. Each
 * network call posts through AsyncRequest, whose handler shows a loading dialog in start and
 * dismisses it on success or fail. activityList and adList are replaced wholesale by responses and
 * read later by the list-item and banner click handlers.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prileto.adapter.TeamActionAdapter;
import com.prileto.bean.AdBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.TeamActivityBean;
import com.prileto.screen.UIScreen;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.prileto.util.TextUtil;
import com.prileto.util.ToastTool;
import com.prileto.view.AdViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TeamActionActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	private ImageView imgTeamAction;
	private LinearLayout layoutTeamAction;
	private Button btnLeft,btnRight;
	private PullToRefreshListView refreshListView;
	private RelativeLayout relativeLayout;
	private ListView mListView;
	private ImageButton ibtnBack;
	private ImageButton ibtnSearch;
	private WebView webView;
	private EditText etSeatvh;
	private TeamActionAdapter adapter;
	/**
	 * Replaced, not refilled, by each successful list or search response. The adapter is then
	 * pointed at the new list, and onItemClick indexes into whichever list is current.
	 */
	private List<TeamActivityBean> activityList = new ArrayList<TeamActivityBean>();
	private AdViewPager adViewPager;//广告栏
	/**
	 * Set by showSelect to "teamAction" for the left tab or "tryAction" for the right one;
	 * requestTeamAction picks its URL from this field.
	 */
	private  String actionType ="";
	/**
	 * Filled by requestAd; banner listener i reads element i of this list at click time.
	 */
	private List<AdBean> adList = new ArrayList<AdBean>();

	/**
	 * initHolder must run first because every later step uses the views it looks up. initDataFor2
	 * already fires the first list request through showSelect before bindListener attaches any
	 * click handlers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_action);
		mContext = this;
		initHolder();
		initDataFor2();
		bindListener();
	}

	private void initHolder(){
		ibtnBack = (ImageButton)findViewById(R.id.back_button);
		etSeatvh = (EditText)findViewById(R.id.select_team_action_header_input);
		ibtnSearch = (ImageButton)findViewById(R.id.select_team_action_header_done);
		layoutTeamAction = (LinearLayout)findViewById(R.id.layoutTeamAction);
		btnLeft = (Button)findViewById(R.id.btnTeanAction);
		btnRight = (Button)findViewById(R.id.btnTry);
		imgTeamAction = (ImageView)findViewById(R.id.imgTeamAction);
		refreshListView = (PullToRefreshListView) findViewById(R.id.team_action_list);
		// The list listener and adapter go on the inner ListView, whose position 0 is the
		// pull-to-refresh header.
		mListView = refreshListView.getRefreshableView();
		relativeLayout = (RelativeLayout)findViewById(R.id.select_team_action_search_container);
		webView = (WebView)findViewById(R.id.webview);
		// Header height and side padding are scaled through TextUtil from the design sizes 84 and
		// 30. The banner image height is derived from the screen width with the factor 0.5546875.
		layoutTeamAction.getLayoutParams().height = TextUtil.getHightSize(84);
		layoutTeamAction.setPadding(TextUtil.getWidthSize(30), 0, TextUtil.getWidthSize(30), 0);
		imgTeamAction.getLayoutParams().height = TextUtil.getImgHightSize(UIScreen.screenWidth,0.5546875f);
		
		adViewPager = (AdViewPager)findViewById(R.id.net_adv_pager);//广告栏
	}

//球队活动页面
	private void initData(){
		adViewPager.setVisibility(View.GONE);//隐藏广告栏
		BaseActivity.imgLoader.displayImage("drawable://" + R.drawable.img_ad_banner, imgTeamAction);
		adapter = new TeamActionAdapter(mContext);
		adapter.setData(activityList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		webView.getSettings().setJavaScriptEnabled(true);
		showSelect(btnLeft);
	}

/**
 * Sets up the empty list adapter and then opens the web tab: showSelect(btnRight) marks it
 * selected and fires a list request, and the list and search bar are hidden behind the WebView.
 * JavaScript is enabled before the page loads so that scripts on the page run.
 */
private void initDataFor2(){
		
		adapter = new TeamActionAdapter(mContext);
		adapter.setData(activityList);
		mListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		webView.getSettings().setJavaScriptEnabled(true);
		showSelect(btnRight);
		refreshListView.setVisibility(View.GONE);
		relativeLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl("http://wap.vendor.example/sdh/sdh.html");
		
}
	
	/**
	 * One instance handles clicks for back, search and both tab buttons, and item clicks for the
	 * list. requestAd calls this again; each setter replaces the earlier listener, so nothing is
	 * registered twice.
	 */
	private void bindListener(){
		ibtnBack.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		webView.setDownloadListener(new DownloadListener() {  
            @Override  
            public void onDownloadStart(String url, String userAgent,  
                    String contentDisposition, String mimetype,  
                    long contentLength) {  
                // Downloads started from the page are not saved by the WebView; the URL is handed
                // to whatever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  
            }  
		
        });
	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs comparing view identity, and each view matches at most
		// one of them.
		if(v == ibtnBack){
			finish();
		}
		
		if(v == ibtnSearch){
			String search = etSeatvh.getText().toString();
			// An empty box shows a toast and sends no request.
			if(TextUtils.isEmpty(search)){
				ToastTool.showToast(mContext, "请输入查询条件");
			}else{
				teamActionSearch();
			}
		}
		
		if(v == btnLeft){
			// Nothing is reloaded here; showSelect starts the ad and list requests.
			refreshListView.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			showSelect(btnLeft);
		}
		if(v == btnRight){
			showSelect(btnRight);
			refreshListView.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// The page is reloaded on every tap of the right button.
			webView.loadUrl("http://wap.vendor.example/sdh/sdh.html");
		}
		
	}
	
/**
 * Resets both buttons to grey, then highlights the chosen one in red with white text. A button
 * that is neither leaves both grey and keeps the old actionType, but the list request still goes
 * out.
 */
private void showSelect(Button b){
	btnLeft.setBackgroundColor(Color.parseColor("#cccccc"));
	btnRight.setBackgroundColor(Color.parseColor("#cccccc"));
	btnLeft.setTextColor(Color.parseColor("#696969"));
	btnRight.setTextColor(Color.parseColor("#696969"));
	if(b == btnLeft){
		btnLeft.setBackgroundColor(Color.parseColor("#d00000"));
		btnLeft.setTextColor(Color.parseColor("#ffffff"));
		actionType = "teamAction";
		adViewPager.setVisibility(View.VISIBLE);
		// Ads of type "1" are requested only when the list tab is chosen; the web tab just hides
		// the pager.
		requestAd("1");
	}else if(b == btnRight){
		btnRight.setBackgroundColor(Color.parseColor("#d00000"));
		btnRight.setTextColor(Color.parseColor("#ffffff"));
		actionType = "tryAction";
		adViewPager.setVisibility(View.GONE);
	}
	requestTeamAction(actionType);
}	
	
	/**
	 * Posts an empty body. The response path matches teamActionSearch, so list and search results
	 * share activityList and the adapter.
	 */
	private void requestTeamAction(String type){
		String url = "";
		if(actionType.equals("tryAction")){
			url = "http://203.0.113.10/taylorMade2/rest/taylorMade/activities";
		}else{
			url = "http://203.0.113.10/taylorMade2/rest/taylorMade/activities";
		}
		
		AsyncRequest.post(url, "",new AsyncRequest.AsyncRequestResponseHandler() {
			// Each handler keeps its own dialog, so overlapping requests dismiss only the dialog
			// they opened.
			CustomDialog cd;
			@Override
			public void success(String in) {
				// Ends the refresh animation before parsing, so it stops even when the body is not
				// valid JSON.
				refreshListView.onRefreshComplete();
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					// Only code "1" replaces the list. Any other code toasts the server message,
					// and the adapter is reset to the unchanged list.
					if("1".equals(resultCode)){
						ResultPage<TeamActivityBean> activities= TeamActivityBean.getActivityList(result);
						activityList.clear();
						activityList = activities.resultLists;
					}else{
						ToastTool.showToast(mContext, result.get("message").toString());
					}
					adapter.setData(activityList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null) {
						cd.dismiss();
					}
				}
			}
			@Override
			public void start() {
				cd = CustomDialog.show(mContext,getString(R.string.loading_text));
			}
			@Override
			public void fail() {
				refreshListView.onRefreshComplete();
				if (cd != null) {
					cd.dismiss();
				}
				// The failure toast is skipped once the activity is finishing.
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
	}
	/**
	 * Follows the same flow as requestTeamAction but posts the search text, so a successful search
	 * replaces whatever list was shown.
	 */
	private void teamActionSearch(){
		String url = "http://203.0.113.10/taylorMade2/rest/taylorMade/activitiesSearch";
		AsyncRequest.post(url, getRequestParams(),new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
			public void success(String in) {
				refreshListView.onRefreshComplete();
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if("1".equals(resultCode)){
						ResultPage<TeamActivityBean> activities= TeamActivityBean.getActivityList(result);
						activityList.clear();
						activityList = activities.resultLists;
					}else{
						ToastTool.showToast(mContext, result.get("message").toString());
					}
					adapter.setData(activityList);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null) {
						cd.dismiss();
					}
				}
			}
			@Override
			public void start() {
				cd = CustomDialog.show(mContext,getString(R.string.loading_text));
			}
			@Override
			public void fail() {
				refreshListView.onRefreshComplete();
				if (cd != null) {
					cd.dismiss();
				}
				if (!isFinishing()) {
					ToastTool.showToast(mContext, R.string.request_fail);
				}
			}
		});
		
	}
	/**
	 * Puts the raw box text under the key params, and MapToStringUtil turns the map into the
	 * request body.
	 */
	private String getRequestParams(){
		String search = etSeatvh.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("params", search);
		return MapToStringUtil.mapToString(params);
	}

	/**
	 * Opens WebBrowseActivity for the tapped activity, passing its name as title, its id, type "0"
	 * and isShowRegist true.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-to-refresh header occupies the first list position
		int activityId = activityList.get(position-1).getActivityid();
		String title = activityList.get(position-1).getActivityname();
		Intent intent = new Intent(mContext, WebBrowseActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", "0");
		intent.putExtra("isShowRegist", true);
		intent.putExtra("activityId", activityId);
		startActivity(intent);
	}
	
	/**
	 * On code "1" the pager gets the new ads, and after initData builds its page views, each view
	 * gets a listener carrying its index. An empty or null list hides the pager, and a failure
	 * only dismisses the dialog.
	 */
	private void requestAd(String type){
		String url = "http://203.0.113.10/taylorMade2/rest/taylorMade/mainPage";
		
		AsyncRequest.post(url, getParams(type),new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
					if("1".equals(resultCode)){
						ResultPage<AdBean> activities= AdBean.getAdList(result);
						adList = activities.resultLists;
						if(adList != null && adList.size() > 0){
							adViewPager.setVisibility(View.VISIBLE);
							adViewPager.setAdData(adList);
							adViewPager.initData();
							
							List<View> viewList = adViewPager.getViewList();
							for (int i = 0; i < viewList.size(); i++) {
								viewList.get(i)
										.setOnClickListener(
												new ViewPagerItemClickListener(i));
							}
						}else{
							adViewPager.setVisibility(View.GONE);
						}
						// Listeners are set again after the banner is rebuilt; this runs only for
						// a code "1" response.
						bindListener();
					}else{
						ToastTool.showToast(mContext, result.get("message").toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (cd != null) {
						cd.dismiss();
					}
				}
			}
			@Override
			public void start() {
				cd = CustomDialog.show(mContext,getString(R.string.loading_text));
			}
			@Override
			public void fail() {
				if (cd != null) {
					cd.dismiss();
				}
			}
		});
	}
	
	/**
	 * Wraps the ad type under the key type as the request body.
	 */
	private String getParams(String type){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		return MapToStringUtil.mapToString(params);
	}
	/**
	 * Keeps a banner index fixed at creation but looks adList up on click, so it reads the list
	 * that is current at that moment.
	 */
	private final class ViewPagerItemClickListener implements View.OnClickListener {

		private int nIndex = 0;

		public ViewPagerItemClickListener(int nIndex) {
			this.nIndex = nIndex;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					WebBrowseActivity.class);
			// Opens the ad's URL in WebBrowseActivity through the load_webview_url extra.
			intent.putExtra("load_webview_url", adList.get(nIndex).getAdurl());
			startActivity(intent);
		}

	}
}

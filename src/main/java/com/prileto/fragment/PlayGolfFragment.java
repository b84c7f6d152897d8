/*
 * Shows a paged, pull-to-refresh list of the local user's golf matches, and switches to an
 * empty-state view when the list has no rows. getDatas posts the current page number, page size
 * and username; its handler either replaces the held ResultPage (page 1) or appends to it, then
 * notifies GolfAdapter, which reads page directly. currentPage and isLoadingMore are shared by the
 * scroll, refresh and response callbacks: the page number is advanced before a request and stepped
 * back if that request fails, so the next scroll asks for it again. The buttons open the
 * ball-place picker or game creation, and tapping a row opens score entry for that match.
 */
package com.prileto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prileto.bean.PlayGolfBean;
import com.prileto.bean.ResultPage;
import com.prileto.bean.UserBean;
import com.prileto.tailemei.CreateGameActivity;
import com.prileto.tailemei.PointsSelecterActivity;
import com.prileto.tailemei.SelectBallPlaceActivity;
import com.prileto.util.AsyncRequest;
import com.prileto.util.CustomDialog;
import com.prileto.util.MapToStringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.almelix.activity.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 打高尔夫
 * 
 *
 */
public class PlayGolfFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener,PullToRefreshBase.OnLastItemVisibleListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private PullToRefreshListView mPullListView;
	private Button mJiFen;
	private View mListContainer,mPlayContainer,mCreateGame;

	private LayoutInflater inflater;
	/**
	 * Holds every row loaded so far; it stays null until the first successful response, and the
	 * adapter reports zero rows until then.
	 */
	private ResultPage<PlayGolfBean> page;
	private GolfAdapter adapter;
	private View loadMoreFooter;
	/**
	 * Set when a load-more request starts and cleared on every success or fail path, so
	 * onLastItemVisible cannot start a second next-page request while one is running.
	 */
	private boolean isLoadingMore = false;
	/**
	 * currentPage is 1-based and is the page that the next or running request asks for.
	 */
	private int currentPage = 1, perPageMax = 20;//第几页数据, 每页最大数据
    private String matchid;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init looks up these views through the activity, so this layout must be attached to the
		// activity before onActivityCreated runs.
		return inflater.inflate(R.layout.main_play_golf_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到本页时从第一页重新加载, 不把当前页再追加一遍
		currentPage = 1;
		// onResume follows onActivityCreated, so the first load happens here, after init has built
		// the adapter and the listeners.
		getDatas();
	}
	
	private void init() {
		inflater = getActivity().getLayoutInflater();
		
		mJiFen = (Button) getActivity().findViewById(R.id.login_login_button);
		mCreateGame = (Button) getActivity().findViewById(R.id.create_team_button);
		mPullListView = (PullToRefreshListView) getActivity().findViewById(R.id.ball_place_list);
		loadMoreFooter = inflater.inflate(R.layout.load_more_layout, null);
		adapter = new GolfAdapter();
		// On older Android versions a ListView accepts footers only if one was present when its
		// adapter was set; adding the footer and then removing it lets start() add it again for
		// each load-more.
		mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
		mPullListView.getRefreshableView().setAdapter(adapter);
		mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
		mPullListView.setOnItemClickListener(this);
		mPullListView.setOnLastItemVisibleListener(this);
		mPullListView.setOnRefreshListener(this);
		
		mListContainer = getActivity().findViewById(R.id.golf_list_container);
		mPlayContainer = getActivity().findViewById(R.id.play_golf_empty_container);
		
		mJiFen.setOnClickListener(this);
		mCreateGame.setOnClickListener(this);
		
	}
	
	private void getDatas() {
		// Serves both first-page and next-page loads; which branch the handler takes depends on
		// currentPage when the response arrives.
		AsyncRequest.post("http://203.0.113.27/golfapp/rest/match/playGolfList", getParams(), new AsyncRequest.AsyncRequestResponseHandler() {
			CustomDialog cd;
			@Override
			public void success(String in) {
				try {
					JSONObject result = new JSONObject(in);
					String resultCode = result.getString("code");
		        	Log.e("a",in);
					// The code "1" marks success; any other code shows the server's message
					// instead.
					if ("1".equals(resultCode)) {
						ResultPage<PlayGolfBean> bp = PlayGolfBean.getPlayGolfBeans(result);
						// Example: after a pull refresh currentPage is 1, so bp replaces the whole
						// list; while loading page 3, its rows are appended after those of pages 1
						// and 2.
						if(page == null || currentPage == 1){//之前没记录或者加载第一页数据
							page = bp;
						}else{
							if(page.resultLists != null){
								page.resultLists.addAll(bp.resultLists);
						    }
					    }
						
						// After the merge, the row count decides whether the list or the
						// empty-state container is shown.
						if(page!= null && page.resultLists.size() > 0){
							mListContainer.setVisibility(View.VISIBLE);
							mPlayContainer.setVisibility(View.GONE);
						}else{
							mListContainer.setVisibility(View.GONE);
							mPlayContainer.setVisibility(View.VISIBLE);
						}
					}else {
						Toast.makeText(getActivity(), result.getString("message"), Toast.LENGTH_LONG).show();
						// 这一页没有取到, 下次滑到底部仍取这一页
						if(currentPage > 1){
							currentPage--;
						}
					}
					// Removes the load-more footer that start() added for pages after the first.
					if(mPullListView.getRefreshableView().getFooterViewsCount() > 0){
						mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
	                }
					
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					if(currentPage > 1){
						currentPage--;
					}
				} finally {
					if(cd != null){
						cd.dismiss();
					}
					// The finally block runs on both branches and after a parse exception, so the
					// dialog, the pull indicator and isLoadingMore are reset after every response.
					mPullListView.onRefreshComplete();
					isLoadingMore = false;
				}
			}
			
			@Override
			public void start() {
				// Page 1 (first load, resume or pull refresh) shows a blocking dialog; later pages
				// show the footer instead, and only when no load-more is already running.
				if(currentPage == 1){
					cd = CustomDialog.show(getActivity(), getString(R.string.loading_text));
	            }else if(currentPage > 1 && !isLoadingMore){
	            	isLoadingMore = true;
	            	mPullListView.getRefreshableView().addFooterView(loadMoreFooter);
	            }
			}
			
			@Override
			public void fail() {
				// Closes the dialog, the pull indicator and the load-more footer, and steps back to
				// the page that loaded, so that scrolling can retry it.
				if(cd != null){
					cd.dismiss();
				}
				if(mPullListView.getRefreshableView().getFooterViewsCount() > 0){
					mPullListView.getRefreshableView().removeFooterView(loadMoreFooter);
				}
				mPullListView.onRefreshComplete();
				isLoadingMore = false;
				if(currentPage > 1){
					currentPage--;
				}
				if(getActivity() != null){
					Toast.makeText(getActivity(), R.string.request_fail, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private String getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("curpage", String.valueOf(currentPage));
		params.put("pagesize", String.valueOf(perPageMax));
		// The username comes from UserBean.getLocalUserBean(), so a local user must be present
		// before this fragment loads.
		params.put("username", UserBean.getLocalUserBean().username);
		return MapToStringUtil.mapToString(params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_button://发起比赛
    		Intent intent  = new Intent(getActivity(),SelectBallPlaceActivity.class);
    		intent.putExtra("from", "PlayGolfFragment");
    		startActivity(intent);
			break;
		case R.id.create_team_button:
			startActivity(new Intent(getActivity(),CreateGameActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		// Before the first successful response there is no page count to compare with.
		if(page == null){
			return;
		}
		int temp = currentPage + 1;
	    // pagenum is the server's total page count; for example, with pagenum 3 and currentPage 3,
	    // temp becomes 4 and no request is sent.
	    if(temp <= page.pagenum && !isLoadingMore){//滑动到底部加载数据
	    	currentPage = temp;
	    	getDatas();
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position includes header and footer rows, so the item is taken from the parent's
		// adapter; a tap on one of those rows gives null and is ignored.
		PlayGolfBean bean = (PlayGolfBean) parent.getAdapter().getItem(position);
		if(bean == null){
			return;
		}
		 
		 try{
			Integer.parseInt(bean.point); 
		 }catch(Exception e){
		 }
			Intent intent = new Intent(getActivity(), PointsSelecterActivity.class);
			intent.putExtra("from","PlayGolfFragment");
			// The row's matchid, and its matchuser sent as "username", tell the score screen which
			// player's result to load.
			intent.putExtra("matchid", bean.matchid);
			intent.putExtra("username",bean.matchuser);
			
			startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarting at page 1 makes the success handler replace page instead of appending to it.
		currentPage = 1;
		getDatas();
	}
	
	private final class GolfAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return page == null || page.resultLists == null ? 0 : page.resultLists.size();
		}

		@Override
		public Object getItem(int position) {
			// Assumes page is non-null, which holds whenever rows exist, because getCount returns
			// 0 until page is set.
			return page.resultLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			DataWrapper data = null;
	        // Recycles row views: the holder and its five TextViews are built once for each
	        // inflated row and then kept in the view's tag.
	        if(contentView == null){
	        	data = new DataWrapper();
	        	contentView = inflater.inflate(R.layout.play_golf_list_item_layout, null);
	        	data.name = (TextView) contentView.findViewById(R.id.team_name);
	        	data.time = (TextView) contentView.findViewById(R.id.play_golf_item_time);
	        	data.place = (TextView) contentView.findViewById(R.id.play_golf_item_place);
	        	data.personcount = (TextView) contentView.findViewById(R.id.team_personcount);
	        	data.note = (TextView) contentView.findViewById(R.id.team_note);
	        	contentView.setTag(data);
	        }else{
	        	data = (DataWrapper) contentView.getTag();
	        }
	        PlayGolfBean bean = page.resultLists.get(position);
	        
	        if(bean != null){
	        	data.name.setText(bean.matchname);
	        	data.time.setText(bean.matchtime);
	        	data.place.setText(bean.sitename);
	        	data.personcount.setText(bean.personcount);
	        	data.note.setText(bean.point);
	        	
	        }
			return contentView;
		}
		
		private final class DataWrapper{
			TextView name,time,place,personcount,note;
		}
		
	}
	
}

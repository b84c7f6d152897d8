/*
 * Shows up to six ad images in a ViewPager with a row of dots below them, turning pages every ten
 * seconds. setAdData stores the ads; initData then builds one ImageView per ad, rebuilds the dots,
 * attaches a new adapter and starts the timer once. The timer task, the touch listener and
 * resetBinnerIndex all move the shared show_viewpager_index and post message 0, whose handler
 * shows that page, and the page listener moves the focused dot. While a finger is moving,
 * isScrolling is true and the timer skips its turns. onViewPagerDestory stops the timer so that a
 * later initData starts a new one.
 */
package com.prileto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prileto.adapter.AdvAdapter;
import com.prileto.bean.AdBean;
import com.prileto.screen.UIScreen;
import com.prileto.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告ViewPager
 */
public class AdViewPager extends RelativeLayout {
	public final static String IMAGE_SERVER_HEAD = "http://";
	public static String IMAGE_URL = "203.0.113.10:9080";
	public final static String IMAGE_SERVER_ADDRESS = "/ImageWeb/ImageView.aspx?id=";

	private RelativeLayout layoutBinner;
	private ViewPager advPager;
	private AdvAdapter adapter;
	private ImageView[] imageViews = null;
	private LinearLayout layoutAdvPagetPoint;
	private ImageView imageView = null;
	private List<View> viewList = new ArrayList<View>();
	private Timer mTimer;
	private TimerTask mTask;
	private DisplayImageOptions options = null;

	private int show_viewpager_index = 0; // 当前viewpager item index

	private List<AdBean> list;

	/**
	 * X of the first move event of the current drag; last_value_up holds the X of the latest move,
	 * and ACTION_UP compares the two.
	 */
	private float last_value_down = 0;
	private float last_value_up = 0;
	/**
	 * Set by ACTION_MOVE and cleared by ACTION_DOWN and ACTION_UP; the timer task skips its turn
	 * while it is true.
	 */
	private boolean isScrolling = false;

	public AdViewPager(Context context) {
		super(context);
		initHolder();
		initLayoutParams();
		bindListener();
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHolder();
		initLayoutParams();
		bindListener();
	}

	private void initHolder() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_ad_view_pager, this);

		layoutBinner = (RelativeLayout) findViewById(R.id.layout_adv_pager);
		advPager = (ViewPager) findViewById(R.id.vp_adv_pager);
		layoutAdvPagetPoint = (LinearLayout) findViewById(R.id.layout_adv_pager_point);
	}

	private void initLayoutParams() {
		layoutBinner.getLayoutParams().height = TextUtil.getImgHightSize(UIScreen.screenWidth,
				0.5546875f);
		// The dot strip is aligned to the parent's bottom, so it sits over the lower edge of the
		// banner images.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, TextUtil.getHightSize(62));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutAdvPagetPoint.setLayoutParams(lp);
	}
	
	/**
	 * Call setAdData first, because this reads list. Each call rebuilds the pages and dots; the task
	 * is scheduled once, until onViewPagerDestory clears it.
	 */
	public void initData(){
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.def_banner)
			.showImageForEmptyUri(R.drawable.def_banner)
			.showImageOnFail(R.drawable.def_banner)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		//轮播Binner
		viewList.clear();
		
		//只显示6张轮播广告
		int size = (list.size()>6)?6:list.size();
		// The page count is capped at six, so nine ads give six pages.
		for (int i = 0; i < size; i++) { //设置广告图片
			ImageView imgAdv = new ImageView(getContext());
			imgAdv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			
			ImageLoader.getInstance().displayImage(list.get(i).getAdpic(), imgAdv, options);
			viewList.add(imgAdv);
		}
		// Dots are rebuilt after viewList is filled, because initPoint sizes and shows them from
		// its page count.
		initPoint();// 初始化广告点

		// A new adapter is made on each call, so the pager shows the rebuilt list.
		adapter = new AdvAdapter(viewList);
		advPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		//初始化广告滚动
		if (mTimer == null) {
			// Timer and task are kept between calls, so repeated initData calls do not add more
			// schedules.
			mTimer = new Timer();
		}
		if (mTask == null) {
			mTask = new TimerTask() {
				@Override
				public void run() {
					// With no pages there is nothing to turn to.
					if(!isScrolling && !viewList.isEmpty()){
						if(Looper.myLooper() != null){
							Looper.prepare();
						}
						handler.sendEmptyMessage(0);// 用消息去调用界面上UI
						
						// Steps forward and wraps to the first page: with 3 pages, index 2 becomes
						// 3 and then 0.
						if(show_viewpager_index<viewList.size()){
							show_viewpager_index++;
							if(show_viewpager_index == viewList.size()){
								show_viewpager_index %= viewList.size();
							}
						} else{
							//相应ViewPager索引
							show_viewpager_index %= viewList.size();
						}
					}
				}
			};
			// 自动执行时间间隔（单位:毫秒）
			mTimer.schedule(mTask, 10 * 1000, 10 * 1000);
		}
	}
	/**
	 * 绑定监听
	 */
	private void bindListener() {
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from taking over horizontal swipes meant for the pager.
				advPager.getParent().requestDisallowInterceptTouchEvent(true);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isScrolling = false;
					break;
				case MotionEvent.ACTION_UP:
					// 在这里管理滑动设置滑动到哪个下标，
					isScrolling = false;
					// A positive value means the finger moved right, so the pager goes back one
					// page. It wraps from 0 to the last page.
					float last_x = last_value_up - last_value_down;
					// If the drag ended left of where it started, as from x=300 to x=120 (delta
					// -180), the index moves forward and wraps from the last page to 0.
					if(!isScrolling){
						if(last_x>0){
							if(show_viewpager_index == 0){
								show_viewpager_index = viewList.size()-1;
							} else{
								show_viewpager_index--;
							}
							handler.sendEmptyMessage(0);// 用消息去调用界面上UI
						} else if(last_x<0){
							if(show_viewpager_index == viewList.size()-1){
								show_viewpager_index = 0;
							} else{
								show_viewpager_index++;
							}
							handler.sendEmptyMessage(0);// 用消息去调用界面上UI
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Only the first move of a drag records the start X, because isScrolling is
					// still false then.
					if(!isScrolling){
						last_value_down = event.getX();
					}
					isScrolling = true;
					last_value_up = event.getX();
					break;
				default:
					break;
				}
				// Returning false lets the ViewPager handle the same event and animate the swipe
				// itself.
				return false;
			}
		});
	}
	/**
	 * 初始化广告圆点
	 */
	private void initPoint() {
		// With one page the dots are hidden, and with more than one they are shown; an empty list
		// leaves visibility unchanged.
		if(viewList!=null&&viewList.size()==1) {
			layoutAdvPagetPoint.setVisibility(View.GONE);
		} else if (viewList!=null&&viewList.size() > 1) {
			layoutAdvPagetPoint.setVisibility(View.VISIBLE);
		}
		layoutAdvPagetPoint.removeAllViews();
		imageViews = new ImageView[viewList.size()];
		for (int i = 0; i < viewList.size(); i++) {
			imageView = new ImageView(getContext());
			imageViews[i] = imageView;
			LinearLayout.LayoutParams params = null;
			// Up to eight dots keep their own width. More dots share the screen width minus 40, so
			// 10 dots on a 1080 px screen get 104 px each.
			if (viewList.size() <= 8) {
				params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, TextUtil.getHightSize(13));
			} else {
				params = new LinearLayout.LayoutParams((UIScreen.screenWidth - 40) / viewList.size(), TextUtil.getHightSize(13));
			}
			if (i == 0) {// 首页广告圆点
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			imageViews[i].setLayoutParams(params);
			layoutAdvPagetPoint.addView(imageViews[i]);
		}
	}

	public void resetBinnerIndex() {
		show_viewpager_index = 0;
		// Pending page turns from the timer or touch are dropped first, so none of them can follow
		// the jump to page 0.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);// 用消息去调用界面上UI
	}
	
	public void onViewPagerDestory() {
		show_viewpager_index = 0;
		// A cancelled Timer cannot be scheduled again, so both fields are cleared and initData
		// creates new ones.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}

	/**
	 * Created without a Looper argument, the handler runs on the thread that built this view.
	 * Pager changes therefore happen there, even when posted from the timer thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(show_viewpager_index != 0){
    			advPager.setCurrentItem(show_viewpager_index, false);
			} else{
				advPager.setCurrentItem(show_viewpager_index,false);
			}
		}
	};
	
	public List<View> getViewList() {
		return viewList;
	}

	public void setViewList(List<View> viewList) {
		// The timer task and the touch listener read this field on each use, so a list set here
		// changes their page count. The adapter keeps the list it was given in initData.
		this.viewList = viewList;
	}
	
	public void refreshLayoutParams(float hightScale,int heightDp){
		// Same as initLayoutParams, but with the caller's banner height ratio and dot strip
		// height.
		layoutBinner.getLayoutParams().height = TextUtil.getImgHightSize(UIScreen.screenWidth, hightScale);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, TextUtil.getHightSize(heightDp));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutAdvPagetPoint.setLayoutParams(lp);
	}
	
	/**
	 * 设置广告list
	 * @param list
	 */
	public void setAdData(List<AdBean> list) {
		this.list = list;
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			advPager.getParent().requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public void onPageSelected(int arg0) {
			// Focuses the selected dot and blurs the rest. The selected position indexes
			// imageViews, so the dots must be built for the pager's current page count.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.banner_dian_focus);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
		}
	}
	
	public int getSelectedIndex(){
		// Reads the pager's own current item rather than show_viewpager_index.
		return advPager.getCurrentItem();
	}
}

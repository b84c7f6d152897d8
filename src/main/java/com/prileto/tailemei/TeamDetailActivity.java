/*
 * Shows an auto-scrolling banner pager built in init from a list that holds one default
 * TeamDetailBannerBean; the adapter loops without end and is given the footer layout. Page changes
 * go to a listener that is an inner-class instance of that same adapter. Every touch on the pager
 * is first passed to a GestureDetector driven by YScrollDetecotr.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.prileto.adapter.TeamDetailImagePagerAdapter;
import com.prileto.bean.TeamDetailBannerBean;
import com.prileto.util.YScrollDetecotr;
import com.prileto.view.AutoScrollViewPager;
import com.almelix.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe { 团队详情activity }
 * 
 */

public class TeamDetailActivity extends Activity {

	private AutoScrollViewPager mViewPager;
	private TeamDetailImagePagerAdapter imgAdapter;
	private List<TeamDetailBannerBean> banners;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_detail_layout);

		init();

	}

	/**
	 * @describe { 初始化 }
	 */
	private void init() {
		mGestureDetector = new GestureDetector(this, new YScrollDetecotr());
		mViewPager = (AutoScrollViewPager) findViewById(R.id.auto_view_scroll);
		banners = new ArrayList<TeamDetailBannerBean>();
		TeamDetailBannerBean tdBean = new TeamDetailBannerBean();
		banners.add(tdBean);
		LinearLayout footerView = (LinearLayout) findViewById(R.id.auto_view_scroll_footer);
		imgAdapter = new TeamDetailImagePagerAdapter(this, banners,footerView);

		imgAdapter.setInfiniteLoop(true);

		// 头部
		mViewPager.setAdapter(imgAdapter);

		mViewPager.setOnPageChangeListener(imgAdapter.new PageChangeListener());

		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector returns true, the touch is consumed and the pager's own
				// handling of that event does not run.
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

}

/*
 * Pages through the user's games month by month in a ViewPager fed by MyGameHeaderAdapter, with
 * three labels above it naming the previous, current and next month. The pager opens at the
 * current month plus 120, and every page change calls setFirst, which stores the index in
 * mCurrentItem and relabels. The left and right labels step mCurrentItem by one and move the pager
 * to it. setTitleP123 relabels the same way but adds a game count to the middle label, and popMenu
 * opens PopLayerNoYaoqingActivity.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prileto.adapter.MyGameHeaderAdapter;
import com.prileto.util.DateUtil;
import com.almelix.activity.R;

/**
 * 我的比赛列表，按月份分页显示
 *
 */
public class MyGameHomeListActivity extends FragmentActivity implements View.OnClickListener{

	private MyGameHeaderAdapter mAdapter;
	private ViewPager mPager;
	
	/**
	 * Index of the page the labels describe; the left and right labels step from it, so it must
	 * follow the pager.
	 */
	public int mCurrentItem;
	private ImageButton mBack;
	
	private TextView t1;
	private TextView t2;
	private TextView t3;
	/**
	 * Month names are chosen by page index % 12, so index 0, 12, 24 and so on all read "一月".
	 */
	String[] MONTHS1 = new String[] { 
			"一月", "二月", "三月", "四月", "五月", "六月",  
			"七月", "八月", "九月", "十月", "十一月", "十二月" }; 
	public void popMenu(View view) {
		startActivity(new Intent(this, PopLayerNoYaoqingActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_game_home_list_layout);
		init();
		
	}
	
	private void init() {
		mAdapter = new MyGameHeaderAdapter(this.getSupportFragmentManager(), MyGameHomeListActivity.this);
		t1 = (TextView) findViewById(R.id.tv1);
		t2 = (TextView) findViewById(R.id.tv2);
		t3 = (TextView) findViewById(R.id.tv3);
		
		mPager = (ViewPager) findViewById(R.id.game_list_pager);
		mPager.setAdapter(mAdapter);
		/**
		 * DateUtil  获取当前月份
		 */
		mPager.setCurrentItem(DateUtil.getCurrentMonth()+120);
		setFirst(DateUtil.getCurrentMonth()+120);
		
		mBack = (ImageButton) findViewById(R.id.back_button);
		mBack.setOnClickListener(this);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the labels and mCurrentItem in step when the user swipes.
				setFirst(arg0);
			}
    
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		t1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left label moves back one month only when mCurrentItem is greater than 2.
				if(mCurrentItem-1>1){
					setFirst(mCurrentItem-1);
					// setFirst has already moved mCurrentItem, so this turns the pager to the new
					// index; the resulting page change calls setFirst again with the same value.
					mPager.setCurrentItem(mCurrentItem);
				}
			}
		});;
		t3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The right label has no upper limit and always moves forward one month.
				setFirst(mCurrentItem+1);
				mPager.setCurrentItem(mCurrentItem);
			}
		});;
		
	}
	
	/**
	 * Labels the previous, current and next month around mMouth, and remembers mMouth in mCurrentItem.
	 * For example, mMouth 125 gives labels for indexes 4, 5 and 6. A negative value shifts the
	 * labels forward by one.
	 */
	public void  setFirst(int mMouth){
		mCurrentItem=mMouth;
		if(mCurrentItem-1>=0){
			t1.setText(MONTHS1[(mMouth-1) % MONTHS1.length]);
			t2.setText(MONTHS1[ mMouth % MONTHS1.length]);
			t3.setText(MONTHS1[ (mMouth+1) % MONTHS1.length]);
		}else{
			t1.setText(MONTHS1[mMouth % MONTHS1.length]);
			t2.setText(MONTHS1[ (mMouth+1) % MONTHS1.length]);
			t3.setText(MONTHS1[(mMouth+2) % MONTHS1.length]);
		}
		// The middle label is drawn larger to mark the month on screen.
		t1.setTextSize(14);
		t2.setTextSize(17);
		t3.setTextSize(14);
		
		
		
	}
	
	/**
	 * Same labelling as setFirst but the middle label also shows mCount, e.g. index 125 with "3"
	 * gives "六月共有3场"; a negative index leaves the count out.
	 */
	public void  setTitleP123(int mMouth, String mCount){
		mCurrentItem=mMouth;
		if(mCurrentItem-1>=0){
			t1.setText(MONTHS1[(mMouth-1) % MONTHS1.length]);
			t2.setText(MONTHS1[mMouth % MONTHS1.length]+"共有"+mCount+"场");
			t3.setText(MONTHS1[(mMouth+1) % MONTHS1.length]);
		}else{
			t1.setText(MONTHS1[mMouth % MONTHS1.length]);
			t2.setText(MONTHS1[(mMouth+1) % MONTHS1.length]);
			t3.setText(MONTHS1[(mMouth+2) % MONTHS1.length]);
		}
		t1.setTextSize(14);
		t2.setTextSize(17);
		t3.setTextSize(14);
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		}
	}
}

/*
 * Shows a month-paged game list: a ViewPager driven by GameHeaderAdapter, with three labels above
 * it for the previous, current and next page. Pages start at DateUtil.getCurrentMonth() + 120 and
 * are mapped to month names by index modulo 12. setFirst keeps mCurrentItem and the labels in step
 * with the pager. Tapping the side labels moves one page back or forward. setTitleP123 and
 * setTitleP add a game count to the middle label or to the adapter's shared MONTHS array.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prileto.adapter.GameHeaderAdapter;
import com.prileto.util.DateUtil;
import com.almelix.activity.R;

public class GameHomeActivity extends FragmentActivity implements OnPageChangeListener ,OnClickListener{
	private GameHeaderAdapter mAdapter;
	private ViewPager mPager;
	private ImageButton back;
	private TextView t1, t2, t3;
	/**
	 * Page index the labels were last drawn for; the label taps step from it.
	 */
	public int mCurrentItem;

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};
	// 弹出框
	public void popMenu(View view) {
		this.startActivity(new Intent(GameHomeActivity.this,
				PopLayerNoYaoqingActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_home_list_layout);
		inint();
	}

	/**
	 * Indexed by page number modulo 12, so pages 0, 12, 24 and so on all use the first entry.
	 */
	String[] MONTHS1 = new String[] { 
			"一月", "二月",
			"三月", "四月",
			"五月", "六月",
			"七月", "八月",
			"九月", "十月",
			"十一月", "十二月" };

	/**
	 * 初始化
	 */
	private void inint() {
		mAdapter = new GameHeaderAdapter(getSupportFragmentManager());
		back = (ImageButton) findViewById(R.id.back_button);
		mPager = (ViewPager) findViewById(R.id.game_list_pager);
		mPager.setAdapter(mAdapter);
		t1 = (TextView) findViewById(R.id.tv1);
		t2 = (TextView) findViewById(R.id.tv2);
		t3 = (TextView) findViewById(R.id.tv3);
		// The listener is registered only after this call, so setFirst is called directly to draw
		// the starting labels.
		mPager.setCurrentItem(DateUtil.getCurrentMonth() + 120);
		setFirst(DateUtil.getCurrentMonth() + 120);
		back.setOnClickListener(this);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setFirst(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		t1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Moves back only while mCurrentItem is at least 3. setFirst updates mCurrentItem
				// first so setCurrentItem targets the new page, and the resulting page selection
				// redraws the same labels.
				if(mCurrentItem-1>1){
					setFirst(mCurrentItem-1);
					mPager.setCurrentItem(mCurrentItem);
				}
				
			}
		});

		t3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward by one page; unlike the left label, there is no bound check here.
				setFirst(mCurrentItem+1);
				mPager.setCurrentItem(mCurrentItem);
			}
		});
	}

	/**
	 * Example: page 125 uses indices 124%12=4, 125%12=5 and 126%12=6 for the three labels. Page 0
	 * has no previous page, so the else branch shows indices 0, 1 and 2, with the current month on
	 * the left label.
	 */
	public void setFirst(int mMouth) {
		mCurrentItem = mMouth;
		if (mCurrentItem - 1 >= 0) {
			t1.setText(MONTHS1[(mMouth - 1) % MONTHS1.length]);
			t2.setText(MONTHS1[mMouth % MONTHS1.length]);
			t3.setText(MONTHS1[(mMouth + 1) % MONTHS1.length]);
		} else {
			t1.setText(MONTHS1[mMouth % MONTHS1.length]);
			t2.setText(MONTHS1[(mMouth + 1) % MONTHS1.length]);
			t3.setText(MONTHS1[(mMouth + 2) % MONTHS1.length]);
		}

		t1.setTextSize(14);
		t2.setTextSize(17);
		t3.setTextSize(14);
	}
	
	/**
	 * Uses the same layout as setFirst but appends the count to the middle label. In the page-0
	 * branch the count is not shown.
	 */
	public void setTitleP123(int mMouth,String mCount){
        mCurrentItem = mMouth;
		if (mCurrentItem - 1 >= 0) {
			t1.setText(MONTHS1[(mMouth - 1) % MONTHS1.length]);
			t2.setText(MONTHS1[mMouth % MONTHS1.length]+"共有"+mCount+"场");
			t3.setText(MONTHS1[(mMouth + 1) % MONTHS1.length]);
		} else {
			t1.setText(MONTHS1[mMouth % MONTHS1.length]);
			t2.setText(MONTHS1[(mMouth + 1) % MONTHS1.length]);
			t3.setText(MONTHS1[(mMouth + 2) % MONTHS1.length]);
		}

		t1.setTextSize(14);
		t2.setTextSize(17);
		t3.setTextSize(14);
		
	}
	
	/**
	 * Writes the count into entry i of the adapter's static MONTHS array and resets the other
	 * eleven of the first twelve entries to plain names, so at most one month shows a count. An i
	 * outside 0 to 11 clears them all. The adapter is then told to refresh.
	 */
	public void setTitleP(int i,String mCount){
		for(int j =0;j<MONTHS1.length;j++){
			if(i == j){
				GameHeaderAdapter.MONTHS[i] = MONTHS1[i]+"共有"+mCount+"场";
			}else {
				GameHeaderAdapter.MONTHS[j] = MONTHS1[j];
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * The pager uses the anonymous listener set in inint, so the pager never calls these
	 * overrides.
	 */
	@Override
	public void onPageSelected(int position) {
		
	}

	/**
	 * Only the back button is registered with this listener, so any click reaching it finishes the
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

}

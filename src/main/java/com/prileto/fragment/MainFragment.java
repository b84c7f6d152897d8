/*
 * Hosts the three main pages in a ViewPager, with tab labels and a sliding indicator. A tab click
 * sets the pager page. The pager then calls onPageScrolled to shift the indicator and
 * onPageSelected to recolor the tabs. The menu button opens the activity's side menu, and
 * refreshIndicator lets outside code jump to a page without animation. The tab array both sets the
 * page count and maps clicks to positions, so tabs and pages must stay in the same order.
 */
package com.prileto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prileto.tailemei.BaseActivity;
import com.almelix.activity.R;

/**
 * 主页面：打球、球队、品牌三页，顶部标签下的指示条跟随页面移动
 */
public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private View mIndicator;
	private TextView[] mTabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		mPager = (ViewPager) v.findViewById(R.id.main_pager);
		mIndicator = v.findViewById(R.id.main_indicator);
		mTabs = new TextView[] { (TextView) v.findViewById(R.id.main_tab_golf),
				(TextView) v.findViewById(R.id.main_tab_team), (TextView) v.findViewById(R.id.main_tab_brand) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		v.findViewById(R.id.main_menu).setOnClickListener(this);
		// 页面顺序与 LeftMenuFragment.getTargetPosition 对应
		mPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new PlayGolfFragment();
				case 1:
					return new MyTeamFragment();
				default:
					return new TailemeiFragment();
				}
			}

			@Override
			public int getCount() {
				return mTabs.length;
			}
		});
		// 三页都保留: 各页只在创建时初始化一次 (品牌页重建会重复添加图片行)
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(this);
		// Colors the tabs for the starting page before any page change happens.
		onPageSelected(mPager.getCurrentItem());
		return v;
	}

	/**
	 * 切换到第 position 页并移动指示条
	 */
	public void refreshIndicator(int position) {
		mPager.setCurrentItem(position, false);
		// Places the indicator by hand at the new page with zero offset, so it lands under the
		// right tab even when the jump has no animation.
		onPageScrolled(mPager.getCurrentItem(), 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_menu) {
			((BaseActivity) getActivity()).openMenus();
			return;
		}
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				mPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Moves one indicator width per page plus the swipe fraction: position 1 at offset 0.5
		// with a 120-pixel indicator gives a shift of 180 pixels.
		mIndicator.setTranslationX((position + offset) * mIndicator.getWidth());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTextColor(i == position ? 0xffd00000 : 0xff696969);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

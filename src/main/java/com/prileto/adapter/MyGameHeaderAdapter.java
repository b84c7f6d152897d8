/*
 * Supplies one MyGameHomeListFragment per pager position, passing it the two-digit month number
 * derived from the position and the raw position itself.
 */
package com.prileto.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.prileto.fragment.MyGameHomeListFragment;

/**
 * Endless month pager; as in GameHeaderAdapter, both getItem and page titles wrap positions
 * modulo 12.
 */
public class MyGameHeaderAdapter extends FragmentPagerAdapter{
	
	/**
	 * Public and mutable; getMonthNumber matches page names against this array, so its order fixes
	 * the month numbers.
	 */
	public static String[] MONTHS = new String[] { "一月", "二月", "三月", "四月",
			 "五月", "六月", "七月", 
			"八月", "九月", "十月", "十一月", "十二月" };
	FragmentManager fm;
	Activity activity;
	public MyGameHeaderAdapter(FragmentManager fm,Activity activity) {
		super(fm);
		this.fm=fm;
		this.activity=activity;
	}

	@Override
	public Fragment getItem(int position) {
		// Position 13 wraps to index 1, whose name maps to "02", and the fragment also receives
		// 13. FragmentPagerAdapter calls this only when no fragment exists yet for that position.
		return MyGameHomeListFragment.newInstance(getMonthNumber(MONTHS[position % MONTHS.length]),position);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages make the pager effectively endless; only the modulo in getItem
		// and getPageTitle keeps the array indexes valid.
		return Integer.MAX_VALUE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return MONTHS[position%MONTHS.length];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
		
	}

	/**
	 * Compares the name against each entry in turn and returns the matching two-digit number; a
	 * name not found in the array yields "01".
	 */
	private String getMonthNumber(String month) {
		String index = "01";
		if (MONTHS[0].equals(month)) {
			index = "01";
		}
		if (MONTHS[1].equals(month)) {
			index = "02";
		}
		if (MONTHS[2].equals(month)) {
			index = "03";
		}
		if (MONTHS[3].equals(month)) {
			index = "04";
		}
		if (MONTHS[4].equals(month)) {
			index = "05";
		}
		if (MONTHS[5].equals(month)) {
			index = "06";
		}
		if (MONTHS[6].equals(month)) {
			index = "07";
		}
		if (MONTHS[7].equals(month)) {
			index = "08";
		}
		if (MONTHS[8].equals(month)) {
			index = "09";
		}
		if (MONTHS[9].equals(month)) {
			index = "10";
		}
		if (MONTHS[10].equals(month)) {
			index = "11";
		}
		if (MONTHS[11].equals(month)) {
			index = "12";
		}
		return index;
	}
	 
	  
}

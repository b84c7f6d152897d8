package com.prileto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prileto.fragment.GameHomeListFragment;

/**
 * Pages months in an endless pager; position modulo 12 picks the month, so any page index is valid
 * for getItem and getPageTitle.
 */
public class GameHeaderAdapter extends FragmentPagerAdapter{
	
	public static String[] MONTHS = new String[] { "一月", "二月", "三月", "四月",
			 "五月", "六月", "七月", 
			"八月", "九月", "十月", "十一月", "十二月" };

	public GameHeaderAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return GameHomeListFragment.newInstance(getMonthNumber(MONTHS[position % MONTHS.length]),position);
	}

	/**
	 * POSITION_NONE makes the pager recreate every page on notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
		// refresh all fragments when data set changed
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Infinite count; callers usually start near the middle so both directions scroll.
		return Integer.MAX_VALUE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Like getItem, position modulo 12 picks the month.
		return MONTHS[position % MONTHS.length];
	}

	/**
	 * Turns a month name into a two-digit number, e.g. MONTHS[8] gives "09"; a name not in MONTHS
	 * gives "01".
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

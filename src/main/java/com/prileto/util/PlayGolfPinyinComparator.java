/*
 * Orders PlayGolfBean objects by the getPingYin result of their matchnamepy field; equal strings
 * tie, and "#" sorts after every other value.
 */
package com.prileto.util;

import com.prileto.bean.PlayGolfBean;

import java.util.Comparator;

public class PlayGolfPinyinComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		String str1 = PinyinUtils.getPingYin(((PlayGolfBean) o1).matchnamepy);
		String str2 = PinyinUtils.getPingYin(((PlayGolfBean) o2).matchnamepy);
		if(str1.equals(str2)){
			return 0;
		}
		
		if("#".equals(str1)){
			return 1;
		}
		if("#".equals(str2)){
			return -1;
		}
		return str1.compareTo(str2);
	}
}

/*
 * Orders TeamBean objects by the getPingYin result of their teamnamepy field; equal strings tie,
 * and "#" sorts after every other value.
 */
package com.prileto.util;

import com.prileto.bean.TeamBean;

import java.util.Comparator;

public class TeamPinyinComparator implements Comparator{

	@Override
	public int compare(Object o1, Object o2) {
		String str1 = PinyinUtils.getPingYin(((TeamBean) o1).teamnamepy);
		String str2 = PinyinUtils.getPingYin(((TeamBean) o2).teamnamepy);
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

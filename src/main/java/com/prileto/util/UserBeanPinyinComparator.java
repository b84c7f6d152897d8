/*
 * Orders UserBean objects by the getPingYin result of their usernamepy field; equal strings tie,
 * and "#" sorts after every other value.
 */
package com.prileto.util;

import com.prileto.bean.UserBean;

import java.util.Comparator;

/**
 * 按用户名拼音排序，"#" 排在最后
 *
 */
public class UserBeanPinyinComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		String str1 = PinyinUtils.getPingYin(((UserBean) o1).usernamepy);
		String str2 = PinyinUtils.getPingYin(((UserBean) o2).usernamepy);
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

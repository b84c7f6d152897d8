/*
 * Builds an uppercase, toneless pinyin key from a string, one character at a time, for sorting and
 * first-letter grouping.
 */
package com.prileto.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtils {

	/**
	 * 汉字转为大写拼音（无声调），其它字符原样保留，如 "张a#" -> "ZHANGA#"
	 */
	public static String getPingYin(String input) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as V, so 绿 gives LV.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// trim drops leading and trailing whitespace only; inner spaces are kept as they are.
		for (char c : input.trim().toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			// For a character with several readings the first is used; a non-Chinese character
			// gives a null array, so the character itself is appended in upper case.
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c).toUpperCase());
		}
		return sb.toString();
	}
}

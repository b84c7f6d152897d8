/*
 * Holds one scorecard row as an array of cell strings.
 */
package com.prileto.tailemei;

/**
 * 记分卡中一行的数据
 */
public class ScrollTablLayoutBean {
	public String[] values;
}

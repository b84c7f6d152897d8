/*
 * Carries a display string, a selected flag and an int value.
 */
package com.prileto.bean;

public class EachHoleBean {
	public String str;
	public boolean isSelected;
	public int value;
}

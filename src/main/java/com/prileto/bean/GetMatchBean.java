/*
 * Holds a reply with code, message and count plus a list of days, each with its GameBean matches;
 * matchsItem is a non-static inner class.
 */
package com.prileto.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMatchBean implements Serializable{

	private static final long serialVersionUID = -4878580939714837887L;
	public String code;
	public String message;
	public String count;
	
	public ArrayList<matchsItem> matchs;
	public class matchsItem {
		public String day;
		public ArrayList<GameBean> dayMatchs;
	}
}

/*
 * Holds a reply envelope with code, message and count strings plus a list of matchactivityItem
 * groups. Each group pairs a day with its GameOrActivityBean entries, and every field is reached
 * through getters and setters.
 */
package com.prileto.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GetMatchActivityBean implements Serializable{

	private static final long serialVersionUID = -4735381728532980268L;

	private String code;
	private String message;
	private String count;
	
	private ArrayList<matchactivityItem> matchActivity;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ArrayList<matchactivityItem> getMatchActivity() {
		return matchActivity;
	}

	public void setMatchActivity(ArrayList<matchactivityItem> matchActivity) {
		this.matchActivity = matchActivity;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Being a non-static inner class, each instance keeps a hidden reference to its enclosing
	 * GetMatchActivityBean. It does not implement Serializable itself.
	 */
	public class matchactivityItem {
		
		private String day;
		private ArrayList<GameOrActivityBean> matchactivity;//赛事信息，总数量由count定
		
		public String getDay() {
			return day;
		}
		public void setDay(String day) {
			this.day = day;
		}
		public ArrayList<GameOrActivityBean> getMatchactivity() {
			return matchactivity;
		}
		public void setMatchactivity(ArrayList<GameOrActivityBean> matchactivity) {
			this.matchactivity = matchactivity;
		}
		
	}
}

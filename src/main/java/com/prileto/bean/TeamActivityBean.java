/*
 * Team activity record with read-only getters. getActivityList parses the "activities" array of a
 * response with Gson into a ResultPage.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 球队活动
 */
public class TeamActivityBean {
	private int activityid;//活动编号
	private String activityname;//活动名称
	private String initiator;//发起人
	private String startdate;//开球时间
	private String city;//城市
	private String schedule;//活动详情url

	public int getActivityid() {
		return activityid;
	}
	public String getActivityname() {
		return activityname;
	}
	public String getInitiator() {
		return initiator;
	}
	public String getStartdate() {
		return startdate;
	}
	public String getCity() {
		return city;
	}
	public String getSchedule() {
		return schedule;
	}

	/**
	 * 解析 "activities" 数组，失败返回 null
	 */
	public static ResultPage<TeamActivityBean> getActivityList(JSONObject result) {
		ResultPage<TeamActivityBean> resultPage = null;
		try {
			resultPage = new ResultPage<TeamActivityBean>();
			Type listType = new TypeToken<ArrayList<TeamActivityBean>>() {
			}.getType();
			// No page count is read here; only resultLists is set.
			resultPage.resultLists = new Gson().fromJson(result.getString("activities"), listType);
		} catch (Exception e) {
			// Any failure, such as a missing "activities" key or malformed JSON, discards the
			// half-built page and returns null, so callers must check for null.
			e.printStackTrace();
			resultPage = null;
		}
		return resultPage;
	}
}

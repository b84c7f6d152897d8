/*
 * Models prize data for a match: each AwardBean carries one user's fields plus a userList of
 * UserList entries. getAwards turns a JSON array string into AwardBean objects with Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 发奖的bean
 */
public class AwardBean {
	public String matchid;
	public String nickname;//昵称
	public String gender;//性别
	public String name;//用户名
	public String user;//用户id
	public String award;//奖品
	public List<UserList> userList;



	/**
	 * User对象的数组
	 */
	public static class UserList{
		/**
		 * Gson keeps these initial values when the JSON lacks the keys, because the class has a
		 * no-argument constructor.
		 */
		public String matchid = "";
		public String nickname;
		public String gender;
		public String headpic;
		public String name;
		public String user;
		public String award = "";
		public boolean isShow = false;
	}

	
	/**
	 * 获取AwardBeans
	 */
	public static List<AwardBean> getAwards(String awardBeans) {

		List<AwardBean> tLists;
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<AwardBean>>(){}.getType();
		// Null or empty input gives null; malformed JSON throws Gson's JsonSyntaxException to the
		// caller.
		tLists = gson.fromJson(awardBeans, listType);

		return tLists;
	}
}

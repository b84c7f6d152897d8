package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员
 * userid :用户编号
 * name :用户名
 * nickname :昵称
 * headpic :头像
 * gender :性别
 * point :球衔
 * pointtype :球衔类型，1小S2S3SS4SSS5SSSS
 * handicap :杆差
 */
public class GameDetailVipBean implements Serializable {
	/**
	 * Team member as shown in a match's member list; it matches GameDetailTeamUserBean without the
	 * invitation fields.
	 */
	private static final long serialVersionUID = -1116478742125297543L;
	
	public String userid;
	public String name;
	public String nickname;
	public String headpic;
	public String gender;
	public String point;
	public String pointtype;
	public String handicap;
	public int scoreflag;
	
	/**
	 * 获取会员集合
	 */
	public static List<GameDetailVipBean> getVips(String result) {
		
		// Nothing is caught: null or empty input returns null and malformed JSON throws.
		List<GameDetailVipBean> tLists;
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<GameDetailVipBean>>(){}.getType();
		tLists = gson.fromJson(result, listType);
		return tLists;
	}
}

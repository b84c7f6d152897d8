/*
 * Models the teams of a match: a team has an id, names and two lists of GameDetailTeamUserBean,
 * users and unjoinuser. Static helpers parse JSON with Gson into a list of teams, one team, or a
 * list of members. getTeamX instead reads an object whose values are arrays of team objects, and
 * flattens them all into one list.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 队伍
 * teamname :队伍名
 * teamid :队伍编号
 * userid :用户编号
 * name :用户名
 * nickname :昵称
 * headpic :头像
 * gender :性别
 * point :球衔
 * pointtype :球衔类型，1小S2S3SS4SSS5SSSS
 * handicap :杆差
 * msgstatus :邀请状态，0已邀请、未点击，1同意，2拒绝
 * msgid :邀请信息编号
 */
public class GameDetailTeamBean {
	
	public String teamid;
	public String teamname;
	public String name;
	/**
	 * users and unjoinuser both hold GameDetailTeamUserBean, so code reading either list sees the
	 * same fields.
	 */
	public List<GameDetailTeamUserBean> users;
	public List<GameDetailTeamUserBean> unjoinuser;

	public static class GameDetailUnJoinUserBean {
		public String userid;
		public String name;
		public String nickname;
		public String headpic;
		public String gender;
		public String point;
		public String pointtype;
		public String handicap;
		public String msgstatus;
		public String msgid;
		public String teamid;

	}

	/**
	 * Serializable with a fixed serialVersionUID. GameDetailTeamBean itself is not Serializable,
	 * so single members can go through Java serialization but whole teams cannot.
	 */
	public static class GameDetailTeamUserBean implements Serializable{
		private static final long serialVersionUID = 3710882684806064045L;
		
		public String userid;
		public String name;
		public String nickname;
		public String headpic;
		public String gender;
		public String point;
		public String pointtype;
		public String handicap;
		public String msgstatus;
		public String msgid;
		public String teamid;
		public int scoreflag;
		
	}
	
	/**
	 * 获取队伍集合
	 */
	public static List<GameDetailTeamBean> getTeams(String result) {
		
		List<GameDetailTeamBean> tLists;
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<GameDetailTeamBean>>(){}.getType();
		tLists = gson.fromJson(result, listType);
		
		return tLists;
	}

	public static GameDetailTeamBean getTeam(String result) {

		// Parses a single team object; null or empty input gives null.
		return new Gson().fromJson(result, GameDetailTeamBean.class);
	}
	
	/**
	 * 获取会员集合
	 */
	public static List<GameDetailTeamUserBean> getVips(String result) {
		
		List<GameDetailTeamUserBean> tLists;
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<GameDetailTeamUserBean>>(){}.getType();
		tLists = gson.fromJson(result, listType);
		return tLists;
	}

	
	/**
	 * 获取队伍集合
	 */
	public static List<GameDetailTeamBean> getTeamX(String result) {
		List<GameDetailTeamBean> list = null;
		try {
			JSONObject object = new JSONObject(result);	
			list = new ArrayList<GameDetailTeamBean>();
			for (Iterator<String> iter = object.keys(); iter.hasNext();) {
				// Every value must be an array; any other value throws JSONException, which
				// discards the teams parsed so far and returns null.
				JSONArray team_array = object.getJSONArray(iter.next());
				for (int i = 0; i < team_array.length(); i++) {
					// On Android, getString on an array element gives that element's JSON text,
					// which Gson then parses as one team.
					String team_string = team_array.getString(i);
					GameDetailTeamBean bean = new Gson().fromJson(team_string, GameDetailTeamBean.class);
					list.add(bean);
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}

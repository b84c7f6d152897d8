package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户名
 * name
 * 用户昵称
 * nickname
 * 比赛编号
 * matchid
 * 比赛名称
 * matchname
 * 比赛说明
 * matchremark
 * 比赛开始时间
 * matchtime
 * 女子奖,1有，0无
 * matchwomanaward
 * 比赛状态,暂定：3999结束
 * matchstatus
 * 比赛开放状态,1开放，0关闭，0.3临时
 * open
 * 球场编号
 * matchsite
 * 球场名称
 * sitename
 * 报名人数
 * personcount
 * 用户是否是比赛的管理者或会员，0不是，1是
 * userflag
 * 是否已创建比赛，0没有，1有
 * istemp
 * type 0正常比赛 1赛事

 */

public class GameBean implements Serializable {
	private static final long serialVersionUID = -3622610049709212960L;

	public String matchuser;
	public String mobile;

	public String username;
	public String nickname;

	public String name;
	public String matchid;
	public String matchname;
	public String matchtime;
	public String matchremark;
	public String matchwomanaward;
	public String matchstatus;
	public String open;
	/**
	 * matchsite and the csiteid fields are ints, so a non-numeric value for them in the JSON makes
	 * Gson throw.
	 */
	public int matchsite;
	public String sitename;
	public String personcount;
	public String userflag;
	public String istemp;
	public int type;//0普通赛事，1表示赛事
	public String csitename9a;
	public String csitename9b;
	public String csitename18;

	public int csiteid9a;
	public int csiteid9b;
	public int csiteid18;

	/**
	 * Reuses matchtime to hold the day label, so a row built this way works as a date heading in a
	 * list; it returns this so calls can be chained.
	 */
	public GameBean setType(int type, String day) {
		this.type = type;
		matchtime = day;
		return this;
	}


	/**
	 * 获取比赛集合
	 */
	public static List<GameBean> getGames(String games) {

		// Nothing is caught: null or empty input returns null and malformed JSON throws.
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<GameBean>>(){}.getType();
		List<GameBean> tLists = gson.fromJson(games, listType);

		return tLists;
		
	}
	
	/**
	 * 获取比赛
	 */
	public static GameBean getGameBean(String game) {

		return new Gson().fromJson(game, GameBean.class);
	}
	
}

/*
 * Holds one user record as Gson fills it from server JSON, and provides the parsers that build
 * these records. Flat arrays are read from the "sites" field, and paged results add a "pagenum"
 * count. Grouped objects keyed by SideBar.b entries are flattened in key order, some with header
 * beans. updateUser and getLocalUserBean store and restore the local user as JSON under the
 * "user_info" preference. getUsers2, and getUserListsPage through it, also read the static
 * TeamDetailFragmentActivity.teamBean and TeamDetailFourFragment.userList, so those must be set
 * before the call.
 */
package com.prileto.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prileto.fragment.TeamDetailFourFragment;
import com.prileto.tailemei.TeamDetailFragmentActivity;
import com.prileto.util.SharePreferenceUtil;
import com.prileto.view.SideBar;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserBean implements Serializable {

	public int letterType;
	public String letter;
	public String id;
	public String username;
	public String nickname;
	public String py;
	public String city;
	public String cityname;
	public String mobile;// 手机
	public String email;
	public String address;// 联系地址
	public String photo;
	public String usertype;
	public String realname;// 姓名
	public String bestresult;// 成绩
	public String scoreavg;// 平均杆数
	public String golfdream;// 高尔夫梦想
	public String farfirstwood;// 开球长度

	public String gender;// 1.先生 非1小姐
	public String birthday;// 生日
	public String clothessize;// 衣服大小
	/**
	 * isball and issex start as "1". The class has a no-argument constructor, so Gson runs these
	 * initialisers and the value stays "1" when the JSON lacks the key.
	 */
	public String isball = "1";// 是否高尔夫球队 Y为是球员
	public String fromteam;// 球队
	public String role;
	public String isFrends;// 是否是朋友
	public String zipcode;
	public String shoessize;// 鞋号
	public String glovesize;
	public String ballage;
	public String headpic;
	public String hidegolfdream;
	public String hidebestresult;
	public String hidefarfirstwood;
	public String hidearea;
	public String hideteam;
	public String isblack;
	public String provincename;
	public int point;
	public String hand;// 1是左，2是右
	public String issex = "1";
	public String usernamepy;
	public String channel;
	public String province;
	public String team;
	public String name;
	public float handicap;// 差点
	public String hidescoreavg;

	public boolean selectedState = false;
	
	/**
	 * Decodes the "sites" field as a plain array; a missing field or malformed JSON gives null
	 * instead of an exception.
	 */
	public static List<UserBean> getUserListsNoPage(JSONObject jsonObject) {
		Gson gson;
		Type groupType;
		List<UserBean> groups;
		try {
			String content =jsonObject.getString("sites"); 
			groupType = new TypeToken<ArrayList<UserBean>>() {
			}.getType();
			gson = new Gson();
			groups = gson.fromJson(content, groupType);
		} catch (Exception e) {
			groups = null;
			e.printStackTrace();
		}
		return groups;
	}
	//获取当前本地用户的信息
	public static UserBean getLocalUserBean() {
		// Reads back the JSON that updateUser stored and returns null when the stored value comes
		// back null.
		String user_info = SharePreferenceUtil.get("user_info", null);
		if(user_info!=null){
			return new Gson().fromJson(user_info, UserBean.class);
		} 
		return null;
	}
	public static UserBean getUserDetail(String content) {
		Gson gson = new Gson();
		UserBean userBean= gson.fromJson(content, UserBean.class);
		return userBean;
	}
	public static UserBean getUserDetailFromArrays(String content){
		Gson gson;
		Type groupType;
		List<UserBean> groups;
		groupType = new TypeToken<ArrayList<UserBean>>() {
		}.getType();
		gson = new Gson();
		groups = gson.fromJson(content, groupType);
		// Only the first element is kept; a null or empty array yields null.
		if(groups!=null && groups.size()>0){
			return groups.get(0);
		}
		return null;
	}
	public static List<UserBean> getUserList(String content) {
		Gson gson;
		Type groupType;
		List<UserBean> groups;
		groupType = new TypeToken<ArrayList<UserBean>>() {
		}.getType();
		gson = new Gson();
		groups = gson.fromJson(content, groupType);
		return groups;
	}
	public static List<UserBean> getUserListsNoPage1(JSONObject jsonObject) {
		List<UserBean> groups = null;
		try {
			String content =jsonObject.getString("sites"); 
			groups = new ArrayList<UserBean>();
			// Here "sites" holds object text whose keys come from SideBar.b, not an array as in
			// getUserListsNoPage.
			JSONObject userResult = new JSONObject(content);
			 for(int i=0;i<SideBar.b.length;i++){
			    	String stringList;
			    	try {
			    		stringList = userResult.getString(SideBar.b[i]);
			    	} catch (Exception e) {
			    		try {
							stringList = userResult.getString(SideBar.b[i].toLowerCase());
							if(!TextUtils.isEmpty(stringList)){
								UserBean userBean = new UserBean();
								userBean.letterType = 1;
								userBean.letter = SideBar.b[i].toLowerCase();
								groups.add(userBean);
								groups.addAll(getUserBeans(stringList));
							}
						} catch (Exception e1) {
							continue;
						}
			    		continue;
					} 
					// getUserBeans returns null on a decode failure, and addAll on null throws. In
					// this exact-case branch such a failure turns the whole result into null,
					// while in the lower-case branch it only stops that key.
					if(!TextUtils.isEmpty(stringList)){
						UserBean userBean = new UserBean();
						userBean.letterType = 1;
						userBean.letter = SideBar.b[i];
						groups.add(userBean);
						groups.addAll(getUserBeans(stringList));
					}
			    }
		} catch (Exception e) {
			groups = null;
			e.printStackTrace();
		}
		return groups;
	}
	/**
	 * Swallows Gson errors and returns null, so callers must handle a null list.
	 */
	private static List<UserBean> getUserBeans(String content) {
		Gson gson;
		Type groupType;
		List<UserBean> groups = null;
		try {
			groupType = new TypeToken<ArrayList<UserBean>>() {
			}.getType();
			gson = new Gson();
			groups = gson.fromJson(content, groupType);
		} catch (Exception e) {
			groups = null;
			e.printStackTrace();
		}
		return groups;
	}

	public static ResultPage<UserBean> getUserLists(JSONObject jsonObject) {
		Gson gson;
		Type groupType;
		ResultPage<UserBean> user_result;
		try {
			user_result = new ResultPage<UserBean>();
			String content =jsonObject.getString("sites");
			groupType = new TypeToken<ArrayList<UserBean>>() {
			}.getType();
			gson = new Gson();
			List<UserBean> tLists = gson.fromJson(content, groupType);
			user_result.resultLists = tLists;
			// pagenum must be a numeric string; otherwise parseLong throws and the whole page
			// becomes null.
			user_result.pagenum = Long.parseLong(jsonObject.getString("pagenum"));
		} catch (Exception e) {
			user_result = null;
			e.printStackTrace();
		}
		return user_result;
	}
	
	public static ResultPage<UserBean> getUserListsPage(JSONObject jsonObject) {
		ResultPage<UserBean> user_result;
		try {
			user_result = new ResultPage<UserBean>();
			String content =jsonObject.getString("fans");
			// "fans" is grouped the way getUsers2 expects, so its team filters apply here too;
			// getUsers2 never returns null.
			user_result.resultLists = getUsers2(content);
			user_result.pagenum = Long.parseLong(jsonObject.getString("pagenum"));
		} catch (Exception e) {
			user_result = null;
			e.printStackTrace();
		}
		return user_result;
	}
	
	static public void updateUser(UserBean userBean){
		String user_info = new Gson().toJson(userBean);
		// Overwrites the stored "user_info" with the full bean, which getLocalUserBean later
		// decodes.
		SharePreferenceUtil.save("user_info", user_info);
	}
	/**
	 * Flattens grouped users without header beans. Any error stops the walk silently and returns
	 * what was gathered so far, never null.
	 */
	public static List<UserBean> getUsers(String result){
		List<UserBean> tLists = new ArrayList<UserBean>();;
		try {
			JSONObject teamsResult = new JSONObject(result);
		    for(int i=0;i<SideBar.b.length;i++){
		    	String stringList;
		    	try {
					stringList = teamsResult.getString(SideBar.b[i]);
		    	} catch (Exception e) {
		    		try {
		    			stringList = teamsResult.getString(SideBar.b[i].toLowerCase());
						if(!TextUtils.isEmpty(stringList)){
							tLists.addAll(getUserBeans(stringList));
						}
					} catch (Exception e1) {
						continue;
					}
		    		
		    		continue;
				} 
				if(!TextUtils.isEmpty(stringList)){
					tLists.addAll(getUserBeans(stringList));
				}
		    }
		} catch (Exception e) {
		}
		return tLists;
	}
	public static List<UserBean> getUsers2(String result){
		List<UserBean> tLists = new ArrayList<UserBean>();;
		try {
			JSONObject teamsResult = new JSONObject(result);
		    for(int i=0;i<SideBar.b.length;i++){
		    	String stringList;
		    	try {
					stringList = teamsResult.getString(SideBar.b[i]);
		    	} catch (Exception e) {
		    		try {
		    			stringList = teamsResult.getString(SideBar.b[i].toLowerCase());
						if(!TextUtils.isEmpty(stringList)){
							UserBean userBean = new UserBean();
							userBean.letterType = 1;
							userBean.letter = SideBar.b[i].toLowerCase();
							tLists.add(userBean);
							tLists.addAll(getUserBeans(stringList));
						}
					} catch (Exception e1) {
						continue;
					}
		    		
		    		continue;
				} 
				// Only exact-case groups are filtered; lower-case groups above are added
				// unfiltered.
				if(!TextUtils.isEmpty(stringList)){
					List<UserBean> userBeans = getUserBeans(stringList);
					
					//过滤掉不显示属主 不显示人员数
					if(userBeans.size()>0){
						// teamBean must be set beforehand. If it or the decoded list is null, the
						// exception ends the loop and the partial list is returned.
						TeamBean teamBean = TeamDetailFragmentActivity.teamBean;
						if(teamBean.hideleader!=null && teamBean.hideleader.equals("Y")){
							for(int j=0;j< userBeans.size();j ++){
								UserBean user = userBeans.get(j);
								if((user.name!=null && user.name.equals(teamBean.user)) || (user.username!=null && user.username.equals(teamBean.user))){
									// remove shifts later elements left, so j-- makes the next
									// pass check the element that moved into slot j. With [a, b]
									// where a matches, j goes 0, then -1, then 0, and b is
									// checked.
									userBeans.remove(j);
									j--;
								}
							}
						}
						if(teamBean.hidepersoncount!=null && teamBean.hidepersoncount.equals("Y")){
							// With hidepersoncount "Y", anyone whose name or username appears in
							// TeamDetailFourFragment.userList is removed, so that list must be
							// non-null by then.
							List<String> personNum = TeamDetailFourFragment.userList;
							for(int j=0;j< userBeans.size();j ++){
								UserBean user = userBeans.get(j);
								if((user.name!=null && personNum.contains(user.name)) || (user.username!=null && personNum.contains(user.username))){
									userBeans.remove(j);
									j--;
								}
							}
						}
						// The header is added only if filtering left someone, so a fully hidden
						// group leaves no empty header.
						if(userBeans.size()>0){
							UserBean userBean = new UserBean();
							userBean.letterType = 1;
							userBean.letter = SideBar.b[i];
							tLists.add(userBean);
							tLists.addAll(userBeans);
						}
					}
				}
		    }
		} catch (Exception e) {
		}
		return tLists;
	}




	
}

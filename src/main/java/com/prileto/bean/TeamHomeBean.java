/*
 * Turns a server object whose keys come from SideBar.b into one flat team list with header rows.
 * getInviteTeams parses the "teams" text as a JSONObject and passes it to getBallPlaces.
 * getBallPlaces walks SideBar.b in order and tries each key as given, then in lower case. For each
 * non-empty group it appends a header bean carrying the key in letter, followed by the teams that
 * getBallPlaceBeans decodes with Gson.
 */
package com.prileto.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prileto.view.SideBar;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamHomeBean implements Serializable {

	//1:表示为头部
	public int letterType;
	public String letter;
	public String teamid;
	public String teamname;
	public String teamnamepy;
	public String mobile;
	public String captain;
	public String cityname;
	public String city;
	public String personcount;
	public String isjoin;
	public String role;
	public String hidearea;
	public String hidetitle;
	public String hideleader;
	public String hidepersoncount;
	public String isfans;
	public String nickname;
	public String userid;
	public boolean selectedState;
	public static List<TeamHomeBean> getBallPlaceBeans(String content){
		Gson gson;
		Type groupType;
		List<TeamHomeBean> groups;
		// The anonymous TypeToken subclass keeps the ArrayList<TeamHomeBean> element type at
		// runtime, so Gson builds TeamHomeBean objects rather than generic maps.
		groupType = new TypeToken<ArrayList<TeamHomeBean>>() {
		}.getType();
		gson = new Gson();
		groups = gson.fromJson(content, groupType);
		return groups;
	}
	public static  ResultPage<TeamHomeBean> getBallPlaces(JSONObject jsonObject) {
		try {
			ResultPage<TeamHomeBean> resultPage  = new ResultPage<TeamHomeBean>();
			resultPage.resultLists = new ArrayList<TeamHomeBean>();
		    for(int i=0;i<SideBar.b.length;i++){
		    	String stringList;
		    	try {
					stringList = jsonObject.getString(SideBar.b[i]);
		    	} catch (Exception e) {
		    		// A missing exact-case key makes getString throw and lands here. A lower-case
		    		// hit adds its header and teams to resultLists only, not resultMap, and any
		    		// failure here just skips this key.
		    		try {
						stringList = jsonObject.getString(SideBar.b[i].toLowerCase());
						if(!TextUtils.isEmpty(stringList)){
							TeamHomeBean tempTeamHomeBean = new TeamHomeBean();
							tempTeamHomeBean.letterType = 1;
							tempTeamHomeBean.letter = SideBar.b[i].toLowerCase();
							resultPage.resultLists.add(tempTeamHomeBean);
							resultPage.resultLists.addAll(getBallPlaceBeans(stringList));
						}
					} catch (Exception e1) {
						continue;
					}
		    		continue;
				} 
				// For a key k whose text decodes to two teams, resultLists gains three entries
				// (header k, team, team) and resultMap maps k to its own decoded copy. A Gson
				// failure here reaches the outer catch and makes the whole result null.
				if(!TextUtils.isEmpty(stringList)){
					TeamHomeBean tempTeamHomeBean = new TeamHomeBean();
					tempTeamHomeBean.letterType = 1;
					tempTeamHomeBean.letter = SideBar.b[i];
					resultPage.resultLists.add(tempTeamHomeBean);
					resultPage.resultMap.put(SideBar.b[i], getBallPlaceBeans(stringList));
					resultPage.resultLists.addAll(getBallPlaceBeans(stringList));
				}
		    }
			return resultPage;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static  ResultPage<TeamHomeBean> getInviteTeams(JSONObject jsonObject) {
		try {
			// The "teams" value is itself JSON text and must parse as an object; a JSONException
			// is printed and gives null.
			return getBallPlaces(new JSONObject(jsonObject.getString("teams")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}

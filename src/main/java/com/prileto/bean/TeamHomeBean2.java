/*
 * Does the same grouped-team parsing as TeamHomeBean, but for TeamHomeBean2 records and without
 * header rows. getInviteTeams unwraps the "teams" text, and getBallPlaces walks SideBar.b, trying
 * each key as given and then in lower case. It appends the Gson-decoded teams of each group to
 * resultLists in key order.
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

public class TeamHomeBean2 implements Serializable {

	//1:表示为头部
	public int letterType;
	public String letter;
	public String teamid;
	public String name;
	public String pykey;
	public String province;
	public String provincename;
	public String city;
	public String cityname;
	public String teamname;
	public String teamnamepy;
	public String scoreavg;
	public String captain;
	public String user;
	public String role;
	public String hidearea;
	public String hidetitle;
	public String hideleader;
	public String hidepersoncount;
	public String hidescoreavg;
	public String buildtime;
	public String personcount;
	public String teamtitle;
	public String createtime;
	public String isdel;
	public boolean selectedState;
	public static List<TeamHomeBean2> getBallPlaceBeans(String content){
		Gson gson;
		Type groupType;
		List<TeamHomeBean2> groups;
		// The TypeToken subclass preserves the ArrayList<TeamHomeBean2> element type, so Gson
		// fills TeamHomeBean2 fields by matching JSON key names.
		groupType = new TypeToken<ArrayList<TeamHomeBean2>>() {
		}.getType();
		gson = new Gson();
		groups = gson.fromJson(content, groupType);
		return groups;
	}
	public static  ResultPage<TeamHomeBean2> getBallPlaces(JSONObject jsonObject) {
		try {
			ResultPage<TeamHomeBean2> resultPage  = new ResultPage<TeamHomeBean2>();
			resultPage.resultLists = new ArrayList<TeamHomeBean2>();
		    for(int i=0;i<SideBar.b.length;i++){
		    	String stringList;
		    	try {
					stringList = jsonObject.getString(SideBar.b[i]);
		    	} catch (Exception e) {
		    		// A missing exact-case key throws and lands here. The lower-case group is
		    		// added to resultLists only, and any failure skips just this key.
		    		try {
						stringList = jsonObject.getString(SideBar.b[i].toLowerCase());
						resultPage.resultLists.addAll(getBallPlaceBeans(stringList));
					} catch (Exception e1) {
						continue;
					}
		    		continue;
				} 
				// Exact-case groups also go into resultMap under their key, as a separately
				// decoded list. An empty string is skipped, and a decode failure escapes to the
				// outer catch, so the method returns null.
				if(!TextUtils.isEmpty(stringList)){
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
	public static  ResultPage<TeamHomeBean2> getInviteTeams(JSONObject jsonObject) {
		try {
			// The "teams" value must be JSON object text; otherwise the JSONException is printed
			// and null is returned.
			return getBallPlaces(new JSONObject(jsonObject.getString("teams")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}

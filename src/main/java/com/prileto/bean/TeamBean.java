/*
 * Team records and their parsers. getTeamsNoPage reads the "teams" value as a JSON object keyed by
 * the strings of SideBar.b. It flattens that object into one list, where a header item with
 * letterType 1 comes before the teams parsed for each non-empty key. getTeams wraps the list in a
 * ResultPage together with the reply's pagenum. getTeamsBeans and getTeamDetail parse a team array
 * and a single team directly.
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

import org.json.JSONObject;

/**
 * 球队实体类
 */
public class TeamBean implements Serializable{
    public String teamid;
    public String teamname;
    public String teampic;
    public String scoreavg;
    public String captain;
    public String nickname;
    public String createtime;
    public String personcount;
    public String province;
    public String provincename;
    public String city;
    public String cityname;
    public String teamtitle;
    public String role;
    public String isJoin;
    public String isFan;
    public String teamnamepy;
    public String isdel;
    
    /**
     * The hide values are stored exactly as sent, and this class never reads them.
     */
    public String hidetitle;
    public String hidearea;
    public String hidecreatetime;
    public String hidepersoncount;
    public String hidescoreavg;
    public String hideleader;
    
    public String user;
    public String name;
    /**
     * 1 marks a header item that holds only letter. Parsed teams keep 0 unless the JSON has that
     * key.
     */
    public int letterType;//1位字母型的
    public String letter;
    
    
    
    
    /**
     * A missing or non-numeric pagenum throws, so the whole page becomes null even though the list
     * was already built. A null list returned by getTeamsNoPage is stored as is.
     */
    public static ResultPage<TeamBean> getTeams(JSONObject result){
        ResultPage<TeamBean> page = null;
        try{
            page = new ResultPage<TeamBean>();
            page.resultLists = TeamBean.getTeamsNoPage(result);
            page.pagenum = Long.parseLong(result.getString("pagenum"));
        }catch(Exception e){
            e.printStackTrace();
            page = null;
        }
        return page;
    }
    
    
    /**
     * Returns null, not an empty list, when "teams" is missing or is not a JSON object. Example:
     * if "teams" holds {"B":[t1,t2]}, the result is a header with letter "B", then t1, then t2.
     */
    public static List<TeamBean> getTeamsNoPage(JSONObject jsResult){
        List<TeamBean> teamList = null;
        try {
            String teams = jsResult.getString("teams");
            JSONObject teamsresult = new JSONObject(teams);
            teamList = new ArrayList<TeamBean>();
            for(int i = 0;i < SideBar.b.length ;i++){
                String letterListContent = "";
                try{
                    letterListContent = teamsresult.getString(SideBar.b[i]);
                }catch(Exception e){
                    try{
                        // Lower-case retry: any failure in it is swallowed, and the loop moves on
                        // to the next key.
                        letterListContent = teamsresult.getString(SideBar.b[i].toLowerCase());
                        if(!TextUtils.isEmpty(letterListContent)){
                            TeamBean tb = new TeamBean();
                            tb.letterType = 1;
                            tb.letter = SideBar.b[i].toLowerCase();
                            teamList.add(tb);
                            teamList.addAll(TeamBean.getTeamsBeans(letterListContent));
                        }
                    }catch(Exception ee){
                    };
                    continue;
                }
                // An exception here makes the outer catch turn the whole result into null. One
                // example is addAll receiving null from a failed parse.
                if(!TextUtils.isEmpty(letterListContent)){
                    TeamBean tb = new TeamBean();
                    tb.letterType = 1;
                    tb.letter = SideBar.b[i];
                    teamList.add(tb);
                    teamList.addAll(TeamBean.getTeamsBeans(letterListContent));
                }
           }
        } catch (Exception e) {
            e.printStackTrace();
            teamList = null;
        }
        return teamList;
    }
    
    
    
    /**
     * Unlike the other parsers in this class, it catches Gson errors and returns null instead of
     * throwing.
     */
    public static List<TeamBean> getTeamsBeans(String array){
        List<TeamBean> lists = null;
        try{
            Type listType = new TypeToken<ArrayList<TeamBean>>(){}.getType(); 
            Gson gson = new Gson();  
            lists = gson.fromJson(array, listType); 
        }catch(Exception e){
            e.printStackTrace();
        }
        return lists;
    }
    
    /**
     * Parses a single team object. It throws on malformed text and returns null for null or empty
     * input.
     */
    public static TeamBean getTeamDetail(String teams){
        TeamBean team = null;
        Gson gson = new Gson();
        team = gson.fromJson(teams, TeamBean.class);
        return team;
    }
}

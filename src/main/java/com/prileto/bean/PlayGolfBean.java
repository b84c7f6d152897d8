/*
 * Match records and the parsers that turn a reply into lists for display. getPlayGolfBeans(String)
 * looks up each string of SideBar.b as a key of a JSON object. For each non-empty value, it adds
 * one header item with letterType 1, then the records Gson parses from that value. getPlayGolfs
 * builds a page with that sectioned list, while getPlayGolfBeans(JSONObject) builds a page with
 * "matchs" parsed as a plain array.
 */
package com.prileto.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prileto.view.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事bean
 */
public class PlayGolfBean {
    public String matchid;
    public String matchname;
    public String matchnamepy;
    public String matchtime;
    public String sitename;

    public String matchremark;
    public String matchsite;
    public String matchuser;
    public String mobile;
    public String nickname;
    public String istemp;
    public String personcount;
    public String point;
    
    /**
     * 1 marks a header item that carries only letter. Parsed records keep 0 unless the JSON has
     * that key.
     */
    public int letterType;//1位字母型的
    public String letter;
    
    /**
     * Returns an empty list, never null, when array is not a JSON object. Items follow the order
     * of SideBar.b, not the key order in the JSON. Example: if key "A" maps to [{"matchid":"1"}],
     * the list gains a header with letter "A", then one record with matchid "1".
     */
    public static List<PlayGolfBean> getPlayGolfBeans(String array){
        List<PlayGolfBean> tLists = new ArrayList<PlayGolfBean>();
        try {
            JSONObject teamsResult = new JSONObject(array);
            for(int i = 0;i < SideBar.b.length ;i++){
                String letterListContent = "";
                try{
                    // getString throws when the key is absent, which sends control to the
                    // lower-case retry.
                    letterListContent = teamsResult.getString(SideBar.b[i]);
                }catch(Exception e){
                    try{
                        // Retries with the lower-case key, and the header then stores that
                        // lower-case form. Any failure in this branch is swallowed, and the loop
                        // moves on.
                        letterListContent = teamsResult.getString(SideBar.b[i].toLowerCase());
                        if(!TextUtils.isEmpty(letterListContent)){
                            PlayGolfBean pgb = new PlayGolfBean();
                            pgb.letterType = 1;
                            pgb.letter = SideBar.b[i].toLowerCase();
                            tLists.add(pgb);
                            tLists.addAll(PlayGolfBean.getPlayGolfBean(letterListContent));
                        }
                    }catch(Exception ee){
                    }
                    continue;
                }
                // An empty value adds nothing. An exception here is not caught locally, so it ends
                // the whole loop and the items added so far are returned.
                if(!TextUtils.isEmpty(letterListContent)){
                    PlayGolfBean pgb = new PlayGolfBean();
                    pgb.letterType = 1;
                    pgb.letter = SideBar.b[i];
                    tLists.add(pgb);
                    tLists.addAll(PlayGolfBean.getPlayGolfBean(letterListContent));
                }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tLists;
    }

    
    /**
     * Plain Gson parse of JSON array text. It returns null for null or empty input.
     */
    public static List<PlayGolfBean> getPlayGolfBean(String array){
        List<PlayGolfBean> lists = null;
        Type listType = new TypeToken<ArrayList<PlayGolfBean>>(){}.getType(); 
        Gson gson = new Gson();
        lists = gson.fromJson(array, listType);
        return lists;
    }
    
    /**
     * Sectioned variant: a missing "matchs" key throws JSONException, and the method returns null.
     */
    public static ResultPage<PlayGolfBean> getPlayGolfs(JSONObject result){
        ResultPage<PlayGolfBean> page = null;
        try{
            page = new ResultPage<PlayGolfBean>();
            page.pagenum = Long.parseLong(getPagenum(result));
            page.resultLists = PlayGolfBean.getPlayGolfBeans(result.getString("matchs"));
        }catch(JSONException e){
            e.printStackTrace();
            page = null;
        }
        return page;
    }
    
    /**
     * Flat variant: "matchs" becomes records only, with no header items.
     */
    public static ResultPage<PlayGolfBean> getPlayGolfBeans(JSONObject result){
        ResultPage<PlayGolfBean> page = null;
        try{
            page = new ResultPage<PlayGolfBean>();
            page.pagenum = Long.parseLong(getPagenum(result));
            page.resultLists = PlayGolfBean.getPlayGolfBean(result.getString("matchs"));
        }catch(JSONException e){
            e.printStackTrace();
            page = null;
        }
        return page;
    }
    
    /**
     * Returns "0" when the key is absent or reading it fails.
     */
    private static String getPagenum(JSONObject result){
        String s = "0";
        try{
            s =  result.getString("pagenum");
        }catch(Exception e){
        }
        return s;
    }
}

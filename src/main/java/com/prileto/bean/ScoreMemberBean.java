/*
 * Member entry with a selection flag, plus a parser for a JSON array of members built with Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class ScoreMemberBean implements Serializable {

    public String username;
    public String nickname;
    public String headpic;
    /**
     * Gson sets this flag only when the JSON has an isSelected key; otherwise it stays false.
     */
    public boolean isSelected;
    /**
     * Returns an ArrayList, or null for null or empty input.
     */
    public static ArrayList<ScoreMemberBean> getScoreMemberBeans(String user){
        ArrayList<ScoreMemberBean> lists = null;
        Type listType = new TypeToken<ArrayList<ScoreMemberBean>>(){}.getType();
        Gson gson = new Gson();
        lists = gson.fromJson(user, listType); 
        return lists;
    }
}

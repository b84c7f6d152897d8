/*
 * Holds course and player fields for a score view. getEachHoleScoreBean builds one instance from a
 * JSON object string with Gson; it returns null for null or empty input and throws on malformed
 * JSON.
 */
package com.prileto.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class EachHoleScoreBean implements Serializable{

    public String sitename;
    public String siteflag;
    public String eighteensite;
    public String frontninesite;
    public String behindninesite;
    public String nickname;
    public String headpic;
    public String curUser;

    public static EachHoleScoreBean getEachHoleScoreBean(String game) {
        EachHoleScoreBean result = null;
        Gson gson = new Gson();
        result = gson.fromJson(game, EachHoleScoreBean.class);
        return result;
    }
}

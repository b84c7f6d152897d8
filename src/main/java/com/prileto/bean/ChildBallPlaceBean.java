/*
 * Holds one sub-course entry for a match, with ids, names, frontninesite, behindninesite,
 * eighteensite, siteflag and holenum, all as strings. getBallPlaceBeans turns a JSON array string
 * into a list of these with Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChildBallPlaceBean implements Serializable {
    public String siteid;
    public String sitename;
    public String csitename;
    public String matchid;
    public String sid;
    public String frontninesite;
    public String behindninesite;
    public String eighteensite;
    public String siteflag;
    public String holenum;

    /**
     * 获取球场集合
     */
    public static List<ChildBallPlaceBean> getBallPlaceBeans(String array) {

        List<ChildBallPlaceBean> result = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ChildBallPlaceBean>>() {
        }.getType();
        // Null or empty input gives null; malformed JSON throws to the caller, since nothing here
        // catches it.
        result = gson.fromJson(array, listType);

        return result;
    }

}

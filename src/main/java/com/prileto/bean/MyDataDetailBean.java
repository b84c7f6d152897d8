/*
 * One per-match detail row with every value kept as a string, plus a Gson parser for a JSON array
 * of such rows.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MyDataDetailBean {
    public String value;
    public String point;
    public String matchname;
    public String greenPercent;
    public String fairwayPercent;
    public String totalPutter;
    public String matchtime;
    
    /**
     * Returns null for null or empty input. Malformed JSON throws a Gson exception straight to the
     * caller.
     */
    public static List<MyDataDetailBean> getMyDataDetailBean(String array) {
        List<MyDataDetailBean> lists = null;
        Type type = new TypeToken<List<MyDataDetailBean>>(){}.getType(); 
        Gson gson = new Gson();
        lists = gson.fromJson(array, type);
        return lists;
    }
}

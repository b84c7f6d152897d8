/*
 * Holds one user's summary statistics as strings and parses them from JSON object text with Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MyDataBean {
    public String username;
    public String finished;
    public String finished18;
    public String averagescore;
    public String averageputter;
    public String best;
    public String greenpercent;
    public String fairwaypercent;
    public String id;
    public String startdate;
    
    /**
     * Returns null for null or empty input. Malformed text throws to the caller, since nothing
     * here catches it.
     */
    public static MyDataBean getMyDataBean(String array){
        MyDataBean myData = null;
        Type type = new TypeToken<MyDataBean>(){}.getType(); 
        Gson gson = new Gson();
        myData = gson.fromJson(array, type);
        return myData;
    }
}

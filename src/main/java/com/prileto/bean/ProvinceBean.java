/*
 * Province records, each with a nested list of city records, all parsed in one Gson pass from a
 * JSON array.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProvinceBean {
    public String provinceid;
    public String province;
    public String pid;
    public List<CityBean> citys;
    
    /**
     * Static nested class, so Gson can create it without an enclosing ProvinceBean.
     */
    public static class CityBean {
        public String cityid;
        public String city;
        public String cid;
        public String father;
    }

    /**
     * Returns null for null or empty input. A missing citys key leaves that province's list null,
     * not empty.
     */
    public static List<ProvinceBean> getProvinces(String array){
        List<ProvinceBean> lists = null;
        Type listType = new TypeToken<ArrayList<ProvinceBean>>(){}.getType(); 
        Gson gson = new Gson();
        lists = gson.fromJson(array, listType);
        return lists;
    }
}

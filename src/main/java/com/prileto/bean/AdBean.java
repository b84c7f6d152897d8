/*
 * Describes one advertisement as string fields behind getters and setters. getAdList reads the ads
 * member of a server JSON object as text, turns it into a list of AdBean with Gson, and wraps that
 * list in a ResultPage.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//广告
public class AdBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The class has a no-argument constructor, so Gson runs these initializers; a key missing from
     * the JSON leaves its field as an empty string rather than null.
     */
    private String id = "";//图片编号
    private String adpic = "";//图片url
    private String adurl = "";//内容url
    private String adName = "";
    private String adImageUrl = "";
    private String adType = "";
    private String actionImageUrl = "";


    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }


    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getActionImageUrl() {
        return actionImageUrl;
    }

    public void setActionImageUrl(String actionImageUrl) {
        this.actionImageUrl = actionImageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdpic() {
        return adpic;
    }

    public void setAdpic(String adpic) {
        this.adpic = adpic;
    }

    public String getAdurl() {
        return adurl;
    }

    public void setAdurl(String adurl) {
        this.adurl = adurl;
    }

    /**
     * Any exception, including a null result, a missing ads key or JSON that Gson cannot read, is
     * printed and turned into a null return. Callers must check for null. pagenum is never set
     * here.
     */
    public static ResultPage<AdBean> getAdList(JSONObject result) {
        ResultPage<AdBean> resultPage = null;
        List<AdBean> tLists;
        try {
            resultPage = new ResultPage<AdBean>();
            String teams = result.getString("ads");
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<AdBean>>() {
            }.getType();
            tLists = gson.fromJson(teams, listType);
            resultPage.resultLists = tLists;


        } catch (Exception e) {
            e.printStackTrace();
            resultPage = null;
        }
        return resultPage;
    }
}

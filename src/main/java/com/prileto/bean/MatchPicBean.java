/*
 * Serializable record for one match picture, plus a parser that turns the "matchPic" field of a
 * JSON reply into a ResultPage of these records through Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MatchPicBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String matchpic;

    private int id;

    private String matchid;

    public String getMatchpic() {
        return matchpic;
    }

    public void setMatchpic(String matchpic) {
        this.matchpic = matchpic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMatchid() {
        return matchid;
    }

    public void setMatchid(String matchid) {
        this.matchid = matchid;
    }
    /**
     * Reads result.getString("matchPic"). Android's JSONObject returns that value as JSON text
     * even when it holds an array, and Gson then parses the text as a list. On any exception the
     * method prints the trace and returns null instead of a partial page. Such exceptions include
     * a null result, a missing key or malformed text. pagenum is never set and stays 0.
     */
    public static ResultPage<MatchPicBean> getMatchPic(JSONObject result){
        ResultPage<MatchPicBean> page = null;
        try{
            page = new ResultPage<MatchPicBean>();
            String teams = result.getString("matchPic");
            Type listType = new TypeToken<ArrayList<MatchPicBean>>(){}.getType(); 
            Gson gson = new Gson();  
            List<MatchPicBean> tLists = gson.fromJson(teams, listType);
            page.resultLists = tLists;
        }catch(Exception e){
            e.printStackTrace();
            page = null;
        }
        return page;
    }
}

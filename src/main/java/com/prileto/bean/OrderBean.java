/*
 * Serializable record with an activity id, an applying user, a fee and two names. A parser reads
 * the "order" field of a JSON reply into a ResultPage of such records through Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String activityid; 
    private String applyuser;
    
    /**
     * Stored as a float, so amounts carry float precision; for example, 0.1 is kept as the nearest
     * float, not exactly.
     */
    private float fee;
    private String username;
    private String realname;
    public float getFee() {
        return fee;
    }
    public void setFee(float fee) {
        this.fee = fee;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getRealname() {
        return realname;
    }
    public void setRealname(String realname) {
        this.realname = realname;
    }
    public String getApplyuser() {
        return applyuser;
    }
    public void setApplyuser(String applyuser) {
        this.applyuser = applyuser;
    }
    public String getActivityid() {
        return activityid;
    }
    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }
    
    /**
     * Follows the same flow as MatchPicBean.getMatchPic: the "order" value is taken as JSON text
     * and parsed as a list. Any exception yields null rather than a partial page, such as a
     * missing key, a non-array value or a type mismatch. pagenum is left at 0.
     */
    public static ResultPage<OrderBean> getOrderList(JSONObject result){
        ResultPage<OrderBean> page = null;
        try{
            page = new ResultPage<OrderBean>();
            String teams = result.getString("order");
            Type listType = new TypeToken<ArrayList<OrderBean>>(){}.getType(); 
            Gson gson = new Gson();  
            List<OrderBean> tLists = gson.fromJson(teams, listType);
            page.resultLists = tLists;
        }catch(Exception e){
            e.printStackTrace();
            page = null;
        }
        return page;
    }
}

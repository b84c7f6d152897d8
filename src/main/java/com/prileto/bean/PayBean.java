/*
 * Serializable record of one application: its number, fee, dates, activity, status code, applicant
 * contact and place. A parser reads the "info" field of a JSON reply into a ResultPage of these
 * records through Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Numeric ids are filled by Gson from JSON numbers. A missing key leaves them at 0, which
     * cannot be told apart from a real 0.
     */
    private int applyid;
    private String applyNo; // 报名编号
    /**
     * Stored as a float, so values lose precision beyond about seven significant digits.
     */
    private float total;    // 支付费用
    /**
     * Dates stay raw strings exactly as received, and nothing here parses or checks their format.
     */
    private String applydate;//申请日期
    private int activityid; 
    private String activityname;
    /**
     * Holds a raw int code; this class gives no meaning to its values.
     */
    private int status;      // 订单状态
    private String startDate;//比赛日期
    private String applymobile;
    private String applyname;
    private String place;
    public int getApplyid() {
        return applyid;
    }
    public void setApplyid(int applyid) {
        this.applyid = applyid;
    }
    public String getApplyNo() {
        return applyNo;
    }
    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }
    public float getTotal() {
        return total;
    }
    public void setTotal(float total) {
        this.total = total;
    }
    public String getApplydate() {
        return applydate;
    }
    public void setApplydate(String applydate) {
        this.applydate = applydate;
    }
    public int getActivityid() {
        return activityid;
    }
    public void setActivityid(int activityid) {
        this.activityid = activityid;
    }
    public String getActivityname() {
        return activityname;
    }
    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getStartDate() {
        return startDate;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    
    public String getApplymobile() {
        return applymobile;
    }
    public void setApplymobile(String applymobile) {
        this.applymobile = applymobile;
    }
    public String getApplyname() {
        return applyname;
    }
    public void setApplyname(String applyname) {
        this.applyname = applyname;
    }
    public String getPlace() {
        return place;
    }
    public void setPlace(String place) {
        this.place = place;
    }
    
    
    /**
     * Parses the "info" value as a JSON array of PayBean records. The method prints the trace and
     * returns null for a missing key, a non-array value or a type mismatch. An example of a
     * mismatch is text in an int field such as applyid.
     */
    public static ResultPage<PayBean> getPayList(JSONObject result){
        ResultPage<PayBean> page = null;
        try{
            page = new ResultPage<PayBean>();
            String teams = result.getString("info");
            Type listType = new TypeToken<ArrayList<PayBean>>(){}.getType(); 
            Gson gson = new Gson();  
            List<PayBean> tLists = gson.fromJson(teams, listType);
            page.resultLists = tLists;
        }catch(Exception e){
            e.printStackTrace();
            page = null;
        }
        return page;
    }
}

/*
 * Holds one message as string fields: id, title, content, sender, status, time, type, target url
 * and sender display data. getResInfos reads pagenum and the messages array from a JSONObject and
 * builds a ResultPage through getInfoBeans, which runs Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息bean
 */
public class InformationBean {
    public String msgid;//消息编号
    public String msgtitle;//消息主题
    public String msgcontent;//	消息内容
    public String fromuser;//消息来自
    public String msgstatus;//消息状态，0已发送未点击，1已点击
    public String msgcreatetime;//消息创建时间
    public String msgtype;//消息类型
    public String url;//跳转的url
    public String nickname;//昵称
    public String headpic;//头像
    public String fromusername;//邀请人昵称
    public String pagenum;//总页数

    /**
     * 获取InformationBeans
     */
    public static List<InformationBean> getInfoBeans(String array) {

        List<InformationBean> result = null;
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<InformationBean>>() {
        }.getType();
        // Null or empty input gives null; malformed JSON throws JsonSyntaxException to the caller.
        result = gson.fromJson(array, listType);

        return result;
    }

    /**
     * 获取消息列表
     */
    public static ResultPage<InformationBean> getResInfos(JSONObject result) {
        ResultPage<InformationBean> resultPage = null;
        try {
            resultPage = new ResultPage<InformationBean>();
            // pagenum is parsed before the list is read. Only JSONException is caught, so a
            // missing key returns null, while a non-numeric pagenum throws NumberFormatException
            // out to the caller.
            resultPage.pagenum = Long.parseLong(result.getString("pagenum"));
            resultPage.resultLists = getInfoBeans(result
                    .getString("messages"));
        } catch (JSONException e) {
            e.printStackTrace();
            resultPage = null;
        }
        return resultPage;
    }
}

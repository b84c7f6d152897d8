/*
 * News item filled by Gson from server JSON and read through getters. getNewsList turns a page
 * response into a ResultPage holding the parsed list and the page count.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新闻
 */
public class NewsBean {
	private int id;//新闻编号
	private String newstitle;//标题
	private String newspic;//图片url
	private String newstime;//发布时间
	private String newscontent;//内容url

	public int getId() {
		return id;
	}
	public String getNewstitle() {
		return newstitle;
	}
	public String getNewspic() {
		return newspic;
	}
	public String getNewstime() {
		return newstime;
	}
	public String getNewscontent() {
		return newscontent;
	}

	/**
	 * 解析 "news" 数组和 "pagenum"，失败返回 null
	 */
	public static ResultPage<NewsBean> getNewsList(JSONObject result) {
		ResultPage<NewsBean> resultPage = null;
		try {
			resultPage = new ResultPage<NewsBean>();
			Type listType = new TypeToken<ArrayList<NewsBean>>() {
			}.getType();
			// The "news" value is read as a string and parsed by Gson as a JSON array of NewsBean.
			resultPage.resultLists = new Gson().fromJson(result.getString("news"), listType);
			// pagenum must be a numeric string. A missing key or a non-number lands in the catch,
			// and the whole result becomes null.
			resultPage.pagenum = Long.parseLong(result.getString("pagenum"));
		} catch (Exception e) {
			e.printStackTrace();
			resultPage = null;
		}
		return resultPage;
	}
}

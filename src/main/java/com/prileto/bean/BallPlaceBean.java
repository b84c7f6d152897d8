/*
 * Holds one course entry with city, province, name, id, flag and type strings, and parses lists of
 * them from server JSON. getBallPlaces takes pagenum and the sites array from a JSONObject, then
 * hands the array text to getBallPlaceBeans, which runs Gson.
 */
package com.prileto.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BallPlaceBean implements Serializable{
	public String city;//城市编号
	public String cityname;//城市名
	public String provincename;//省份名
	public String sitename;//球场名
	public String siteid;//球场编号
	public String siteflag;
	public String type;//0正常，1推荐
	public String sitetype;//球场类型，1常规，218洞
	
	/**
	 * 获取球场集合
	 */
	public static List<BallPlaceBean> getBallPlaceBeans(String array) {

		List<BallPlaceBean> result = null;
		Gson gson = new Gson();
		Type listType = new TypeToken<ArrayList<BallPlaceBean>>(){}.getType();
		// Gives null for null or empty input; malformed JSON throws JsonSyntaxException.
		result = gson.fromJson(array, listType);

		return result;
	}
	
	/**
	 * 获取球场集合
	 */
	public static ResultPage<BallPlaceBean> getBallPlaces(JSONObject result) {
		ResultPage<BallPlaceBean> resultPage = null;
		try {
			resultPage = new ResultPage<BallPlaceBean>();
			// pagenum arrives as a string and is parsed to a long. A non-numeric value throws
			// NumberFormatException, which the JSONException catch does not cover, so it reaches
			// the caller.
			resultPage.pagenum = Long.parseLong(result.getString("pagenum"));
			resultPage.resultLists = getBallPlaceBeans(result.getString("sites"));
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing pagenum or sites key ends here, giving null rather than a page without a
			// list.
			resultPage = null;
		}
		return resultPage;
	}
}

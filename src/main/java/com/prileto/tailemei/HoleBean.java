package com.prileto.tailemei;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HoleBean {
	public String par;
	public String fairway;
	public String green;
	public String putter;
	public String score;
	public String holeid;

	/**
	 * Parses a single JSON object, not a list, into a HoleBean.
	 */
	public static HoleBean getHoleBean(String json) {
		Type type = new TypeToken<HoleBean>() {
		}.getType();
		return new Gson().fromJson(json, type);
	}
}

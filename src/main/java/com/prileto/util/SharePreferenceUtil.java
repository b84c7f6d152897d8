/*
 * Wraps the default SharedPreferences in static save, get and remove calls keyed by string. Until
 * initSharedPreferences sets the shared instance, save does nothing, get returns the given default
 * and remove returns false.
 */
package com.prileto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 封装SharedPreferences，使用前需先调用initSharedPreferences
 *
 */
public class SharePreferenceUtil {
	/**
	 * 存储城市的key
	 */
	public static final String CITYINFO = "city_info";
	/**
	 * 存储用户信息的key
	 */
	public static final String USERINFO = "user_info";
	
	private static SharedPreferences sp;
	/**
	 * 在调用以下函数之前要对SharePreferenceUtil初始化调用initSharedPreferences，
	 * 否则不起作用
	 */
	public static void initSharedPreferences(Context cont) {
		sp = PreferenceManager.getDefaultSharedPreferences(cont);
	}
	
	public static void save(String key,String value) {
		if(sp!=null) {
			// commit writes synchronously on the calling thread, and its returned success flag is
			// ignored here.
			sp.edit().putString(key, value).commit();
		}
	}
	public static String get(String key,String defValue) {
		if(sp!=null) {
			return sp.getString(key, defValue);
		} else {
			return defValue;
		}
	}
	
	public static boolean remove(String key) {
		if(sp==null) {
			return false;
		}
		SharedPreferences.Editor ed = sp.edit();
		return ed.remove(key).commit();
	}
}

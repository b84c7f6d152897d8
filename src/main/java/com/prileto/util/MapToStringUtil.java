/*
 * Both methods wrap the map in an org.json JSONObject and return its compact text, so each map key
 * becomes an object field.
 */
package com.prileto.util;

import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数转为 JSON 对象文本，作为 AsyncRequest 的请求体
 */
public class MapToStringUtil {

	public static String mapToString(Map<String, String> params) {
		return new JSONObject(params).toString();
	}

	public static String mapToObject(Map<String, Object> params) {
		return new JSONObject(params).toString();
	}
}

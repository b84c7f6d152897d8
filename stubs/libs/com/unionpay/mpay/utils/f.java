// Stand-in for the UnionPay SDK's JSON helpers (utils.f).
package com.unionpay.mpay.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class f {
	public static JSONArray c(JSONObject o, String key) {
		return o.optJSONArray(key);
	}

	public static String a(JSONObject o, String key) {
		return o.optString(key, null);
	}

	public static String a(JSONArray o, int index) {
		return o.optString(index);
	}
}

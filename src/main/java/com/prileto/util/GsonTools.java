/*
 * Parses JSON text into an instance of the given class with a new Gson each call.
 */
package com.prileto.util;

import com.google.gson.Gson;

public class GsonTools {

	/**
	 * json 转为 cls 的对象，格式不对时抛出异常
	 */
	public static <T> T getPerson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}

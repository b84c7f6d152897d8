/*
 * Application setup that runs before any activity. It prepares the shared-preference helper and
 * the global image loader. When the system HTTP proxy properties are both set, it also routes the
 * shared loopj client through that proxy.
 */
package com.prileto.tailemei;

import android.app.Application;

import com.prileto.util.SharePreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class EApplication extends Application {
	/**
	 * 全局共用的 loopj 请求客户端
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	public void onCreate() {
		super.onCreate();
		SharePreferenceUtil.initSharedPreferences(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 与 HttpURLConnection 使用同一代理设置
		String host = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		if (host != null && port != null) {
			client.setProxy(host, Integer.parseInt(port));
		}
	}
}

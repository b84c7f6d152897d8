/*
 * Fetches province and city data each time the service is started and caches it in preferences.
 * Each start posts an empty body through AsyncRequest. The handler parses the JSON reply and, when
 * its code is "1", stores the province field under CITYINFO; any other code leaves the stored
 * value untouched. A failed request shows a long toast instead.
 */
package com.prileto.tailemei.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.prileto.util.AsyncRequest;
import com.prileto.util.ConstantUtil;
import com.prileto.util.SharePreferenceUtil;
import com.almelix.activity.R;

import org.json.JSONObject;

public class GetCityService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		getCities();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void getCities() {
		AsyncRequest.post(ConstantUtil.url
				+ "/rest/provinceCity/getState", "",
				new AsyncRequest.AsyncRequestResponseHandler() {

					@Override
					public void start() {
					}

					@Override
					public void success(String in) {
						try {
							JSONObject result = new JSONObject(in);
							String resultCode = result.getString("code");
							if ("1".equals(resultCode)) {
								SharePreferenceUtil.save(SharePreferenceUtil.CITYINFO,
										result.getString("province"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail() {
						Toast.makeText(GetCityService.this, R.string.request_fail,
								Toast.LENGTH_LONG).show();
					}
				});
	}
}

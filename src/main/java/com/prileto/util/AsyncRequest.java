/*
 * Runs one HTTP POST on an AsyncTask and reports the decoded reply to a callback. post turns the
 * body into bytes and executes a new task. onPreExecute calls start, doInBackground sends through
 * sendByHttp and decodes the reply as UTF-8, and onPostExecute calls success with the text or fail
 * when it is null. A non-200 status or any exception becomes null and so ends in fail.
 */
package com.prileto.util;

import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AsyncRequest extends AsyncTask<Void, Void, String> {
	private static final int RESPONSESUCCESS = 200;
	private String url;//请求地址
	private byte[] params;// 请求参数
	private AsyncRequestResponseHandler handler;//请求完成后的结果处理

	public AsyncRequest(String url, byte[] params,
			AsyncRequestResponseHandler handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	public static void post(String url, String params,
			AsyncRequestResponseHandler handler) {
		// getBytes uses the platform default charset, and a null params throws here before any
		// task starts.
		new AsyncRequest(url, params.getBytes(), handler)
				.execute();
	}

	public interface AsyncRequestResponseHandler {
		public void start();

		public void success(String result);

		public void fail();
	}
	
	public InputStream sendByHttp(String url,byte[] data) throws MalformedURLException,IOException {
		URL u=new URL(url);
		HttpURLConnection conn=(HttpURLConnection) u.openConnection();
		conn.setDoOutput(true);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/html; charset=utf-8");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		if(conn.getOutputStream()!=null) {
			conn.getOutputStream().write(data);
		}
		// Only status 200 yields a stream; any other code returns null, which makes
		// StreamUtil.read throw in doInBackground.
		if(conn.getResponseCode()==RESPONSESUCCESS) {
			return conn.getInputStream();
		}
		return null;
	}
	
	

	@Override
	protected String doInBackground(Void... params) {
		try {
			byte[] buff=StreamUtil.read(sendByHttp(url, this.params));
			InputStream is=new ByteArrayInputStream(buff, 0, buff.length);
			return new String(StreamUtil.read(is),"UTF-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		if (handler != null) {
			handler.start();
		}
	}
	
	@Override
	protected void onPostExecute(String in) {
		if(handler!=null) {
      if(in!=null) {
      	handler.success(in);
      }else {
      	handler.fail();
      }
		}
	}

}

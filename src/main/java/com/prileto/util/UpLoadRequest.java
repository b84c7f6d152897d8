/*
 * Sends form fields and files as one multipart POST on a new thread and reports the outcome
 * through a listener. handlePost stores the listener on a single shared instance and starts a
 * thread that posts a start message and then calls post. post writes the text fields, each file
 * part and the closing boundary, then sends a success message with the UTF-8 reply or a fail
 * message. The Handler delivers these messages to the listener, so a second call made before the
 * first finishes replaces the listener that both report to.
 */
package com.prileto.util;

import android.os.Handler;
import android.os.Message;

import com.prileto.bean.FormFile;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UpLoadRequest {
	private static final int UPLOAD_FAIL = 0;
	private static final int UPLOAD_SUCCESS = 1;
	private static final int UPLOAD_START = 2;
  private static final String PREFX = "--";
  private static final String LINEEND = "\r\n";
  private static final String CONTENTTYPE = "multipart/form-data";
  /**
   * Computed once when the class loads, so every request uses the same boundary string.
   */
  private static final String BOUNDARY = "------------"+System.currentTimeMillis();
	private static UpLoadRequest request;
	private OnUploadListener listener;
	
	public static UpLoadRequest getInstance() {
		synchronized(UpLoadRequest.class) {
			if(request == null) {
				request = new UpLoadRequest();
			}
		}
		return request;
	}
	
	private UpLoadRequest(){}
	
  public static void handlePost(FormFile[] files,Map<String,String> params,
  		String url,OnUploadListener listener) {
  	final UpLoadRequest up = getInstance();
  	up.listener = listener;
  	final FormFile[] filet = files;
  	final Map<String,String> paramt = params;
  	final String urlt = url;
  	new Thread(new Runnable() {
			@Override
			public void run() {
				up.hanlder.sendEmptyMessage(UPLOAD_START);
				up.post(filet, paramt, urlt);
			}
		}).start();
  }
  
  public static void handlePost(FormFile files,Map<String,String> params,
  		String url,OnUploadListener listener) {
  	handlePost(new FormFile[]{files},params,url,listener);
  }
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread must have a Looper, and listener callbacks run on it.
	 */
	private Handler hanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case UPLOAD_FAIL:if(listener!=null)listener.fail();break;
			case UPLOAD_SUCCESS:if(listener!=null)listener.success((String)msg.obj);break;
			case UPLOAD_START:if(listener!=null){listener.start();}break;
			}
		}
	};

	public interface OnUploadListener {
		public void start();
		public void success(String result);
		public void fail();
	}
	
	/**
	 * 以POST请求形式向服务器传递数据 
	 */
	public void post(FormFile[] files,Map<String,String> params,String url) {
		try {
			final URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(100000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("Content-Type", CONTENTTYPE+";"+"boundary="+BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			StringBuilder textParams = new StringBuilder();
			// Each field part is the dashes and boundary, a Content-Disposition header, a blank
			// line and the value; a null params map throws and is reported as fail.
			for(String key : params.keySet()) {
				textParams.append(PREFX).append(BOUNDARY).append(LINEEND);
				textParams.append("Content-Disposition: form-data; name=\"").append(key).append("\"")
					.append(LINEEND).append(LINEEND);
				textParams.append(params.get(key)).append(LINEEND);
			}
			out.write(textParams.toString().getBytes());
			
			for(FormFile f : files) {
				System.out.println("bbc");
				StringBuilder fileParams = new StringBuilder();
				fileParams.append(PREFX).append(BOUNDARY).append(LINEEND);
				fileParams.append("Content-Disposition:form-data; name=\""+f.getParameterName()+"\"; filename=\""+f.getFilname()+"\""+LINEEND);
				// The extra line end after this header gives the blank line that separates part
				// headers from the file bytes.
				fileParams.append("Content-Type:image/pjpeg\r\n").append(LINEEND);
				out.write(fileParams.toString().getBytes());
				System.out.println(fileParams.toString());
				InputStream in = f.getInStream();
				byte[] buff = new byte[1024];
				int len = 0;
				while((len=in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}
				in.close();
				out.write(LINEEND.getBytes());
			}

			// The closing boundary ends with two dashes, which marks the end of the multipart
			// body.
			out.write((PREFX+BOUNDARY+PREFX+LINEEND).getBytes());
			out.flush();
			out.close();
			int res = conn.getResponseCode();
			// Only status 200 counts as success; the body is then read and sent with the message,
			// and any other status sends fail.
			if(res == HttpURLConnection.HTTP_OK) {
				String result = new String(StreamUtil.read(conn.getInputStream()),"UTF-8");
				final Message msg = hanlder.obtainMessage();
				msg.obj = result;
				msg.what = UPLOAD_SUCCESS;
				hanlder.sendMessage(msg);
			}else {
				hanlder.sendEmptyMessage(UPLOAD_FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			hanlder.sendEmptyMessage(UPLOAD_FAIL);
		}
	}
}

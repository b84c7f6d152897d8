/*
 * Loads the URL passed under the TAG_URL extra into a JavaScript-enabled WebView, keeps followed
 * links inside that WebView, and closes the activity when closePage is called.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almelix.activity.R;

public class WebcontentActivity extends Activity{

	/** 需要传递的值  */
	public static final String TAG_URL="WebcontentActivity";
	
	private WebView webView1;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content_layout);
		
		webView1=(WebView) findViewById(R.id.webView1);
		setWebViewSettting();
		url=getIntent().getStringExtra(TAG_URL);
		webView1.loadUrl(url);
	}
	
	private void setWebViewSettting(){
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.setWebViewClient(new MyWebViewClient());
	}

	public void closePage(View v){
		WebcontentActivity.this.finish();
	}
	
	private class MyWebViewClient extends WebViewClient{
	    
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}

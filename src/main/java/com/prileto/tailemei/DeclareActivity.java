/*
 * Displays a title and body text passed in the starting intent as "title" and "text_declare", with
 * a back button that closes the screen; a missing extra leaves that view blank.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almelix.activity.R;

/**
 * 声明页：显示调用方传来的标题(title)和声明内容(text_declare)
 */
public class DeclareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare_layout);
		((TextView) findViewById(R.id.screen_title)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.declare_text)).setText(getIntent().getStringExtra("text_declare"));
		findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Bottom sheet with a collect option and a close option. It stretches its window to the screen
 * width and pins it to the bottom. When started with "from" equal to "collection_list", it
 * relabels collect as uncollect. It returns result code 1002 only for the collect option.
 */
package com.prileto.tailemei;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.almelix.activity.R;

/**
 * 文章的底部弹出层：收藏（从收藏列表进入时为取消收藏），选中返回结果码1002，点击后关闭
 */
public class PopLayerCollectionActivity extends Activity implements android.view.View.OnClickListener{
	private TextView tab_collect;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_layer_collection_layout);
		init();
	}

	private void init(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.width = dm.widthPixels;

		getWindow().setGravity(Gravity.BOTTOM);
		// The changed width takes effect only once the attributes are set back on the window.
		getWindow().setAttributes(wlp);
		tab_collect = (TextView) findViewById(R.id.tab_collect);
		if ("collection_list".equals(getIntent().getStringExtra("from"))) {
			tab_collect.setText(R.string.pop_collect_cancel);
		}
		tab_collect.setOnClickListener(this);
		findViewById(R.id.tab_close).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.tab_collect) {
			setResult(1002);
		}
		// Both options close the sheet; closing without collect leaves the default result.
		finish();
	}
}

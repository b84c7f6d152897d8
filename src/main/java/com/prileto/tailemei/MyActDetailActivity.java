/*
 * Shows my_act_detail_layout with a back button that finishes the activity, a more button, and a
 * radio group that reports check changes to this activity through onCheckedChanged.
 */
package com.prileto.tailemei;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.almelix.activity.R;

public class MyActDetailActivity extends BaseActivity implements
		OnCheckedChangeListener {
	public static final int REQUESTCODE = 5;

	private ImageButton btn_gamedetail_more;
	private RadioGroup mItemGroup;
	private String id;
	private ImageButton mBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_act_detail_layout);

		init();
	}

	/**
	 * Called once from onCreate after setContentView, because each view it looks up and attaches a
	 * listener to comes from my_act_detail_layout.
	 */
	private void init() {
		mItemGroup = (RadioGroup) findViewById(R.id.team_detail_header_contianer);
		mItemGroup.setOnCheckedChangeListener(this);
		mBack = (ImageButton) findViewById(R.id.back_button);
		btn_gamedetail_more = (ImageButton) findViewById(R.id.btn_gamedetail_more);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_gamedetail_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

}

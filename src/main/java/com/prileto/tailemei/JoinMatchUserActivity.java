/*
 * Hosts one TotalHoleScoreFragment, passing it the launching intent's "matchid", "from" and
 * "username" extras as arguments, and finishes when the back button is pressed.
 */
package com.prileto.tailemei;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.prileto.fragment.TotalHoleScoreFragment;
import com.almelix.activity.R;

public class JoinMatchUserActivity extends FragmentActivity implements View.OnClickListener{

	private ImageButton back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joinmatchuser);
		back_button = (ImageButton) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		setIndictor(0);
	}
	
	private void setIndictor(int position) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment totalFragment = new TotalHoleScoreFragment();
		Bundle bundle = new Bundle();
		bundle.putString("matchid", getIntent().getStringExtra("matchid"));
		bundle.putString("from", getIntent().getStringExtra("from"));
		bundle.putString("username", getIntent().getStringExtra("username"));
		totalFragment.setArguments(bundle);
		ft.replace(R.id.fragment_container, totalFragment);
		// commitAllowingStateLoss lets the commit go through even after the activity state is
		// saved, at the cost of losing this transaction if that state is later restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v == back_button) {
				finish();
			}
		}
	}
}

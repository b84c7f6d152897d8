/*
 * Extends the detail menu with an invite entry. setContentView swaps in the layout that has the
 * invite tab, whatever id the parent passes, and wires that tab to this click handler.
 */
package com.prileto.tailemei;

import android.content.Intent;
import android.view.View;

import com.almelix.activity.R;
import com.prileto.bean.GameBean;

/**
 * 赛事详情的底部弹出菜单（带邀请入口）：其余各项与PopLayerDetailNoYaoActivity相同，取消赛事时返回结果码6
 */
public class PopLayerDetailActivity extends PopLayerDetailNoYaoActivity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.pop_layer_detail_layout);
		findViewById(R.id.tab_yaoqing).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_yaoqing) {
			// 邀请更多人加入本赛事：GameInviteActivity有"id"时邀请，短信用赛事的时间与球场
			GameBean bean = (GameBean) getIntent().getSerializableExtra("bean");
			// The invite screen gets the match id. matchtime is split on spaces: the first part
			// goes out as the date and the second as the time, or an empty time when there is no
			// space.
			Intent invite = new Intent(this, GameInviteActivity.class).putExtra("id", getIntent().getStringExtra("matchid"));
			if (bean != null) {
				String[] when = bean.matchtime.split(" ");
				invite.putExtra("date", when[0]).putExtra("time", when.length > 1 ? when[1] : "").putExtra("sitename", bean.sitename);
			}
			startActivity(invite);
			finish();
		} else {
			super.onClick(v);
		}
	}

	// 记分页按来源区分带邀请的菜单
	@Override
	public void startActivity(Intent intent) {
		// Only intents already tagged with the parent's name are retagged; all others pass through
		// unchanged.
		if ("PopLayerDetailNoYaoActivity".equals(intent.getStringExtra("from"))) {
			intent.putExtra("from", "PopLayerDetailActivity");
		}
		super.startActivity(intent);
	}
}

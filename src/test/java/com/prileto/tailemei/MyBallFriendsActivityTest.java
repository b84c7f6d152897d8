package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.AppTestCase;

import org.junit.Test;

import standin.StandInServer;

public class MyBallFriendsActivityTest extends AppTestCase {
	@Test
	public void friendsAreListedByLetterPagedAndSearched() throws Exception {
		loginAs("13800000001", "老王");
		for (int i = 10; i <= 30; i++) {
			String name = "1390000" + i, nickname = (i == 30 ? "阿强" : "张") + i;
			server.table("user").add(StandInServer.row("username", name, "password", "1", "nickname", nickname, "mobile", name, "handicap", 8.5, "gender", "W", "province", "44", "city", "4401"));
			server.table("friend").add(StandInServer.row("username", "13800000001", "friend", name));
		}
		MyBallFriendsActivity friends = start(MyBallFriendsActivity.class, new Intent(app(), MyBallFriendsActivity.class).putExtra("flag", 100));
		ListView list = ((PullToRefreshListView) friends.findViewById(R.id.ball_place_list)).getRefreshableView();
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(settle(() -> texts(list).contains("A\n阿强30\n 广州\n差点\n8.5")));
		assertEquals("我的好友", ((android.widget.TextView) friends.findViewById(R.id.title)).getText().toString());
		assertEquals(22, rows.getCount());
		friends.onLastItemVisible();
		assertTrue(settle(() -> rows.getCount() == 24));
		assertEquals("张29", ((com.prileto.bean.UserBean) rows.getItem(23)).nickname);

		EditText search = (EditText) friends.findViewById(R.id.select_ball_place_header__input);
		search.setText("阿");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(settle(() -> rows.getCount() == 2));
		assertFalse(texts(list).contains("张"));
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("139000030", nextStarted().getStringExtra("userId"));
	}
}

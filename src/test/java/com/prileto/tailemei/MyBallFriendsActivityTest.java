package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

public class MyBallFriendsActivityTest extends AppTestCase {
	@Test
	public void friendsAreListedByLetterPagedAndSearched() throws Exception {
		loginAs("13800000001", "老王");
		// i runs from 10 to 30, giving 21 friends with nine-digit usernames; only i = 30 gets a
		// nickname starting with 阿, so it is the one friend under the A letter row.
		for (int i = 10; i <= 30; i++) {
			String name = "1390000" + i, nickname = (i == 30 ? "阿强" : "张") + i;
			server.table("user").add(StandInServer.row("username", name, "password", "1", "nickname", nickname, "mobile", name, "handicap", 8.5, "gender", "W", "province", "44", "city", "4401"));
			server.table("friend").add(StandInServer.row("username", "13800000001", "friend", name));
		}
		MyBallFriendsActivity friends = start(MyBallFriendsActivity.class, new Intent(app(), MyBallFriendsActivity.class).putExtra("flag", 100));
		ListView list = ((PullToRefreshListView) friends.findViewById(R.id.ball_place_list)).getRefreshableView();
		// Unwrapping the HeaderViewListAdapter leaves only the friend and letter rows in the
		// counts, without the list's own header and footer.
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(settle(() -> texts(list).contains("A\n阿强30\n 广州\n差点\n8.5")));
		assertEquals("我的好友", ((android.widget.TextView) friends.findViewById(R.id.title)).getText().toString());
		assertEquals(22, rows.getCount());
		// Reaching the last item loads the next page, which is appended: the count grows from 22
		// to 24 and 张29 is at index 23, not at the top.
		friends.onLastItemVisible();
		assertTrue(settle(() -> rows.getCount() == 24));
		assertEquals("张29", ((com.prileto.bean.UserBean) rows.getItem(23)).nickname);

		EditText search = (EditText) friends.findViewById(R.id.select_ball_place_header__input);
		search.setText("阿");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching 阿 leaves two adapter rows, the A letter row and 阿强30, and every 张 friend is
		// dropped from the drawn list.
		assertTrue(settle(() -> rows.getCount() == 2));
		assertFalse(texts(list).contains("张"));
		// In the ListView, position 0 is the pull-to-refresh header and 1 is the letter row, so 2
		// is 阿强30, and his username goes to the opened screen.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("139000030", nextStarted().getStringExtra("userId"));
		// the search button searches as the search key does
		search.setText("张10");
		// The check looks for both 张10 and the absence of 阿强, so the earlier 阿 result has to be
		// replaced and not added to.
		click(friends, R.id.select_ball_place_header__done);
		assertTrue(settle(() -> texts(list).contains("张10") && !texts(list).contains("阿强")));
	}

	@Test
	public void aPickerPagesAgainAfterAFailureKeepsItsPagesWhenRecreatedAndSkipsLetterRows() throws Exception {
		loginAs("13800000001", "老王");
		for (int i = 10; i <= 30; i++) {
			server.table("user").add(StandInServer.row("username", "1390000" + i, "password", "1", "nickname", (i == 30 ? "阿强" : "张") + i, "mobile", "1390000" + i));
			server.table("friend").add(StandInServer.row("username", "13800000001", "friend", "1390000" + i));
		}
		// The "from" extra makes the screen a picker, and the controller keeps the activity so it
		// can be recreated later in the test.
		ActivityController<MyBallFriendsActivity> controller = Robolectric.buildActivity(MyBallFriendsActivity.class,
				new Intent(app(), MyBallFriendsActivity.class).putExtra("from", "GameInviteActivity")).setup();
		ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.ball_place_list)).getRefreshableView();
		android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(settle(() -> rows.getCount() == 22));
		// The footer count is taken before the failing request so the settle below can confirm
		// that the loading footer added for paging is removed again.
		int footers = list.getFooterViewsCount();
		server.stop();
		controller.get().onLastItemVisible();
		assertTrue(settle(() -> list.getFooterViewsCount() == footers));
		// With the server back, paging again has to load the page that failed, which raises the
		// count from 22 to 24.
		restart();
		controller.get().onLastItemVisible();
		assertTrue(settle(() -> rows.getCount() == 24));

		// After recreation, the sleep gives background loading time to finish before the main
		// looper is idled.
		controller.recreate();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		MyBallFriendsActivity friends = controller.get();
		ListView again = ((PullToRefreshListView) friends.findViewById(R.id.ball_place_list)).getRefreshableView();
		// The new instance has to show all 24 rows that were already loaded, not just the first
		// page.
		assertEquals(24, ((android.widget.HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter().getCount());
		// Position 1 is a letter row, so clicking it selects nobody and the returned "selected"
		// extra is an empty list.
		again.performItemClick(null, 1, 1);
		friends.findViewById(R.id.activity_title_create_button).performClick();
		confirm();
		assertEquals("[]", String.valueOf(shadowOf(friends).getResultIntent().getSerializableExtra("selected")));

		MyBallFriendsActivity mine = start(MyBallFriendsActivity.class, null);
		ListView plain = ((PullToRefreshListView) mine.findViewById(R.id.ball_place_list)).getRefreshableView();
		// With no intent extras the screen runs in its plain mode; getCount here includes the
		// header and footer, hence "> 22".
		assertTrue(settle(() -> plain.getCount() > 22));
		plain.performItemClick(null, 1, 1);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}
}

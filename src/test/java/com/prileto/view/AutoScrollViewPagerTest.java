/*
 * Tests AutoScrollViewPager on the team detail screen. With two team pictures it advances one item
 * per four seconds of main-looper time, and a tap opens PreViewActivity with that picture's URL.
 * Shrinking the pictures to one and then to none during turns leaves the footer empty and crashes
 * nothing.
 */
package com.prileto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.almelix.activity.R;
import com.prileto.AppTestCase;
import com.prileto.adapter.TeamDetailImagePagerAdapter;
import com.prileto.bean.TeamDetailBannerBean;
import com.prileto.tailemei.PreViewActivity;
import com.prileto.tailemei.TeamDetailFragmentActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

public class AutoScrollViewPagerTest extends AppTestCase {
	@Test
	public void teamPicturesTurnAndATapOpensThePreview() throws Exception {
		loginAs("13800000001", "老王");
		loginAs("13800000002", "老李");
		// teampic holds the picture URLs separated by commas.
		String pics = server.base() + "/files/ad1.png," + server.base() + "/files/ad2.png";
		server.table("team").add(StandInServer.row("teamid", "501", "teamname", "周末球队", "teampic", pics, "user", "13800000002"));
		TeamDetailFragmentActivity team = start(TeamDetailFragmentActivity.class,
				new Intent(app(), TeamDetailFragmentActivity.class).putExtra("id", "501").putExtra("role", "USER").putExtra("isjoin", "0"));
		// Waits for the team name to show, since the team loads from the server.
		assertTrue(settle(() -> texts(team.getWindow().getDecorView()).contains("周末球队")));
		AutoScrollViewPager pager = team.findViewById(R.id.auto_view_scroll);
		// The starting item need not be 0, so items are counted from it and mapped to pictures
		// modulo 2.
		int first = pager.getCurrentItem();
		for (int turn = 1; turn <= 2; turn++) {
			// Four seconds of looper time moves the pager on by exactly one item.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertEquals(first + turn, pager.getCurrentItem());
		}

		// Page views are tagged with their picture index; (first + 2) % 2 equals first % 2.
		pager.findViewWithTag((first + 2) % 2).performClick();
		Intent next = nextStarted();
		assertEquals(PreViewActivity.class.getName(), next.getComponent().getClassName());
		// The preview gets the URL of that picture, e.g. the first URL when first is even.
		assertEquals(pics.split(",")[first % 2], next.getStringExtra("img_url"));
	}

	@Test
	public void fewerOrNoTeamPicturesTurnWithoutACrash() throws Exception {
		loginAs("13800000001", "老王");
		server.table("team").add(StandInServer.row("teamid", "501", "teamname", "周末球队", "teampic", "a.png,b.png", "user", "13800000001"));
		TeamDetailFragmentActivity team = start(TeamDetailFragmentActivity.class,
				new Intent(app(), TeamDetailFragmentActivity.class).putExtra("id", "501").putExtra("role", "USER").putExtra("isjoin", "0"));
		assertTrue(settle(() -> texts(team.getWindow().getDecorView()).contains("周末球队")));
		AutoScrollViewPager pager = team.findViewById(R.id.auto_view_scroll);
		TeamDetailImagePagerAdapter pictures = (TeamDetailImagePagerAdapter) pager.getAdapter();
		// 停在第二张时换成一张图, 再翻页
		pager.setCurrentItem(pager.getCurrentItem() + 1 + pager.getCurrentItem() % 2);
		pictures.setDatas(Collections.singletonList(new TeamDetailBannerBean()));
		pictures.notifyDataSetChanged();
		// Turns once more after the adapter shrinks to one picture.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		// 没有图片
		pictures.setDatas(Collections.<TeamDetailBannerBean>emptyList());
		pictures.notifyDataSetChanged();
		// Lets a timed turn run on the empty list; the footer then holds no indicator views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, ((ViewGroup) team.findViewById(R.id.auto_view_scroll_footer)).getChildCount());
	}
}

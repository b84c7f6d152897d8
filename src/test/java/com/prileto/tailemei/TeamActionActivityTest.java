package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.view.AdViewPager;

import org.junit.Test;

import java.util.Arrays;

public class TeamActionActivityTest extends MatchCase {
	static ListView list(TeamActionActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.team_action_list)).getRefreshableView();
	}

	@Test
	public void brandEventsListedWithTheirBannerSearchedAndOpened() throws Exception {
		loginAs("13800000001", "老王");
		TeamActionActivity a = start(TeamActionActivity.class, null);
		assertEquals("http://wap.vendor.example/sdh/sdh.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		click(a, R.id.btnTeanAction);
		seeRows(list(a), "秋季挑战赛 发起人：球队联盟 开球时间：2024-10-01 08:00:00 地点：深圳 详情", "春季球队邀请赛 发起人：球队联盟 开球时间：2030-04-12 08:00:00 地点：北京 详情",
				"夏季双人赛 发起人：上海球友会 开球时间：2030-07-20 07:30:00 地点：上海 详情");
		// 广告栏: 再次切回此页后广告仍可点开
		click(a, R.id.btnTry);
		click(a, R.id.btnTeanAction);
		AdViewPager ads = (AdViewPager) a.findViewById(R.id.net_adv_pager);
		// The banner fills in after a load, so the wait covers visibility, exactly one page and a
		// click listener together; a click made earlier would start nothing.
		settle(() -> ads.getVisibility() == View.VISIBLE && ads.getViewList().size() == 1 && ads.getViewList().get(0).hasOnClickListeners());
		ads.getViewList().get(0).performClick();
		assertEquals(server.base() + "/files/ad3.html", nextStarted().getStringExtra("load_webview_url"));

		click(a, R.id.select_team_action_header_done);
		// A search with an empty box only shows a toast and does not reload the list.
		assertEquals("请输入查询条件", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(a, R.id.select_team_action_header_input, "上海");
		click(a, R.id.select_team_action_header_done);
		settle(() -> rows(list(a)).size() == 1);
		// Only one event is left after the search for 上海, and it is clicked at position 1.
		list(a).performItemClick(null, 1, 0);
		Intent open = nextStarted();
		// The four extras are compared as one list, so a mismatch shows all of them at once.
		assertEquals(Arrays.asList("夏季双人赛", "0", true, 502), Arrays.asList(open.getStringExtra("title"), open.getStringExtra("type"),
				open.getBooleanExtra("isShowRegist", false), open.getIntExtra("activityId", -1)));
		WebBrowseActivity detail = start(WebBrowseActivity.class, open);
		settle(() -> text(detail, R.id.tvCity).equals("上海"));
		assertEquals(server.base() + "/files/brand502.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// The generated detail page is read back as UTF-8 to check that it carries the event's
		// name.
		assertTrue(new String(server.files.get("brand502.html"), "UTF-8").contains("夏季双人赛"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnEnter).getVisibility());
	}

	@Test
	public void placeholderScreensOpenAndGoBack() throws Exception {
		loginAs("13800000001", "老王");
		// Both placeholder screens show no text at all, while the activity detail screen shows
		// only its title bar texts.
		assertEquals("", texts(start(ActionDetailActivity.class, null).getWindow().getDecorView()));
		assertEquals("", texts(start(UppPayActivity.class, null).getWindow().getDecorView()));
		MyActDetailActivity detail = start(MyActDetailActivity.class, null);
		assertEquals("返回\n活动详情\n更多\n", texts(detail.getWindow().getDecorView()));
		click(detail, R.id.back_button);
		assertTrue(detail.isFinishing());
	}
}

/*
 * Tests the mall, news and collection lists, which load 20 items a page into pull-to-refresh lists
 * and ask for the next page when scrolled to the end. A page that fails leaves only its footer,
 * which opens nothing, and is asked for again after the server restarts. Items open a product
 * detail that refreshes from the server and can dial its seller, or a news page that can be
 * collected once and removed from collections.
 */
package com.prileto.tailemei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

public class MallTest extends AppTestCase {
	/** Settles until the list holds the rows (the pull-to-refresh list adds a header and a footer). */
	private ListView rows(Activity screen, int id, int rows) throws Exception {
		ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
		// The count includes header and footer, so 20 rows means 22.
		assertTrue(settle(() -> list.getCount() == rows + 2));
		return list;
	}

	/** Scrolls the list to its end; its scroll listener (the pull-to-refresh view) then hears the scrolling stop. */
	private void scrollToEnd(Activity screen, int id) throws Exception {
		PullToRefreshListView ptr = screen.findViewById(id);
		ListView list = ptr.getRefreshableView();
		list.smoothScrollToPosition(list.getCount() - 1);
		settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// The list is told its scrolling went idle only once the last row is visible; in these
		// tests the next page follows this call.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void click(ListView list, int position) {
		// The clicked view is the shown child at position minus first visible position; with
		// position 21 and first visible 15 that is child 6.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	private String lastUrl(Activity web) {
		return shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void mallPagesAndAProductCallsItsSeller() throws Exception {
		TailemeiMallActivity mall = start(TailemeiMallActivity.class, null);
		ListView list = rows(mall, R.id.mall_list, 20);
		assertTrue(texts(list).startsWith("开球木 1号木\n价格：￥2680\n"));
		scrollToEnd(mall, R.id.mall_list);
		// The second page holds the one remaining item, making 21.
		rows(mall, R.id.mall_list, 21);

		// 详情先显示列表带来的商品, 再以服务器上的数据刷新
		((Map<String, Object>) server.table("goods").get(0).get("product")).put("goodsprice", "2480");
		// Scrolls back to the top so row 1 has a shown child to click.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(list, 1);
		Intent next = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		GoodsDetailActivity detail = start(GoodsDetailActivity.class, next);
		assertTrue(settle(() -> texts(detail.findViewById(R.id.tvGoodsDetailPrice)).contains("2480")));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("开球木 1号木\n订购电话：010-5555-0101\n"));

		detail.findViewById(R.id.btnGoodsDetailCall).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("010-5555-0101", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-5555-0101", dial.getDataString());
	}

	@Test
	public void aLaterPageThatFailsIsAskedForAgainAndItsFooterOpensNothing() throws Exception {
		loginAs("13800000001", "老王");
		// 21 collected items, news ids "1" to "21", one more than a page.
		for (int id = 1; id <= 21; id++) {
			server.table("collection").add(StandInServer.row("username", "13800000001", "newsid", String.valueOf(id), "time", "2024-12-30 10:00:00"));
		}
		TailemeiMallActivity mall = start(TailemeiMallActivity.class, null);
		MyCollectionActivity mine = start(MyCollectionActivity.class, null);
		ListView goods = rows(mall, R.id.mall_list, 20), news = rows(mine, R.id.collection_list, 20);
		// With the server stopped, scrolling to the end fails the second page. Position 21 is then
		// the footer (header at 0, rows 1 to 20), and clicking it must start no activity.
		server.stop();
		scrollToEnd(mall, R.id.mall_list);
		click(goods, 21);
		scrollToEnd(mine, R.id.collection_list);
		click(news, 21);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		rows(mall, R.id.mall_list, 20);
		rows(mine, R.id.collection_list, 20);

		// With the server back, scrolling to the end asks for the failed page again and gets the
		// 21st row.
		restart();
		scrollToEnd(mall, R.id.mall_list);
		rows(mall, R.id.mall_list, 21);
		scrollToEnd(mine, R.id.collection_list);
		rows(mine, R.id.collection_list, 21);
	}

	@Test
	public void newsPagesByTabAndKeywordAndOpensAnItem() throws Exception {
		TailemeiNewsActivity news = start(TailemeiNewsActivity.class, null);
		ListView list = rows(news, R.id.news_list, 20);
		scrollToEnd(news, R.id.news_list);
		rows(news, R.id.news_list, 21);

		news.findViewById(R.id.btnNewsTabRight).performClick();
		// The right tab lists only two items, each shown as its title and time.
		assertEquals("品牌新品发布\n2024-11-09 10:00:00\n会员日优惠活动\n2024-11-08 10:00:00\n", texts(rows(news, R.id.news_list, 2)));
		news.findViewById(R.id.btnNewsTabLeft).performClick();
		rows(news, R.id.news_list, 20);
		scrollToEnd(news, R.id.news_list);
		rows(news, R.id.news_list, 21);
		((EditText) news.findViewById(R.id.select_news_header_input)).setText("联赛");
		news.findViewById(R.id.select_news_header_done).performClick();
		rows(news, R.id.news_list, 2);
		assertTrue(texts(list).startsWith("社区春季联赛开幕\n"));

		click(list, 1);
		Intent next = nextStarted();
		// The first row's news id is passed as an int extra.
		assertEquals(1, next.getIntExtra("newsId", -1));
		WebBrowseActivity web = start(WebBrowseActivity.class, next);
		assertTrue(settle(() -> (server.base() + "/files/news1.html").equals(lastUrl(web))));
		assertEquals("新闻详情", texts(web.findViewById(R.id.title)).trim());
		// 返回按钮盖住它的整个标签
		View back = web.findViewById(R.id.back_button), label = ((ViewGroup) back.getParent()).getChildAt(1);
		assertTrue(back.getWidth() >= label.getWidth() && back.getHeight() >= label.getHeight());
		back.performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void newsThatFailToLoadLeaveNoFooterAndScrollSafely() throws Exception {
		TailemeiNewsActivity news = start(TailemeiNewsActivity.class, null);
		ListView list = rows(news, R.id.news_list, 20);
		server.stop();
		scrollToEnd(news, R.id.news_list);
		// Clicking the footer left by the failed page opens nothing, and the toast reports the
		// failure.
		click(list, 21);
		seeToast("网络请求失败，请稍后再试");
		rows(news, R.id.news_list, 20);
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		restart();
		scrollToEnd(news, R.id.news_list);
		rows(news, R.id.news_list, 21);
		// With the server stopped again, a new news screen fails its first load, and scrolling its
		// list must not throw.
		server.stop();
		ShadowToast.reset();
		TailemeiNewsActivity offline = start(TailemeiNewsActivity.class, null);
		seeToast("网络请求失败，请稍后再试");
		scrollToEnd(offline, R.id.news_list);
	}

	@Test
	public void aNewsItemIsCollectedOnceFromItsPage() throws Exception {
		loginAs("13800000001", "老王");
		Intent intent = new Intent(app(), WebBrowseActivity.class).putExtra("title", "新闻详情").putExtra("type", "1")
				.putExtra("from", "news_list").putExtra("newsId", 3);
		WebBrowseActivity web = start(WebBrowseActivity.class, intent);
		// The same flow runs twice: the first pass collects the item, the second must report it as
		// already collected.
		for (String toast : new String[] {"收藏成功", "已收藏过该资讯"}) {
			web.findViewById(R.id.pop_layer_button).performClick();
			// The menu is started for a result, and its result code is handed back by hand with
			// receiveResult.
			Intent pop = shadowOf(web).getNextStartedActivityForResult().intent;
			PopLayerCollectionActivity collect = start(PopLayerCollectionActivity.class, pop);
			assertEquals("收藏", texts(collect.findViewById(R.id.tab_collect)).trim());
			collect.findViewById(R.id.tab_collect).performClick();
			assertTrue(collect.isFinishing());
			shadowOf(web).receiveResult(pop, shadowOf(collect).getResultCode(), null);
			assertTrue(settle(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
		}
		// Only one collection row exists after both passes, with the news id stored as the string
		// "3".
		assertEquals(1, server.all("collection", "username", "13800000001").size());
		assertEquals("3", server.table("collection").get(0).get("newsid"));
	}

	@Test
	public void collectionPagesAndAnItemIsRemovedFromItsPage() throws Exception {
		loginAs("13800000001", "老王");
		for (int id = 1; id <= 21; id++) {
			server.table("collection").add(StandInServer.row("username", "13800000001", "newsid", String.valueOf(id), "time", "2024-12-30 10:00:00"));
		}
		// The controller is kept so the list screen can be stopped while the page is open and
		// restarted afterwards.
		org.robolectric.android.controller.ActivityController<MyCollectionActivity> controller = org.robolectric.Robolectric.buildActivity(MyCollectionActivity.class).setup();
		MyCollectionActivity mine = controller.get();
		ListView list = rows(mine, R.id.collection_list, 20);
		assertTrue(texts(list).startsWith("冬季练习场推荐\n"));
		scrollToEnd(mine, R.id.collection_list);
		rows(mine, R.id.collection_list, 21);

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(list, 1);
		Intent next = nextStarted();
		// Opened from the collection list, the page's menu offers "取消收藏" instead of "收藏".
		assertEquals("collection_list", next.getStringExtra("from"));
		controller.pause().stop();
		WebBrowseActivity web = start(WebBrowseActivity.class, next);
		web.findViewById(R.id.pop_layer_button).performClick();
		Intent pop = shadowOf(web).getNextStartedActivityForResult().intent;
		PopLayerCollectionActivity collect = start(PopLayerCollectionActivity.class, pop);
		assertEquals("取消收藏", texts(collect.findViewById(R.id.tab_collect)).trim());
		collect.findViewById(R.id.tab_collect).performClick();
		shadowOf(web).receiveResult(pop, shadowOf(collect).getResultCode(), null);
		assertTrue(settle(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		// Removing the item leaves 20 of the 21 seeded rows.
		assertEquals(20, server.table("collection").size());

		// Restarting and resuming the list screen reloads it, and the removed item, the first row
		// before, is gone.
		controller.restart().resume();
		rows(mine, R.id.collection_list, 20);
		assertFalse(texts(list).contains("冬季练习场推荐"));
	}
}

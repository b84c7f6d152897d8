/*
 * Checks that the brand page's image rows stay inert while the ad requests fail and, once the
 * server answers, open the mall, a product, events, news and the web row.
 */
package com.prileto.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.almelix.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prileto.AppTestCase;
import com.prileto.bean.GoodsBean;
import com.prileto.tailemei.GoodsDetailActivity;
import com.prileto.tailemei.MainActivity;
import com.prileto.tailemei.TailemeiMallActivity;
import com.prileto.tailemei.TailemeiNewsActivity;
import com.prileto.tailemei.TeamActionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class TailemeiFragmentTest extends AppTestCase {
	private String tap(ListView rows, int position) throws Exception {
		// No row view is passed; the page's listener works from position alone.
		rows.performItemClick(null, position, position);
		Intent next = nextStarted();
		// An intent with no component is named by its action and data, as for a web address.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
	}

	@Test
	public void imageRowsOpenEventsAndNewsOnceTheAdsAnswer() throws Exception {
		loginAs("13900000101", "老王");
		// Stopped before the screen starts, so every request it makes fails.
		server.stop();
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.main_tab_brand).performClick();
		ListView rows = main.findViewById(R.id.tailemeiItem);
		// 服务器没有回答 (三页各提示一次失败): 图片行不能点
		assertTrue(settle(() -> ShadowToast.shownToastCount() == 3));
		assertEquals("网络请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		rows.performItemClick(null, 0, 0);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// A new server is started and the user registered on it before the screen starts again.
		server = StandInServer.start();
		loginAs("13900000101", "老王");
		MainActivity again = start(MainActivity.class, null);
		again.findViewById(R.id.main_tab_brand).performClick();
		// 回到首页再来: 仍是三行图片和官网一行
		again.findViewById(R.id.main_tab_golf).performClick();
		again.findViewById(R.id.main_tab_brand).performClick();
		ListView shown = again.findViewById(R.id.tailemeiItem);
		// Leaving the page and coming back must not add rows: three image rows and one web row.
		assertEquals(4, shown.getAdapter().getCount());
		// The click listener appears only once the ads have answered.
		assertTrue(settle(() -> shown.getOnItemClickListener() != null));
		shown.performItemClick(null, 0, 0);
		// 第一行进商城, 商品一行进它的详情
		TailemeiMallActivity mall = follow(TailemeiMallActivity.class);
		ListView goods = ((PullToRefreshListView) mall.findViewById(R.id.mall_list)).getRefreshableView();
		// Waits until more than three rows are listed so position 2 exists.
		assertTrue(settle(() -> goods.getCount() > 3));
		goods.performItemClick(goods.getChildAt(2), 2, 2);
		Intent product = opens(GoodsDetailActivity.class);
		assertEquals("球道木 3号木", ((GoodsBean) product.getSerializableExtra("goods")).getProduct().getGoodsname());
		assertEquals(TeamActionActivity.class.getName(), tap(shown, 1));
		assertEquals(TailemeiNewsActivity.class.getName(), tap(shown, 2));
		// The last row opens the brand's web address with ACTION_VIEW.
		assertEquals("android.intent.action.VIEW http://wap.brand-site.example", tap(shown, 3));
	}
}

/*
 * Part of the stand-in for the app's REST server (see StandInServer): mall, news, collection, sharing.
 * Tables (goods, news and ads are reference data from seed.json; pictures and pages are names of s.files,
 * made at start and answered as full URLs of this server: Mall.url(s, name)):
 *   "goods": product {goodsno, goodsname, goodsprice, goodsdetail, tel}, pic [picture names]
 *   "news": id (number), newstitle, newspic, newstime, newscontent (page name), newstype ("0"/"1")
 *   "ad": id, adpic (picture name), adurl (page name), adName, type ("0" brand page mall/mainPage, "1" events page taylorMade/mainPage)
 *   "collection": username, newsid (text), time (a user's collected news)
 *   "export": matchid, username, time (player lists exported by a match's organiser; reads "match": matchid, username, matchname)
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.row;

class Mall {
	static void install(final StandInServer s) {
		// 占位图片 (纯色) 与页面
		int[] colours = {0x2E7D32, 0x1565C0, 0xC62828, 0xF9A825};
		for (int i = 0; i < colours.length; i++) {
			BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64 * 36; x++) {
				img.setRGB(x % 64, x / 64, colours[i]);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", png);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			s.files.put(new String[] {"goods.png", "news.png", "ad1.png", "ad2.png"}[i], png.toByteArray());
		}
		for (Map<String, Object> n : s.table("news")) {
			page(s, n.get("newscontent"), n.get("newstitle"));
		}
		for (Map<String, Object> a : s.table("ad")) {
			page(s, a.get("adurl"), a.get("adName"));
		}

		// 品牌页轮播广告
		s.on("mall/mainPage", req -> {
			List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : s.all("ad", "type", req.get("type", "0"))) {
				ads.add(with(a, "adpic", url(s, a.get("adpic")), "adurl", url(s, a.get("adurl"))));
			}
			return ok("ads", ads);
		});
		// 商城商品, 分页
		s.on("shop/mall", req -> {
			List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : s.table("goods")) {
				goods.add(goods(s, g));
			}
			return page(goods, "goods", req);
		});
		s.on("taylorMade/goodsDetail", req -> {
			for (Map<String, Object> g : s.table("goods")) {
				if (((Map<?, ?>) g.get("product")).get("goodsno").equals(req.get("goodsid"))) {
					return ok("goods", goods(s, g));
				}
			}
			return fail("商品不存在");
		});
		// 资讯, 按类型与关键字, 分页
		s.on("shop/news", req -> {
			List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : s.all("news", "newstype", req.get("newstype", "0"))) {
				if (String.valueOf(n.get("newstitle")).contains(req.get("keyword", ""))) {
					news.add(news(s, n));
				}
			}
			return page(news, "news", req);
		});
		s.on("taylorMade/newsDetail", req -> {
			Map<String, Object> n = s.find("news", "id", req.get("newsid"));
			return n == null ? fail("资讯不存在") : ok("news", news(s, n));
		});
		s.on("taylorMade/newsCollect", req -> {
			String user = req.get("username", "");
			if (user.isEmpty()) {
				return fail("请先登录");
			} else if (s.find("news", "id", req.get("newsid")) == null) {
				return fail("资讯不存在");
			} else if (collected(s, user, req.get("newsid")) != null) {
				return fail("已收藏过该资讯");
			}
			s.table("collection").add(row("username", user, "newsid", req.get("newsid"), "time", Account.now()));
			return ok();
		});
		// 我的收藏, 新收藏的在前, 分页
		s.on("mycollection/collection", req -> {
			List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : s.all("collection", "username", req.get("username"))) {
				news.add(0, news(s, s.find("news", "id", c.get("newsid"))));
			}
			return page(news, "news", req);
		});
		s.on("mycollection/cancelNewsCollect", req -> {
			Map<String, Object> c = collected(s, req.get("username", ""), req.get("newsid"));
			if (c == null) {
				return fail("未收藏该资讯");
			}
			s.table("collection").remove(c);
			return ok();
		});
		// 发起人导出赛事球员名单
		s.on("match/exportPlayerList", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid"));
			if (m == null) {
				return fail("赛事不存在");
			} else if (!String.valueOf(m.get("username")).equals(req.get("username"))) {
				return fail("只有发起人可以导出球员名单");
			}
			s.table("export").add(row("matchid", req.get("matchid"), "username", req.get("username"), "time", Account.now()));
			return ok("message", "已导出" + m.get("matchname") + "的球员名单");
		});
	}

	private static Map<String, Object> collected(StandInServer s, String user, String newsid) {
		for (Map<String, Object> c : s.all("collection", "username", user)) {
			if (c.get("newsid").equals(newsid)) {
				return c;
			}
		}
		return null;
	}

	/** One page of rows (curpage from 1, pagesize) under the key, with the page count as text. */
	private static Map<String, Object> page(List<Map<String, Object>> rows, String key, StandInServer.Request req) {
		return ok(key, Matches.page(rows, req), "pagenum", Matches.pagenum(rows, req));
	}

	private static Map<String, Object> goods(StandInServer s, Map<String, Object> g) {
		List<Object> pics = new ArrayList<Object>();
		for (Object p : (List<?>) g.get("pic")) {
			pics.add(url(s, p));
		}
		return with(g, "pic", pics);
	}

	private static Map<String, Object> news(StandInServer s, Map<String, Object> n) {
		return with(n, "newspic", url(s, n.get("newspic")), "newscontent", url(s, n.get("newscontent")));
	}

	private static Map<String, Object> with(Map<String, Object> r, Object... keysAndValues) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(r);
		copy.putAll(row(keysAndValues));
		return copy;
	}

	/** A name of s.files as a URL of this server. */
	static String url(StandInServer s, Object name) {
		return s.base() + "/files/" + name;
	}

	private static void page(StandInServer s, Object name, Object title) {
		s.files.put(String.valueOf(name), ("<html><meta charset=\"utf-8\"><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
	}
}

/*
 * Part of the stand-in for the app's REST server (see StandInServer): scoring, quick rounds and my data.
 * Tables (matches and players are Matches' "match" and "matchuser"; a player's "point" holds the total strokes, set by
 * match/updatePlayGolfMatch or summed from the hole scores; "scoreflag" is set 1 once holes are scored, 2 when the
 * total is submitted or scoring is finished; my data counts the rounds with scoreflag 2):
 * - "holescore": matchid, username (the player), holeid ("1".."18"), par ("3"/"4"/"5"), score, putter, green and
 *   fairway ("1" yes, "0" no), keepuser (who scored it).
 * - "scorekeep": matchid, keepuser, username (player), holenum (start hole), color (tee: black/blue/white/red), set by
 *   match/recordScore.
 */
package standin;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.Matches.joined;
import static standin.Matches.split;
import static standin.Matches.text;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.row;

class Scoring {
	static void install(final StandInServer s) {
		// 参赛球员, 给了 gender (M/W) 时只列该性别; usertype 取 matchuser 行的 ("1" 嘉宾), 否则 "0"
		s.on("match/joinMatchUser", req -> {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : s.all("matchuser", "matchid", req.get("matchid"))) {
				if ("1".equals(p.get("join"))) {
					Map<String, Object> u = Account.user(s, s.find("user", "username", p.get("username")));
					if (!req.get("gender", "").isEmpty() && !req.get("gender").equals(text(u.get("gender")))) {
						continue;
					}
					users.add(row("username", u.get("username"), "nickname", u.get("nickname"), "name", u.get("name"), "headpic", u.get("headpic"),
							"gender", text(u.get("gender")), "handicap", handicap(u), "city", u.get("cityname"), "province", u.get("provincename"),
							"mobile", text(u.get("mobile")), "email", text(u.get("email")), "point", Math.max(0, number(p.get("point"))), "team", "", "usertype", p.getOrDefault("usertype", "0")));
				}
			}
			return s.find("match", "matchid", req.get("matchid")) == null ? fail("比赛不存在") : ok("users", users);
		});
		// 开始逐洞记分: 记下记分人为每位球员选的开打球洞和T台
		s.on("match/recordScore", req -> {
			List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for (String who : split(req.get("curUsers", ""))) {
				if (joined(s, "matchuser", "matchid", req.get("matchid"), who) == null) {
					return fail("所选球员未参加此比赛");
				}
				Map<String, Object> u = s.find("user", "username", who);
				users.add(row("username", who, "nickname", u.get("nickname"), "headpic", text(u.get("headpic"))));
			}
			if (users.isEmpty() || number(req.get("fristhole")) < 1 || number(req.get("fristhole")) > 18) {
				return fail("请选择记分球员和开打球洞");
			}
			for (Map<String, Object> u : users) {
				Map<String, Object> k = keep(s, req.get("matchid"), req.get("keepUser"), u.get("username"));
				if (k == null) {
					s.table("scorekeep").add(k = row("matchid", req.get("matchid"), "keepuser", req.get("keepUser"), "username", u.get("username")));
				}
				k.put("holenum", String.valueOf(number(req.get("fristhole"))));
				k.put("color", req.get("color", "black"));
			}
			return ok("message", "开始记分", "scoreback", row("curuser", users));
		});
		// 记分页的球场信息, 以及记分人上次为该球员选的开打球洞和T台
		s.on("match/holeScore", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid")), u = s.find("user", "username", req.get("curUser"));
			if (m == null) {
				return fail("比赛不存在");
			}
			String flag = text(m.get("csiteid18")).matches("[1-9]\\d*") ? "1" : text(m.get("csiteid9a")).matches("[1-9]\\d*") ? "2" : "0";
			Map<String, Object> users = row("sitename", m.get("sitename"), "siteflag", flag, "eighteensite", m.get("csitename18"), "frontninesite", m.get("csitename9a"),
					"behindninesite", m.get("csitename9b"), "curUser", req.get("curUser", ""), "nickname", u == null ? "" : u.get("nickname"), "headpic", u == null ? "" : text(u.get("headpic")));
			Map<String, Object> k = keep(s, req.get("matchid"), req.get("keepUser"), req.get("curUser"));
			if (k != null) {
				users.put("holenum", k.get("holenum"));
				users.put("color", k.get("color"));
			}
			return ok("users", users);
		});
		// 某球员某洞的成绩; 未记分时 par 为 null
		s.on("match/holeInfo", req -> {
			Map<String, Object> h = hole(s, req.get("matchid"), req.get("curUser"), req.get("holeid"));
			return ok("hole", h != null ? h : row("holeid", req.get("holeid"), "par", null, "score", "", "putter", "", "green", "0", "fairway", "0"));
		});
		s.on("match/saveHoleScore", req -> {
			String id = req.get("matchid"), who = req.get("curUser"), par = req.get("par", "");
			int holeid = number(req.get("holeid")), score = number(req.get("score")), putter = number(req.get("putter"));
			Map<String, Object> p = joined(s, "matchuser", "matchid", id, who);
			if (p == null || holeid < 1 || holeid > 18) {
				return fail("该球员未参加此比赛");
			} else if (!par.matches("[345]")) {
				return fail("标准杆的数值只能为3,4,5");
			} else if (score < 1 || score > 99 || putter < 0 || putter > score) {
				return fail("杆数或推杆数不正确");
			}
			Map<String, Object> h = hole(s, id, who, holeid);
			if (h == null) {
				s.table("holescore").add(h = row("matchid", id, "username", who, "holeid", String.valueOf(holeid)));
			}
			h.putAll(row("par", par, "score", String.valueOf(score), "putter", String.valueOf(putter), "green", "1".equals(req.get("green")) ? "1" : "0",
					"fairway", "1".equals(req.get("failway")) ? "1" : "0", "keepuser", req.get("keepUser")));
			int total = 0;
			for (Map<String, Object> each : holes(s, id, who)) {
				total += number(each.get("score"));
			}
			p.put("point", String.valueOf(total));
			p.put("scoreflag", Math.max(1, number(p.get("scoreflag"))));
			Map<String, Object> next = row("holeid", String.valueOf(holeid % 18 + 1)), known = hole(s, id, who, next.get("holeid"));
			if (known != null) {
				next.put("nextPar", known.get("par"));
			}
			return ok("message", "第" + holeid + "洞成绩已保存", "nextHole", next);
		});
		s.on("match/checkRecordFinished", req -> {
			List<String> open = new ArrayList<String>();
			for (String who : split(req.get("curUsers", ""))) {
				int left = 18 - holes(s, req.get("matchid"), who).size();
				if (left > 0) {
					Map<String, Object> u = s.find("user", "username", who);
					open.add((u == null ? who : u.get("nickname")) + "还有" + left + "个球洞未记分");
				}
			}
			return open.isEmpty() ? ok("isFinished", "1") : ok("isFinished", "0", "message", String.join("，", open) + "，确定完成记分吗？");
		});
		s.on("match/FinshScore", req -> {
			for (String who : split(req.get("curUsers", ""))) {
				Map<String, Object> p = joined(s, "matchuser", "matchid", req.get("matchid"), who);
				if (p != null && !holes(s, req.get("matchid"), who).isEmpty()) {
					p.put("scoreflag", 2);
				}
			}
			return ok("message", "记分完成");
		});
		// 总杆数录入: 读回已交的杆数 (未交为 "0") 和差点
		s.on("match/simpleRecord", req -> {
			Map<String, Object> p = joined(s, "matchuser", "matchid", req.get("matchid"), req.get("username"));
			return p == null ? fail("该球员未参加此比赛")
					: ok("historyScore", text(p.get("point")).isEmpty() ? "0" : p.get("point"), "handicap", handicap(s.find("user", "username", req.get("username"))));
		});
		s.on("match/updatePlayGolfMatch", req -> {
			Map<String, Object> p = joined(s, "matchuser", "matchid", req.get("matchid"), req.get("username"));
			int point = number(req.get("point"));
			if (p == null) {
				return fail("该球员未参加此比赛");
			} else if (point < 1 || point > 999) {
				return fail("杆数输入不正确");
			}
			p.put("point", String.valueOf(point));
			p.put("scoreflag", 2);
			return ok("message", "成绩已提交");
		});
		// 打高尔夫: 一场只记总杆数的快速记分
		s.on("matchUser/playGolf", req -> {
			int point = number(req.get("point"));
			if (s.find("user", "username", req.get("user")) == null) {
				return fail("用户不存在");
			} else if (point < 1 || point > 999) {
				return fail("杆数输入不正确");
			}
			String id = s.newId();
			s.table("match").add(row("matchid", id, "matchname", req.get("matchname", "打高尔夫"), "matchtime", Account.now(), "matchuser", req.get("user"),
					"username", req.get("user"), "matchsite", -1, "sitename", req.get("site", ""), "open", "Y", "istemp", "1", "matchremark", "", "matchaward", "",
					"matchwomanaward", "0", "matchstatus", "0", "type", 0, "teamids", "", "csiteid18", 0, "csiteid9a", 0, "csiteid9b", 0, "csitename18", "",
					"csitename9a", "", "csitename9b", "", "createtime", Account.now()));
			Map<String, Object> p = Matches.player("matchid", id, req.get("user"), "", "", "1");
			p.putAll(row("point", String.valueOf(point), "scoreflag", 2));
			s.table("matchuser").add(p);
			return ok("message", "成绩已提交");
		});
		// 我的数据: 已完成的回合
		s.on("myplaydata/playdata", req -> {
			List<Map<String, Object>> rounds = rounds(s, req.get("username")), holed = new ArrayList<Map<String, Object>>();
			int best = 0;
			for (Map<String, Object> r : rounds) {
				best = best == 0 ? number(r.get("point")) : Math.min(best, number(r.get("point")));
				if (r.containsKey("totalPutter")) {
					holed.add(r);
				}
			}
			return ok("data", row("username", req.get("username"), "finished", String.valueOf(rounds.size()), "averagescore", avg(rounds, "point", 1),
					"averageputter", avg(holed, "totalPutter", 1), "greenpercent", avg(holed, "greenPercent", 100), "fairwaypercent", avg(holed, "fairwayPercent", 100),
					"best", String.valueOf(best), "startdate", rounds.isEmpty() ? "" : rounds.get(0).get("matchtime")));
		});
		// 深度数据: 按球场 (siteid "0" 全部)、时间段筛选后最近 recent 场, 早的在前
		String[] details = {"avgscore", "point", "avgputter", "totalPutter", "green", "greenPercent", "fairway", "fairwayPercent"};
		for (int i = 0; i < details.length; i += 2) {
			final String key = details[i + 1];
			s.on("myplaydata/" + details[i], req -> {
				Date from = date(req.get("startdate")), to = date(req.get("enddate"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> r : rounds(s, req.get("username"))) {
					Date t = date(text(r.get("matchtime")));
					if (r.containsKey(key) && (req.get("siteid", "0").equals("0") || req.get("siteid").equals(r.get("siteid")))
							&& (from == null || !t.before(from)) && (to == null || t.getTime() < to.getTime() + 60000)) {
						rows.add(r);
					}
				}
				rows = rows.subList(Math.max(0, rows.size() - Math.max(1, number(req.get("recent")))), rows.size());
				return rows.isEmpty() ? fail("暂无数据") : ok("avg", avg(rows, key, 1), "info", Matches.page(rows, req));
			});
		}
	}

	static Map<String, Object> keep(StandInServer s, Object matchid, Object keepuser, Object username) {
		for (Map<String, Object> k : s.all("scorekeep", "matchid", matchid)) {
			if (k.get("keepuser").equals(keepuser) && k.get("username").equals(username)) {
				return k;
			}
		}
		return null;
	}

	static List<Map<String, Object>> holes(StandInServer s, Object matchid, Object username) {
		List<Map<String, Object>> holes = s.all("holescore", "matchid", matchid);
		holes.removeIf(h -> !h.get("username").equals(username));
		return holes;
	}

	static Map<String, Object> hole(StandInServer s, Object matchid, Object username, Object holeid) {
		for (Map<String, Object> h : holes(s, matchid, username)) {
			if (h.get("holeid").equals(String.valueOf(holeid))) {
				return h;
			}
		}
		return null;
	}

	/** A user's finished rounds, oldest first: matchname, matchtime, siteid, point, and from the hole scores (if any) totalPutter, greenPercent, fairwayPercent. */
	static List<Map<String, Object>> rounds(StandInServer s, String username) {
		List<Map<String, Object>> rounds = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.all("matchuser", "username", username)) {
			Map<String, Object> m = s.find("match", "matchid", p.get("matchid"));
			if (m != null && number(p.get("scoreflag")) == 2 && number(p.get("point")) > 0) {
				Map<String, Object> r = row("matchname", m.get("matchname"), "matchtime", m.get("matchtime"), "siteid", text(m.get("matchsite")), "point", p.get("point"));
				List<Map<String, Object>> holes = holes(s, p.get("matchid"), username);
				if (!holes.isEmpty()) {
					int putts = 0, green = 0, fairway = 0;
					for (Map<String, Object> h : holes) {
						putts += number(h.get("putter"));
						green += number(h.get("green"));
						fairway += number(h.get("fairway"));
					}
					r.putAll(row("totalPutter", String.valueOf(putts), "greenPercent", format(100.0 * green / holes.size()), "fairwayPercent", format(100.0 * fairway / holes.size())));
				}
				rounds.add(r);
			}
		}
		rounds.sort(Comparator.comparing(r -> text(r.get("matchtime"))));
		return rounds;
	}

	/** The mean of a key over rows, divided by scale, as text ("0" for no rows); a rate (…Percent) is first rounded to a whole percent. */
	static String avg(List<Map<String, Object>> rows, String key, double scale) {
		double sum = 0;
		for (Map<String, Object> r : rows) {
			sum += Double.parseDouble(text(r.get(key)));
		}
		double mean = key.endsWith("Percent") ? Math.round(sum / rows.size()) : sum / rows.size();
		return rows.isEmpty() ? "0" : format(mean / scale);
	}

	static String format(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	static String handicap(Map<String, Object> u) {
		return u == null || text(u.get("handicap")).isEmpty() ? "0" : text(u.get("handicap"));
	}

	static int number(Object value) {
		try {
			return Integer.parseInt(text(value).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A time as the app sends it ("yyyy-MM-dd HH:mm", also unpadded, or with seconds), or null. */
	static Date date(String text) {
		try {
			return new SimpleDateFormat("yyyy-M-d H:m").parse(text);
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Part of the stand-in for the app's REST server (see StandInServer): matches, courses, invitations, the match
 * hall, my matches and activities, quick rounds.
 * Tables:
 * - "site" (seed.json, BallPlaceBean keys): siteid, sitename, city (id of seed "province"), cityname, provincename,
 *   siteflag ("1" 18-hole sub-courses, "2" nine-hole ones, "3" both), type ("0" normal, "1" recommended),
 *   sitetype ("2" listed course, "1" a name a user typed: site/addDefinedSite).
 * - "childsite" (seed.json, ChildBallPlaceBean keys): sid, siteid, sitename, csitename, holenum ("18" or "9").
 * - "match" (GameBean keys): matchid, matchname, matchtime ("yyyy-MM-dd HH:mm:ss"), matchuser and username (both the
 *   organiser's username), matchsite (int site id, -1 a typed name), sitename, open ("Y"/"N"), istemp ("1" a quick
 *   round, "0"), matchremark, matchaward (comma-separated prizes), matchwomanaward ("0"), matchstatus ("0" set up,
 *   "1" over, "3" cancelled; answered as "2" started once its time is past), type (int 0), teamids (comma-separated
 *   invited team ids), csiteid18, csiteid9a, csiteid9b (int sid of "childsite", 0 none), csitename18, csitename9a,
 *   csitename9b ("" none), createtime. Answered by game(): + nickname, name, mobile (organiser's), personcount
 *   (joined players), userflag ("1" the asking user organises or is invited).
 * - "matchuser" (players and invitations of a match): matchid, username, teamid (the invited team, "" else), msgid
 *   (the MATCHINVITEMSG message in Account's "messages", which carries matchid; "" for the organiser), join ("1" plays,
 *   "0" invited, not yet joined: accepting the message sets "1"), scoreflag (int 0 no score yet, 1/2 scored),
 *   point (the player's score text, "" none).
 * Read here, made elsewhere: "activity" (ActivityBean keys: activityid, activityname, activitytime
 * "yyyy-MM-dd HH:mm:ss", user = organiser's username), "activityuser" (as "matchuser" with activityid in place of
 * matchid; match/invitedJoin with an activityid fills it with ACTIVITYINVITEMSG messages), "brandactivity" (brand
 * events, TeamActivityBean keys: activityid, activityname, startdate "yyyy-MM-dd HH:mm:ss") with Account's
 * "applications" (a user's sign-ups: activityid, username).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.row;

class Matches {
	static void install(final StandInServer s) {
		s.on("site/getSite", req -> {
			List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> site : s.table("site")) {
				if ((site.get("sitename") + " " + site.get("cityname") + " " + site.get("provincename")).contains(req.get("keywords", ""))) {
					sites.add(site);
				}
			}
			return ok("pagenum", pagenum(sites, req), "sites", page(sites, req));
		});
		s.on("site/addDefinedSite", req -> {
			if (req.get("sitename", "").isEmpty()) {
				return fail("请输入球场名称");
			}
			s.table("site").add(row("siteid", s.newId(), "sitename", req.get("sitename"), "city", "", "cityname", "", "provincename", "", "siteflag", "1", "type", "0", "sitetype", "1"));
			return ok("message", "球场已添加");
		});
		// 子球场, holenum 可按 18 或 9 洞筛选; 没有时 code "0"
		s.on("site/getsetedSite", req -> {
			List<Map<String, Object>> subs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : s.all("childsite", "siteid", req.get("siteid"))) {
				if (req.get("holenum") == null || req.get("holenum").equals(c.get("holenum"))) {
					subs.add(c);
				}
			}
			return subs.isEmpty() ? fail("暂无子球场") : ok("sites", subs);
		});
		s.on("match/addMatch", req -> {
			Map<String, Object> j = req.json("jsondata");
			String user = text(j.get("matchuser")), time = time(text(j.get("matchtime")));
			if (s.find("user", "username", user) == null) {
				return fail("用户不存在");
			} else if (text(j.get("matchname")).isEmpty() || text(j.get("sitename")).isEmpty()) {
				return fail("请填写比赛名称和球场");
			} else if (time == null) {
				return fail("比赛时间不正确");
			}
			String id = s.newId();
			Map<String, Object> m = row("matchid", id, "matchname", j.get("matchname"), "matchtime", time, "matchuser", user, "username", user,
					"matchsite", Integer.parseInt(text(j.get("matchsite"))), "sitename", j.get("sitename"), "open", j.get("open"),
					"istemp", "1".equals(text(j.get("istemp"))) ? "1" : "0", "matchremark", text(j.get("matchremark")), "matchaward", text(j.get("matchaward")),
					"matchwomanaward", "0", "matchstatus", "0", "type", 0, "teamids", "", "createtime", Account.now());
			String[] subs = {"eighteenSite", "18", "frontNineSite", "9a", "behindNineSite", "9b"};
			for (int i = 0; i < subs.length; i += 2) {
				Map<String, Object> c = s.find("childsite", "sid", text(j.get(subs[i])));
				m.put("csiteid" + subs[i + 1], c == null ? 0 : Integer.parseInt(text(c.get("sid"))));
				m.put("csitename" + subs[i + 1], c == null ? "" : c.get("csitename"));
			}
			s.table("match").add(m);
			if ("1".equals(text(j.get("isJoin")))) {
				s.table("matchuser").add(player("matchid", id, user, "", "", "1"));
			}
			invite(s, m, "matchid", user, text(j.get("mriendsids")), text(j.get("teamids")));
			return ok("message", "创建比赛成功", "matchid", id);
		});
		// 邀请好友和球队加入比赛 (matchid) 或活动 (activityid)
		s.on("match/invitedJoin", req -> {
			String key = req.get("matchid") != null ? "matchid" : "activityid";
			Map<String, Object> target = s.find(key.equals("matchid") ? "match" : "activity", key, req.get(key));
			if (target == null) {
				return fail("比赛不存在");
			} else if (req.get("friendsids", "").isEmpty() && req.get("teamids", "").isEmpty()) {
				return fail("请选择邀请的球队或好友");
			}
			invite(s, target, key, req.get("username"), req.get("friendsids", ""), req.get("teamids", ""));
			return ok("message", "邀请已发送");
		});
		s.on("match/checkJoin", req -> ok("flag", joined(s, "matchuser", "matchid", req.get("matchid"), req.get("username")) == null ? "0" : "1"));
		// 比赛详情
		s.on("match/matchHall", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid"));
			return m == null ? fail("比赛不存在") : ok("matchSearch", game(s, m, req.get("username")));
		});
		// 赛事大厅: 当月公开的比赛 (不含快速记分和已取消的), 按天分组
		s.on("match/getMatch", req -> {
			List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("match")) {
				if ("Y".equals(m.get("open")) && "0".equals(m.get("istemp")) && !"3".equals(m.get("matchstatus")) && text(m.get("matchtime")).startsWith(req.get("curtime") + "-")) {
					games.add(game(s, m, null));
				}
			}
			games.sort(Comparator.comparing(g -> text(g.get("matchtime"))));
			return ok("count", String.valueOf(games.size()), "matchs", days(page(games, req), "matchtime", "dayMatchs"));
		});
		// 我的比赛和活动: 当月发起或参加的比赛 (flag 0), 活动 (flag 1), 报名的品牌活动 (flag 2), 按天分组
		s.on("match/getMatchActivity", req -> {
			String me = req.get("userid");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("match")) {
				Map<String, Object> p = joined(s, "matchuser", "matchid", m.get("matchid"), me);
				if (me.equals(m.get("matchuser")) || p != null) {
					items.add(item(0, m.get("matchname"), m.get("matchtime"), m.get("matchid"), p == null ? 0 : p.get("scoreflag"), m.get("matchuser")));
				}
			}
			for (Map<String, Object> a : s.table("activity")) {
				if (me.equals(a.get("user")) || joined(s, "activityuser", "activityid", a.get("activityid"), me) != null) {
					items.add(item(1, a.get("activityname"), a.get("activitytime"), a.get("activityid"), 0, a.get("user")));
				}
			}
			for (Map<String, Object> apply : s.all("applications", "username", me)) {
				Map<String, Object> b = s.find("brandactivity", "activityid", apply.get("activityid"));
				if (b != null) {
					items.add(item(2, b.get("activityname"), b.get("startdate"), b.get("activityid"), 0, ""));
				}
			}
			items.removeIf(i -> !text(i.get("startTime")).startsWith(req.get("curtime") + "-"));
			return ok("count", String.valueOf(items.size()), "matchActivity", days(items, "startTime", "matchactivity"));
		});
		// 快速记分的比赛: 用户发起或参加的, 新的在前
		s.on("match/playGolfList", req -> {
			String me = req.get("username");
			List<Map<String, Object>> rounds = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("match")) {
				Map<String, Object> p = joined(s, "matchuser", "matchid", m.get("matchid"), me);
				if ("1".equals(m.get("istemp")) && (me.equals(m.get("matchuser")) || p != null)) {
					Map<String, Object> g = game(s, m, me);
					g.put("point", p == null ? "" : p.get("point"));
					rounds.add(g);
				}
			}
			rounds.sort(Comparator.comparing((Map<String, Object> g) -> text(g.get("matchtime"))).reversed());
			return ok("pagenum", pagenum(rounds, req), "matchs", page(rounds, req));
		});
	}

	/** A match as the app reads it (GameBean keys), for the asking user (may be null). */
	static Map<String, Object> game(StandInServer s, Map<String, Object> m, String me) {
		Map<String, Object> g = new LinkedHashMap<String, Object>(m), u = s.find("user", "username", m.get("matchuser"));
		int count = 0;
		boolean mine = m.get("matchuser").equals(me);
		for (Map<String, Object> p : s.all("matchuser", "matchid", m.get("matchid"))) {
			count += "1".equals(p.get("join")) ? 1 : 0;
			mine |= p.get("username").equals(me);
		}
		boolean started = "0".equals(m.get("matchstatus")) && text(m.get("matchtime")).compareTo(Account.now()) < 0;
		g.putAll(row("nickname", u.get("nickname"), "name", u.get("name") == null ? "" : u.get("name"), "mobile", u.get("mobile"), "personcount", String.valueOf(count),
				"userflag", mine ? "1" : "0",
				"matchstatus", started ? "2" : m.get("matchstatus")));
		return g;
	}

	/** The player row of a user who plays (join "1") in a match or activity, or null. */
	static Map<String, Object> joined(StandInServer s, String table, String key, Object id, String username) {
		for (Map<String, Object> p : s.all(table, key, id)) {
			if (p.get("username").equals(username) && "1".equals(p.get("join"))) {
				return p;
			}
		}
		return null;
	}

	static Map<String, Object> player(String key, Object id, Object username, Object teamid, Object msgid, String join) {
		return row(key, id, "username", username, "teamid", teamid, "msgid", msgid, "join", join, "scoreflag", 0, "point", "");
	}

	/** Invites friends (usernames) and the members of teams (ids) not yet in the match or activity, each by a message. */
	static void invite(StandInServer s, Map<String, Object> target, String key, String from, String friends, String teams) {
		boolean match = key.equals("matchid");
		String table = match ? "matchuser" : "activityuser", id = text(target.get(key));
		List<String[]> who = new ArrayList<String[]>();
		for (String f : split(friends)) {
			who.add(new String[] {f, ""});
		}
		for (String t : split(teams)) {
			for (Map<String, Object> tu : s.all("teamuser", "teamid", t)) {
				who.add(new String[] {text(tu.get("username")), t});
			}
			List<String> ids = new ArrayList<String>(split(text(target.get("teamids"))));
			if (!ids.contains(t)) {
				ids.add(t);
			}
			target.put("teamids", String.join(",", ids));
		}
		Map<String, Object> me = s.find("user", "username", from);
		for (String[] w : who) {
			boolean there = w[0].equals(from);
			for (Map<String, Object> p : s.all(table, key, id)) {
				there |= p.get("username").equals(w[0]);
			}
			if (!there && s.find("user", "username", w[0]) != null) {
				Map<String, Object> msg = Account.message(s, w[0], from, match ? "MATCHINVITEMSG" : "ACTIVITYINVITEMSG",
						(me == null ? from : me.get("nickname")) + "邀请您参加" + target.get(match ? "matchname" : "activityname"));
				msg.put(key, id);
				s.table(table).add(player(key, id, w[0], w[1], msg.get("msgid"), "0"));
			}
		}
	}

	static Map<String, Object> item(int flag, Object name, Object time, Object id, Object scoreflag, Object createuser) {
		return row("type", 0, "name", name, "startTime", time, "id", id, "scoreflag", scoreflag, "createuser", createuser, "flag", flag);
	}

	/** Rows grouped by the day of their time key, in time order: [{day, listKey: [rows]}]. */
	static List<Object> days(List<Map<String, Object>> rows, String timeKey, String listKey) {
		rows.sort(Comparator.comparing(r -> text(r.get(timeKey))));
		Map<String, List<Object>> days = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> r : rows) {
			days.computeIfAbsent(text(r.get(timeKey)).substring(0, 10), d -> new ArrayList<Object>()).add(r);
		}
		List<Object> out = new ArrayList<Object>();
		days.forEach((day, list) -> out.add(row("day", day, listKey, list)));
		return out;
	}

	/** One page of rows (curpage from 1, pagesize). */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, StandInServer.Request req) {
		int size = Integer.parseInt(req.get("pagesize", "20")), from = (Integer.parseInt(req.get("curpage", "1")) - 1) * size;
		return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	static String pagenum(List<Map<String, Object>> rows, StandInServer.Request req) {
		int size = Integer.parseInt(req.get("pagesize", "20"));
		return String.valueOf((rows.size() + size - 1) / size);
	}

	static List<String> split(String csv) {
		List<String> out = new ArrayList<String>(Arrays.asList(csv.split(",")));
		out.remove("");
		return out;
	}

	static String text(Object value) {
		if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).intValue()) {
			return String.valueOf(((Number) value).intValue());
		}
		return value == null ? "" : String.valueOf(value);
	}

	/** A time as the app sends it ("2024-3-5 9:05:00") as "yyyy-MM-dd HH:mm:ss", or null. */
	static String time(String text) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d H:m:s");
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(text));
		} catch (Exception e) {
			return null;
		}
	}
}

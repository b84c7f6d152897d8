/*
 * Part of the stand-in for the app's REST server (see StandInServer): match and activity details
 * (members, invitations sent again, prizes, photos), match search, activities, brand events, sign-ups and payment.
 * Tables made here:
 * - "matchpic": id (int), matchid, matchpic (URL of the uploaded file, kept in s.files). At most 6 a match.
 * - "matchaward": matchid, award (one of the match's comma-separated matchaward prizes), user (a winner's username).
 * - "activity" (ActivityBean keys): activityid, activityname, activitytime ("yyyy-MM-dd HH:mm:ss"), activitysite,
 *   activityremark, user (the organiser's username), teamids (invited team ids, comma-separated), createtime. Answered
 *   with status ("0" coming, "1" once its time is past), name and nickname (the organiser's), personcount (joined).
 *   Its players and invitations are in "activityuser", rows as Matches' "matchuser" with activityid for matchid.
 * - "brandactivity" (seed.json, TeamActivityBean keys): activityid (int), activityname, initiator, startdate, city,
 *   place, fee (per person), schedule (name of its page in s.files, answered as a URL).
 * Sign-ups are Account's "applications"; answered as PayBean rows: applyNo ("BM" + applyid), total (fee for the
 * applicant and each of the ballfriend names), status (0 unpaid, 1 expired: unpaid when the event has begun, 2 paid,
 * 3 cancelled after paying, refund in progress, 4 refunded), startDate, place. Payment is never marked here: Alipay
 * would report it to the real server, not the app.
 * Reads Matches' "match" and "matchuser", Account's "user" and "messages", Teams' "team", Mall's "ad" (type "1").
 * Members are answered as GameDetailTeamUserBean/GameDetailVipBean rows: userid (= username), name, nickname,
 * headpic, gender, handicap, point ("0" until scored), pointtype ("1" scored, "0"), scoreflag (int), msgid, msgstatus
 * (of the invitation message), teamid; grouped by team as {teamid, teamname, name (the team's name, "个人" without a
 * team), users | unjoinuser: [members]}.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Matches.text;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.row;

class Details {
	static void install(final StandInServer s) {
		// 发起人修改未开赛的赛事: 时间, 球场, 子球场
		s.on("match/modifyMatch", req -> {
			Map<String, Object> j = req.json("jsondata"), m = s.find("match", "matchid", j.get("matchid"));
			String time = time(text(j.get("matchtime")));
			if (m == null) {
				return fail("赛事不存在");
			} else if (!m.get("matchuser").equals(j.get("username"))) {
				return fail("只有发起人可以修改赛事信息");
			} else if (!"0".equals(status(s, "match", m))) {
				return fail("赛事已开赛，不可修改");
			} else if (time == null) {
				return fail("比赛时间不正确");
			}
			m.putAll(row("matchtime", time, "sitename", j.get("sitename"), "matchsite", num(j.get("matchsite"))));
			for (String k : new String[] {"18", "9a", "9b"}) {
				m.putAll(row("csiteid" + k, num(j.get("csiteid" + k)), "csitename" + k, text(j.get("csitename" + k))));
			}
			return ok("message", "赛事信息已修改");
		});
		s.on("match/matchOver", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid"));
			if (m == null || !"2".equals(status(s, "match", m))) {
				return fail("只能结束已开赛的赛事");
			}
			m.put("matchstatus", "1");
			return ok("message", "赛事已结束");
		});
		// GameOfaActivityDetailActivity 取消活动也用这里, 活动编号作 matchid
		s.on("match/matchCancel", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid"));
			if (m == null) {
				return removeActivity(s, req.get("matchid"));
			} else if (!"0".equals(status(s, "match", m))) {
				return fail("赛事已开赛，不可取消");
			}
			m.put("matchstatus", "3");
			return ok("message", "赛事已取消");
		});
		// 退出赛事 (user 为自己) 或踢出球员
		s.on("matchUser/removeMatchUser", req -> {
			Map<String, Object> p = Matches.joined(s, "matchuser", "matchid", req.get("matchid"), req.get("user"));
			if (p == null) {
				return fail("该球友未参加此赛事");
			}
			s.table("matchuser").remove(p);
			return ok("message", "已退出赛事");
		});
		// 参加的球员: usertype "0" 按球队分组, "1" 不分组; matchid 或 activityid
		s.on("match/getMatchActivityUser", req -> {
			String kind = req.get("matchid") != null ? "match" : "activity", id = req.get(kind + "id");
			if (s.find(kind, kind + "id", id) == null) {
				return fail(kind.equals("match") ? "赛事不存在" : "活动不存在");
			}
			List<Map<String, Object>> players = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : s.all(kind + "user", kind + "id", id)) {
				if ("1".equals(p.get("join"))) {
					players.add(member(s, p));
				}
			}
			return ok("matchActivity", "1".equals(req.get("usertype")) ? players : teams(s, players, "users"));
		});
		s.on("match/unJoinMatchUser", req -> unjoined(s, "match", req.get("matchid")));
		s.on("match/againInviteMatchUser", req -> again(s, "match", req));
		s.on("match/matchPicDetail", req -> s.find("match", "matchid", req.get("matchid")) == null ? fail("赛事不存在") : ok("matchPic", s.all("matchpic", "matchid", req.get("matchid"))));
		s.on("match/addMatchPic", req -> {
			String id = req.get("matchid", ""), pid = s.newId();
			if (s.find("match", "matchid", id) == null || req.files.isEmpty()) {
				return fail("上传失败");
			} else if (s.all("matchpic", "matchid", id).size() >= 6) {
				return fail("最多上传6张赛事图片");
			}
			s.files.put("matchpic" + pid + ".jpg", req.files.values().iterator().next());
			s.table("matchpic").add(row("id", Integer.parseInt(pid), "matchid", id, "matchpic", s.base() + "/files/matchpic" + pid + ".jpg"));
			return ok("message", "上传成功");
		});
		s.on("match/delMatchPic", req -> {
			Map<String, Object> p = s.find("matchpic", "id", req.get("id"));
			if (p == null || !p.get("matchid").equals(req.get("matchid"))) {
				return fail("图片不存在");
			}
			s.table("matchpic").remove(p);
			s.files.remove("matchpic" + req.get("id") + ".jpg");
			return ok("message", "删除成功", "matchPic", s.all("matchpic", "matchid", req.get("matchid")));
		});
		// 搜索公开的赛事 (赛事名称或发起人昵称), 按赛事名称首字母分组
		s.on("match/searchMatch", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("match")) {
				Map<String, Object> g = Matches.game(s, m, null);
				if ("Y".equals(m.get("open")) && "0".equals(m.get("istemp")) && !"3".equals(m.get("matchstatus")) && Teams.has(g, req.get("keywords", ""), "matchname", "nickname")) {
					g.put("matchnamepy", Teams.py(m.get("matchname")));
					rows.add(g);
				}
			}
			return Teams.letters("matchusersite", rows, "matchnamepy", req);
		});
		// 赛事的奖项与获奖者; 未颁发的奖项带一个空位 (发起人从这一行颁奖)
		s.on("matchAward/getMatchAwardList", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid"));
			if (m == null) {
				return fail("赛事不存在");
			}
			List<Object> awards = new ArrayList<Object>();
			for (String award : Matches.split(text(m.get("matchaward")))) {
				List<Object> winners = new ArrayList<Object>();
				for (Map<String, Object> w : s.all("matchaward", "matchid", m.get("matchid"))) {
					if (award.equals(w.get("award"))) {
						Map<String, Object> u = Account.user(s, s.find("user", "username", w.get("user")));
						winners.add(row("matchid", m.get("matchid"), "award", award, "user", w.get("user"), "nickname", u.get("nickname"),
								"name", text(u.get("name")).isEmpty() ? u.get("nickname") : u.get("name"), "gender", text(u.get("gender")), "headpic", u.get("headpic")));
					}
				}
				if (winners.isEmpty()) {
					winners.add(row("matchid", m.get("matchid"), "award", award, "user", "", "nickname", "", "name", "", "gender", "", "headpic", ""));
				}
				awards.add(row("matchid", m.get("matchid"), "award", award, "userList", winners));
			}
			return ok("MatchAwardList", awards);
		});
		// 颁奖: jsonusers 为获奖者用户名的 JSON 数组, 替换该奖项原有的获奖者
		s.on("matchAward/grantAwardForUser", req -> {
			Map<String, Object> m = s.find("match", "matchid", req.get("matchid"));
			String award = req.get("award", "");
			List<String> users = Arrays.asList(StandInServer.GSON.fromJson(req.get("jsonusers", "[]"), String[].class));
			if (m == null || !Matches.split(text(m.get("matchaward"))).contains(award)) {
				return fail("奖项不存在");
			} else if ("0".equals(status(s, "match", m))) {
				return fail("赛事未开赛，不能颁奖");
			} else if (users.isEmpty()) {
				return fail("请选择获奖人员");
			}
			for (String u : users) {
				if (Matches.joined(s, "matchuser", "matchid", m.get("matchid"), u) == null) {
					return fail("获奖人员须参加此赛事");
				}
			}
			s.table("matchaward").removeIf(w -> w.get("matchid").equals(m.get("matchid")) && award.equals(w.get("award")));
			for (String u : users) {
				s.table("matchaward").add(row("matchid", m.get("matchid"), "award", award, "user", u));
			}
			return ok("message", "颁奖成功");
		});
		activities(s);
	}

	static void activities(final StandInServer s) {
		s.on("activity/addActivity", req -> {
			Map<String, Object> j = req.json("jsondata");
			String user = text(j.get("user")), time = time(text(j.get("activitytime"))), id = s.newId();
			if (s.find("user", "username", user) == null) {
				return fail("用户不存在");
			} else if (text(j.get("activityname")).isEmpty() || text(j.get("activitysite")).isEmpty()) {
				return fail("请填写活动名称和地点");
			} else if (time == null) {
				return fail("活动时间不正确");
			}
			Map<String, Object> a = row("activityid", id, "activityname", j.get("activityname"), "activitytime", time, "activitysite", j.get("activitysite"),
					"activityremark", text(j.get("activityremark")), "user", user, "teamids", "", "createtime", Account.now());
			s.table("activity").add(a);
			if ("1".equals(text(j.get("isJoin")))) {
				s.table("activityuser").add(Matches.player("activityid", id, user, "", "", "1"));
			}
			Matches.invite(s, a, "activityid", user, text(j.get("mriendsids")), text(j.get("teamids")));
			return ok("message", "创建活动成功", "activityid", id);
		});
		s.on("activity/getActivityDetails", req -> {
			Map<String, Object> a = s.find("activity", "activityid", req.get("activityid"));
			if (a == null) {
				return fail("活动不存在");
			}
			Map<String, Object> v = new LinkedHashMap<String, Object>(a), u = Account.user(s, s.find("user", "username", a.get("user")));
			int count = 0;
			for (Map<String, Object> p : s.all("activityuser", "activityid", a.get("activityid"))) {
				count += "1".equals(p.get("join")) ? 1 : 0;
			}
			v.putAll(row("status", status(s, "activity", a), "name", u.get("name"), "nickname", u.get("nickname"), "personcount", String.valueOf(count)));
			return ok("matchSearch", v);
		});
		s.on("activity/modifyActivity", req -> {
			Map<String, Object> j = req.json("jsondata"), a = s.find("activity", "activityid", j.get("activityid"));
			String time = time(text(j.get("activitytime")));
			if (a == null) {
				return fail("活动不存在");
			} else if (!"0".equals(status(s, "activity", a))) {
				return fail("活动已开始，不可修改");
			} else if (time == null || text(j.get("activitysite")).isEmpty()) {
				return fail("请填写活动时间和场地");
			}
			a.putAll(row("activitytime", time, "activitysite", j.get("activitysite"), "activityremark", text(j.get("activityremark"))));
			return ok("message", "活动信息已修改");
		});
		s.on("activity/removeActivity", req -> removeActivity(s, req.get("activityid")));
		// 退出活动 (userid 为自己) 或踢出成员
		s.on("activityUser/removeActivityUser", req -> {
			Map<String, Object> p = Matches.joined(s, "activityuser", "activityid", req.get("activityid"), req.get("userid"));
			if (p == null) {
				return fail("该球友未参加此活动");
			}
			s.table("activityuser").remove(p);
			return ok("message", "已退出活动");
		});
		s.on("activity/unJoinActivityUser", req -> unjoined(s, "activity", req.get("activityid")));
		s.on("activity/againInviteActivityUser", req -> again(s, "activity", req));

		// 品牌活动, 报名与支付
		for (Map<String, Object> b : s.table("brandactivity")) {
			s.files.put(text(b.get("schedule")), ("<html><meta charset=\"utf-8\"><body><h3>" + b.get("activityname") + "</h3><p>" + b.get("startdate") + " "
					+ b.get("place") + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		s.on("taylorMade/activities", req -> ok("activities", brands(s, "")));
		s.on("taylorMade/activitiesSearch", req -> ok("activities", brands(s, req.get("params", ""))));
		s.on("taylorMade/mainPage", req -> {
			List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : s.all("ad", "type", req.get("type", "1"))) {
				Map<String, Object> ad = new LinkedHashMap<String, Object>(a);
				ad.putAll(row("adpic", Mall.url(s, a.get("adpic")), "adurl", Mall.url(s, a.get("adurl"))));
				ads.add(ad);
			}
			return ok("ads", ads);
		});
		// applystatus: 用户报名的状态, -1 未报名; paystatus 1 已支付
		s.on("taylorMade/activitiesDetail", req -> {
			Map<String, Object> b = s.find("brandactivity", "activityid", req.get("activityid"));
			if (b == null) {
				return fail("活动不存在");
			}
			Map<String, Object> a = Account.apply(s, req.get("activityid"), req.get("username"));
			int status = a == null ? -1 : (Integer) pay(s, a).get("status");
			return ok("activities", brand(s, b), "applycount", s.all("applications", "activityid", req.get("activityid")).size(),
					"applystatus", status, "paystatus", status == 2 ? 1 : 0);
		});
		// 我的报名: type "0" 未支付 (含已失效), "1" 已支付, "2" 退款; 新的在前
		s.on("taylorMade/myTaylorMadeActivities", req -> {
			List<String> types = Arrays.asList(new String[][] {{"0", "1"}, {"2"}, {"3", "4"}}[num(req.get("type"))]);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : s.all("applications", "username", req.get("username"))) {
				Map<String, Object> p = pay(s, a);
				if (types.contains(text(p.get("status")))) {
					rows.add(0, p);
				}
			}
			return ok("info", Matches.page(rows, req));
		});
		s.on("taylorMade/myTaylorMadeActivitiesDetail", req -> {
			Map<String, Object> a = s.find("applications", "applyid", req.get("applyid"));
			return a == null ? fail("报名信息不存在") : ok("detail", pay(s, a));
		});
		// 取消报名: 未支付的删除, 已支付的转为退款处理中
		s.on("taylorMade/cancelApply", req -> {
			Map<String, Object> a = Account.apply(s, req.get("activityid"), req.get("username"));
			Object status = a == null ? null : pay(s, a).get("status");
			if (Integer.valueOf(2).equals(status)) {
				a.put("status", 3);
				return ok("message", "已取消报名，退款处理中");
			} else if (Integer.valueOf(0).equals(status)) {
				s.table("applications").remove(a);
				return ok("message", "已取消报名");
			}
			return fail("该报名不能取消");
		});
		s.on("taylorMade/delExpiredApply", req -> {
			Map<String, Object> a = s.find("applications", "applyid", req.get("applyId"));
			if (a == null || !Integer.valueOf(1).equals(pay(s, a).get("status"))) {
				return fail("只能删除已失效的报名");
			}
			s.table("applications").remove(a);
			return ok("message", "已删除");
		});
		// 待支付的报名: 报名人和帮报名的球友各一行
		s.on("activities/showPayList", req -> {
			Map<String, Object> a = Account.apply(s, req.get("activityId"), req.get("applyuser"));
			Map<String, Object> p = a == null ? null : pay(s, a);
			if (p == null) {
				return fail("没有报名信息");
			} else if (!Integer.valueOf(0).equals(p.get("status"))) {
				return fail(Integer.valueOf(1).equals(p.get("status")) ? "报名已过期" : "该报名无需支付");
			}
			List<Object> order = new ArrayList<Object>();
			for (String name : persons(a)) {
				order.add(row("activityid", text(a.get("activityid")), "applyuser", a.get("username"), "fee", p.get("fee"), "username", a.get("username"), "realname", name));
			}
			return ok("order", order, "totalMoney", p.get("total"), "applyNo", p.get("applyNo"));
		});
	}

	/** Brand events whose name or city holds the words, by start date, with their page URLs. */
	static List<Map<String, Object>> brands(StandInServer s, String words) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : s.table("brandactivity")) {
			if (Teams.has(b, words, "activityname", "city")) {
				rows.add(brand(s, b));
			}
		}
		rows.sort(java.util.Comparator.comparing(b -> text(b.get("startdate"))));
		return rows;
	}

	static Map<String, Object> brand(StandInServer s, Map<String, Object> b) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(b);
		v.put("schedule", Mall.url(s, b.get("schedule")));
		return v;
	}

	/** A sign-up as PayBean keys (with the fee per person). */
	static Map<String, Object> pay(StandInServer s, Map<String, Object> a) {
		Map<String, Object> b = s.find("brandactivity", "activityid", a.get("activityid"));
		b = b == null ? row() : b;
		int status = num(a.get("status")), fee = num(b.get("fee"));
		if (status == 0 && text(b.get("startdate")).compareTo(Account.now()) < 0) {
			status = 1;
		}
		return row("applyid", a.get("applyid"), "applyNo", "BM" + text(a.get("applyid")), "total", fee * persons(a).size(), "fee", fee, "applydate", a.get("applydate"),
				"activityid", a.get("activityid"), "activityname", b.get("activityname"), "status", status, "startDate", b.get("startdate"),
				"applymobile", a.get("applymobile"), "applyname", a.get("applyname"), "place", b.get("place"));
	}

	/** The applicant's name and the ball friends' names of a sign-up. */
	static List<String> persons(Map<String, Object> a) {
		List<String> names = new ArrayList<String>();
		names.add(text(a.get("applyname")));
		for (String f : text(a.get("ballfriend")).split("[,，、]")) {
			if (!f.trim().isEmpty()) {
				names.add(f.trim());
			}
		}
		return names;
	}

	/** "0" not started, "1" over, "2" started (a match), "3" cancelled; an activity is "1" once its time is past. */
	static String status(StandInServer s, String kind, Map<String, Object> t) {
		if (kind.equals("match")) {
			return text(Matches.game(s, t, null).get("matchstatus"));
		}
		return text(t.get("activitytime")).compareTo(Account.now()) < 0 ? "1" : "0";
	}

	/** A player or invitee of a match or activity as the member lists read it. */
	static Map<String, Object> member(StandInServer s, Map<String, Object> p) {
		Map<String, Object> u = Account.user(s, s.find("user", "username", p.get("username"))), msg = s.find("messages", "msgid", p.get("msgid"));
		int flag = num(p.get("scoreflag"));
		return row("userid", p.get("username"), "name", u.get("name"), "nickname", u.get("nickname"), "headpic", u.get("headpic"), "gender", text(u.get("gender")),
				"handicap", text(u.get("handicap")), "point", flag > 0 ? text(p.get("point")) : "0", "pointtype", flag > 0 ? "1" : "0", "scoreflag", flag,
				"msgid", p.get("msgid"), "msgstatus", msg == null ? "0" : msg.get("msgstatus"), "teamid", text(p.get("teamid")));
	}

	/** Members grouped by their team, in the order met: [{teamid, teamname, name, listKey: [members]}]. */
	static List<Map<String, Object>> teams(StandInServer s, List<Map<String, Object>> members, String listKey) {
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> u : members) {
			groups.computeIfAbsent(text(u.get("teamid")), k -> new ArrayList<Object>()).add(u);
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		groups.forEach((id, list) -> {
			Map<String, Object> t = s.find("team", "teamid", id);
			String name = t == null ? "个人" : text(t.get("teamname"));
			out.add(row("teamid", id, "teamname", name, "name", name, listKey, list));
		});
		return out;
	}

	/** Invitees who have not joined: teams {teamid: [team]}, users without a team, and againInviteAll (their usernames). */
	static Map<String, Object> unjoined(StandInServer s, String kind, String id) {
		if (s.find(kind, kind + "id", id) == null) {
			return fail(kind.equals("match") ? "赛事不存在" : "活动不存在");
		}
		List<Map<String, Object>> invited = new ArrayList<Map<String, Object>>(), alone = new ArrayList<Map<String, Object>>();
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> p : s.all(kind + "user", kind + "id", id)) {
			if ("0".equals(p.get("join"))) {
				(text(p.get("teamid")).isEmpty() ? alone : invited).add(member(s, p));
				names.add(text(p.get("username")));
			}
		}
		Map<String, Object> teams = new LinkedHashMap<String, Object>();
		for (Map<String, Object> t : teams(s, invited, "unjoinuser")) {
			teams.put(text(t.get("teamid")), Arrays.asList(t));
		}
		return ok("againInviteAll", String.join(",", names), "teams", teams, "users", alone);
	}

	/** Sends invitations again (the one of msgid, or those of againInviteAll's usernames): each old message is replaced by a new one. */
	static Map<String, Object> again(StandInServer s, String kind, StandInServer.Request req) {
		boolean match = kind.equals("match");
		Map<String, Object> t = s.find(kind, kind + "id", req.get(kind + "id"));
		if (t == null) {
			return fail(match ? "赛事不存在" : "活动不存在");
		} else if (!"0".equals(status(s, kind, t))) {
			return fail(match ? "赛事已开始或已取消，不能再邀请" : "活动已经开始了，不能再邀请");
		}
		int count = 0;
		List<String> all = Matches.split(req.get("againInviteAll", ""));
		for (Map<String, Object> p : s.all(kind + "user", kind + "id", t.get(kind + "id"))) {
			Map<String, Object> old = s.find("messages", "msgid", p.get("msgid"));
			if ("0".equals(p.get("join")) && (req.get("msgid") != null ? req.get("msgid").equals(p.get("msgid")) : all.contains(text(p.get("username"))))) {
				Object from = old == null ? t.get(match ? "matchuser" : "user") : old.get("fromuser");
				Map<String, Object> me = s.find("user", "username", from);
				s.table("messages").remove(old);
				Map<String, Object> msg = Account.message(s, p.get("username"), from, match ? "MATCHINVITEMSG" : "ACTIVITYINVITEMSG",
						(me == null ? from : me.get("nickname")) + "邀请您参加" + t.get(kind + "name"));
				msg.put(kind + "id", t.get(kind + "id"));
				p.put("msgid", msg.get("msgid"));
				count++;
			}
		}
		return count == 0 ? fail("没有需要再次邀请的人") : ok("message", "已再次邀请" + count + "人");
	}

	/** Removes an activity with its members and invitations. */
	static Map<String, Object> removeActivity(StandInServer s, String id) {
		Map<String, Object> a = s.find("activity", "activityid", id);
		if (a == null) {
			return fail("赛事不存在");
		}
		s.table("activity").remove(a);
		s.table("activityuser").removeIf(p -> p.get("activityid").equals(id));
		return ok("message", "活动已取消");
	}

	static int num(Object value) {
		try {
			return Integer.parseInt(text(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A time the app sends, with or without seconds (text after them is ignored), as "yyyy-MM-dd HH:mm:ss"; or null. */
	static String time(String text) {
		String t = Matches.time(text);
		try {
			return t != null ? t : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-M-d H:m").parse(text));
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Part of the stand-in for the app's REST server (see StandInServer): teams and golf friends.
 * Tables made here:
 *   "team": teamid, teamname, teamnamepy, teampic ("" or comma-separated picture URLs), province, provincename,
 *     city, cityname (ids and names of seed "province"), teamtitle, createtime ("yyyy-MM-dd HH:mm:ss"),
 *     user (the leader's username), scoreavg, hideleader, hidearea, hidetitle, hidepersoncount, hidecreatetime,
 *     hidescoreavg ("Y" hidden, "N" shown; frontUser/hideOrShow with a teamid sets them).
 *   "teamuser": teamid, username, role ("LEADER" | "ADMIN" | "USER"), one row a member.
 *   "teamfans": teamid, username, isblack ("1" blacklisted, "0"), one row a follower; members follow their teams.
 *   "friend": username, friend, one row each way (rows are added by Account when a friend request is accepted).
 * team/teamInvite stores an INVITETEAM message (Account's "messages", with teamid); accepting it (Account's
 * message/handleMessage) calls Teams.join(s, teamid, username, "USER"). Reads "user" (its "city" id is compared
 * with a team's) and seed "province"; match/getTeamMatch answers the "match" rows whose teamids hold the team, as
 * Matches.game() gives them.
 * Team answers add for the asking user: personcount, nickname and name (the leader's nickname), captain and
 * mobile (the leader's mobile), role, isjoin/isJoin and isfans/isFan ("1"/"0"). Member, fan and friend rows are
 * Account.user() rows with py and usernamepy (pinyin of the nickname), photo (headpic) and name = username (sent
 * back as userid). Letter lists: SideBar's letters (A-Z, "#") to one page of rows sorted by pinyin, and pagenum.
 */
package standin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.row;

class Teams {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void install(final StandInServer s) {
		// 创建球队, 创建者为队长
		s.on("team/addTeam", req -> {
			String name = req.get("teamname", ""), username = req.get("username");
			Map<String, Object> team = row("teamid", s.newId(), "teamname", name, "teamnamepy", py(name), "teampic", "",
					"teamtitle", req.get("teamtitle", ""), "createtime", LocalDateTime.now().format(TIME), "user", username, "scoreavg", "0",
					"hideleader", "N", "hidearea", "N", "hidetitle", "N", "hidepersoncount", "N", "hidecreatetime", "N", "hidescoreavg", "N");
			if (name.isEmpty()) {
				return fail("请输入球队名称");
			} else if (s.find("team", "teamname", name) != null) {
				return fail("球队名称已存在");
			} else if (s.find("user", "username", username) == null) {
				return fail("用户不存在");
			} else if (!place(s, team, req.get("province"), req.get("city"))) {
				return fail("请选择球队地区");
			}
			s.table("team").add(team);
			join(s, (String) team.get("teamid"), username, "LEADER");
			return ok("message", "球队创建成功", "teamid", team.get("teamid"));
		});
		// 我加入的 / 我关注的球队
		s.on("team/getJoinTeam", req -> letters("teams", mine(s, "teamuser", req.get("userid"), req.get("search", "")), "teamnamepy", req));
		s.on("team/getAttentionTeam", req -> letters("teams", mine(s, "teamfans", req.get("userid"), req.get("search", "")), "teamnamepy", req));
		// 我管理的球队 (队长或管理员)
		s.on("team/manageTeam", req -> {
			List<Map<String, Object>> teams = mine(s, "teamuser", req.get("username"), req.get("keywords", ""));
			teams.removeIf(t -> "USER".equals(t.get("role")));
			return ok("teams", teams);
		});
		// 球队大厅: 全部或同城 (type "same")
		s.on("team/teamHall", req -> {
			Map<String, Object> me = s.find("user", "username", req.get("userid"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : s.table("team")) {
				if (has(t, req.get("searchContent", ""), "teamname") && (!"same".equals(req.get("type")) || me != null && String.valueOf(me.get("city")).equals(t.get("city")))) {
					rows.add(team(s, t, req.get("userid")));
				}
			}
			return letters("teamHall", rows, "teamnamepy", req);
		});
		s.on("team/searchTeam", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : s.table("team")) {
				if (has(t, req.get("keywords", ""), "teamname")) {
					rows.add(team(s, t, null));
				}
			}
			return letters("teams", rows, "teamnamepy", req);
		});
		s.on("team/getTeamDetail", req -> {
			Map<String, Object> t = s.find("team", "teamid", req.get("teamid"));
			return t == null ? fail("球队不存在") : ok("team", team(s, t, req.get("username")));
		});
		// 关注或取消关注 (isfans 为当前状态)
		s.on("team/fans", req -> {
			String id = req.get("teamid"), me = req.get("userid");
			Map<String, Object> fan = of(s, "teamfans", id, me);
			if (s.find("team", "teamid", id) == null) {
				return fail("球队不存在");
			} else if (!"1".equals(req.get("isfans"))) {
				if (fan == null) {
					s.table("teamfans").add(row("teamid", id, "username", me, "isblack", "0"));
				}
				return ok("message", "关注成功", "isfans", "1");
			} else if (of(s, "teamuser", id, me) != null) {
				return fail("球队队员不能取消关注所在的球队");
			}
			s.table("teamfans").remove(fan);
			return ok("message", "已取消关注", "isfans", "0");
		});
		s.on("team/joinTeam", req -> {
			String id = req.get("teamid"), me = req.get("userid");
			Map<String, Object> fan = of(s, "teamfans", id, me);
			if (s.find("team", "teamid", id) == null) {
				return fail("球队不存在");
			} else if (of(s, "teamuser", id, me) != null) {
				return fail("您已是该球队队员");
			} else if (fan != null && "1".equals(fan.get("isblack"))) {
				return fail("您已被该球队拉黑, 不能加入");
			}
			join(s, id, me, "USER");
			return ok("message", "加入球队成功");
		});
		s.on("team/exitTeam", req -> {
			Map<String, Object> m = of(s, "teamuser", req.get("teamid"), req.get("username"));
			if (m == null) {
				return fail("您不是该球队队员");
			} else if ("LEADER".equals(m.get("role"))) {
				return fail("队长不能退出球队, 请先委任队长或解散球队");
			}
			s.table("teamuser").remove(m);
			return ok("message", "已退出球队");
		});
		s.on("team/dissolveTeam", req -> {
			String id = req.get("teamid");
			if (s.find("team", "teamid", id) == null) {
				return fail("球队不存在");
			}
			for (String table : new String[] { "team", "teamuser", "teamfans" }) {
				s.table(table).removeIf(r -> id.equals(r.get("teamid")));
			}
			return ok("message", "球队已解散");
		});
		// 修改球队名称, 地区, 宣言, 成立日期 ("yyyy-M-d")
		s.on("team/savaTeamCh", req -> {
			Map<String, Object> t = s.find("team", "teamid", req.get("teamid"));
			String name = req.get("teamname", "");
			if (t == null) {
				return fail("球队不存在");
			} else if (name.isEmpty()) {
				return fail("请输入球队名称");
			} else if (!place(s, t, req.get("province"), req.get("city"))) {
				return fail("请选择球队地区");
			}
			t.putAll(row("teamname", name, "teamnamepy", py(name), "teamtitle", req.get("teamtitle", ""),
					"createtime", LocalDate.parse(req.get("createtime"), DateTimeFormatter.ofPattern("yyyy-M-d")).atStartOfDay().format(TIME)));
			return ok("message", "球队信息已保存");
		});
		// 上传 (teampic0..N) 或删除 (picurl) 球队图片, 最多4张
		s.on("team/addOrDelTeamPic", req -> {
			Map<String, Object> t = s.find("team", "teamid", req.get("teamid"));
			if (t == null) {
				return fail("球队不存在");
			}
			List<String> pics = new ArrayList<String>(Arrays.asList(((String) t.get("teampic")).split(",")));
			pics.remove("");
			if ("del".equals(req.get("type"))) {
				if (!pics.remove(req.get("picurl"))) {
					return fail("图片不存在");
				}
			} else if (req.files.isEmpty() || pics.size() + req.files.size() > 4) {
				return fail(req.files.isEmpty() ? "请选择图片" : "球队图片最多4张");
			} else {
				for (byte[] file : req.files.values()) {
					String name = "teampic" + s.newId() + ".jpg";
					s.files.put(name, file);
					pics.add(s.base() + "/files/" + name);
				}
			}
			t.put("teampic", String.join(",", pics));
			return ok("message", "del".equals(req.get("type")) ? "图片已删除" : "图片已上传");
		});
		s.on("team/getTeamUser", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.all("teamuser", "teamid", req.get("teamid"))) {
				rows.add(user(s, m.get("username"), "role", m.get("role")));
			}
			return letters("teamUser", rows, "py", req);
		});
		// 粉丝列表; 带 userid 和 isblack 时拉黑 ("1") 或取消拉黑 ("0")
		s.on("team/fansList", req -> {
			String id = req.get("teamid");
			if (req.get("isblack") != null) {
				Map<String, Object> fan = of(s, "teamfans", id, req.get("userid"));
				if (fan == null) {
					return fail("该用户不是球队粉丝");
				}
				fan.put("isblack", req.get("isblack"));
				return ok("message", "1".equals(req.get("isblack")) ? "已拉黑" : "已取消拉黑");
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> fan : s.all("teamfans", "teamid", id)) {
				rows.add(user(s, fan.get("username"), "isblack", fan.get("isblack")));
			}
			return letters("fans", rows, "py", req);
		});
		s.on("team/appointLeader", req -> {
			String id = req.get("teamid");
			Map<String, Object> me = of(s, "teamuser", id, req.get("leaderid")), to = of(s, "teamuser", id, req.get("userid"));
			if (me == null || !"LEADER".equals(me.get("role"))) {
				return fail("只有队长可以委任队长");
			} else if (to == null || to == me) {
				return fail("该用户不是球队队员");
			}
			me.put("role", "USER");
			to.put("role", "LEADER");
			s.find("team", "teamid", id).put("user", to.get("username"));
			return ok("message", "委任队长成功");
		});
		s.on("teamUser/appointAdmin", req -> role(s, req.get("teamid"), req.get("userid"), "USER", "ADMIN", "委任管理员成功"));
		s.on("teamUser/cancelAdmin", req -> role(s, req.get("teamid"), req.get("adminid"), "ADMIN", "USER", "已取消管理员"));
		s.on("teamUser/removeUserFromTeam", req -> {
			String id = req.get("teamid");
			Map<String, Object> admin = of(s, "teamuser", id, req.get("adminid")), m = of(s, "teamuser", id, req.get("userid"));
			if (admin == null || "USER".equals(admin.get("role"))) {
				return fail("您没有权限");
			} else if (m == null || "LEADER".equals(m.get("role"))) {
				return fail("不能请出该队员");
			}
			s.table("teamuser").remove(m);
			return ok("message", "已请出球队");
		});
		// 邀请用户入队: 给被邀请人一条 INVITETEAM 消息, 接受后入队
		s.on("team/teamInvite", req -> {
			String id = req.get("teamid");
			Map<String, Object> t = s.find("team", "teamid", id), from = of(s, "teamuser", id, req.get("fromUserid"));
			if (t == null || from == null || "USER".equals(from.get("role"))) {
				return fail("您不是该球队的管理者");
			} else if (of(s, "teamuser", id, req.get("userid")) != null) {
				return fail("该用户已是球队队员");
			}
			Map<String, Object> me = s.find("user", "username", req.get("fromUserid"));
			Account.message(s, req.get("userid"), req.get("fromUserid"), "INVITETEAM", me.get("nickname") + "邀请您加入" + t.get("teamname")).put("teamid", id);
			return ok("message", "邀请已发送");
		});
		s.on("userFriend/getUserFriends", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : s.all("friend", "username", req.get("userid"))) {
				Map<String, Object> u = user(s, f.get("friend"));
				if (has(u, req.get("keywords", ""), "nickname", "username")) {
					rows.add(u);
				}
			}
			return letters("sites", rows, "py", req);
		});
		s.on("frontUser/searchUser", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : s.table("user")) {
				if (has(u, req.get("keywords", ""), "nickname", "username", "mobile")) {
					Map<String, Object> v = user(s, u.get("username"));
					v.putAll(row("province", v.get("provincename"), "city", v.get("cityname")));
					rows.add(v);
				}
			}
			return letters("sites", rows, "py", req);
		});
		// 球队的比赛: 邀请了该球队的比赛
		s.on("match/getTeamMatch", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.table("match")) {
				if (Arrays.asList(String.valueOf(m.get("teamids")).split(",")).contains(req.get("teamid"))) {
					Map<String, Object> g = Matches.game(s, m, null);
					g.put("matchnamepy", py(m.get("matchname")));
					rows.add(g);
				}
			}
			return letters("matchs", rows, "matchnamepy", req);
		});
	}

	/** Makes a user a member with the role, and a follower. */
	static void join(StandInServer s, String teamid, String username, String role) {
		s.table("teamuser").add(row("teamid", teamid, "username", username, "role", role));
		if (of(s, "teamfans", teamid, username) == null) {
			s.table("teamfans").add(row("teamid", teamid, "username", username, "isblack", "0"));
		}
	}

	/** The row of a team table for one team and user, or null. */
	static Map<String, Object> of(StandInServer s, String table, Object teamid, Object username) {
		for (Map<String, Object> r : s.all(table, "teamid", teamid)) {
			if (String.valueOf(r.get("username")).equals(username)) {
				return r;
			}
		}
		return null;
	}

	/** Sets a team's province and city ids and names from seed "province"; false if they are not there. */
	@SuppressWarnings("unchecked")
	static boolean place(StandInServer s, Map<String, Object> team, String pid, String cid) {
		Map<String, Object> p = s.find("province", "provinceid", pid);
		for (Map<String, Object> c : p == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) p.get("citys")) {
			if (String.valueOf(c.get("cityid")).equals(cid)) {
				team.putAll(row("province", pid, "provincename", p.get("province"), "city", cid, "cityname", c.get("city")));
				return true;
			}
		}
		return false;
	}

	/** A team as the user sees it. */
	static Map<String, Object> team(StandInServer s, Map<String, Object> t, String me) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(t), leader = s.find("user", "username", t.get("user"));
		Map<String, Object> m = of(s, "teamuser", t.get("teamid"), me);
		String join = m == null ? "0" : "1", fans = of(s, "teamfans", t.get("teamid"), me) == null ? "0" : "1";
		v.putAll(row("personcount", String.valueOf(s.all("teamuser", "teamid", t.get("teamid")).size()), "nickname", leader.get("nickname"),
				"name", leader.get("nickname"), "captain", leader.get("mobile"), "mobile", leader.get("mobile"), "role", m == null ? "" : m.get("role"),
				"isjoin", join, "isJoin", join, "isfans", fans, "isFan", fans));
		return v;
	}

	/** The teams of a user's rows in a team table, whose names hold the words. */
	static List<Map<String, Object>> mine(StandInServer s, String table, String username, String words) {
		List<Map<String, Object>> teams = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : s.all(table, "username", username)) {
			Map<String, Object> t = s.find("team", "teamid", r.get("teamid"));
			if (has(t, words, "teamname")) {
				teams.add(team(s, t, username));
			}
		}
		return teams;
	}

	/** A user row for lists, with more keys. */
	static Map<String, Object> user(StandInServer s, Object username, Object... more) {
		Map<String, Object> v = Account.user(s, s.find("user", "username", username));
		String py = py(v.get("nickname") == null ? username : v.get("nickname"));
		v.putAll(row("py", py, "usernamepy", py, "photo", v.get("headpic"), "name", username));
		v.putAll(row(more));
		return v;
	}

	static Map<String, Object> role(StandInServer s, String teamid, String username, String from, String to, String done) {
		Map<String, Object> m = of(s, "teamuser", teamid, username);
		if (m == null || !from.equals(m.get("role"))) {
			return fail("USER".equals(from) ? "只能委任普通队员为管理员" : "该队员不是管理员");
		}
		m.put("role", to);
		return ok("message", done);
	}

	static boolean has(Map<String, Object> row, String words, String... keys) {
		for (String key : keys) {
			if (String.valueOf(row.get(key)).contains(words)) {
				return true;
			}
		}
		return false;
	}

	/** One page of rows grouped by SideBar's letters (rows sorted by pinyin, "#" last), and pagenum. */
	static Map<String, Object> letters(String key, List<Map<String, Object>> rows, String py, StandInServer.Request req) {
		rows.sort(Comparator.comparing((Map<String, Object> r) -> letter(r.get(py)).replace('#', '~') + r.get(py)));
		int size = Integer.parseInt(req.get("pagesize", "1000")), from = (Integer.parseInt(req.get("curpage", "1")) - 1) * size;
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> r : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
			groups.computeIfAbsent(letter(r.get(py)), k -> new ArrayList<Object>()).add(r);
		}
		return ok(key, groups, "pagenum", String.valueOf((rows.size() + size - 1) / size));
	}

	static String letter(Object py) {
		String p = String.valueOf(py);
		return p.isEmpty() || p.charAt(0) < 'A' || p.charAt(0) > 'Z' ? "#" : p.substring(0, 1);
	}

	/** Upper-case pinyin without tones; other characters as they are, upper-cased. */
	static String py(Object text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder out = new StringBuilder();
		for (char c : String.valueOf(text).toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			out.append(py != null && py.length > 0 ? py[0] : String.valueOf(c).toUpperCase());
		}
		return out.toString();
	}
}

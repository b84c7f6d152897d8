/*
 * Part of the stand-in for the app's REST server (see StandInServer): account, profile, messages, sign-ups.
 * Tables:
 * - "user": UserBean keys (username = phone, nickname, name, mobile, email, address, gender M/W, hand L/R, birthday,
 *   ballage, handicap (number), fromteam, province/city (ids from seed "province"), zipcode, channel, headpic, golfdream,
 *   bestresult, farfirstwood, scoreavg, hide* "Y"/"N", clothessize, shoessize, glovesize, issex, isball, point)
 *   + "password". Answered through user(): no password, provincename/cityname added, hide* default "N", texts "".
 * - "smscode": username, sessionid, code (the SMS a user would read), checked ("Y" once the code was checked).
 * - "friend": username, friend (one row per direction; also read by Teams).
 * - "messages": msgid, touser, fromuser, msgtype (SYSTEMMSG, PUSHMSG | ADDFRIEND, INVITETEAM, JOINTEAM, MATCHINVITEMSG,
 *   ACTIVITYINVITEMSG), msgtitle, msgcontent, msgstatus ("0" new, "1" read, "2" refused, "3" accepted), msgcreatetime,
 *   url, teamid, matchid, activityid; made by Account.message() (Teams and Matches store invitations with it).
 *   Answered with the sender's nickname, headpic, fromusername. Accepting (handleMessage "3") makes friends, joins
 *   the team (Teams.join) or sets join "1" on the "matchuser"/"activityuser" row holding the msgid.
 * - "feedback": username, content, time.
 * - "applications" (brand event sign-ups): applyid (int), activityid (int), username, applyname, applymobile, gender,
 *   clothessize, shoessize, glovesize, issex, isball, ballfriend, handicap, applydate, status (int, 0 unpaid).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.row;

/**
 * Handlers hold no state of their own: each reads and changes rows in the server's shared tables,
 * so a change made by one request is seen by every later one.
 */
class Account {
	/**
	 * saveApply copies these keys from the request into a sign-up, and golf/modifyUserInfo copies
	 * them back out; all but ballfriend also go to the user row.
	 */
	static final String[] APPLY = {"gender", "clothessize", "shoessize", "glovesize", "issex", "isball", "ballfriend", "handicap"};

	/**
	 * Each s.on call binds a request path to a lambda that gets the parsed Request and answers
	 * with an ok(...) or fail(...) result.
	 */
	static void install(final StandInServer s) {
		s.on("frontUser/login", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			// An unknown user and a wrong password give the same failure, and the answer passes
			// through user(), so the stored password is left out of it.
			return u == null || !u.get("password").equals(req.get("password")) ? fail("用户名或密码错误") : ok("frontUser", user(s, u));
		});
		s.on("frontUser/sendCode", req -> {
			if (req.get("username", "").isEmpty()) {
				return fail("请输入手机号");
			}
			String sessionid = s.newId();
			// Each request adds a new row and keeps the older ones, so a phone can have several
			// pending codes, each found by its own sessionid; %06d keeps leading zeros, e.g. 4217
			// becomes 004217.
			s.table("smscode").add(row("username", req.get("username"), "sessionid", sessionid, "code", String.format("%06d", new Random().nextInt(1000000)), "checked", "N"));
			return ok("message", "验证码已发送", "sessionid", sessionid);
		});
		// 找回密码: 手机号须已注册
		s.on("frontUser/checkCode", req -> {
			// The row is found by sessionid alone and the phone is taken from it, so the username
			// in the request is not compared here, unlike checkUser.
			Map<String, Object> sms = s.find("smscode", "sessionid", req.get("sessionid"));
			if (sms == null || !sms.get("code").equals(req.get("code"))) {
				return fail("验证码错误");
			}
			if (s.find("user", "username", sms.get("username")) == null) {
				return fail("该手机号未注册");
			}
			// verified() later looks for this mark; a wrong code leaves the row unchecked, so the
			// code can be tried again.
			sms.put("checked", "Y");
			return ok();
		});
		// 注册: 手机号须未注册
		s.on("frontUser/checkUser", req -> {
			Map<String, Object> sms = s.find("smscode", "sessionid", req.get("sessionid"));
			if (sms == null || !sms.get("username").equals(req.get("username")) || !sms.get("code").equals(req.get("code"))) {
				return fail("验证码错误");
			}
			if (s.find("user", "username", req.get("username")) != null) {
				return fail("该手机号已注册");
			}
			sms.put("checked", "Y");
			return ok();
		});
		s.on("frontUser/register", req -> {
			Map<String, Object> j = req.json("jsondata");
			Object name = j.get("username");
			// This test runs before verified(), so a number that is already taken fails without
			// using up its checked code.
			if (s.find("user", "username", name) != null) {
				return fail("该手机号已注册");
			}
			// verified() deletes the checked rows it finds, so one check lets through only one
			// register or password reset.
			if (!verified(s, name)) {
				return fail("请先验证手机号");
			}
			// The defaults go in first and putAll(j) then overwrites them, so nickname falls back
			// to the sent name, and mobile to the phone, only when the JSON lacks them.
			Map<String, Object> u = row("nickname", j.get("name"), "mobile", name, "point", 0);
			u.putAll(j);
			// handicap is stored as a Double, e.g. "12.5" gives 12.5, or as the Integer 0 when it
			// is not a number.
			u.put("handicap", number(j.get("handicap")));
			s.table("user").add(u);
			return ok("message", "注册成功");
		});
		s.on("frontUser/saveForgetPass", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			if (u == null || !verified(s, u.get("username"))) {
				return fail("请先验证手机号");
			}
			u.put("password", req.get("newpass"));
			return ok("message", "密码已重置");
		});
		s.on("frontUser/modifyPWDByCheck", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			// Only compares the old password; nothing is changed.
			return u != null && u.get("password").equals(req.get("password")) ? ok() : fail("原密码错误");
		});
		s.on("frontUser/modifyPWD", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			if (u == null || !u.get("password").equals(req.get("oldpwd"))) {
				return fail("原密码错误");
			}
			u.put("password", req.get("newpwd"));
			return ok("message", "密码修改成功");
		});
		s.on("frontUser/feedBack", req -> {
			s.table("feedback").add(row("username", req.get("username"), "content", req.get("content"), "time", now()));
			return ok("message", "感谢您的反馈");
		});
		s.on("frontUser/getHomePage", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			if (u == null) {
				return fail("用户不存在");
			}
			Map<String, Object> v = user(s, u);
			// "1" only when the viewer (muserid) has a friend row naming this user.
			v.put("isFrends", friends(s, req.get("muserid"), u.get("username")) ? "1" : "0");
			List<Object> list = new ArrayList<Object>();
			list.add(v);
			return ok("getHomePage", list);
		});
		// 个人资料各项 (username) 或球队资料各项 (teamid) 的隐藏/显示
		s.on("frontUser/hideOrShow", req -> {
			Map<String, Object> r = req.get("teamid") != null ? s.find("team", "teamid", req.get("teamid")) : s.find("user", "username", req.get("username"));
			String field = req.get("field", "");
			// Only fields that start with "hide" can be set, so this handler cannot overwrite
			// other profile data; any status but "Y" stores "N".
			if (r == null || !field.startsWith("hide")) {
				return fail("设置失败");
			}
			r.put(field, "Y".equals(req.get("status")) ? "Y" : "N");
			return ok("message", "Y".equals(req.get("status")) ? "已隐藏" : "已公开");
		});
		s.on("frontUser/editUserInfo", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			return u == null ? fail("用户不存在") : ok("fuserInfo", user(s, u));
		});
		s.on("frontUser/saveUserInfo", req -> {
			Map<String, Object> j = req.json("jsondata");
			Map<String, Object> u = s.find("user", "username", j.get("username"));
			if (u == null) {
				return fail("用户不存在");
			}
			// Every key in the JSON replaces the stored one; handicap is then normalised as in
			// register.
			u.putAll(j);
			u.put("handicap", number(j.get("handicap")));
			return ok("message", "保存成功", "fuserInfo", user(s, u));
		});
		// 头像: 取最后一个文件 (客户端会连同以前选过的图片一起上传)
		s.on("frontUser/uploadImg", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			if (u == null || req.files.isEmpty()) {
				return fail("上传失败");
			}
			String name = null;
			// Every file is stored under its own new name, but headpic gets only the name from the
			// loop's last pass.
			for (byte[] f : req.files.values()) {
				name = "head" + s.newId() + ".jpg";
				s.files.put(name, f);
			}
			u.put("headpic", s.base() + "/files/" + name);
			return ok("message", "头像上传成功", "img", u.get("headpic"));
		});
		s.on("userFriend/inviteFriend", req -> {
			String from = req.get("fromUserid"), to = req.get("toUserid");
			// isCancle "1" removes the rows in both directions and answers success even if there
			// were none.
			if ("1".equals(req.get("isCancle"))) {
				s.table("friend").removeIf(f -> from.equals(f.get("username")) && to.equals(f.get("friend")) || to.equals(f.get("username")) && from.equals(f.get("friend")));
				return ok("message", "已删除好友");
			}
			Map<String, Object> me = s.find("user", "username", from);
			if (me == null || s.find("user", "username", to) == null) {
				return fail("用户不存在");
			}
			if (friends(s, from, to)) {
				return fail("你们已经是好友");
			}
			// No friend row is made yet; the pair is added only when the recipient accepts through
			// handleMessage with status "3".
			message(s, to, from, "ADDFRIEND", me.get("nickname") + "请求加您为好友");
			return ok("message", "好友申请已发送");
		});
		s.on("message/msgCenter", req -> {
			boolean system = "SYSTEM".equals(req.get("msgtype"));
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : s.all("messages", "touser", req.get("username"))) {
				// With msgtype "SYSTEM" only SYSTEMMSG and PUSHMSG messages are listed; with any
				// other value, every other type is listed.
				if (system == ("SYSTEMMSG".equals(m.get("msgtype")) || "PUSHMSG".equals(m.get("msgtype")))) {
					Map<String, Object> from = s.find("user", "username", m.get("fromuser"));
					// A sender who is missing from the user table gives an empty row, so those
					// three fields come out null.
					from = from == null ? row() : from;
					Map<String, Object> v = row("nickname", from.get("nickname"), "headpic", from.get("headpic"), "fromusername", from.get("nickname"));
					// The message's own keys go in after the sender's fields, so a message key
					// with the same name wins.
					v.putAll(m);
					// Adding at index 0 lists the messages in the reverse of the order s.all gives
					// them.
					mine.add(0, v);
				}
			}
			int size = Integer.parseInt(req.get("pagesize", "20")), page = Integer.parseInt(req.get("curpage", "1"));
			// With 45 messages and pagesize 20, pagenum is (45+19)/20 = 3; page 3 gives
			// subList(40, 45), and page 5 is clamped to subList(45, 45), which is empty.
			return ok("pagenum", String.valueOf((mine.size() + size - 1) / size), "messages", mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size)));
		});
		s.on("message/removeMsg", req -> s.table("messages").remove(s.find("messages", "msgid", req.get("msgid"))) ? ok("message", "删除成功") : fail("消息不存在"));
		s.on("message/handleMessage", req -> {
			Map<String, Object> m = s.find("messages", "msgid", req.get("msgid"));
			if (m == null) {
				return fail("消息不存在");
			}
			// Any status is stored; only "3" has side effects, so "2" just records the refusal.
			m.put("msgstatus", req.get("msgstatus"));
			if ("3".equals(req.get("msgstatus"))) {
				Object from = m.get("fromuser"), to = m.get("touser");
				// The check keeps a message accepted twice from adding a second pair of rows.
				if ("ADDFRIEND".equals(m.get("msgtype")) && !friends(s, from, to)) {
					s.table("friend").add(row("username", from, "friend", to));
					s.table("friend").add(row("username", to, "friend", from));
				}
				// Joins only when Teams.of finds no teamuser entry for the recipient in that team.
				if ("INVITETEAM".equals(m.get("msgtype")) && Teams.of(s, "teamuser", m.get("teamid"), to) == null) {
					Teams.join(s, (String) m.get("teamid"), (String) to, "USER");
				}
				// 比赛/活动邀请: Matches 的 matchuser / activityuser 行以 msgid 对应
				for (String table : new String[] {"matchuser", "activityuser"}) {
					Map<String, Object> p = s.find(table, "msgid", m.get("msgid"));
					if (p != null) {
						p.put("join", "1");
					}
				}
			}
			return ok();
		});
		// 比赛 (matchid) 或活动 (activityid) 的提醒: 发给其他参加者
		s.on("message/addMessage", req -> {
			Map<String, Object> j = req.json("jsondata");
			// String.valueOf gives "null" for an absent matchid, which is not empty, so only an
			// empty matchid selects the activity tables.
			boolean match = !String.valueOf(j.get("matchid")).isEmpty();
			for (Map<String, Object> p : s.all(match ? "matchuser" : "activityuser", match ? "matchid" : "activityid", j.get(match ? "matchid" : "activityid"))) {
				// Only participants whose join is "1" are reminded, and the sender is skipped.
				if ("1".equals(p.get("join")) && !p.get("username").equals(j.get("fromuser"))) {
					message(s, p.get("username"), j.get("fromuser"), "SYSTEMMSG", String.valueOf(j.get("msgcontent")));
				}
			}
			return ok("message", "提醒已发送");
		});
		s.on("golf/userInfo", req -> {
			Map<String, Object> u = s.find("user", "username", req.get("username"));
			return u == null ? fail("用户不存在") : ok("message", "请填写报名信息", "user", user(s, u));
		});
		s.on("golf/modifyUserInfo", req -> {
			Map<String, Object> a = apply(s, req.get("activityid"), req.get("username"));
			if (a == null) {
				return fail("没有报名信息");
			}
			Map<String, Object> v = user(s, s.find("user", "username", req.get("username")));
			// The sign-up's values overwrite the profile's, so the form shows what was sent, with
			// the real name and mobile taken from the sign-up.
			for (String k : APPLY) {
				v.put(k, a.get(k));
			}
			v.put("realname", a.get("applyname"));
			v.put("mobile", a.get("applymobile"));
			return ok("message", "请修改报名信息", "user", v);
		});
		s.on("activities/addApply", req -> {
			if (apply(s, req.get("activityId"), req.get("username")) != null) {
				// A repeated sign-up adds no row and still answers success.
				return ok("message", "您已报名", "count", "4");
			}
			// parseInt needs newId to give digits and activityId to be numeric, or it throws
			// NumberFormatException.
			Map<String, Object> a = row("applyid", Integer.parseInt(s.newId()), "activityid", Integer.parseInt(req.get("activityId")), "username", req.get("username"), "applydate", now(), "status", 0);
			s.table("applications").add(a);
			// The row is already in the table; saveApply fills that same map in place.
			saveApply(s, a, req);
			int count = 0;
			// Names may be separated by an ASCII comma, a full-width comma or an enumeration
			// comma; e.g. "a, ,b、" splits into "a", " " and "b" (split drops the trailing empty
			// part), and the blank part is skipped, so the count is 2.
			for (String f : a.get("ballfriend").toString().split("[,，、]")) {
				count += f.trim().isEmpty() ? 0 : 1;
			}
			return ok("message", "报名成功", "count", String.valueOf(count));
		});
		s.on("golf/modifyApply", req -> {
			Map<String, Object> a = apply(s, req.get("activityid"), req.get("username"));
			if (a == null) {
				return fail("没有报名信息");
			}
			saveApply(s, a, req);
			return ok("message", "报名信息已修改");
		});
	}

	/** A user as the app reads it. */
	static Map<String, Object> user(StandInServer s, Map<String, Object> u) {
		Map<String, Object> v = row();
		for (String k : "name golfdream bestresult farfirstwood scoreavg fromteam headpic provincename cityname".split(" ")) {
			v.put(k, "");
		}
		for (String k : "hidegolfdream hidebestresult hidefarfirstwood hidescoreavg hidearea hideteam".split(" ")) {
			v.put(k, "N");
		}
		// Defaults go in first, so stored values win and missing fields read "" or "N".
		v.putAll(u);
		// Only the copy loses the password; the stored row keeps it.
		v.remove("password");
		Map<String, Object> p = s.find("province", "provinceid", u.get("province"));
		if (p != null) {
			v.put("provincename", p.get("province"));
			for (Object c : (List<?>) p.get("citys")) {
				// Both ids go through String.valueOf, so a seed id 12 matches a stored "12".
				if (String.valueOf(((Map<?, ?>) c).get("cityid")).equals(String.valueOf(u.get("city")))) {
					v.put("cityname", ((Map<?, ?>) c).get("city"));
				}
			}
		}
		return v;
	}

	/**
	 * Checks only rows where a is the owner; rows are added in pairs, so one direction is enough.
	 */
	static boolean friends(StandInServer s, Object a, Object b) {
		for (Map<String, Object> f : s.all("friend", "username", a)) {
			if (String.valueOf(b).equals(f.get("friend"))) {
				return true;
			}
		}
		return false;
	}

	/** Stores a message for a user (other areas' invitations too) and returns it. */
	static Map<String, Object> message(StandInServer s, Object to, Object from, String type, String content) {
		// Every message starts as "0" (new), with an empty title and url.
		Map<String, Object> m = row("msgid", s.newId(), "touser", to, "fromuser", from, "msgtype", type, "msgtitle", "", "msgcontent", content, "msgstatus", "0", "msgcreatetime", now(), "url", "");
		s.table("messages").add(m);
		return m;
	}

	/** Whether a code sent to the phone was checked; the code is then used up. */
	static boolean verified(StandInServer s, Object phone) {
		// removeIf deletes every checked row for the phone and answers true if it removed any;
		// unchecked rows stay.
		return s.table("smscode").removeIf(c -> c.get("username").equals(phone) && "Y".equals(c.get("checked")));
	}

	/**
	 * Answers the first sign-up by this user for the activity, or null.
	 */
	static Map<String, Object> apply(StandInServer s, String activityid, String username) {
		for (Map<String, Object> a : s.all("applications", "activityid", activityid)) {
			if (a.get("username").equals(username)) {
				return a;
			}
		}
		return null;
	}

	/** Stores a sign-up's fields; the real name, sex and sizes also go to the user's info (for the next sign-up). */
	static void saveApply(StandInServer s, Map<String, Object> a, StandInServer.Request req) {
		for (String k : APPLY) {
			// A missing field is stored as "", not null.
			a.put(k, req.get(k, ""));
		}
		a.put("applyname", req.get("realname"));
		a.put("applymobile", req.get("contact"));
		Map<String, Object> u = s.find("user", "username", req.get("username"));
		if (u != null) {
			u.put("name", req.get("realname"));
			for (String k : APPLY) {
				if (!k.equals("ballfriend")) {
					// number() turns a missing handicap into 0 on the user, while the sign-up
					// keeps "".
					u.put(k, k.equals("handicap") ? number(req.get(k)) : req.get(k));
				}
			}
		}
	}

	/**
	 * A missing value gives "null" through String.valueOf and then 0; the result is a Double or
	 * the Integer 0.
	 */
	static Object number(Object text) {
		try {
			return Double.valueOf(String.valueOf(text));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		// A new formatter is made on each call, because SimpleDateFormat must not be shared
		// between threads; it uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

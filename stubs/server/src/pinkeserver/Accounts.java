package pinkeserver;

import java.util.Map;
import java.util.Random;

/** Stand-in backend server (see PinkeServer): Accounts: login, register, forgotten and changed passwords, feedback. */
class Accounts {
	static void install(PinkeServer s) {
		Db db = s.db;
		// m = account (e-mail), p = password; uid null and result -1 on a wrong pair
		s.api("login", req -> {
			Map<String, String> u = db.find("user", "m", req.get("m"), "p", req.get("p"));
			Map<String, Object> r = u == null ? PinkeServer.fail(-1, "帐号或密码错误") : PinkeServer.ok();
			r.put("uid", u == null ? null : u.get("uid"));
			return r;
		});
		// m = account (e-mail), p = password: a new person account; -1 with uid null when m is taken
		s.api("register", req -> {
			if (db.find("user", "m", req.get("m")) != null) {
				Map<String, Object> r = PinkeServer.fail(-1, "该邮箱已被注册");
				r.put("uid", null);
				return r;
			}
			Map<String, String> u = db.insert("user", "uid", "m", req.get("m"), "p", req.get("p"), "type", "1",
					"nickname", "", "headpic", "", "sign", "", "realname", "", "gender", "0", "birth", "", "mobile", "",
					"interest", "", "province1", "", "city1", "", "addr1", "", "province2", "", "city2", "", "addr2", "",
					"points", "0");
			Map<String, Object> r = PinkeServer.ok();
			r.put("uid", u.get("uid"));
			return r;
		});
		// e = account e-mail: sets a new password; the server's log stands in for the mail
		Random random = new Random();
		s.api("forgetpassword", req -> {
			Map<String, String> u = db.find("user", "m", req.get("e"));
			if (u == null)
				return PinkeServer.fail(0, "该邮箱尚未注册");
			u.put("p", String.format("%06d", random.nextInt(1000000)));
			System.out.println("server: mail to " + u.get("m") + ": your new password is " + u.get("p"));
			return PinkeServer.ok();
		});
		// uid, p = the new password
		s.api("reset_passwd", req -> {
			Map<String, String> u = db.find("user", "uid", req.get("uid"));
			if (u == null)
				return PinkeServer.fail(0, "用户不存在");
			u.put("p", req.get("p"));
			return PinkeServer.ok();
		});
		// uid, c = the text, t = where it comes from (2 the phone app); kept in table feedback
		s.api("feedback", req -> {
			db.insert("feedback", "id", "uid", req.get("uid"), "c", req.get("c"), "t", req.get("t"),
					"inserttime", Db.now());
			return PinkeServer.ok();
		});
	}
}

package pinkeserver;

import java.util.Map;

/** Accounts: login (and, with the account screens, register, passwords and feedback). */
class Accounts {
	static void install(PinkeServer s) {
		Db db = s.db;
		// m = account (e-mail), p = password; uid null and result -1 on a wrong pair
		s.api("login", req -> {
			Map<String, String> u = db.find("user", "m", req.get("m"), "p", req.get("p"));
			Map<String, Object> r = u == null ? PinkeServer.fail(-1, "") : PinkeServer.ok();
			r.put("uid", u == null ? null : u.get("uid"));
			return r;
		});
	}
}

package pinkeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Users' profiles and follows (of users and of brand stores' owner accounts). */
class Profiles {
	static void install(PinkeServer s) {
		Db db = s.db;
		// uid follows (t=1) or unfollows (t=0) fuid; -2 when already following
		s.api("follow", req -> {
			String uid = req.get("uid"), fuid = req.get("fuid");
			if (db.find("user", "uid", fuid) == null || uid.equals(fuid))
				return PinkeServer.fail(0, "无法关注该用户");
			Map<String, String> f = db.find("follow", "uid", uid, "att_uid", fuid);
			if (req.getInt("t", 1) == 1) {
				if (f != null)
					return PinkeServer.fail(-2, "已经关注过了");
				db.insert("follow", null, "uid", uid, "att_uid", fuid);
			} else {
				if (f == null)
					return PinkeServer.fail(-1, "尚未关注");
				db.table("follow").remove(f);
			}
			return PinkeServer.ok();
		});
		// mt=1: the users uid follows; mt=2: the users following uid; 15 a page
		s.api("user_friends", req -> {
			boolean fans = req.getInt("mt", 1) == 2;
			String uid = req.get("uid");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> f : Db.page(db.where("follow", fans ? "att_uid" : "uid", uid), req.page(), 15)) {
				Map<String, String> u = db.find("user", "uid", fans ? f.get("uid") : f.get("att_uid"));
				list.add(Json.obj("uid", f.get("uid"), "att_uid", f.get("att_uid"), "nickname", u.get("nickname"),
						"headpic_small", req.picUrl(u.get("headpic")), "sign", u.getOrDefault("sign", "")));
			}
			Map<String, Object> r = PinkeServer.ok();
			r.put("friendList", list);
			return r;
		});
	}
}

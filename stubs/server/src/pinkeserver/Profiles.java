package pinkeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in backend server (see PinkeServer): Users' profiles and follows (of users and of brand stores' owner accounts). */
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
		// mt=1: the people uid follows (its friends; the stores it follows are its groups); mt=2: the users
		// following uid; 15 a page
		s.api("user_friends", req -> {
			boolean fans = req.getInt("mt", 1) == 2;
			String uid = req.get("uid");
			List<Map<String, Object>> list = new ArrayList<>();
			List<Map<String, String>> follows = fans ? db.where("follow", "att_uid", uid)
					: db.filter("follow", f -> uid.equals(f.get("uid")) && db.find("store", "uid", f.get("att_uid")) == null);
			for (Map<String, String> f : Db.page(follows, req.page(), 15)) {
				Map<String, String> u = db.find("user", "uid", fans ? f.get("uid") : f.get("att_uid"));
				list.add(Json.obj("uid", f.get("uid"), "att_uid", f.get("att_uid"), "nickname", u.get("nickname"),
						"headpic_small", req.picUrl(u.get("headpic")), "sign", u.getOrDefault("sign", "")));
			}
			Map<String, Object> r = PinkeServer.ok();
			r.put("friendList", list);
			return r;
		});
		// fuid's profile as uid sees it: isatt 1 when uid follows fuid
		s.api("user_info", req -> {
			Map<String, String> u = db.find("user", "uid", req.get("fuid"));
			if (u == null)
				return PinkeServer.fail(0, "用户不存在");
			String fuid = u.get("uid");
			int stores = 0, persons = 0;
			for (Map<String, String> f : db.where("follow", "uid", fuid)) {
				if (db.find("store", "uid", f.get("att_uid")) != null)
					stores++;
				else
					persons++;
			}
			Map<String, Object> info = Json.obj("nickname", text(u, "nickname"), "realname", text(u, "realname"),
					"sign", text(u, "sign"), "headpic_small", req.picUrl(u.get("headpic")), "headpic_big", req.picUrl(u.get("headpic")),
					"gender", Db.num(u, "gender"), "birth", text(u, "birth"),
					"groupnums", stores, "att_nums", persons, "mic_nums", db.filter("post", p -> fuid.equals(p.get("uid")) && !Posts.isActivity(p)).size());
			for (String n : new String[] { "1", "2" }) {
				info.put("province" + n, code(u, "province" + n));
				info.put("city" + n, code(u, "city" + n));
				info.put("addr" + n, text(u, "addr" + n));
				info.put("province" + n + "_name", place(db, "province", text(u, "province" + n)));
				info.put("city" + n + "_name", place(db, "city", text(u, "city" + n)));
			}
			info.put("mobile", text(u, "mobile"));
			info.put("email", u.containsKey("email") ? u.get("email") : text(u, "m"));
			info.put("interest", text(u, "interest"));
			info.put("isatt", db.find("follow", "uid", req.get("uid"), "att_uid", fuid) == null ? 0 : 1);
			Map<String, Object> r = PinkeServer.ok();
			r.put("userinfo", info);
			return r;
		});
		// every field of uid's profile; the photo comes as file part i (the account m stays as it is)
		s.api("user_update", req -> {
			Map<String, String> u = db.find("user", "uid", req.get("uid"));
			if (u == null)
				return PinkeServer.fail(0, "用户不存在");
			for (String k : new String[] { "nickname", "sign", "realname", "email", "mobile", "gender", "birth", "province1",
					"city1", "addr1", "province2", "city2", "addr2", "interest" })
				u.put(k, req.get(k));
			if (req.files.get("i") != null)
				u.put("headpic", s.savePicture(req.files.get("i")));
			return PinkeServer.ok();
		});
		// the brand stores uid follows (through their owner accounts), 15 a page
		s.api("user_brand_store", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			List<Map<String, String>> stores = new ArrayList<>();
			for (Map<String, String> f : db.where("follow", "uid", req.get("uid")))
				stores.addAll(db.where("store", "uid", f.get("att_uid")));
			for (Map<String, String> st : Db.page(stores, req.page(), 15))
				list.add(Json.obj("uid", req.get("uid"), "att_uid", st.get("uid"), "id", st.get("id"),
						"group_name", st.get("group_name"), "logo", req.picUrl(st.get("logo"))));
			Map<String, Object> r = PinkeServer.ok();
			r.put("groupList", list);
			return r;
		});
		// brand stores uid does not follow yet
		s.api("user_brand_interest", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> st : db.table("store"))
				if (db.find("follow", "uid", req.get("uid"), "att_uid", st.get("uid")) == null)
					list.add(Json.obj("id", st.get("id"), "uid", st.get("uid"), "group_name", st.get("group_name"),
							"group_address", st.get("group_address"), "logo", req.picUrl(st.get("logo"))));
			Map<String, Object> r = PinkeServer.ok();
			r.put("groupList", list);
			return r;
		});
	}

	/** A field of a record, "" when absent. */
	private static String text(Map<String, String> rec, String field) {
		return rec.getOrDefault(field, "");
	}

	/** A place code of a record, null when never set (the app takes only null as unset). */
	private static String code(Map<String, String> rec, String field) {
		String c = text(rec, field);
		return c.isEmpty() ? null : c;
	}

	/** The name of the place of the district tree (table province or city) with code, "" for none. */
	private static String place(Db db, String table, String code) {
		Map<String, String> p = code.isEmpty() ? null : db.find(table, "code", code);
		return p == null ? "" : p.get("name");
	}
}

package pinkeserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend server (see PinkeServer).
 * Messages: private messages between users (table message: id, fuid, tuid, mcontent, ctime) and
 * the notices a user receives (table notice: id, uid, kind "brand" with the store bid, or kind
 * "system" with the sender's nickname and pic; mcontent, ctime). Lists are newest first, 15 a page.
 */
class Messages {
	static void install(PinkeServer s) {
		Db db = s.db;
		// the brand stores' notices to uid
		s.api("message_brand_store", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> n : Db.page(newest(db.where("notice", "uid", req.get("uid"), "kind", "brand")), req.page(), 15)) {
				Map<String, String> st = db.find("store", "id", n.get("bid"));
				list.add(Json.obj("id", n.get("id"), "bid", n.get("bid"), "mcontent", n.get("mcontent"), "ctime", n.get("ctime"),
						"sfuid_mheadpic", req.picUrl(st.get("logo")), "sfuid_nickname", st.get("group_name")));
			}
			return reply("messagelist", list);
		});
		// the system's notices to uid
		s.api("message_system", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> n : Db.page(newest(db.where("notice", "uid", req.get("uid"), "kind", "system")), req.page(), 15))
				list.add(Json.obj("id", n.get("id"), "mcontent", n.get("mcontent"), "ctime", n.get("ctime"),
						"sfuid_mheadpic", req.picUrl(n.get("pic")), "sfuid_nickname", n.get("from")));
			return reply("messagelist", list);
		});
		// deletes one of uid's notices (brand or system)
		s.api("message_system_delete", req -> {
			Map<String, String> n = db.find("notice", "id", req.get("id"), "uid", req.get("uid"));
			if (n == null)
				return PinkeServer.fail(0, "消息不存在");
			db.table("notice").remove(n);
			return PinkeServer.ok();
		});
		// uid's conversations: the latest message of each, newest first; totalcount counts them all
		s.api("message_user", req -> {
			String uid = req.get("uid");
			Map<String, Map<String, String>> latest = new LinkedHashMap<>();
			for (Map<String, String> m : newest(db.filter("message", m -> uid.equals(m.get("fuid")) || uid.equals(m.get("tuid")))))
				latest.putIfAbsent(uid.equals(m.get("fuid")) ? m.get("tuid") : m.get("fuid"), m);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> m : Db.page(new ArrayList<>(latest.values()), req.page(), 15)) {
				Map<String, String> f = db.find("user", "uid", m.get("fuid")), t = db.find("user", "uid", m.get("tuid"));
				list.add(Json.obj("fuid", m.get("fuid"), "tuid", m.get("tuid"), "mcontent", m.get("mcontent"), "ctime", m.get("ctime"),
						"sfuid_mheadpic", req.picUrl(f.get("headpic")), "sfuid_nickname", f.get("nickname"),
						"stuid_mheadpic", req.picUrl(t.get("headpic")), "stuid_nickname", t.get("nickname")));
			}
			Map<String, Object> r = reply("messagelist", list);
			r.put("totalcount", latest.size());
			return r;
		});
		// one conversation between sfuid and stuid, newest page first; theadpic is stuid's picture
		s.api("single_user_message", req -> {
			String a = req.get("sfuid"), b = req.get("stuid");
			Map<String, String> f = db.find("user", "uid", a), t = db.find("user", "uid", b);
			if (f == null || t == null)
				return PinkeServer.fail(0, "用户不存在");
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> m : Db.page(newest(db.filter("message", m -> a.equals(m.get("fuid")) && b.equals(m.get("tuid"))
					|| b.equals(m.get("fuid")) && a.equals(m.get("tuid")))), req.page(), 15)) {
				Map<String, String> from = a.equals(m.get("fuid")) ? f : t, to = from == f ? t : f;
				list.add(Json.obj("id", Db.num(m, "id"), "fuid", m.get("fuid"), "fuidtype", Db.num(from, "type"), "tuid", m.get("tuid"),
						"tuidtype", Db.num(to, "type"), "mtype", 1, "mcontent", m.get("mcontent"), "ctime", m.get("ctime")));
			}
			Map<String, Object> r = reply("messagelist", list);
			r.put("fnickname", f.get("nickname"));
			r.put("tnickname", t.get("nickname"));
			r.put("theadpic", req.picUrl(t.get("headpic")));
			return r;
		});
		// uid sends text c to ruid
		s.api("message_recive", req -> {
			String uid = req.get("uid"), ruid = req.get("ruid"), c = req.get("c");
			if (db.find("user", "uid", ruid) == null || ruid.equals(uid))
				return PinkeServer.fail(0, "无法发送给该用户");
			if (c.isBlank())
				return PinkeServer.fail(0, "内容不能为空");
			db.insert("message", "id", "fuid", uid, "tuid", ruid, "mcontent", c, "ctime", Db.now());
			return PinkeServer.ok();
		});
	}

	/** The records by id, highest (newest) first. */
	private static List<Map<String, String>> newest(List<Map<String, String>> recs) {
		recs.sort(Comparator.comparingInt((Map<String, String> r) -> Db.num(r, "id")).reversed());
		return recs;
	}

	private static Map<String, Object> reply(String key, Object list) {
		Map<String, Object> r = PinkeServer.ok();
		r.put(key, list);
		return r;
	}
}

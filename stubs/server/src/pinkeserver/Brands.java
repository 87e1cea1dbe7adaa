package pinkeserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Stand-in backend server (see PinkeServer): The district tree and the brand stores. */
class Brands {
	static void install(PinkeServer s) {
		Db db = s.db;
		PinkeServer.Api provinces = req -> places(db.table("province"), "province_list");
		PinkeServer.Api cities = req -> places(db.where("city", "province", req.get("code")), "city_list");
		s.api("district_sync_province", provinces);
		s.api("province", provinces);
		s.api("district_sync_city", cities);
		s.api("city", cities);
		s.api("district_sync_area", req -> places(db.where("area", "city", req.get("code")), "area_list"));
		// the business districts of area areaId, 15 a page
		s.api("brand_district", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> d : Db.page(db.where("district", "area", req.get("areaId")), req.page(), 15))
				list.add(Json.obj("id", Db.num(d, "id"), "province", d.get("province"), "city", d.get("city"), "area",
						d.get("area"), "name", d.get("name"), "ctime", d.get("ctime"), "status", Db.num(d, "status")));
			Map<String, Object> r = PinkeServer.ok();
			r.put("grouplist", list);
			return r;
		});
		// the store categories; brand_store_list's fl is the 1-based position in this list
		s.api("hangye_leibie", req -> {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> c : db.table("category"))
				list.add(Json.obj("name", c.get("name")));
			Map<String, Object> r = PinkeServer.ok();
			r.put("list", list);
			return r;
		});
		// the stores of area a, in district did ("0" all), whose name holds k, of category fl ("0" all);
		// type 0 by fans, 1 newest first, absent (first-run picks) recommended (top) first; 18 a page
		s.api("brand_store_list", req -> {
			String did = req.get("did"), k = req.get("k");
			int fl = req.getInt("fl", 0);
			List<Map<String, String>> cats = db.table("category");
			String cat = fl > 0 && fl <= cats.size() ? cats.get(fl - 1).get("name") : null;
			List<Map<String, String>> stores = db.filter("store", st -> st.get("area").equals(req.get("a"))
					&& ("0".equals(did) || st.get("did").equals(did)) && st.get("group_name").contains(k)
					&& (fl == 0 || st.get("group_type_name").equals(cat)));
			int type = req.getInt("type", -1);
			if (type == 0)
				stores.sort(Comparator.comparingInt(st -> -fans(db, st)));
			else if (type == 1)
				stores.sort(Comparator.comparing((Map<String, String> st) -> st.get("inserttime")).reversed());
			else
				stores.sort(Comparator.comparingInt(st -> -Db.num(st, "top")));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> st : Db.page(stores, req.page(), 18))
				list.add(Json.obj("id", st.get("id"), "uid", st.get("uid"), "logo", req.picUrl(st.get("logo")), "group_name",
						st.get("group_name"), "group_type_name", st.get("group_type_name"), "fensis", "" + fans(db, st),
						"inserttime", st.get("inserttime"), "top", st.get("top")));
			Map<String, Object> r = PinkeServer.ok();
			r.put("grouplist", list);
			return r;
		});
		// uid follows each owner uid of the comma-joined fuidarr it does not follow yet
		s.api("batch_follow", req -> {
			String uid = req.get("uid");
			for (String fuid : req.get("fuidarr").split(","))
				if (db.find("user", "uid", fuid) != null && !fuid.equals(uid) && db.find("follow", "uid", uid, "att_uid", fuid) == null)
					db.insert("follow", null, "uid", uid, "att_uid", fuid);
			return PinkeServer.ok();
		});
		// one store for user uid: isatt, its fans, its owner's posts (micronums, microlist: those brand_weibo_list
		// lists) and activities (top)
		s.api("brand_store_detail", req -> {
			Map<String, String> st = db.find("store", "id", req.get("bid"));
			if (st == null)
				return PinkeServer.fail(0, "该品牌不存在");
			List<Map<String, String>> posts = db.where("post", "uid", st.get("uid"));
			List<Map<String, Object>> micro = new ArrayList<>();
			int activities = 0;
			for (Map<String, String> p : posts) {
				if ("activity".equals(p.get("kind"))) {
					activities++;
					continue;
				}
				micro.add(Json.obj("mid", p.get("mid"), "uid", p.get("uid"), "mcontent", p.getOrDefault("mcontent", ""), "inserttime",
						p.get("inserttime"), "mtcontent", p.getOrDefault("mtcontent", ""), "sourcefrom", p.getOrDefault("sourcefrom", "0"),
						"transmidnum", p.getOrDefault("transmidnum", "0"), "commentnum", p.getOrDefault("commentnum", "0")));
			}
			Map<String, Object> g = Json.obj("id", st.get("id"), "uid", st.get("uid"), "group_name", st.get("group_name"),
					"group_address", st.get("group_address"), "group_type_name", st.get("group_type_name"), "group_telephone",
					st.get("group_telephone"), "group_mobile", st.get("group_mobile"), "inserttime", st.get("inserttime"), "logo",
					req.picUrl(st.get("logo")), "description", st.get("description"), "fensis", fans(db, st), "top", activities,
					"micronums", micro.size(), "isatt", db.find("follow", "uid", req.get("uid"), "att_uid", st.get("uid")) == null ? 0 : 1,
					"microlist", micro);
			Map<String, Object> r = PinkeServer.ok();
			r.put("grouplist", g);
			return r;
		});
		// the other stores of store bid's brand, 15 a page
		s.api("brand_group_list", req -> {
			Map<String, String> st = db.find("store", "id", req.get("bid"));
			List<Map<String, Object>> list = new ArrayList<>();
			if (st != null)
				for (Map<String, String> o : Db.page(db.filter("store",
						o -> o.get("brand").equals(st.get("brand")) && !o.get("id").equals(st.get("id"))), req.page(), 15))
					list.add(Json.obj("id", o.get("id"), "uid", o.get("uid"), "group_name", o.get("group_name"), "group_address",
							o.get("group_address"), "logo", req.picUrl(o.get("logo"))));
			Map<String, Object> r = PinkeServer.ok();
			r.put("groupList", list);
			return r;
		});
	}

	/** The number of users following the store's owner account. */
	private static int fans(Db db, Map<String, String> store) {
		return db.where("follow", "att_uid", store.get("uid")).size();
	}

	/** A reply listing id, code and name of each place under key. */
	private static Map<String, Object> places(List<Map<String, String>> recs, String key) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> r : recs)
			list.add(Json.obj("id", Db.num(r, "id"), "code", r.get("code"), "name", r.get("name")));
		Map<String, Object> reply = PinkeServer.ok();
		reply.put(key, list);
		return reply;
	}
}

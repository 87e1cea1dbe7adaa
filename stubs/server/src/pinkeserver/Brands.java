package pinkeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The district tree and the brand stores. */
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

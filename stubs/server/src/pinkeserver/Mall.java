package pinkeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend server (see PinkeServer).
 * The points mall (goods paid for with a user's points, orders) and users' tickets for brand
 * activities (table ticket, also filled by get_ticket).
 */
class Mall {
	static void install(PinkeServer s) {
		Db db = s.db;
		// the user's points, addresses and mobile, and page p of the goods (t=1: only those the
		// points pay for); 15 a page
		s.api("mall_info", req -> {
			Map<String, String> u = db.find("user", "uid", req.get("uid"));
			if (u == null)
				return PinkeServer.fail(0, "用户不存在");
			int points = Db.num(u, "points");
			boolean affordable = req.getInt("t", 0) == 1;
			List<Map<String, Object>> goods = new ArrayList<>();
			for (Map<String, String> g : Db.page(db.filter("good", r -> !affordable || Db.num(r, "integral") <= points), req.page(), 15))
				goods.add(Json.obj("id", g.get("id"), "goodname", g.get("goodname"), "integral", Db.num(g, "integral"),
						"starttime", g.get("starttime"), "endtime", g.get("endtime"), "gooddesc", g.get("gooddesc"),
						"firstpic", req.picUrl(g.get("pic")), "pic_big", req.picUrl(g.get("pic"))));
			Map<String, Object> r = PinkeServer.ok();
			r.put("microblogList", Json.obj("useableintegral", points, "addr1", u.getOrDefault("addr1", ""),
					"addr2", u.getOrDefault("addr2", ""), "mobile", u.getOrDefault("mobile", ""), "goodlis", goods));
			return r;
		});
		// takes the good's price off the user's points and records the order; -1 when they
		// don't pay for it
		s.api("goods_exchange", req -> {
			Map<String, String> u = db.find("user", "uid", req.get("uid"));
			Map<String, String> g = db.find("good", "id", req.get("id"));
			if (u == null || g == null)
				return PinkeServer.fail(0, "商品不存在");
			int price = Db.num(g, "integral");
			if (Db.num(u, "points") < price)
				return PinkeServer.fail(-1, "积分不够");
			u.put("points", String.valueOf(Db.num(u, "points") - price));
			db.insert("goods_order", "id", "uid", u.get("uid"), "gid", g.get("id"), "integral", String.valueOf(price),
					"name", req.get("name"), "addr", req.get("addr"), "mobile", req.get("mobile"), "inserttime", Db.now());
			return PinkeServer.ok();
		});
		// page p of the user's tickets, newest first: t=0 valid, 1 expired (the activity has
		// ended), 2 used; 15 a page
		s.api("ticket", req -> {
			int t = req.getInt("t", 0);
			String now = Db.now();
			List<Map<String, String>> mine = db.filter("ticket", r -> {
				Map<String, String> post = db.find("post", "mid", r.get("mid"));
				int state = "1".equals(r.get("used")) ? 2 : post.get("endtime").compareTo(now) < 0 ? 1 : 0;
				return r.get("uid").equals(req.get("uid")) && state == t;
			});
			mine.sort((a, b) -> Db.num(b, "id") - Db.num(a, "id"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> tk : Db.page(mine, req.page(), 15)) {
				Map<String, String> post = db.find("post", "mid", tk.get("mid"));
				Map<String, String> store = db.find("store", "uid", post.get("uid"));
				list.add(Json.obj("code", tk.get("code"), "actname", post.get("activity_name"), "actpic", req.picUrl(post.get("pic")),
						"group_name", store.get("group_name"), "starttime", post.get("starttime"), "endtime", post.get("endtime"),
						"logo", req.picUrl(store.get("logo")), "desc", post.get("activity_content")));
			}
			Map<String, Object> r = PinkeServer.ok();
			r.put("ticketList", list);
			return r;
		});
	}
}

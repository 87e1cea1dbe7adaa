package pinkeserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in backend server (see PinkeServer).
 * Posts ("weibo"): the square, an owner's posts, a brand's posts and activities, comments and
 * forwards, @friends and the tickets of brand activities. Lists are newest first (highest mid), 15
 * a page.
 */
class Posts {
	static void install(PinkeServer s) {
		Db db = s.db;
		Random random = new Random();
		// the square: every post but the brand activities
		s.api("weibo_list", req -> list(db, req, db.filter("post", p -> !isActivity(p)), true));
		// the posts of the user uid, with the owner in "date"
		s.api("single_user_weibo_list", req -> {
			Map<String, String> u = db.find("user", "uid", req.get("uid"));
			if (u == null)
				return PinkeServer.fail(0, "用户不存在");
			Map<String, Object> r = list(db, req,
					db.filter("post", p -> !isActivity(p) && req.get("uid").equals(p.get("uid"))), false);
			r.put("date", Json.obj("mheadpic", req.picUrl(u.get("headpic")), "mnickname", u.get("nickname")));
			return r;
		});
		// the posts of the brand account uid (the app sends t=2 and mt=2 for them)
		s.api("brand_weibo_list", req -> list(db, req,
				db.filter("post", p -> !isActivity(p) && req.get("uid").equals(p.get("uid"))), false));
		// the activities of the brand account uid
		s.api("brand_activity_list", req -> list(db, req,
				db.filter("post", p -> isActivity(p) && req.get("uid").equals(p.get("uid"))), false));
		// the comments of post wbid, newest first
		s.api("single_weibo_comment", req -> {
			List<Map<String, String>> all = db.where("comment", "postid", req.get("wbid"));
			all.sort(Comparator.comparingInt((Map<String, String> c) -> Db.num(c, "id")).reversed());
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, String> c : Db.page(all, req.page(), 15)) {
				Map<String, String> u = db.find("user", "uid", c.get("uid"));
				list.add(Json.obj("id", Db.num(c, "id"), "typeid", "1", "postuid", c.get("postuid"),
						"posttype", userType(db, c.get("postuid")), "uid", c.get("uid"), "uid_type", u.get("type"),
						"tuid", c.get("postuid"), "tuid_type", userType(db, c.get("postuid")), "postid", c.get("postid"),
						"username", u.get("nickname"), "content", c.get("content"), "inserttime", c.get("inserttime"),
						"isdelete", "0", "floor", c.get("floor")));
			}
			Map<String, Object> r = PinkeServer.ok();
			r.put("comment_list", list);
			return r;
		});
		// a new post of uid: text c, @uids at, picture file part i
		s.api("new_weibo", req -> {
			if (db.find("user", "uid", req.get("uid")) == null)
				return PinkeServer.fail(0, "用户不存在");
			byte[] pic = req.files.get("i");
			newPost(db, req.get("uid"), req.get("c"), "", pic == null ? "" : s.savePicture(pic), req.get("at"));
			return PinkeServer.ok();
		});
		// t=3 comments on post wbid, t=2 forwards it (a new post of uid), t=1 does both
		s.api("comment_recive", req -> {
			Map<String, String> post = db.find("post", "mid", req.get("wbid"));
			Map<String, String> u = db.find("user", "uid", req.get("uid"));
			int t = req.getInt("t", 3);
			if (post == null || u == null || t < 1 || t > 3)
				return PinkeServer.fail(0, "微博不存在");
			if (t != 2) {
				int floor = Db.num(post, "commentnum") + 1;
				db.insert("comment", "id", "postid", post.get("mid"), "postuid", post.get("uid"), "uid", u.get("uid"),
						"content", req.get("c"), "at", req.get("at"), "inserttime", Db.now(), "floor", "" + floor);
				post.put("commentnum", "" + floor);
			}
			if (t != 3) {
				Map<String, String> author = db.find("user", "uid", post.get("uid"));
				newPost(db, u.get("uid"), req.get("c"), author.get("nickname") + "：" + text(post, isActivity(post) ? "activity_content" : "mcontent"), "", req.get("at"));
				post.put("transmidnum", "" + (Db.num(post, "transmidnum") + 1));
			}
			return PinkeServer.ok();
		});
		// the follows of uid for @, grouped into people and brands; the app pages by groups, 15 a page
		s.api("user_friends_at", req -> {
			List<Map<String, Object>> people = new ArrayList<>(), brands = new ArrayList<>();
			for (Map<String, String> f : db.where("follow", "uid", req.get("uid"))) {
				Map<String, String> u = db.find("user", "uid", f.get("att_uid"));
				("2".equals(u.get("type")) ? brands : people).add(Json.obj("nickname", u.get("nickname"),
						"headpic_small", req.picUrl(u.get("headpic")), "att_uid", u.get("uid")));
			}
			List<Map<String, Object>> groups = new ArrayList<>();
			if (!people.isEmpty())
				groups.add(Json.obj("group", "好友", "user_list", people));
			if (!brands.isEmpty())
				groups.add(Json.obj("group", "品牌", "user_list", brands));
			Map<String, Object> r = PinkeServer.ok();
			r.put("friendList", Db.page(groups, req.page(), 15));
			return r;
		});
		// a ticket of activity mid for uid, once
		s.api("get_ticket", req -> {
			Map<String, String> act = db.find("post", "mid", req.get("mid"));
			if (act == null || !isActivity(act) || db.find("user", "uid", req.get("uid")) == null)
				return PinkeServer.fail(0, "活动不存在");
			if (db.find("ticket", "uid", req.get("uid"), "mid", req.get("mid")) != null)
				return PinkeServer.fail(-1, "您已经领取过这个活动的优惠券了");
			db.insert("ticket", "id", "uid", req.get("uid"), "mid", req.get("mid"),
					"code", String.format("%08d", random.nextInt(100000000)), "used", "0", "inserttime", Db.now());
			return PinkeServer.ok();
		});
	}

	static boolean isActivity(Map<String, String> post) {
		return "activity".equals(post.get("kind"));
	}

	private static String text(Map<String, String> rec, String field) {
		return rec.getOrDefault(field, "");
	}

	private static String userType(Db db, String uid) {
		Map<String, String> u = db.find("user", "uid", uid);
		return u == null ? "1" : u.get("type");
	}

	private static void newPost(Db db, String uid, String c, String mtcontent, String pic, String at) {
		db.insert("post", "mid", "uid", uid, "mcontent", c, "mtcontent", mtcontent, "inserttime", Db.now(), "pic", pic,
				"sourcefrom", "1", "commentnum", "0", "transmidnum", "0", "at", at);
	}

	/**
	 * Page p of the posts, newest first, under "weibo_list" with the keys the app's parser reads: the
	 * square adds the author's head picture and nickname, activities carry their name, text and dates.
	 */
	private static Map<String, Object> list(Db db, Request req, List<Map<String, String>> posts, boolean withAuthor) {
		posts.sort(Comparator.comparingInt((Map<String, String> p) -> Db.num(p, "mid")).reversed());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, String> p : Db.page(posts, req.page(), 15)) {
			Map<String, String> u = db.find("user", "uid", p.get("uid"));
			Map<String, String> store = db.find("store", "uid", p.get("uid"));
			Map<String, Object> item = Json.obj("mid", p.get("mid"), "uid", p.get("uid"),
					"cid", store == null ? "0" : store.get("id"), "u_type", Db.num(u, "type"), "mcontent", text(p, "mcontent"),
					"inserttime", p.get("inserttime"), "mtcontent", text(p, "mtcontent"), "transmidnum", Db.num(p, "transmidnum"),
					"commentnum", Db.num(p, "commentnum"), "codeid", isActivity(p) ? 1 : 0, "sourcefrom", Db.num(p, "sourcefrom"),
					"pic_small", req.picUrl(text(p, "pic")));
			if (withAuthor) {
				item.put("headpic", req.picUrl(u.get("headpic")));
				item.put("nickname", u.get("nickname"));
			}
			if (isActivity(p)) {
				for (String k : new String[] { "starttime", "endtime", "activity_name", "activity_content" })
					item.put(k, text(p, k));
			}
			list.add(item);
		}
		Map<String, Object> r = PinkeServer.ok();
		r.put("weibo_list", list);
		return r;
	}
}

/*
 * Stand-in for the shopping-guide, price-compare and Tmall item backends that the shop screens
 * read (stubs/data/shop): item detail with comments, likes and comments kept, shared favourites
 * kept, the price compare for a page address, a Tmall item, and placeholder pictures.
 */
package org.welsarex.stub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopHandler implements Handler {
	static final List<String[]> comments = new ArrayList<>();
	static final Map<String, Integer> likes = new HashMap<>();
	static final Set<String> liked = new HashSet<>();
	static final Map<String, Long> lastComment = new HashMap<>();
	/** Favourites shared by the app, as uid|item. */
	public static final List<String> shared = new ArrayList<>();

	public Object handle(Request req) throws Exception {
		synchronized (ShopHandler.class) {
			if (comments.isEmpty()) {
				for (String l : StubServer.lines("shop/comments.txt")) comments.add(l.split("\\|"));
			}
			boolean mine = req.host.equals("wap.lifeapp.example") || req.host.equals("wap.shopguide.example") || req.host.equals("wap.shopserver.example");
			if (mine && req.path.contains("/pic/")) return UserHandler.png(req.path.hashCode() & 0xffffff);
			if (req.is("zsp/sharedata.php") || req.is("taobao/sharedata.php")) {
				shared.add(req.get("uid") + "|" + req.get("item"));
				return "1";
			}
			if (req.is("zsp/detail.php")) return detail(req.get("id"));
			if (req.is("zsp/zan.php")) return like(req.get("uid"), req.get("pid"));
			if (req.is("zsp/zan_d.php")) return item(req.get("id")) == null ? "" : "<p>" + likes(item(req.get("id"))) + "人觉得很赞</p>";
			if (req.is("zsp/com.php")) return comment(req.get("pid"), req.get("uid"), req.get("content"));
			if (req.is("bijia/link_search.php")) return compare(req.get("url"));
			if (req.is("tmall/itemget.php")) return tmall(req.get("id"));
			if (req.is("deal/list.php")) return list(req.get("type"), req.get("key"));
		}
		return null;
	}

	static String[] item(String id) throws Exception {
		for (String l : StubServer.lines("shop/items.txt")) {
			String[] f = l.split("\\|");
			if (f[0].equals(id)) return f;
		}
		return null;
	}

	static int likes(String[] item) {
		return Integer.parseInt(item[8]) + likes.getOrDefault(item[0], 0);
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String detail(String id) throws Exception {
		String[] f = item(id);
		if (f == null) return "";
		StringBuilder list = new StringBuilder();
		for (String[] c : comments) {
			if (!c[0].equals(id)) continue;
			if (list.length() > 0) list.append(',');
			list.append("{\"name\":" + q(c[2]) + ",\"sex\":" + q(c[3]) + ",\"img\":\"bstuserdefault_" + c[3] + "\",\"pid\":" + q(c[0])
					+ ",\"uid\":" + q(c[1]) + ",\"content\":" + q(c[4]) + ",\"addtime\":" + q(c[5]) + "}");
		}
		String pic = "http://wap.lifeapp.example/zsp/pic/" + id + ".jpg";
		return "{\"uid\":" + q(f[1]) + ",\"title\":" + q(f[2]) + ",\"price\":" + q(f[3]) + ",\"url\":" + q(f[4]) + ",\"uname\":" + q(f[5])
				+ ",\"uimg\":\"\",\"sex\":" + f[6] + ",\"pic\":" + q(pic) + ",\"timeshow\":" + q(f[7]) + ",\"zanc\":\"" + likes(f) + "\""
				+ ",\"pwidth\":" + f[9] + ",\"pheight\":" + f[10] + ",\"comlist\":[" + list + "]}";
	}

	/** "1" liked, "2" this user has liked it before, "0" no such item. */
	static String like(String uid, String pid) throws Exception {
		if (item(pid) == null) return "0";
		if (!liked.add(uid + "|" + pid)) return "2";
		likes.merge(pid, 1, Integer::sum);
		return "1";
	}

	/** "1" kept, "2" the same user commented less than 30 seconds ago, "0" no such item or no text. */
	static String comment(String pid, String uid, String content) throws Exception {
		if (item(pid) == null || content.trim().isEmpty()) return "0";
		Long last = lastComment.get(uid);
		if (last != null && System.currentTimeMillis() - last < 30000) return "2";
		lastComment.put(uid, System.currentTimeMillis());
		Map<String, String> user = UserHandler.users.get(uid);
		String name = user == null ? "" : user.get("name"), sex = user == null ? "0" : user.get("sex");
		comments.add(new String[] { pid, uid, name, sex, content, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()) });
		return "1";
	}

	static String compare(String url) throws Exception {
		for (String l : StubServer.lines("shop/bijia.txt")) {
			String[] f = l.split("\\|");
			if (url.isEmpty() || !url.contains(f[0])) continue;
			StringBuilder items = new StringBuilder();
			for (String site : f[2].split(";")) {
				String[] s = site.split(",");
				if (items.length() > 0) items.append(',');
				items.append("{\"SiteName\":" + q(s[0]) + ",\"SiteLogo\":\"http://wap.shopguide.example/bijia/pic/" + URLEncoder.encode(s[0], "UTF-8")
						+ ".png\",\"Price\":" + q(s[1]) + (s.length > 2 ? ",\"ClickUrl\":" + q(s[2]) : "") + "}");
			}
			return "{\"Items\":[" + items + "],\"Product\":{\"Title\":" + q(f[1]) + "}}";
		}
		return "{\"Items\":[]}";
	}

	/** A list page's items whose title holds the key; for "guang" the guide's items of the categories in the key. */
	static String list(String type, String key) throws Exception {
		StringBuilder items = new StringBuilder();
		if (type.equals("guang")) {
			for (String l : StubServer.lines("shop/items.txt")) {
				String[] f = l.split("\\|");
				if (!("," + key + ",").contains("," + f[11] + ",")) continue;
				if (items.length() > 0) items.append(',');
				items.append("{\"id\":" + q(f[0]) + ",\"title\":" + q(f[2]) + ",\"price\":" + q(f[3]) + ",\"pic\":\"http://wap.lifeapp.example/zsp/pic/" + f[0] + ".jpg\",\"url\":\"\"}");
			}
		} else {
			for (String l : StubServer.lines("shop/deals.txt")) {
				String[] f = l.split("\\|");
				if (!f[0].equals(type) || !f[2].contains(key)) continue;
				if (items.length() > 0) items.append(',');
				items.append("{\"id\":" + q(f[1]) + ",\"title\":" + q(f[2]) + ",\"price\":" + q(f[3]) + ",\"pic\":\"http://wap.shopguide.example/pic/" + f[1] + ".jpg\",\"url\":" + q(f[4]) + "}");
			}
		}
		return "[" + items + "]";
	}

	static String tmall(String id) throws Exception {
		for (String l : StubServer.lines("shop/tmall.txt")) {
			String[] f = l.split("\\|");
			if (!f[0].equals(id)) continue;
			StringBuilder items = new StringBuilder();
			for (String other : f[7].split(";")) {
				String[] o = other.split(",");
				if (items.length() > 0) items.append(',');
				items.append("{\"track_iid\":" + q(o[0]) + ",\"item_pictrue\":\"http://wap.shopserver.example/tmall/pic/" + o[0] + "\",\"item_price\":" + q(o[1])
						+ ",\"sell_count\":" + q(o[2]) + ",\"item_url\":\"http://detail.m.tmall.com/item.htm?id=" + o[0] + "\"}");
			}
			return "{\"imgdetail\":" + q("<p>" + f[6] + "</p>") + ",\"shopurl\":" + q(f[2] + "?") + ",\"shopnick\":" + q(f[1])
					+ ",\"shoppic\":\"http://wap.shopserver.example/tmall/pic/shop" + id + ".png\",\"item_score\":" + q(f[3])
					+ ",\"service_score\":" + q(f[4]) + ",\"delivery_score\":" + q(f[5]) + ",\"comitem\":[" + items + "]}";
		}
		return "";
	}
}

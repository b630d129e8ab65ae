/*
 * Stand-in for the travel-mate backends (wap.tripmate.example, wap.travel.example /lvyou/yueban/; part of
 * the stub server in stubs/): posts and replies from stubs/data/travel, new ones kept in memory.
 */
package org.welsarex.stub;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TravelHandler implements Handler {
	static final int PAGE = 5;
	private final Map<String, String[]> users = new HashMap<>();
	private final List<String[]> posts = new ArrayList<>(), replies = new ArrayList<>();
	private final Map<String, Long> lastPost = new HashMap<>(), lastReply = new HashMap<>();

	public Object handle(Request req) throws Exception {
		if (!req.host.equals("wap.tripmate.example") && !req.host.equals("wap.travel.example")) return null;
		synchronized (this) {
			if (users.isEmpty()) {
				for (String l : StubServer.lines("travel/users.txt")) users.put(l.split("\\|", -1)[0], l.split("\\|", -1));
				for (String l : StubServer.lines("travel/posts.txt")) posts.add(l.split("\\|", -1));
				for (String l : StubServer.lines("travel/replies.txt")) replies.add(l.split("\\|", -1));
			}
			if (req.path.endsWith(".png")) {
				for (String[] u : users.values()) {
					if (req.path.equals("/" + u[3])) return UserHandler.png(0x3366CC);
				}
				return null;
			}
			if (req.is("/lvyou/yueban/list.php")) return list(req);
			if (req.is("/lvyou/yueban/detail.php")) return detail(req.get("pid"));
			if (req.is("/lvyou/yueban/datain.php")) return post(req);
			if (req.is("/lvyou/yueban/com.php")) return reply(req);
			return null;
		}
	}

	private String list(Request req) {
		int orderby = HotelHandler.parse(req.get("orderby"), 0), p = Math.max(1, HotelHandler.parse(req.get("p"), 0));
		List<String[]> chosen = new ArrayList<>();
		for (int i = posts.size() - 1; i >= 0; i--) {
			if (orderby != 2 || posts.get(i)[1].equals(req.get("uid"))) chosen.add(posts.get(i));
		}
		if (orderby == 1) chosen.sort((a, b) -> replies(b[0]).size() - replies(a[0]).size());
		List<Object> list = new ArrayList<>();
		for (int i = (p - 1) * PAGE; i < Math.min(chosen.size(), p * PAGE); i++) {
			String[] post = chosen.get(i);
			Map<String, Object> m = user(post[1]);
			m.put("id", post[0]);
			m.put("from", post[2]);
			m.put("to", post[3]);
			m.put("date", post[4].substring(5));
			m.put("content", post[7]);
			m.put("c", replies(post[0]).size());
			list.add(m);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("tp", (chosen.size() + PAGE - 1) / PAGE);
		out.put("list", list);
		return new Gson().toJson(out);
	}

	private String detail(String pid) {
		for (String[] post : posts) {
			if (!post[0].equals(pid)) continue;
			Map<String, Object> m = user(post[1]);
			String[] keys = {"id", "uid", "from", "to", "date", "day", "cost", "content", "qq", "mobile", "addtime"};
			for (int i = 0; i < keys.length; i++) {
				if (i != 1) m.put(keys[i], post[i]);
			}
			List<Object> list = new ArrayList<>();
			for (String[] r : replies(pid)) {
				Map<String, Object> c = user(r[1]);
				c.put("id", r[1]);
				c.put("pid", pid);
				c.put("uid", r[1]);
				c.put("content", r[2]);
				c.put("addtime", r[3]);
				list.add(c);
			}
			m.put("list", list);
			return new Gson().toJson(m);
		}
		return "{}";
	}

	/** "1" posted, "2" the same user posted less than 3 minutes ago, "0" a field missing. */
	private String post(Request req) {
		String[] keys = {"uid", "from", "to", "date", "day", "cost", "content", "qq", "mobile"};
		String[] post = new String[11];
		for (int i = 0; i < keys.length; i++) {
			post[i + 1] = req.get(keys[i]);
			if (i < 7 && post[i + 1].isEmpty()) return "0";
		}
		Long last = lastPost.get(post[1]);
		if (last != null && System.currentTimeMillis() - last < 3 * 60 * 1000) return "2";
		lastPost.put(post[1], System.currentTimeMillis());
		post[0] = String.valueOf(Integer.parseInt(posts.get(posts.size() - 1)[0]) + 1);
		post[10] = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		posts.add(post);
		return "1";
	}

	/** "1" replied, "2" the same user replied less than 30 seconds ago, "0" no such post or empty. */
	private String reply(Request req) {
		String uid = req.get("uid"), content = req.get("content");
		if (uid.isEmpty() || content.isEmpty() || detail(req.get("pid")).equals("{}")) return "0";
		Long last = lastReply.get(uid);
		if (last != null && System.currentTimeMillis() - last < 30 * 1000) return "2";
		lastReply.put(uid, System.currentTimeMillis());
		replies.add(new String[] {req.get("pid"), uid, content, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
		return "1";
	}

	private List<String[]> replies(String pid) {
		List<String[]> out = new ArrayList<>();
		for (String[] r : replies) {
			if (r[0].equals(pid)) out.add(r);
		}
		return out;
	}

	/** A poster's name, sex and avatar; an unknown user has none, and the app shows its defaults. */
	private Map<String, Object> user(String uid) {
		String[] u = users.getOrDefault(uid, new String[] {uid, "", "0", ""});
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("name", u[1]);
		m.put("sex", u[2]);
		m.put("img", u[3]);
		return m;
	}
}

/*
 * Stand-in for the encyclopedia backend that the baike pages read (stubs/data/baike/articles.txt):
 * a category's entries, one entry with its neighbours in the category, and a title search.
 */
package org.welsarex.stub;

import java.util.ArrayList;
import java.util.List;

public class BaikeHandler implements Handler {
	public Object handle(Request req) throws Exception {
		if (!req.host.equals("info.portal.example")) return null;
		List<String[]> all = new ArrayList<>();
		for (String l : StubServer.lines("baike/articles.txt")) all.add(l.split("\\|"));
		if (req.is("baike/list.php") || req.is("baike/search.php")) {
			StringBuilder list = new StringBuilder();
			for (String[] a : all) {
				boolean match = req.is("baike/list.php") ? a[1].equals(req.get("cate")) : !req.get("key").isEmpty() && a[2].contains(req.get("key"));
				if (!match) continue;
				if (list.length() > 0) list.append(',');
				list.append("{\"id\":\"" + a[0] + "\",\"title\":" + ShopHandler.q(a[2]) + ",\"cate\":\"" + a[1] + "\"}");
			}
			return "[" + list + "]";
		}
		if (req.is("baike/info.php")) {
			for (int i = 0; i < all.size(); i++) {
				String[] a = all.get(i);
				if (!a[0].equals(req.get("id"))) continue;
				String prev = i > 0 && all.get(i - 1)[1].equals(a[1]) ? all.get(i - 1)[0] : "0";
				String next = i + 1 < all.size() && all.get(i + 1)[1].equals(a[1]) ? all.get(i + 1)[0] : "0";
				return "{\"id\":\"" + a[0] + "\",\"title\":" + ShopHandler.q(a[2]) + ",\"content\":" + ShopHandler.q(a[3]) + ",\"prev\":\"" + prev + "\",\"next\":\"" + next + "\"}";
			}
			return "";
		}
		if (req.is("baikeinfo.php")) {
			for (String[] a : all) {
				if (a[0].equals(req.get("id"))) return "<html><body><h3>" + a[2] + "</h3><p>" + a[3] + "</p></body></html>";
			}
			return "<html><body>文章不存在</body></html>";
		}
		return null;
	}
}

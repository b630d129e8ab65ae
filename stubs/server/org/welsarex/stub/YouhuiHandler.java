/*
 * Stand-in for the coupon API (coupon.api.ddmap.com; part of the stub server in stubs/): coupons of two
 * cities from stubs/data/youhui, listed by city, category, keyword and distance, paged; the coupon SMS
 * sent are kept in memory (sent), as the SMS gateway would deliver them. A page asking with a callback
 * gets the list as a script calling it.
 */
package org.welsarex.stub;

import static org.welsarex.stub.DaijiaHandler.map;
import static org.welsarex.stub.DaijiaHandler.metres;
import static org.welsarex.stub.DaijiaHandler.num;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YouhuiHandler implements Handler {
	public static final List<String> sent = new ArrayList<>();
	private final List<String[]> coupons = new ArrayList<>();

	public Object handle(Request req) throws Exception {
		if (!req.host.equals("coupon.api.ddmap.com")) return null;
		synchronized (this) {
			if (coupons.isEmpty()) {
				for (String l : StubServer.lines("youhui/coupons.txt")) coupons.add(l.split("\\|"));
			}
			if (req.path.startsWith("/img/")) return coupon(req.path.substring(5).replace(".png", "")) == null ? null : UserHandler.png(0xCC6699);
			if (req.is("/couponListService.do")) {
				String callback = req.get("callback");
				return callback.isEmpty() ? list(req) : callback + "(" + list(req) + ");";
			}
			if (req.is("/couponDetailsService.do")) return detail(req.get("id"));
			if (req.is("/sendSmsService.do")) return sms(req);
			return null;
		}
	}

	/** Ten a page (pagesize) of a city's coupons of a category (dfid) or holding the keyword, most used first. */
	private String list(Request req) throws Exception {
		String keyword = keyword(req), dfid = req.get("dfid");
		double lat = num(req.get("lat")), lng = num(req.get("lng")), radius = num(req.get("radius"));
		List<String[]> found = new ArrayList<>();
		for (String[] c : coupons) {
			if (!c[1].equals(req.get("cityNo"))) continue;
			if (!dfid.isEmpty() && !Arrays.asList(c[2].split(",")).contains(dfid)) continue;
			if (!keyword.isEmpty() && !String.join(" ", c[3], c[4], c[5], c[10], c[11]).contains(keyword)) continue;
			if (radius > 0 && !(metres(lat, lng, num(c[7]), num(c[8])) <= radius)) continue;
			found.add(c);
		}
		found.sort((a, b) -> Integer.parseInt(b[6]) - Integer.parseInt(a[6]));
		int size = req.get("pagesize").isEmpty() ? 10 : Math.max(1, (int) num(req.get("pagesize"))), page = Math.max(1, (int) num(req.get("page")));
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			String[] c = found.get(i);
			List<Object> merchants = new ArrayList<>();
			for (String m : c[11].split(";")) merchants.add(map("ca_address", m.split("@")[1]));
			out.add(map("coupon", map("dis_clicks", c[6], "dis_id", c[0], "dis_imgsrc100", "http://coupon.api.ddmap.com/img/" + c[0] + ".png",
					"dis_place", c[5], "dis_title", c[4]), "merchants", merchants));
		}
		out.add(map("couponCount", found.size()));
		return new Gson().toJson(out);
	}

	private String detail(String id) {
		String[] c = coupon(id);
		if (c == null) return "{}";
		List<Object> merchants = new ArrayList<>();
		for (String m : c[11].split(";")) merchants.add(map("ca_address", m.split("@")[1], "ca_place", m.split("@")[0]));
		return new Gson().toJson(map("dis_desc", c[10] + "<p>" + c[4] + "</p>", "dis_place", c[5], "dis_checkcode", c[9],
				"citypic", "http://coupon.api.ddmap.com/img/" + c[0] + ".png", "merchants", merchants));
	}

	/** code "1" sent; otherwise the reason in msg. */
	private String sms(Request req) {
		String[] c = coupon(req.get("couponid"));
		String mobile = req.get("mobileno");
		String msg = c == null || !c[9].equals(req.get("checkcode")) ? "优惠券不存在" : !mobile.matches("1\\d{10}") ? "手机号码不正确" : null;
		if (msg == null) sent.add(mobile + ":" + c[5] + " " + c[4] + " 验证码" + c[9]);
		return new Gson().toJson(map("code", msg == null ? "1" : "0", "msg", msg == null ? "" : msg));
	}

	/** The app sends the keyword encoded in GBK, a page in UTF-8. */
	private static String keyword(Request req) throws Exception {
		for (String pair : req.query.split("&")) {
			if (!pair.startsWith("keyword=")) continue;
			String utf8 = URLDecoder.decode(pair.substring(8), "UTF-8");
			return utf8.contains("\uFFFD") ? URLDecoder.decode(pair.substring(8), "GBK") : utf8;
		}
		return "";
	}

	private String[] coupon(String id) {
		for (String[] c : coupons) {
			if (c[0].equals(id)) return c;
		}
		return null;
	}
}

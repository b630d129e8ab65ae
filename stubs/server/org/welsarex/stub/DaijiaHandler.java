/*
 * Stand-in for the driver-hire backend (R.string.chebaseurl, wap.cheservice.example; part of the stub
 * server in stubs/): drivers, comments, places and finished orders from stubs/data/daijia; logins and
 * the orders placed are kept in memory. A free driver accepts an order, a busy one refuses it.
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

public class DaijiaHandler implements Handler {
	static final String HOST = "wap.cheservice.example", PIC = "http://" + HOST + "/edaijia/pic/";
	static final double NEAR = 5000;
	private final Map<String, String[]> drivers = new LinkedHashMap<>();
	private final List<String[]> comments = new ArrayList<>(), places = new ArrayList<>();
	/** bookingId → orderId|bookingId|phone|driverId|status|address|orderTime|locationEnd|startTime|distance|price|lat|lng|contact */
	private final Map<String, String[]> orders = new LinkedHashMap<>();
	private final Map<String, String> tokens = new HashMap<>();

	/** A page asking with a callback gets the answer as a script calling it. */
	public Object handle(Request req) throws Exception {
		Object answer = dispatch(req);
		String callback = req.get("callback");
		return callback.isEmpty() || !(answer instanceof String) ? answer : callback + "(" + answer + ");";
	}

	private Object dispatch(Request req) throws Exception {
		if (!req.host.equals(HOST)) return null;
		synchronized (this) {
			if (drivers.isEmpty()) load();
			if (req.path.startsWith("/edaijia/pic/")) {
				return drivers.containsKey(req.path.substring(13).replace(".png", "")) ? UserHandler.png(0x99AA66) : null;
			}
			if (req.is("/baidu/geo.php")) {
				String[] place = place(req);
				return place == null ? "" : place[2];
			}
			if (req.is("/price.php")) return price(req);
			if (req.is("/edaijia/e_login.php")) return login(req);
			if (req.is("/edaijia/e_driverlist.php")) return driverList(req);
			if (req.is("/edaijia/e_driverdetail.php")) return driverDetail(req.get("driverid"));
			if (req.is("/edaijia/e_ordercommit.php")) return commit(req);
			if (req.is("/edaijia/e_orderpoll.php")) return poll(req);
			if (req.is("/edaijia/e_orderdriver.php")) return orderDriver(req);
			if (req.is("/edaijia/e_ordercancel.php")) return cancel(req);
			if (req.is("/edaijia/e_orderlist.php")) return orderList(req);
			if (req.is("/edaijia/e_orderdetail.php")) return orderDetail(req);
			return null;
		}
	}

	private void load() throws Exception {
		for (String l : StubServer.lines("daijia/drivers.txt")) drivers.put(l.split("\\|")[0], l.split("\\|"));
		for (String l : StubServer.lines("daijia/comments.txt")) comments.add(l.split("\\|"));
		for (String l : StubServer.lines("daijia/places.txt")) places.add(l.split("\\|"));
		for (String l : StubServer.lines("daijia/orders.txt")) {
			String[] o = java.util.Arrays.copyOf(l.split("\\|"), 14);
			orders.put(o[1], o);
		}
	}

	/** Any 11-digit mobile number logs in (the login page's request). */
	private String login(Request req) {
		String phone = req.get("phone");
		Map<String, Object> out = new LinkedHashMap<>();
		if (!phone.matches("1\\d{10}")) {
			out.put("code", "1");
			out.put("message", "手机号码格式不正确");
		} else {
			String token = "tk" + Integer.toHexString((phone + req.get("udid")).hashCode());
			tokens.put(token, phone);
			out.put("code", "0");
			out.put("id", "u" + phone);
			out.put("mobile", phone);
			out.put("token", token);
		}
		return new Gson().toJson(out);
	}

	private String driverList(Request req) {
		double lat = num(req.get("lat")), lng = num(req.get("lng"));
		List<Object> list = new ArrayList<>();
		for (String[] d : drivers.values()) {
			double m = metres(lat, lng, num(d[2]), num(d[3]));
			if (!(m <= NEAR)) continue;
			Map<String, Object> row = driver(d);
			row.put("distance", juli(m));
			row.put("latitude", d[2]);
			row.put("longitude", d[3]);
			row.put("state", d[8]);
			list.add(row);
		}
		Map<String, Object> out = answer(list.isEmpty() ? "附近暂无司机" : null);
		out.put("driverList", list);
		return new Gson().toJson(out);
	}

	private String driverDetail(String id) {
		String[] d = drivers.get(id);
		if (d == null) return new Gson().toJson(answer("司机不存在"));
		Map<String, Object> info = driver(d);
		info.put("pictureMiddle", info.remove("pictureSmall"));
		info.put("domicile", d[7]);
		List<Object> list = new ArrayList<>();
		for (String[] c : comments) {
			if (c[0].equals(id)) list.add(map("id", c[1], "comments", c[2], "newLevel", c[3], "insertTime", c[4]));
		}
		Map<String, Object> out = answer(null);
		out.put("driverInfo", info);
		out.put("drivercom", map("list", list));
		return new Gson().toJson(out);
	}

	/** With no driverId (the one-click order) the nearest free driver is chosen. */
	private String commit(Request req) {
		String phone = req.get("phone"), id = req.get("driverId");
		double lat = num(req.get("latitude")), lng = num(req.get("longitude"));
		if (!phone.equals(tokens.get(req.get("token")))) return new Gson().toJson(answer("请先登录"));
		if (id.isEmpty()) {
			double best = NEAR;
			for (String[] d : drivers.values()) {
				double m = metres(lat, lng, num(d[2]), num(d[3]));
				if (d[8].equals("0") && m <= best) {
					best = m;
					id = d[0];
				}
			}
			if (id.isEmpty()) return new Gson().toJson(answer("附近暂无空闲司机"));
		}
		if (!drivers.containsKey(id)) return new Gson().toJson(answer("司机不存在"));
		String booking = "B" + (orders.size() + 1), now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		orders.put(booking, new String[] {"", booking, phone, id, "100", req.get("address"), now, "",
				String.valueOf(System.currentTimeMillis() / 1000), "0", "0", req.get("latitude"), req.get("longitude"),
				req.get("contactphone")});
		Map<String, Object> out = answer(null);
		out.put("data", map("bookingId", booking, "bookingType", id.equals(req.get("driverId")) ? "1" : "0",
				"orderTime", now, "timeout", "60"));
		return new Gson().toJson(out);
	}

	private String poll(Request req) {
		String[] o = order(req);
		if (o == null) return new Gson().toJson(answer("订单不存在或未登录"));
		if (o[4].equals("100")) {
			boolean free = drivers.get(o[3])[8].equals("0");
			o[4] = free ? "301" : "402";
			o[0] = free ? String.format("8%04d", Integer.parseInt(o[1].substring(1))) : "";
		}
		String state = o[4].equals("402") ? "1" : "2";
		Map<String, Object> out = answer(null);
		out.put("data", map("text", status(o[4]), "pollingState", state, "next", "0", "orderId", o[0], "driverId", o[3]));
		return new Gson().toJson(out);
	}

	private String orderDriver(Request req) {
		String[] o = order(req);
		if (o == null) return new Gson().toJson(answer("订单不存在或未登录"));
		String[] d = drivers.get(o[3]);
		Map<String, Object> driver = driver(d);
		driver.put("distance", o[11] == null ? "" : juli(metres(num(o[11]), num(o[12]), num(d[2]), num(d[3]))));
		driver.put("orderState", status(o[4]));
		driver.put("orderStateCode", o[4]);
		Map<String, Object> out = answer(null);
		out.put("data", map("driver", driver));
		return new Gson().toJson(out);
	}

	/** Only an order that a driver has taken and not yet finished can be cancelled; the code is a number. */
	private String cancel(Request req) {
		String[] o = order(req);
		boolean ok = o != null && (o[4].equals("100") || o[4].equals("301"));
		if (ok) o[4] = "403";
		return "{\"code\":" + (ok ? 0 : 1) + ",\"message\":\"" + (ok ? "订单已取消" : "订单不可取消") + "\"}";
	}

	/** cur: waiting or taken orders; his: the rest; ten a page, newest first. */
	private String orderList(Request req) {
		boolean cur = req.get("type").equals("cur");
		int p = Math.max(1, (int) num(req.get("p")));
		List<String[]> mine = new ArrayList<>();
		for (String[] o : orders.values()) {
			boolean open = o[4].equals("100") || o[4].equals("301");
			if (o[2].equals(req.get("phone")) && open == cur) mine.add(0, o);
		}
		List<Object> list = new ArrayList<>();
		for (int i = (p - 1) * 10; i < Math.min(mine.size(), p * 10); i++) {
			String[] o = mine.get(i);
			list.add(map("orderId", o[0], "bookingId", o[1], "status", o[4], "driverId", o[3], "stattxt", status(o[4]),
					"contact", o[13] == null ? o[2] : o[13], "orderTime", o[6], "address", o[5]));
		}
		return new Gson().toJson(list);
	}

	private String orderDetail(Request req) {
		String[] o = null;
		for (String[] each : orders.values()) {
			if (each[0].equals(req.get("orderId")) && !each[0].isEmpty() && each[2].equals(tokens.get(req.get("token")))) o = each;
		}
		if (o == null) return new Gson().toJson(answer("订单不存在或未登录"));
		String[] d = drivers.get(o[3]);
		Map<String, Object> out = answer(null);
		out.put("data", map("locationStart", o[5], "isComment", "0", "locationEnd", o[7], "startTime", o[8],
				"distance", o[9], "price", o[10]));
		out.put("driver", map("domicile", d[7], "serviceTimes", d[4], "driverName", d[1], "driverId", d[0], "year", d[5],
				"pictureSmall", PIC + d[0] + ".png", "newLevel", d[6]));
		return new Gson().toJson(out);
	}

	/** The price table of the nearest served city. */
	private String price(Request req) {
		String[] place = place(req);
		if (place == null) return "<html><body>该地区暂未开通代驾服务</body></html>";
		return "<html><body><h3>" + place[2].substring(0, 3) + "代驾价格</h3><p>起步价" + place[3] + "元（含10公里）</p><p>超出后每10公里"
				+ place[4] + "元</p></body></html>";
	}

	private String[] order(Request req) {
		String[] o = orders.get(req.get("bookingId"));
		return o != null && o[2].equals(tokens.get(req.get("token"))) ? o : null;
	}

	private String[] place(Request req) {
		for (String[] p : places) {
			if (metres(num(req.get("lat")), num(req.get("lng")), num(p[0]), num(p[1])) < 50000) return p;
		}
		return null;
	}

	private static Map<String, Object> driver(String[] d) {
		return map("driverId", d[0], "name", d[1], "pictureSmall", PIC + d[0] + ".png", "serviceTimes", d[4], "year", d[5],
				"newLevel", d[6]);
	}

	private static String status(String code) {
		return code.equals("100") ? "等待司机接单" : code.equals("301") ? "司机已接单，正在赶来" : code.equals("402") ? "司机未接单"
				: code.equals("403") ? "已取消" : "已完成";
	}

	private static Map<String, Object> answer(String error) {
		return map("code", error == null ? "0" : "1", "message", error == null ? "" : error);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String juli(double metres) {
		return String.format("%.1f公里", metres / 1000);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}

/*
 * Stand-in for the hotel backends (api.example, wap.youhubst.com, wap.hotelguide.example,
 * wap.hotelbooking.example; part of the stub server in stubs/): hotels near a point or in a city,
 * a hotel's details and rooms for the dates, its reviews, bookings (kept while the server runs,
 * and counted against the rooms), and the hotels' pictures as plain placeholders.
 */
package org.welsarex.stub;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class HotelHandler implements Handler {
	/** Orders as booked: hotel id, room id, arrival, departure, guest, mobile, order id. */
	static final List<String[]> orders = new ArrayList<>();
	private static final String[] STARS = {"", "", "经济型", "三星级", "四星级", "五星级"};

	@Override
	public Object handle(Request req) throws Exception {
		if (req.is("zhuna/hotelmap.php")) return new Gson().toJson(hotelMap(req));
		if (req.is("zhuna/hotelinfo.php")) return new Gson().toJson(Map.of("reqdata", hotelInfo(req.get("hid"), req.get("intime"), req.get("outtime"))));
		if (req.is("zhuna/comlist.php")) return new Gson().toJson(comments(req.get("hid")));
		if (req.is("zhuna/hotelorder.php")) return new Gson().toJson(order(req));
		if (req.host.equals("wap.youhubst.com") && req.path.startsWith("/zhuna/pic/")) return picture();
		return null;
	}

	static String city(String name) {
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	private static List<String[]> rows(String file) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String l : StubServer.lines(file)) rows.add(l.split("\\|", -1));
		return rows;
	}

	private Map<String, Object> hotelMap(Request req) throws Exception {
		String city = city(req.get("city")), name = req.get("name"), price = req.get("price");
		int dis = parse(req.get("dis"), 0), p = Math.max(1, parse(req.get("p"), 1)), size = Math.max(1, parse(req.get("pagesize"), 20));
		boolean near = dis > 0 && !req.get("lat").isEmpty() && !req.get("lng").isEmpty();
		double lat = near ? Double.parseDouble(req.get("lat")) : 0, lng = near ? Double.parseDouble(req.get("lng")) : 0;
		List<String[]> found = new ArrayList<>();
		double sumLat = 0, sumLng = 0;
		for (String[] h : rows("hotel/hotels.txt")) {
			if (!h[1].equals(city)) continue;
			double hl = Double.parseDouble(h[4]), hg = Double.parseDouble(h[5]);
			sumLat += hl;
			sumLng += hg;
			int min = Integer.parseInt(h[6]);
			if (!name.isEmpty() && !h[2].contains(name) && !h[3].contains(name)) continue;
			if (!price.isEmpty() && (min < Integer.parseInt(price.split("-")[0]) || min > Integer.parseInt(price.split("-")[1]))) continue;
			if (!req.get("star").isEmpty() && !h[7].equals(req.get("star"))) continue;
			if (!req.get("lsid").isEmpty() && !h[8].equals(req.get("lsid"))) continue;
			if (near && DaijiaHandler.metres(lat, lng, hl, hg) > dis) continue;
			found.add(h);
		}
		String orderby = req.get("orderby");
		if (orderby.equals("2")) found.sort(Comparator.comparingInt(h -> Integer.parseInt(h[6])));
		if (orderby.equals("3")) found.sort(Comparator.comparingInt(h -> -Integer.parseInt(h[6])));
		if (orderby.equals("4")) found.sort(Comparator.comparingInt(h -> -Integer.parseInt(h[7])));
		int all = rows("hotel/hotels.txt").stream().filter(h -> h[1].equals(city)).mapToInt(h -> 1).sum();
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("page", p);
		out.put("totalpg", (found.size() + size - 1) / size);
		out.put("total", found.size());
		out.put("lat", near ? req.get("lat") : all == 0 ? "0" : String.valueOf(sumLat / all));
		out.put("lng", near ? req.get("lng") : all == 0 ? "0" : String.valueOf(sumLng / all));
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] h : found.subList(Math.min(found.size(), (p - 1) * size), Math.min(found.size(), p * size))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", h[0]);
			m.put("HotelName", h[2]);
			m.put("Address", h[3]);
			m.put("baidu_lat", Double.parseDouble(h[4]));
			m.put("baidu_lng", Double.parseDouble(h[5]));
			m.put("min_jiage", Integer.parseInt(h[6]));
			m.put("star", STARS[Integer.parseInt(h[7])]);
			list.add(m);
		}
		out.put("list", list);
		return out;
	}

	private Map<String, Object> hotelInfo(String hid, String in, String out) throws Exception {
		Map<String, Object> info = new LinkedHashMap<>();
		for (String[] h : rows("hotel/hotels.txt")) {
			if (!h[0].equals(hid)) continue;
			Map<String, Object> c = comments(hid);
			int total = (Integer) c.get("total");
			info.put("hotelname", h[2]);
			info.put("id", h[0]);
			info.put("address", h[3]);
			info.put("content", h[12]);
			info.put("service", h[11]);
			info.put("kaiye", h[10]);
			info.put("esdname", h[9]);
			info.put("traffic", h[13]);
			info.put("picture", "http://wap.youhubst.com/zhuna/pic/" + (hid.equals("1003") ? "nophoto.jpg" : hid + "_160x120.jpg"));
			info.put("baidu_lat", h[4]);
			info.put("baidu_lng", h[5]);
			info.put("teshe", h[14]);
			info.put("star", STARS[Integer.parseInt(h[7])]);
			info.put("haoping", total == 0 ? "--" : String.valueOf((Integer) c.get("t1") * 100 / total));
			List<Map<String, Object>> rooms = new ArrayList<>();
			for (String[] r : rows("hotel/rooms.txt")) {
				if (!r[0].equals(hid)) continue;
				int avail = Integer.parseInt(r[14]) - booked(r[1], in, out);
				Map<String, Object> m = new LinkedHashMap<>();
				String[] keys = {"rid", "name", "bed", "area", "floor"};
				for (int i = 0; i < keys.length; i++) m.put(keys[i], r[i + 1]);
				m.put("status", avail > 0 ? "0" : "1");
				m.put("avail", String.valueOf(Math.max(0, avail)));
				m.put("adsl", "免费");
				String[] rest = {"price", "planid", "carddesc", "iscard1", "iscard2", "iscard3", "ic3_start", "ic3_end"};
				for (int i = 0; i < rest.length; i++) m.put(rest[i], r[i + 6]);
				rooms.add(m);
			}
			info.put("room", rooms);
		}
		return info;
	}

	/** Rooms of this kind already booked for nights that overlap [in, out). */
	private static int booked(String rid, String in, String out) {
		int n = 0;
		synchronized (orders) {
			for (String[] o : orders) {
				if (o[1].equals(rid) && (in.isEmpty() || out.isEmpty() || (o[2].compareTo(out) < 0 && in.compareTo(o[3]) < 0))) n++;
			}
		}
		return n;
	}

	private Map<String, Object> comments(String hid) throws Exception {
		int[] t = new int[3];
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] c : rows("hotel/comments.txt")) {
			if (!c[0].equals(hid)) continue;
			int rating = Integer.parseInt(c[2]);
			t[1 - rating]++;
			list.add(Map.of("username", c[1], "df_haoping", rating, "timeshow", c[3], "content", c[4]));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("total", list.size());
		out.put("t1", t[0]);
		out.put("t2", t[1]);
		out.put("t3", t[2]);
		out.put("list", list);
		return out;
	}

	private Map<String, Object> order(Request req) throws Exception {
		String error = orderError(req);
		String orderid = "0";
		if (error.isEmpty()) {
			synchronized (orders) {
				orderid = String.valueOf(880001 + orders.size());
				orders.add(new String[] {req.get("hid"), req.get("rid"), req.get("tm1"), req.get("tm2"), req.get("guest"), req.get("mobile"), orderid});
			}
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("orderid", orderid);
		out.put("error", error);
		return out;
	}

	/** Why a booking is refused, or "" when it is taken. */
	private String orderError(Request req) throws Exception {
		String[] room = null;
		for (String[] r : rows("hotel/rooms.txt")) {
			if (r[0].equals(req.get("hid")) && r[1].equals(req.get("rid")) && r[7].equals(req.get("pid"))) room = r;
		}
		if (room == null) return "该房型不存在。";
		if (req.get("guest").trim().isEmpty() || !req.get("mobile").matches("1\\d{10}")) return "请填写入住人姓名和正确的手机号。";
		LocalDate in, out;
		try {
			in = LocalDate.parse(req.get("tm1"));
			out = LocalDate.parse(req.get("tm2"));
		} catch (Exception e) {
			return "入住日期有误。";
		}
		if (!out.isAfter(in)) return "离店时间需大于入店时间。";
		boolean late = room[11].equals("1") && req.get("latetime").equals(room[13].replace("次日", ""));
		if ((room[9].equals("1") || late) && (req.get("pucardno").isEmpty() || req.get("pucode").isEmpty() || req.get("puname").isEmpty())) {
			return "此预订需要信用卡担保。";
		}
		if (Integer.parseInt(room[14]) - booked(room[1], req.get("tm1"), req.get("tm2")) <= 0) return "该房型已满房。";
		return "";
	}

	private static byte[] picture() throws Exception {
		BufferedImage img = new BufferedImage(500, 375, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 500; x++) for (int y = 0; y < 375; y++) img.setRGB(x, y, 0x8FA8C0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static int parse(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
}

/*
 * Stand-in for the group-buying backends (wap.shopguide.example, wap.cityguide.example; part of the
 * stub server in stubs/): a city's zones, the deals of a city or near a point filtered by zone,
 * distance, category and keyword, ten a page, and a deal's page.
 */
package org.welsarex.stub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TuangouHandler implements Handler {
	private static final int PAGE = 10;
	/** Without a city or a range, the deals within this many metres of the point. */
	private static final int NEAR = 5000;

	@Override
	public Object handle(Request req) throws Exception {
		if (req.is("tuangou/zonelist.php")) {
			Set<String> zones = new LinkedHashSet<>();
			zones.add("不限地区");
			for (String[] d : deals()) if (d[1].equals(HotelHandler.city(req.get("city")))) zones.add(d[2]);
			return String.join(",", zones);
		}
		if (req.is("tuangou/getnear1.php")) return new Gson().toJson(near(req));
		if (req.is("tuangou/deal.php")) {
			for (String[] d : deals()) {
				if (d[0].equals(req.get("tid"))) return "<html><body><h3>" + d[5] + "</h3><p>" + d[6] + "</p><p>团购价：" + d[9] + "元</p></body></html>";
			}
			return "<html><body>该团购已结束。</body></html>";
		}
		return null;
	}

	private static List<String[]> deals() throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String l : StubServer.lines("tuangou/deals.txt")) rows.add(l.split("\\|", -1));
		return rows;
	}

	/** "周围500米" is 500, "周围2公里" 2000, anything else (不限范围) none. */
	static int range(String fanwei) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(米|公里)").matcher(fanwei);
		return !m.find() ? 0 : Integer.parseInt(m.group(1)) * (m.group(2).equals("公里") ? 1000 : 1);
	}

	private Map<String, Object> near(Request req) throws Exception {
		String city = HotelHandler.city(req.get("city")), zone = req.get("zone"), search = req.get("search");
		String[] tag = req.get("tag").split(" - ");
		boolean point = !req.get("lat").isEmpty() && !req.get("lon").isEmpty();
		double lat = point ? Double.parseDouble(req.get("lat")) : 0, lon = point ? Double.parseDouble(req.get("lon")) : 0;
		int range = city.isEmpty() ? NEAR : range(req.get("fanwei"));
		List<String[]> found = new ArrayList<>();
		for (String[] d : deals()) {
			if (!city.isEmpty() && !d[1].equals(city)) continue;
			if (!zone.isEmpty() && !zone.equals("不限地区") && !d[2].equals(zone)) continue;
			if (!tag[0].isEmpty() && !tag[0].equals("全部分类") && !d[3].equals(tag[0])) continue;
			if (tag.length > 1 && !d[4].equalsIgnoreCase(tag[1])) continue;
			if (!search.isEmpty() && !(d[4] + d[5] + d[6]).toLowerCase().contains(search.toLowerCase())) continue;
			if (range > 0 && (!point || DaijiaHandler.metres(lat, lon, Double.parseDouble(d[7]), Double.parseDouble(d[8])) > range)) continue;
			found.add(d);
		}
		String paixu = req.get("paixu");
		if (point) found.sort(Comparator.comparingDouble(d -> DaijiaHandler.metres(lat, lon, Double.parseDouble(d[7]), Double.parseDouble(d[8]))));
		if (paixu.equals("价格最低")) found.sort(Comparator.comparingInt(d -> Integer.parseInt(d[9])));
		if (paixu.equals("价格最高")) found.sort(Comparator.comparingInt(d -> -Integer.parseInt(d[9])));
		int p = Math.max(1, HotelHandler.parse(req.get("p"), 1));
		List<Map<String, Object>> list = new ArrayList<>();
		for (String[] d : found.subList(Math.min(found.size(), (p - 1) * PAGE), Math.min(found.size(), p * PAGE))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("tid", d[0]);
			m.put("lon", Double.parseDouble(d[8]));
			m.put("lat", Double.parseDouble(d[7]));
			m.put("name", d[5]);
			m.put("title", d[6]);
			m.put("tag", d[3]);
			m.put("price", d[9]);
			m.put("loc", "http://wap.cityguide.example/tuangou/deal.php?tid=" + d[0]);
			list.add(m);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("page", p);
		out.put("countnow", list.size());
		out.put("list", list);
		return out;
	}
}

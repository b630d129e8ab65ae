/*
 * Stand-in for the train backends (wap.railinfo.example, wap.trainquery.example, wap.train-service.example,
 * wap.appserver.example; part of the stub server in stubs/): the offline database newtrain.zip (train.db
 * built from stubs/data/train/train.sql), and the online searches answered from the same database, with
 * the tickets left from stubs/data/train/tickets.txt.
 */
package org.welsarex.stub;

import java.util.ArrayList;
import java.util.List;

public class TrainHandler implements Handler {
	// a train between two of its stops: number, trainnum, typename, from, leave, its km, to, arrive, its km, days
	private static final String TRIP = "select t.number,t.trainnum,t.typename,a.station,a.leave,a.distance,b.station,b.arrive,"
			+ "b.distance,a.day,b.day from train t,stop a,stop b where a.number=t.number and b.number=t.number and ";
	private static final String ENDS = "a.seq=(select min(seq) from stop where number=t.number)"
			+ " and b.seq=(select max(seq) from stop where number=t.number)";

	public Object handle(Request req) throws Exception {
		String gOnly = req.get("type").equals("1") ? " and t.type in ('2','3','8')" : "";
		if (req.path.endsWith("/newtrain.zip")) {
			return StubDb.zip("train.db", "train/train.sql");
		}
		if (req.is("train/getauto.php")) {
			if (req.get("type").equals("ver")) return query("select ver from t_version").get(0)[0];
			List<String> names = new ArrayList<>();
			for (String[] r : query("select distinct station from stop order by station")) names.add(r[0]);
			return String.join(",", names);
		}
		if (req.is("train/getzz.php")) {
			String from = req.get("from"), to = req.get("to");
			List<String[]> trips = query(TRIP + "a.seq<b.seq and a.station like ? and b.station like ?" + gOnly
					+ " order by a.leave", "%" + from + "%", "%" + to + "%");
			List<String> rows = new ArrayList<>();
			for (String[] r : trips) {
				int km = Integer.parseInt(r[8]) - Integer.parseInt(r[5]);
				rows.add(json("trainOpp", r[0], "numtrue", r[1], "numshow", r[1], "from", r[3] + "：" + r[4], "go",
						r[6] + "：" + r[7], "mileage", km + "公里", "time", "历时：" + duration(r), "price",
						"参考票价：" + Math.round(km * (r[2].contains("动") ? 0.46 : 0.15)) + "元"));
			}
			return "{\"title\":" + quote(from + " - " + to + "：共" + rows.size() + "趟列车") + ",\"data\":[" + String.join(",", rows) + "]}";
		}
		if (req.is("train/getcc.php")) {
			List<String> rows = new ArrayList<>();
			for (String[] r : query(TRIP + ENDS + " and t.trainnum like ?" + gOnly + " order by t.trainnum",
					"%" + req.get("num").toUpperCase() + "%")) {
				rows.add(json("number", r[0], "trainnum", r[1], "from", r[3] + "：" + r[4], "go", r[6] + "：" + r[7], "dis",
						"里程：" + r[8] + "公里", "time", "历时：" + duration(r)));
			}
			return result(req.get("num") + "：共" + rows.size() + "趟列车", rows);
		}
		if (req.is("train/getcz.php")) {
			List<String> rows = new ArrayList<>();
			for (String[] r : query(TRIP + ENDS + " and exists (select 1 from stop c where c.number=t.number and c.station like ?)"
					+ gOnly + " order by a.leave", "%" + req.get("num") + "%")) {
				String[] c = query("select station,arrive,leave from stop where number=? and station like ?", r[0],
						"%" + req.get("num") + "%").get(0);
				rows.add(json("number", r[0], "trainnum", r[1], "sd", r[3] + " - " + r[6], "timeshow",
						c[0] + "　到：" + c[1] + "　开：" + c[2]));
			}
			return result(req.get("num") + "：共" + rows.size() + "趟列车", rows);
		}
		if (req.is("train/getd.php")) {
			List<String> rows = new ArrayList<>();
			for (String[] r : query("select seq,arrive,leave,distance,station,day from stop where number=? order by seq", req.get("num"))) {
				rows.add(json("pm", r[0], "dtime", r[1], "ktime", r[2], "juli", r[3] + "公里", "city", r[4], "dayshow", "第" + r[5] + "天"));
			}
			return "[" + String.join(",", rows) + "]";
		}
		if (req.is("train/getgrid.php")) {
			String city = req.get("city"), grid = "%" + req.get("grid") + "%";
			List<String> rows = new ArrayList<>();
			for (String[] r : query("select name,address,phone,time from grid where city like ? and (name like ? or address like ?)",
					"%" + city + "%", grid, grid)) {
				rows.add(json("name", r[0], "address", r[1], "phone", r[2], "time", r[3]));
			}
			return result(city + "：共" + rows.size() + "个代售点", rows);
		}
		if (req.is("train/newyp.php")) {
			return tickets(req);
		}
		return null;
	}

	// Tickets left between two station codes, filtered by class letters and departure/arrival windows.
	private String tickets(Request req) throws Exception {
		String from = name(req.get("from")), to = name(req.get("to"));
		List<String> rows = new ArrayList<>();
		if (from == null || to == null) return "[]";
		for (String[] r : query(TRIP + "a.seq<b.seq and a.station=? and b.station=? order by a.leave", from, to)) {
			String letter = "GCDZTK".indexOf(r[1].charAt(0)) >= 0 ? r[1].substring(0, 1) : "Q";
			if (!req.get("class").contains(letter) || !within(r[4], req.get("ktime")) || !within(r[7], req.get("dtime"))) continue;
			List<String> seats = new ArrayList<>();
			int left = 0;
			for (String line : StubServer.lines("train/tickets.txt")) {
				if (!line.startsWith(r[1] + " ")) continue;
				for (String seat : line.substring(r[1].length() + 1).split(",")) {
					int n = Integer.parseInt(seat.split(":")[1]);
					if (n > 0) seats.add(seat.split(":")[0]);
					left += n;
				}
			}
			rows.add(json("number", r[1], "trainnum", r[1], "ktime", r[4], "dtime", r[7], "timecost", duration(r), "amount",
					left > 0 ? "余" + left + "张" : "无票", "from", from, "to", to, "seat", String.join(",", seats)));
		}
		return "[" + String.join(",", rows) + "]";
	}

	private static boolean within(String hhmm, String window) {
		String[] w = window.split("--");
		return w.length < 2 || (hhmm.compareTo(w[0]) >= 0 && hhmm.compareTo(w[1]) <= 0);
	}

	private static String name(String code) throws Exception {
		for (String line : StubServer.lines("train/stations.txt")) {
			if (line.endsWith(" " + code)) return line.split(" ")[0];
		}
		return null;
	}

	// Travel time of a trip row: from its leave time and day to its arrive time and day.
	private static String duration(String[] r) {
		int m = minutes(r[10], r[7]) - minutes(r[9], r[4]);
		return m / 60 + "小时" + m % 60 + "分";
	}

	private static int minutes(String day, String hhmm) {
		return (Integer.parseInt(day) - 1) * 1440 + Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	private static String result(String title, List<String> rows) {
		return "{\"title\":" + quote(title) + ",\"result\":[" + String.join(",", rows) + "]}";
	}

	private static String json(String... kv) {
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) fields.add(quote(kv[i]) + ":" + quote(kv[i + 1]));
		return "{" + String.join(",", fields) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static List<String[]> query(String sql, String... args) throws Exception {
		return StubDb.query("train/train.sql", sql, args);
	}
}

/*
 * Stand-in for the bus backends (wap.busapp.example, wap.transit*.example; part of the stub server in stubs/):
 * a city's database <pinyin>.zip built from stubs/data/bus/<pinyin>.sql, and the online queries answered
 * from the same database.
 */
package org.welsarex.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BusHandler implements Handler {
	public Object handle(Request req) throws Exception {
		String city = req.get("city");
		if (req.path.endsWith(".zip")) {
			String name = req.path.substring(req.path.lastIndexOf('/') + 1, req.path.length() - 4);
			return db(name) == null ? null : StubDb.zip(name, "bus/" + name + ".sql");
		}
		if (req.is("busapp.example/bus/notice.php")) {
			return "<html><body>公交公告：" + String.join("、", names()) + "已开通在线查询和离线数据下载。</body></html>";
		}
		if (req.is("busapp.example/bus/gps.php")) {
			String pinyin = pinyin(city);
			String lines = pinyin == null ? "" : String.join("、", query(pinyin, "select busw from cnbusw order by id"));
			return "<html><body>" + city + (lines.isEmpty() ? "暂无候车信息" : "候车查询：" + lines) + "</body></html>";
		}
		if (req.is("busapp.example/bus/checkdb.php")) {
			List<String> ver = db(city) == null ? new ArrayList<>() : query(city, "select lastdate from info");
			return ver.isEmpty() ? "web_wrong" : ver.get(0);
		}
		if (!req.is("/bus/inputlist.php") && !req.is("/bus/checi.php") && !req.is("/bus/chezhan.php") && !req.is("/bus/huancheng.php")) {
			return null;
		}
		if (db(city) == null) return req.is("inputlist.php") ? "" : "{\"subtitle\":\"暂无该城市数据\",\"result\":[],\"status\":\"error\"}";
		if (req.is("inputlist.php")) {
			String type = req.get("type");
			if (type.equals("ver")) return query(city, "select lastdate from info").get(0);
			if (type.equals("auto")) return String.join("_", query(city, "select distinct zhan from cnbus order by zhan"));
			String checi = req.get("checi");
			List<String> lines = query(city, "select busw from cnbusw where shuzi = ? order by id", checi.replaceAll("\\D.*", ""));
			if (lines.isEmpty()) lines = query(city, "select busw from cnbusw where busw like ? order by id", "%" + checi + "%");
			return String.join("_", lines);
		}
		if (req.is("chezhan.php")) {
			String zhan = req.get("chezhan");
			List<String> rows = query(city, "select busw || '——' || shijian || ' ' || piao from cnbus a, cnbusw b"
					+ " where zhan = ? and a.xid = b.id and a.kind in (1, 3) order by b.id", zhan);
			for (int i = 0; i < rows.size(); i++) rows.set(i, (i + 1) + ":" + rows.get(i));
			return json("subtitle", "经过" + zhan + "的线路共有" + rows.size() + "条", "status", "ok") + ",\"result\":" + array(rows) + "}";
		}
		if (req.is("checi.php")) {
			String checi = req.get("checi");
			List<String> line = query(city, "select shijian || ' ' || piao, kind from cnbusw where busw = ?", checi);
			if (line.isEmpty()) {
				return json("subtitle", "未找到合适的数据，请确认输入信息。", "status", "error") + ",\"circle\":2,\"result\":[]}";
			}
			boolean loop = line.get(1).equals("3");
			String kind = loop ? "3" : req.get("kind").equals("1") ? "2" : "1";
			List<String> stops = query(city, "select zhan from cnbus a, cnbusw b where busw = ? and a.xid = b.id and a.kind = ? order by pm", checi, kind);
			List<String> back = query(city, "select zhan from cnbus a, cnbusw b where busw = ? and a.xid = b.id and a.kind = ?", checi, kind.equals("1") ? "2" : "1");
			for (int i = 0; i < stops.size(); i++) stops.set(i, (i + 1) + ":" + stops.get(i) + (loop || back.contains(stops.get(i)) ? "" : "（单程）"));
			return json("name", checi, "info", line.get(0), "status", "ok") + ",\"circle\":" + (loop ? 1 : 0) + ",\"result\":" + array(stops) + "}";
		}
		String from = req.get("qidian"), to = req.get("zhongdian");
		List<String> plans = new ArrayList<>();
		for (String bus : query(city, "select busw from cnbusw where id in (select xid from cnbus where zhan = ?"
				+ " intersect select xid from cnbus where zhan = ?) order by id", from, to)) {
			plans.add(json("bus1", bus, "bus2", "", "fangan", "方案" + (plans.size() + 1) + ":坐" + bus + "直达") + "}");
		}
		if (plans.isEmpty()) {
			List<String> rows = query(city, "select b1.busw, b2.busw, a.zhan, min(abs(a.pm - s.pm) + abs(b.pm - e.pm)) as cha"
					+ " from cnbus s, cnbus a, cnbus b, cnbus e, cnbusw b1, cnbusw b2"
					+ " where s.zhan = ? and e.zhan = ? and s.kind = 1 and e.kind = 1 and a.xid = s.xid and a.kind = 1"
					+ " and b.xid = e.xid and b.kind = 1 and a.zhan = b.zhan and a.xid <> b.xid and b1.id = a.xid and b2.id = b.xid"
					+ " group by a.xid, b.xid order by cha", from, to);
			for (int i = 0; i < rows.size(); i += 4) {
				plans.add(json("bus1", rows.get(i), "bus2", rows.get(i + 1), "fangan", "方案" + (plans.size() + 1) + ":坐" + rows.get(i)
						+ "到" + rows.get(i + 2) + ",换乘" + rows.get(i + 1) + ",共计" + rows.get(i + 3) + "站") + "}");
			}
		}
		return json("subtitle", "从" + from + "到" + to + "共有 " + plans.size() + " 种方案", "status", "ok")
				+ ",\"result\":[" + String.join(",", plans) + "]}";
	}

	/** The city's database, built once from its tracked SQL; null for a city with no data. */
	private static File db(String pinyin) throws Exception {
		if (!pinyin.matches("[a-z0-9]+") || !Files.exists(StubServer.data("bus/" + pinyin + ".sql"))) return null;
		return StubDb.db("bus/" + pinyin + ".sql");
	}

	/** Every column of every row, in order. */
	private static List<String> query(String pinyin, String sql, String... args) throws Exception {
		List<String> out = new ArrayList<>();
		for (String[] row : StubDb.query("bus/" + pinyin + ".sql", sql, args)) out.addAll(Arrays.asList(row));
		return out;
	}

	private List<String> names() throws Exception {
		List<String> out = new ArrayList<>();
		for (String l : StubServer.lines("bus/cities.txt")) out.add(l.split(" ")[0]);
		return out;
	}

	private String pinyin(String name) throws Exception {
		for (String l : StubServer.lines("bus/cities.txt")) {
			if (l.split(" ")[0].equals(name)) return l.split(" ")[1];
		}
		return null;
	}

	/** An unclosed JSON object of string members, given as name, value pairs. */
	private static String json(String... pairs) {
		StringBuilder out = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			out.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		}
		return out.toString();
	}

	private static String array(List<String> items) {
		List<String> quoted = new ArrayList<>();
		for (String s : items) quoted.add(quote(s));
		return "[" + String.join(",", quoted) + "]";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}

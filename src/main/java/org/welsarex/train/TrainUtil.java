/*
 * Every query runs as raw SQL on one SQLiteDatabase opened in the constructor, and each row
 * becomes a map keyed for the list layouts. The station-to-station, train-number and price queries
 * share trips(), which joins a train with two of its stops and adds mileage, duration and fare.
 * The transfer query calls trips() twice for each candidate station while its own cursor stays
 * open. minutes() turns times into minutes since midnight of the first running day, and duration()
 * prints them back. close() shuts the database at the end of a public call, while trips() itself
 * leaves it open.
 */
package org.welsarex.train;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.DBHelper;

/**
 * Offline train queries over the downloaded train.db: t_version(ver), train(number, trainnum, type,
 * typename), stop(number, seq, station, arrive, leave, day, distance) and grid(city, name, address,
 * phone, time). Each query method closes the database, so an instance serves one such call, as
 * MetroUtil does. The query methods answer "title" and "result" as the online parsers do; a failed
 * query gives the title "error".
 */
public class TrainUtil {

	private String DATABASE_NAME = "train.db";
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	// type codes of the multiple-unit and high-speed trains
	private static final String G_ONLY = " and t.type in ('2','3','8')";
	// one train between two of its stops: a is where the trip starts, b where it ends
	private static final String TRIP = "select t.number,t.trainnum,t.type,t.typename,a.station,a.leave,a.day,a.distance,"
			+ "b.station,b.arrive,b.day,b.distance from train t,stop a,stop b where a.number=t.number and b.number=t.number and ";

	/**
	 * The database is opened at once, so the first public query needs no further setup; after
	 * close() has run, further queries on this instance fail, so a new TrainUtil is needed.
	 */
	public TrainUtil(Context context) {
		dbHelper = new DBHelper(context, DATABASE_NAME);
		db = dbHelper.getWritableDatabase();
	}

	public String getDBVersion() {
		String back = "";
		Cursor cursor = null;
		try {
			// Only the first row of t_version is read; an empty table makes getString throw, which
			// turns the answer into "error".
			cursor = db.rawQuery("select ver from t_version", null);
			cursor.moveToFirst();
			back = cursor.getString(0);
		} catch (Exception e) {
			back = "error";
		} finally {
			close(cursor);
		}
		return back;
	}

	public List<String> getTrainAuto() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// Sorted distinct station names; on a failure the list comes back empty or only partly
			// filled.
			cursor = db.rawQuery("select distinct station from stop order by station", null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return list;
	}

	// 站站查询
	public HashMap<String, Object> getZhanzhanResult(String from, String to, String gOnly) {
		// Stop a must come before stop b on the same train (a.seq<b.seq), so trains running the
		// other way are left out; both names match by substring, so "北京" also matches "北京西".
		HashMap<String, Object> back = trips("a.seq<b.seq and a.station like ? and b.station like ?"
				+ (gOnly.equals("1") ? G_ONLY : "") + " order by a.leave", "%" + from + "%", "%" + to + "%");
		// trips() leaves the database open, so it is closed here before the result goes back.
		close(null);
		// titled() keeps the "error" title that trips() sets on failure; otherwise the title
		// counts the rows, which may be zero.
		return titled(back, from + " - " + to + "：共" + ((List<?>) back.get("result")).size() + "趟列车");
	}

	// 车次查询：始发站到终点站
	public HashMap<String, Object> getCheciResult(String no, String gOnly) {
		// Each train's lowest and highest seq stops are paired, so every row spans the whole run;
		// the number matches by substring, so a search for G1 also finds G101.
		HashMap<String, Object> back = trips("a.seq=(select min(seq) from stop where number=t.number)"
				+ " and b.seq=(select max(seq) from stop where number=t.number) and t.trainnum like ?"
				+ (gOnly.equals("1") ? G_ONLY : "") + " order by t.trainnum", "%" + no.toUpperCase() + "%");
		close(null);
		return titled(back, no + "：共" + ((List<?>) back.get("result")).size() + "趟列车");
	}

	// 车站查询：经过该站的列车
	public HashMap<String, Object> getStationResult(String station, String gOnly) {
		HashMap<String, Object> back = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			// The two subqueries give each train's first and last stop names by seq for the "sd"
			// text; rows are ordered by the departure time at the matched station.
			cursor = db.rawQuery("select t.number,t.trainnum,c.station,c.arrive,c.leave,"
					+ "(select station from stop where number=t.number order by seq limit 1),"
					+ "(select station from stop where number=t.number order by seq desc limit 1)"
					+ " from train t,stop c where c.number=t.number and c.station like ?"
					+ (gOnly.equals("1") ? G_ONLY : "") + " order by c.leave", new String[] { "%" + station + "%" });
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("number", cursor.getString(0));
				map.put("trainnum", cursor.getString(1));
				map.put("sd", cursor.getString(5) + " - " + cursor.getString(6));
				map.put("timeshow", cursor.getString(2) + "　到：" + cursor.getString(3) + "　开：" + cursor.getString(4));
				list.add(map);
			}
			// The title is set only after the loop has finished, so a failure midway leaves
			// "error" in its place.
			back.put("title", station + "：共" + list.size() + "趟列车");
		} catch (Exception e) {
			back.put("title", "error");
		} finally {
			close(cursor);
		}
		back.put("result", list);
		return back;
	}

	// 列车经停站
	public HashMap<String, Object> getCheciDetail(String number) {
		HashMap<String, Object> back = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			// Stops are selected by the train's "number" value, the one the other results carry,
			// and come back in running order.
			cursor = db.rawQuery("select seq,station,arrive,leave,day,distance from stop where number=? order by seq",
					new String[] { number });
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("stationnum", cursor.getString(0));
				map.put("station", cursor.getString(1));
				map.put("arrivetime", cursor.getString(2));
				map.put("leavetime", cursor.getString(3));
				// day is the running day, so a stop reached on the following day shows 第2天.
				map.put("date", "第" + cursor.getString(4) + "天");
				map.put("distance", cursor.getString(5) + "公里");
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		back.put("result", list);
		return back;
	}

	// 代售点查询
	public HashMap<String, Object> getGridResult(String city, String grid) {
		HashMap<String, Object> back = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			// The keyword may match either the outlet name or its address, and the city also
			// matches by substring.
			cursor = db.rawQuery("select name,address,phone,time from grid where city like ? and (name like ? or address like ?)",
					new String[] { "%" + city + "%", "%" + grid + "%", "%" + grid + "%" });
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", cursor.getString(0));
				map.put("address", cursor.getString(1));
				String phone = cursor.getString(2);
				// An empty phone column shows 暂无资料 instead of a bare "电话：" label.
				map.put("phone", phone.equals("") ? "暂无资料" : "电话：" + phone);
				map.put("time", "工作时间：" + cursor.getString(3));
				list.add(map);
			}
			back.put("title", city + "：共" + list.size() + "个代售点");
		} catch (Exception e) {
			back.put("title", "error");
		} finally {
			close(cursor);
		}
		back.put("result", list);
		return back;
	}

	// 换乘查询：经一个中转站，按最短用时排列
	public HashMap<String, Object> getHuanchengResult(String from, String to) {
		HashMap<String, Object> back = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			// Candidate transfer stations are those some train reaches after a from-stop,
			// intersected with those from which some train later reaches a to-stop; INTERSECT also
			// removes duplicates.
			cursor = db.rawQuery("select b.station from stop a,stop b where a.number=b.number and a.seq<b.seq and a.station like ?"
					+ " intersect select a.station from stop a,stop b where a.number=b.number and a.seq<b.seq and b.station like ?",
					new String[] { "%" + from + "%", "%" + to + "%" });
			while (cursor.moveToNext()) {
				String zhongzhuan = cursor.getString(0);
				// Stations whose names contain either search text are skipped, such as 北京西 when
				// searching from 北京, because they would be the endpoints themselves.
				if (zhongzhuan.contains(from) || zhongzhuan.contains(to)) {
					continue;
				}
				// Both legs come from trips(): the transfer station matches exactly, while the
				// endpoints match by substring. These calls leave the database open, so the outer
				// cursor keeps working.
				List<Map<String, Object>> legs1 = (List<Map<String, Object>>) trips(
						"a.seq<b.seq and a.station like ? and b.station = ?", "%" + from + "%", zhongzhuan).get("result");
				List<Map<String, Object>> legs2 = (List<Map<String, Object>>) trips(
						"a.seq<b.seq and a.station = ? and b.station like ?", zhongzhuan, "%" + to + "%").get("result");
				// best ends as the shortest total over all pairs of a first and a second leg, and
				// it stays -1 when either list is empty.
				int best = -1;
				for (Map<String, Object> leg1 : legs1) {
					int[] s1 = (int[]) leg1.get("span");
					for (Map<String, Object> leg2 : legs2) {
						int[] s2 = (int[]) leg2.get("span");
						// The total is ride 1, plus the wait, plus ride 2. The wait takes both
						// times modulo one day, so a connection earlier in the day than the
						// arrival counts as next day. For an arrival at 10:30 (630), a departure
						// at 11:00 (660) waits 30 minutes, while one at 09:00 (540) waits
						// (540-630+1440)%1440 = 1350.
						int total = s1[1] - s1[0] + (s2[0] % 1440 - s1[1] % 1440 + 1440) % 1440 + s2[1] - s2[0];
						if (best < 0 || total < best) {
							best = total;
						}
					}
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("zhongzhuan", zhongzhuan);
				map.put("zhongzhuaninfo", from + " - " + zhongzhuan + "(" + legs1.size() + "趟)　" + zhongzhuan + " - " + to
						+ "(" + legs2.size() + "趟)");
				map.put("timetotal", "最短用时：" + duration(best));
				// The number is kept as an Integer only for the sort below.
				map.put("best", best);
				list.add(map);
			}
			// Plans are sorted by shortest total time, quickest first.
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return (Integer) a.get("best") - (Integer) b.get("best");
				}
			});
			back.put("title", from + " - " + to + "：共" + list.size() + "个换乘方案");
		} catch (Exception e) {
			back.put("title", "error");
		} finally {
			close(cursor);
		}
		back.put("result", list);
		return back;
	}

	// 票价：键为 车次_上车站_下车站，值为 动车票价_普通列车票价
	public HashMap<String, String> getPrice(String from, String to) {
		HashMap<String, String> back = new HashMap<String, String>();
		// The stations match as in getZhanzhanResult, but without the high-speed filter or the
		// ordering.
		HashMap<String, Object> trips = trips("a.seq<b.seq and a.station like ? and b.station like ?", "%" + from + "%", "%" + to + "%");
		close(null);
		back.put("status", trips.get("title") == "error" ? "error" : "ok");
		for (Map<String, Object> trip : (List<Map<String, Object>>) trips.get("result")) {
			String price = (String) trip.get("price");
			// The key is number_boarding station_alighting station taken from each row, and the
			// one computed fare is written on both sides of the underscore.
			back.put(trip.get("number") + "_" + trip.get("leave") + "_" + trip.get("arrive"), price + "_" + price);
		}
		return back;
	}

	// Trips between two stops of each train, as the station-to-station rows; the database stays open.
	private HashMap<String, Object> trips(String where, String... args) {
		HashMap<String, Object> back = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		try {
			// TRIP ends with "and ", so where supplies the rest of the clause plus any order by,
			// and args fill its ? marks in order.
			cursor = db.rawQuery(TRIP + where, args);
			while (cursor.moveToNext()) {
				// Columns 5 and 6 hold the departure time and day at stop a, and columns 9 and 10
				// the arrival time and day at stop b. For example, leaving at 22:00 on day 1 gives
				// 1320 and arriving at 06:30 on day 2 gives 1830, so the trip lasts 510 minutes.
				int start = minutes(cursor.getInt(6), cursor.getString(5));
				int end = minutes(cursor.getInt(10), cursor.getString(9));
				// The mileage is the difference between the cumulative distances at the two stops.
				int dis = cursor.getInt(11) - cursor.getInt(7);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("number", cursor.getString(0));
				map.put("trainnum", cursor.getString(1));
				map.put("type", cursor.getString(2));
				map.put("leave", cursor.getString(4));
				map.put("arrive", cursor.getString(8));
				map.put("from", cursor.getString(4) + "：" + cursor.getString(5));
				map.put("go", cursor.getString(8) + "：" + cursor.getString(9));
				map.put("dis", "里程：" + dis + "公里");
				map.put("time", "历时：" + duration(end - start));
				// The fare comes from TrainPrice, given the type name (column 3) and the mileage.
				map.put("price", TrainPrice.trainprice(cursor.getString(3), dis, ""));
				// The raw start and end minutes are kept here for getHuanchengResult, which
				// combines legs from them.
				map.put("span", new int[] { start, end });
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			back.put("title", "error");
		} finally {
			// Only the cursor is closed, so callers can run further queries before calling
			// close().
			if (cursor != null) {
				cursor.close();
			}
		}
		back.put("result", list);
		return back;
	}

	private HashMap<String, Object> titled(HashMap<String, Object> back, String title) {
		if (back.get("title") == null) {
			back.put("title", title);
		}
		return back;
	}

	/**
	 * The "HH:MM" time plus the running day becomes minutes from midnight of day 1: day 2 with
	 * "01:15" gives 1440+60+15 = 1515. A time without ':' throws, and the calling query fails with
	 * it.
	 */
	private static int minutes(int day, String hhmm) {
		String[] t = hhmm.split(":");
		return (day - 1) * 1440 + Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/**
	 * Integer division and remainder give hours and minutes: 510 prints as 8小时30分.
	 */
	private static String duration(int minutes) {
		return minutes / 60 + "小时" + minutes % 60 + "分";
	}

	/**
	 * The cursor is closed when one is given, and the shared database is closed whenever it is
	 * set, which ends this instance's use.
	 */
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
	}
}

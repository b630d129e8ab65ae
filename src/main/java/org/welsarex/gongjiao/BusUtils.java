/*
 * Answers bus-line, stop and transfer queries from an offline SQLite database, and looks up city,
 * province, almanac, airport, train-station and hotel data from tables in the same database. Most
 * query methods open a readable database from the shared dbHelper and run raw SQL with bound
 * parameters. They copy rows into arrays, lists or result maps, then close the cursor and
 * database. Result maps carry "result", "status" and "subtitle" keys, and getCheciResult adds
 * "circle". prepareGongjiaoDB creates the bus view that checkDatabase counts, so that check can
 * only succeed after it has run.
 */
package org.welsarex.gongjiao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBHelper;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.FileUtils;
import org.welsarex.baishitong.R;

public class BusUtils {
	/**
	 * Used only to start the install activity and to rebuild the database from a raw resource in
	 * getProvince.
	 */
	private Context context;
	/**
	 * Source of every database handle; query methods open a readable database from it per call and
	 * close it when done, so no open handle is kept in a field.
	 */
	private DBHelper dbHelper;

	public BusUtils(Context context, String dbname) {
		this.context = context;
		this.dbHelper = new DBHelper(context, dbname);
	}

	/**
	 * Returns the city_name column (index 1) of every city row in the province; the array is sized
	 * from the cursor count, so an unknown province gives an empty array.
	 */
	public String[] getCity(String province) {

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select distinct city,city_name from city where province = ?",
				new String[] { province });
		String[] city = new String[cursor.getCount()];
		int j = 0;
		while (cursor.moveToNext()) {
			city[j] = cursor.getString(1);
			j++;
		}
		cursor.close();
		db.close();
		return city;
	}

	/**
	 * Reads lastdate from the first info row; an empty table yields the empty string, and so does
	 * any failure such as a missing table, because the exception is swallowed.
	 */
	public String getBusDbVersion() {
		String ver = "";
		try {
			SQLiteDatabase dbcity = this.dbHelper.getReadableDatabase();
			Cursor cursor = dbcity.rawQuery(
					"select lastdate from info limit 0,1", null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ver = cursor.getString(0);
				}
			}
			cursor.close();
			dbcity.close();
		} catch (Exception e) {

		}
		return ver;
	}

	public String[] getCheciSelection(String checi) {
		String[] result;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// \d* can match the empty string, so find() succeeds at the start of any input: "12路"
		// gives "12", while "K12" gives "" because the match stops before the letter.
		Pattern p = Pattern.compile("(\\d*)");
		Matcher m = p.matcher(checi);
		String checinum = "";
		if (m.find()) {
			checinum = m.group(1);
		}
		Cursor cursor = db
				.rawQuery(
						"select distinct busw from cnbusw where shuzi = ?",
						new String[] { checinum });
		// When no row has that digit key, fall back to any line name containing the whole input.
		if (cursor.getCount() == 0) {
			cursor = db.rawQuery("select distinct busw from cnbusw where busw like ?",
					new String[] { "%" + checi + "%" });
		}
		result = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			result[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Substring match on stop names, one entry per distinct name; e.g. "门" finds every stop whose
	 * name contains it.
	 */
	public String[] getChezhanSelection(String station) {
		String[] result;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select distinct zhan from cnbus where zhan like ?",
						new String[] { "%" + station + "%" });
		result = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			result[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Runs the same substring query over stop names as getChezhanSelection and returns its rows in
	 * the same form.
	 */
	public String[] getHuanChengSelection(String station) {
		String[] result;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select distinct zhan from cnbus where zhan like ?",
						new String[] { "%" + station + "%" });
		result = new String[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			result[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Builds route plans from stop qidian to stop zhongdian, trying direct lines first and
	 * transfer pairs only when no line serves both stops.
	 */
	public HashMap<String, Object> getHuanChengResult(String qidian,
			String zhongdian) {

		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// A line (cnbusw.id) is a direct route when it has cnbus rows at both stops; the
			// intersect keeps only xids present for both names.
			String sql = "select id ,busw,shijian from cnbusw where id in (select xid from cnbus where  zhan=?"
					+ " intersect  select xid from cnbus where  zhan=?)";
			cursor = db.rawQuery(sql, new String[] { qidian, zhongdian });
			if (cursor.getCount() == 0) {
				// Transfer search over kind=1 rows. For each stop on a line through the origin,
				// cha1 is its distance in pm positions from the origin, and cha2 is measured the
				// same way from the destination; joining on equal stop names gives a transfer stop
				// with total distance cha. Example: origin at pm 2 and transfer at pm 7 on line A,
				// transfer at pm 4 and destination at pm 1 on line B give cha = 5 + 3 = 8.
				// Grouping keeps one row per line pair, ordered by cha.
				sql = "select bus1.busw,bus2.busw,zhan ,cha from "
						+ " (select a.xid as xid1  ,b.xid  as xid2 ,cha1+cha2 as cha,a.zhan  from (select a1.* ,abs(a2.pm - a1.pm) as cha1 from  cnbus a1,(select  xid ,pm from cnbus where  zhan=?"
						+ " and kind=1) a2 where a1.xid=a2.xid and kind=1) a ,"
						+ "(select b1.* ,abs(b2.pm - b1.pm) as cha2 from cnbus b1, (select  xid ,pm from cnbus where  zhan=?"
						+ " and kind=1) b2 where b1.xid=b2.xid and kind=1) b where a.zhan=b.zhan order by cha)"
						+ " result ,cnbusw bus1 ,cnbusw bus2 where bus1.id=xid1 and bus2.id=xid2  "
						+ "  group by xid1,xid2 order by cha";
				cursor = db.rawQuery(sql, new String[] { qidian, zhongdian });
			}
			if (cursor.getCount() > 0) {
				// The direct query returns three columns and the transfer query four, so the
				// column count tells which query produced the cursor.
				if (cursor.getColumnCount() == 3) {
					// 直达
					int i = 0;
					while (cursor.moveToNext()) {
						i++;
						String xianlu = cursor.getString(1);
						cursor.getString(2);
						Map<String, Object> map = new HashMap<String, Object>();
						// Plans are numbered from 1 in cursor order; the text names the single
						// line that goes straight through.
						map.put("fangan", "方案" + i + ":坐" + xianlu + "直达");
						map.put("bus1", xianlu);
						list.add(map);
					}
				} else {
					// 换乘
					int i = 0;
					while (cursor.moveToNext()) {
						i++;
						String bus1 = cursor.getString(0);
						String bus2 = cursor.getString(1);
						String zhan = cursor.getString(2);
						String cha = cursor.getString(3);
						Map<String, Object> map = new HashMap<String, Object>();
						// The transfer text gives the first line, the stop to change at, the
						// second line and the total stop count cha.
						map.put("fangan", "方案" + i + ":坐" + bus1 + "到"
								+ zhan + ",换乘" + bus2 + ",共计" + cha + "站");
						map.put("bus1", bus1);
						map.put("bus2", bus2);
						list.add(map);
					}
				}
			}
			cursor.close();
			db.close();
			// On success status is "ok" and subtitle reports how many plans were found, which may
			// be zero.
			result.put("result", list);
			result.put("status", "ok");
			result.put("subtitle", "从" + qidian + "到" + zhongdian + "共有 "
					+ list.size() + " 种方案");
		} catch (Exception e) {
			// Any SQL failure, e.g. tables missing from a bad download, yields status "error"
			// along with whatever plans were collected before the failure.
			e.printStackTrace();
			result.put("result", list);
			result.put("status", "error");
			result.put("subtitle", "离线数据库出错，请重新下载后再查询。");
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns distinct provinces. If the query throws, the database is rebuilt from the raw
	 * resource via DBManager, and province is returned as assigned, which is null when the query
	 * itself failed.
	 */
	public String[] getProvince() {
		Cursor cursor = null;
		String[] province = null;
		SQLiteDatabase dbcity = this.dbHelper.getReadableDatabase();
		try {
			cursor = dbcity.rawQuery(
					"select distinct province from city ", null);
			province = new String[cursor.getCount()];
			int j = 0;
			while (cursor.moveToNext()) {
				province[j] = cursor.getString(0);
				j++;
			}
			cursor.close();
			dbcity.close();
		} catch (Exception e) {
			DBManager dbManager = new DBManager(context);
			dbManager.createDatabase(context, "newbst.db",
					R.raw.weather, true);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbcity != null) {
				dbcity.close();
			}
		}
		return province;
	}

	/**
	 * Maps a city key to its display name; if several rows match the last one wins, and no match
	 * returns null.
	 */
	public String getCityByPinyin(String city) {
		String city_name = null;
		SQLiteDatabase dbcity = this.dbHelper.getReadableDatabase();
		Cursor cursor = dbcity
				.rawQuery(
						"select distinct city_name from city where city = ?",
						new String[] { city });
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				city_name = cursor.getString(0);
			}
		}
		cursor.close();
		dbcity.close();
		return city_name;
	}

	/**
	 * Asks the system to open the package file in the external storage download folder with the
	 * package-archive MIME type; startActivity throws ActivityNotFoundException if nothing handles
	 * it.
	 */
	public void installPackage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/download/" + "Baishitong.apk")),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Lists the stops of line checi. When the line has kind 1 rows, kind selects the direction: 0
	 * lists the kind 1 stops and any other value lists the kind 2 stops.
	 */
	public HashMap<String, Object> getCheciResult(String checi, int kind) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		Cursor cursor2 = null;
		int circle = 0;
		try {
			cursor = db.rawQuery("select busw,zhan,b.shijian,piao  from cnbus a,cnbusw b where busw=?"
					+ " and a.kind=1 and  a.xid=b.id order by a.pm",
					new String[] { checi });
			// With no kind 1 rows, kind 3 rows are tried, and this method treats them as the
			// circular case.
			if (cursor.getCount() == 0) {
				// 环形
				cursor = db.rawQuery("select busw,zhan,b.shijian,piao  from cnbus a,cnbusw b where busw=?"
						+ " and a.kind=3 and  a.xid=b.id order by a.pm", new String[] { checi });
				// circle records which case holds: 0 means kind 1 rows exist and cursor2 holds the
				// kind 2 rows, 1 means only kind 3 rows exist, and 2 means neither.
				if (cursor.getCount() == 0) {
					circle = 2;
				} else {
					circle = 1;
				}
			} else {
				// 另一方向（kind=2）的站点
				cursor2 = db.rawQuery("select busw,zhan,b.shijian,piao  from cnbus a,cnbusw b where busw=?"
						+ " and a.kind=2 and  a.xid=b.id order by a.pm", new String[] { checi });
			}
			// Not found: only a subtitle is set and the list stays empty.
			if (circle == 2) {
				result.put("subtitle", "未找到合适的数据，请确认输入信息。");
			} else if (circle == 1) {
				int i = 0;
				while (cursor.moveToNext()) {
					i++;
					// The first row also adds a header entry holding shijian and piao on two
					// lines, so the list has one more entry than there are stops.
					if (i == 1) {
						String xianlu = cursor.getString(0);
						String shijian = cursor.getString(2);
						String piao = cursor.getString(3);
						result.put("subtitle", xianlu);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("checi", shijian + "\n" + piao);
						list.add(map);
					}
					String zhan = cursor.getString(1);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("checi", i + ":" + zhan);
					list.add(map);
				}
			} else {
				if (kind == 0) {
					// 上行
					int i = 0;
					int j = 0;
					// singlearr holds the opposite direction's stops, and a stop for which
					// BstUtil.inArray returns a negative value gets the one-way suffix. Example:
					// kind 1 stops A, B, C and kind 2 stops C, A give the header, "1:A",
					// "2:B（单程）", "3:C".
					String[] singlearr = new String[cursor2.getCount()];
					while (cursor2.moveToNext()) {
						String zhan = cursor2.getString(1);
						singlearr[j] = zhan;
						j++;
					}
					while (cursor.moveToNext()) {
						i = i + 1;
						if (i == 1) {
							String xianlu = cursor.getString(0);
							String shijian = cursor.getString(2);
							String piao = cursor.getString(3);
							result.put("subtitle", xianlu);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("checi", shijian + "\n" + piao);
							list.add(map);
						}
						String zhan = cursor.getString(1);
						zhan = zhan
								+ (BstUtil.inArray(zhan, singlearr) >= 0 ? ""
										: "（单程）");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("checi", i + ":" + zhan);
						list.add(map);
					}
				} else {
					// 下行
					int i = 0;
					int j = 0;
					// Mirror of the other branch: the kind 1 stops form the lookup set and the
					// kind 2 stops are listed.
					String[] singlearr = new String[cursor.getCount()];
					while (cursor.moveToNext()) {
						String zhan = cursor.getString(1);
						singlearr[j] = zhan;
						j++;
					}
					while (cursor2.moveToNext()) {
						i = i + 1;
						if (i == 1) {
							String xianlu = cursor2.getString(0);
							String shijian = cursor2.getString(2);
							String piao = cursor2.getString(3);
							result.put("subtitle", xianlu);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("checi", shijian + "\n" + piao);
							list.add(map);
						}
						String zhan = cursor2.getString(1);
						zhan = zhan
								+ (BstUtil.inArray(zhan, singlearr) >= 0 ? ""
										: "（单程）");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("checi", i + ":" + zhan);
						list.add(map);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			if (db != null) {
				db.close();
			}
			result.put("result", list);
			result.put("status", "ok");
			// circle is returned as a string so callers can tell the circular case from the
			// not-found case.
			result.put("circle", circle + "");
		} catch (Exception e) {
			e.printStackTrace();
			result.put("subtitle", "离线数据库出错，请重新下载后再查询。");
			result.put("result", list);
			result.put("status", "error");
			result.put("circle", circle + "");
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Lists every kind 1 line row at exactly this stop as "n:line——shijian piao", numbered from 1;
	 * subtitle gives the count.
	 */
	public HashMap<String, Object> getChezhanResult(String chezhan) {

		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select busw,zhan,b.shijian,b.piao  from cnbus a,cnbusw b where  zhan = ?"
					+ " and a.xid=b.id and a.kind =1", new String[] { chezhan });
			if (cursor.getCount() > 0) {
				int i = 0;
				while (cursor.moveToNext()) {
					i++;
					String lu = cursor.getString(0);
					cursor.getString(1);
					String shijian = cursor.getString(2);
					String piao = cursor.getString(3);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("chezhan", i + ":" + lu + "——" + shijian + " " + piao);
					list.add(map);
				}
			}
			cursor.close();
			db.close();
			result.put("result", list);
			result.put("status", "ok");
			result.put("subtitle", "经过" + chezhan + "的线路共有" + list.size() + "条");
		} catch (Exception e) {
			e.printStackTrace();
			result.put("result", list);
			result.put("status", "error");
			result.put("subtitle", "离线数据库出错，请重新下载后再查询。");
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * Returns all distinct stop names; on failure it returns the names read so far.
	 */
	public List<String> getBusAuto() {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select distinct zhan from cnbus";
			cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Same substring match as getChezhanSelection but returned as a list; on error it returns
	 * whatever rows were read.
	 */
	public ArrayList<String> getCZList(String chezhan) {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select distinct zhan from cnbus where zhan like ?";
			cursor = db.rawQuery(sql, new String[] { "%" + chezhan + "%" });
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Adds indexes on the join and lookup columns, plus the bus view; "if not exists" makes
	 * repeated calls leave the schema unchanged.
	 */
	public void prepareGongjiaoDB() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("create index if not exists  idx_id on cnbusw(id)");
		db.execSQL("create index if not exists idx_busw on cnbusw(busw)");

		db.execSQL("create index if not exists idx_zhan on cnbus(zhan)");
		db.execSQL("create index if not exists idx_xid on cnbus(xid)");

		// The bus view joins each stop row to its line row, and it is the view that checkDatabase
		// counts.
		db.execSQL("create view if not exists bus as select a.* ,b.busw,b.shijian,b.kind,b.gjgs,b.piao,b.shuzi from cnbus a ,cnbusw  b where a.xid=b.id");

		db.close();
	}

	public boolean checkDatabase() {
		Cursor cursor = null;
		String count = null;
		SQLiteDatabase dbcity = this.dbHelper.getReadableDatabase();
		try {
			// count(*) always yields one row, so count becomes non-null whenever the query runs,
			// even on zero rows; false comes only from an exception, such as the bus view not
			// existing before prepareGongjiaoDB has run.
			cursor = dbcity.rawQuery("select count(*) from bus", null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					count = cursor.getString(0);
				}
			}
			cursor.close();
			dbcity.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dbcity != null) {
				dbcity.close();
			}
		}
		if (count == null) {
			return false;
		}
		return true;
	}

	/**
	 * Only asks FileUtils whether the file baishitong/<city>.db exists; the file is not opened.
	 */
	public boolean dbExist(String city) {
		FileUtils fileUtil = new FileUtils();
		return fileUtil.isFileExist("baishitong/" + city + ".db");
	}

	/**
	 * Case-insensitive exact match against the comma-separated history without trimming, so "a, b"
	 * does not contain "b"; a null his throws NullPointerException.
	 */
	public static boolean hisExist(String str, String his) {
		String[] hisarr = his.split(",");
		boolean exist = false;
		for (int i = 0; i < hisarr.length; i++) {
			if (hisarr[i].equalsIgnoreCase(str)) {
				exist = true;
			}
		}
		return exist;
	}

	/**
	 * Looks up the almanac row whose gongli equals the date prefixed with "公元"; its seven columns
	 * fill yj in query order, and no match leaves all seven null.
	 */
	public String[] getYj(String date) {
		String[] yj = new String[7];
		Cursor cursor = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select yi,ji,sueici,taishen,wuxing,chong,pengzu from wnl where gongli = ?",
					new String[] { "公元" + date });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < 7; i++) {
					yj[i] = cursor.getString(i);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return yj;
	}

	/**
	 * Substring match on city; only the first matching row's code is returned, and "" when none
	 * match.
	 */
	public String getChcitycode(String city) {
		String citycode = "";
		Cursor cursor = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select code from chcity where city like ?",
					new String[] { "%" + city + "%" });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				citycode = cursor.getString(0);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return citycode;
	}

	public String getAirout(String city) {
		String citycode = "";
		Cursor cursor = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("select name,country,code from airout where name like ?",
					new String[] { "%" + city + "%" });
			if (cursor.getCount() > 0) {
				int n = 1;
				while (cursor.moveToNext()) {
					String strnow = cursor.getString(0) + "_"
							+ cursor.getString(1) + "_" + cursor.getString(2);
					// Each match is added as name_country_code, with commas only between entries;
					// e.g. two rows give "A_x_1,B_y_2".
					citycode += (n == 1) ? strnow : ("," + strnow);
					n++;
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return citycode;
	}

	/**
	 * Exact name match first; only when that finds nothing is a substring match tried, and its
	 * first row is taken.
	 */
	public String getTrainstationcode(String name) {
		String code = "";
		Cursor cursor = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			cursor = db.rawQuery(
					"select code from trainstation where name = ?",
					new String[] { name });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				code = cursor.getString(0);
			} else {
				cursor = db.rawQuery(
						"select code from trainstation where name like ?",
						new String[] { "%" + name + "%" });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					code = cursor.getString(0);
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return code;
	}

	/**
	 * Returns 27 comma-joined city lists: slot 0 starts as the fixed list below, and each hotel_c
	 * row is appended to the slot given by its num column. Rows (X, 3) and (Y, 3) make slot 3
	 * "X,Y". A num that is not a number, or that falls outside 0 to 26, throws; the exception is
	 * swallowed and the remaining rows are left unread.
	 */
	public String[] getHotelCity() {
		String[] list = new String[27];
		for (int i = 0; i < list.length; i++) {
			list[i] = "";
		}
		list[0] = "北京,上海,深圳,广州,天津,杭州,宁波,西安,成都,重庆,南京,苏州,武汉,厦门,福州,东莞,昆明,沈阳,长春,大连,济南,郑州,长沙,合肥,哈尔滨,佛山,南昌,石家庄,珠海";
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select cname,num from hotel_c", null);
			while (cursor.moveToNext()) {
				int n = Integer.parseInt(cursor.getString(1));
				list[n] += list[n].equalsIgnoreCase("") ? cursor.getString(0)
						: ("," + cursor.getString(0));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	/**
	 * Exact cname match returning the first row's cid; it returns "" when nothing matches or on
	 * error.
	 */
	public String getHotelCityId(String city) {
		String cid = "";
		Cursor cursor = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		try {
			cursor = db.rawQuery(
					"select cid from hotel_c where cname = ?",
					new String[] { city });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				cid = cursor.getString(0);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return cid;
	}
}

/*
 * getCityId looks city names up in newbst.db, while the managed city list and the current city
 * live in the bstchuxingdata preferences. Forecasts take two steps: downloadWeather puts the raw
 * JSON into the static weatherData map keyed by city id. saveWeather later takes it out and writes
 * its fields into that city's preferences file, which the pages and the widget read. updateWeather
 * runs both steps for all managed cities, and updateWidget for the current one.
 */
package org.welsarex.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBHelper;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

/**
 * 天气：城市库（newbst.db 的 weathercity）、管理的城市、下载预报并写入 "WeatherActivity"+城市id 配置、天气图标。
 */
public class WeatherUtils {
	/**
	 * The request carries the city id and today's date, and the reply has to be a JSON object.
	 */
	private static final String WEATHER_URL = "http://wap.weather.example/weather/forecast.php";
	private static final String UPDATE_ACTION = "org.welsarex.baishitong.UPDATE_APP";
	/** downloadWeather 下载的预报，按城市id保存，写入配置时取出 */
	private static final Map<String, String> weatherData = new HashMap<String, String>();
	private Context context;
	private DBHelper dbHelper;

	public WeatherUtils(Context context) {
		this.context = context;
		this.dbHelper = new DBHelper(context, "newbst.db");
	}

	/** 城市名称在天气城市库中的id，不在库中为"" */
	public String getCityId(String city) {
		String id = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The name must match exactly, and only the first matching row is used; the database is
		// opened and closed on every call.
		Cursor cursor = db.rawQuery("select cityid from weathercity where name = ?", new String[] { city });
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return id;
	}

	public String getCurrentCity(Context context) {
		// 北京 is the current city until another one is chosen.
		return context.getSharedPreferences("bstchuxingdata", Context.MODE_PRIVATE).getString("bstwea_current", "北京");
	}

	/** 管理的城市，逗号分隔保存在 bstwea_citys；未添加过时只有当前城市 */
	public String[] getManagedCity(Context context) {
		// The saved list is comma separated; when nothing is saved, the current city alone comes
		// back, so "上海" gives {"上海"}.
		return BstUtil.getShareData("bstchuxingdata", "bstwea_citys", getCurrentCity(context), context).split(",");
	}

	public boolean managedCityExist(String city, Context context) {
		return Arrays.asList(getManagedCity(context)).contains(city);
	}

	public boolean weatherCityExist(String city) {
		return !getCityId(city).equals("");
	}

	/** 加入管理的城市，并设为当前城市 */
	public void addManagedCity(String city, Context context) {
		// The list is copied into an ArrayList because the list from Arrays.asList cannot grow;
		// the joined text then replaces the saved one.
		List<String> citys = new ArrayList<String>(Arrays.asList(getManagedCity(context)));
		citys.add(city);
		BstUtil.setShareData("bstchuxingdata", "bstwea_citys", TextUtils.join(",", citys), context);
		BstUtil.setShareData("bstchuxingdata", "bstwea_current", city, context);
	}

	/** 下载一个城市今天起六天的预报，留给写入配置时取用；没有数据时返回 null */
	public static String downloadWeather(String cityId) {
		String data = HttpDownloader.download(WEATHER_URL + "?cityid=" + cityId + "&date=" + BstUtil.getNowDate());
		// A null result or a reply not starting with '{' is dropped, so weatherData only holds
		// text that looks like a JSON object, and saveWeather then leaves the preferences as they
		// were.
		if (data == null || !data.startsWith("{")) {
			return null;
		}
		// The map is static and is filled from background threads, so puts and removes lock on it.
		synchronized (weatherData) {
			weatherData.put(cityId, data);
		}
		return data;
	}

	/** 更新所有管理的城市的天气 */
	public void updateWeather(Context context) {
		// Each city is downloaded and then saved in turn; a city whose download returns nothing
		// keeps its old preferences.
		for (String city : getManagedCity(context)) {
			String id = getCityId(city);
			downloadWeather(id);
			saveWeather(context, city, id);
		}
	}

	/** 更新当前城市的天气（用已下载的，没有则下载），再通知小部件 */
	public void updateWidget(Context context) {
		String city = getCurrentCity(context);
		String id = getCityId(city);
		// Data already waiting in weatherData is used instead of downloading again; saveWeather
		// removes it, so the next call downloads afresh.
		if (!weatherData.containsKey(id)) {
			downloadWeather(id);
		}
		saveWeather(context, city, id);
		// The broadcast goes out even when nothing was saved, so the widget redraws with what it
		// already has.
		context.sendBroadcast(new Intent(UPDATE_ACTION));
	}

	/** 把下载的预报写入 "WeatherActivity"+城市id 配置；没有下载到时配置不变 */
	private boolean saveWeather(Context context, String city, String cityId) {
		String data;
		synchronized (weatherData) {
			// remove hands each download to exactly one save.
			data = weatherData.remove(cityId);
		}
		if (data == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONArray days = json.getJSONArray("days");
			// There is one preferences file per city id, and only the keys written below are
			// replaced.
			SharedPreferences.Editor editor = context.getSharedPreferences("WeatherActivity" + cityId, Context.MODE_PRIVATE).edit();
			editor.putString("city", city);
			editor.putString("time", json.getString("time"));
			editor.putString("factWeather", json.getString("weather"));
			editor.putString("wendu", json.getString("temp"));
			editor.putString("fengli", json.getString("wind"));
			editor.putString("shidu", json.getString("humidity"));
			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				int n = i + 1;
				// The first day also supplies today's icon number and its high and low as strings,
				// which the pages read with getString.
				if (i == 0) {
					editor.putString("dayWeatherNumber", day.getString("dayNumber"));
					editor.putString("topWendu", day.getString("high"));
					editor.putString("lowWendu", day.getString("low"));
				}
				// High and low are also stored as ints under daWendu and nighWendu, numbered from
				// 1 for today, so days[2] becomes daWendu3.
				editor.putInt("daWendu" + n, day.getInt("high"));
				editor.putInt("nighWendu" + n, day.getInt("low"));
				editor.putString("dayWeather" + n, day.getString("day"));
				editor.putString("dayWeather" + n + "Number", day.getString("dayNumber"));
				editor.putString("nightWeather" + n, day.getString("night"));
				editor.putString("nightWeather" + n + "Number", day.getString("nightNumber"));
				// Dates and weeks use the array index: days[0] writes date and week0, and days[1]
				// writes date1 and week1, so the pages' date1 to date3 are the three days after
				// today.
				editor.putString(i == 0 ? "date" : "date" + i, day.getString("date"));
				editor.putString("week" + i, day.getString("week"));
			}
			// A missing field throws before commit, so a partial reply writes nothing.
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 已保存的城市天气，可先下载；城市不在库中或没有保存过时为 null */
	public WeatherInfo getWeatherByCityName(String city, boolean download) {
		// An unknown city returns null before any download is attempted.
		String id = getCityId(city);
		if (id.equals("")) {
			return null;
		}
		if (download) {
			downloadWeather(id);
			saveWeather(context, city, id);
		}
		SharedPreferences preferences = context.getSharedPreferences("WeatherActivity" + id, Context.MODE_PRIVATE);
		// Only saveWeather writes factWeather here, so its presence shows that at least one
		// forecast was saved.
		if (!preferences.contains("factWeather")) {
			return null;
		}
		return new WeatherInfo(preferences.getString("city", city));
	}

	/** 当前城市今天的天气 */
	public String getTianqi() {
		return getDayWeather(1);
	}

	/** 当前城市明天的天气 */
	public String getTianqi_2() {
		return getDayWeather(2);
	}

	/**
	 * n follows saveWeather's numbering, where 1 is today and 2 is tomorrow; the result is "" when
	 * nothing was saved.
	 */
	private String getDayWeather(int n) {
		String id = getCityId(getCurrentCity(context));
		return context.getSharedPreferences("WeatherActivity" + id, Context.MODE_PRIVATE).getString("dayWeather" + n, "");
	}

	/** 天气编号的图标，type 1 为白天、2 为夜间 */
	public int getWeatherImg(String number, int type) {
		int n;
		// A missing or non-numeric code becomes 0 and gets case 0's icon.
		try {
			n = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			n = 0;
		}
		switch (n) {
		case 0:
			// Only codes 0 and 1 and the default have separate night icons; every other listed
			// code uses one icon for both types.
			return type == 1 ? R.drawable.tq_qing : R.drawable.tq_qing_1;
		case 1:
			return type == 1 ? R.drawable.tq_duoyun : R.drawable.tq_duoyun_1;
		case 2:
			return R.drawable.tq_yin;
		case 3:
		case 7:
		case 21:
			return R.drawable.tq_xiaoyu;
		case 4:
			return R.drawable.tq_leizhenyu;
		case 5:
			return R.drawable.tq_bingbao;
		case 6:
		case 19:
			return R.drawable.tq_yujiaxue;
		case 8:
		case 22:
			return R.drawable.tq_zhongyu;
		case 9:
		case 23:
			return R.drawable.tq_dayu;
		case 10:
		case 11:
		case 12:
		case 24:
		case 25:
			return R.drawable.tq_baoyu;
		case 13:
		case 14:
		case 26:
			return R.drawable.tq_xiaoxue;
		case 15:
		case 27:
			return R.drawable.tq_zhongxue;
		case 16:
		case 17:
		case 28:
			return R.drawable.tq_daxue;
		case 18:
			return R.drawable.tq_wu;
		case 20:
		case 31:
			return R.drawable.tq_shachenbao;
		case 29:
		case 30:
			return R.drawable.tq_yangsha;
		case 53:
			return R.drawable.tq_mai;
		// Any code not listed, such as 32, gets the tq_qingduoyun pair.
		default:
			return type == 1 ? R.drawable.tq_qingduoyun : R.drawable.tq_qingduoyun_1;
		}
	}
}

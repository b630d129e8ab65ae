/*
 * The page reads the current city's saved forecast from that city's own preferences file, then
 * refreshes it over the network on a background thread. updateWeather runs
 * WeatherUtils.updateWidget off the main thread and then posts to downloadhandler, which hides the
 * progress bar and redraws from the preferences. The current city lives in the bstchuxingdata
 * preferences, so choosing a city there changes what every weather page shows.
 */
package org.welsarex.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

/**
 * 当前城市的天气实况和后三天的预报；点城市名切换管理的城市或添加城市，向左滑动到趋势页。
 */
public class WeatherActivity extends WeatherMenu {
	private TextView city, wendu, tian_qi, wenduqj, fengli, shidu, updat;
	private ImageView tqimg;
	private TextView[] dates = new TextView[3];
	private TextView[] tianqis = new TextView[3];
	private TextView[] wendus = new TextView[3];
	private ImageView[] tqimgs = new ImageView[3];
	private ProgressBar progressBar;
	private WeatherUtils weatherUtils;

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views; the empty message only signals that the download has ended.
	 */
	private Handler downloadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			showWeather();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weathermain);
		AppManager.getAppManager().addActivity(this);
		// Menu item 1 (实况) is highlighted, and closeif 0 makes any other menu item finish this
		// page.
		buildCustomLayout(this, R.id.weathergrid, 1, 0);
		weatherUtils = new WeatherUtils(this);

		city = (TextView) findViewById(R.id.city);
		wendu = (TextView) findViewById(R.id.wendu);
		tian_qi = (TextView) findViewById(R.id.tian_qi);
		wenduqj = (TextView) findViewById(R.id.wenduqj);
		fengli = (TextView) findViewById(R.id.fengli);
		shidu = (TextView) findViewById(R.id.shidu);
		updat = (TextView) findViewById(R.id.updat);
		tqimg = (ImageView) findViewById(R.id.tqimg);
		progressBar = (ProgressBar) findViewById(R.id.shuaxin_progressBar);
		int[] dateids = { R.id.date1, R.id.date2, R.id.date3 };
		int[] tianqiids = { R.id.tianqi1, R.id.tianqi2, R.id.tianqi3 };
		int[] wenduids = { R.id.wendu1, R.id.wendu2, R.id.wendu3 };
		int[] imgids = { R.id.tqimg1, R.id.tqimg2, R.id.tqimg3 };
		for (int i = 0; i < 3; i++) {
			dates[i] = (TextView) findViewById(dateids[i]);
			tianqis[i] = (TextView) findViewById(tianqiids[i]);
			wendus[i] = (TextView) findViewById(wenduids[i]);
			tqimgs[i] = (ImageView) findViewById(imgids[i]);
		}

		findViewById(R.id.shuaxinWeather).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateWeather();
			}
		});
		city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choseCity();
			}
		});

		// 从右向左滑动到趋势页
		flingToTrend(R.id.mainView, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Cached data shows at once and is replaced when the refresh finishes, so coming back from
		// city selection updates the page.
		showWeather();
		updateWeather();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 在新线程里下载当前城市的天气，完成后刷新页面 */
	private void updateWeather() {
		// The bar stays visible until downloadhandler receives the message that is sent after
		// updateWidget returns.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// The network access and the preference writes happen here, off the main thread;
				// updateWidget also broadcasts UPDATE_APP so that the widget redraws.
				weatherUtils.updateWidget(WeatherActivity.this);
				downloadhandler.sendMessage(new Message());
			}
		}.start();
	}

	/** 管理的城市和“添加城市”，选中的城市成为当前城市 */
	private void choseCity() {
		final String[] citys = weatherUtils.getManagedCity(this);
		String[] items = new String[citys.length + 1];
		System.arraycopy(citys, 0, items, 0, citys.length);
		// The extra last entry, at index citys.length, opens ChoseCity instead of switching
		// cities.
		items[citys.length] = "添加城市";
		new AlertDialog.Builder(this).setTitle("选择城市").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == citys.length) {
					startActivity(new Intent(WeatherActivity.this, ChoseCity.class));
				} else {
					// Saving the chosen city as current is enough, because showWeather and
					// updateWeather both read it back.
					BstUtil.setShareData("bstchuxingdata", "bstwea_current", citys[which], WeatherActivity.this);
					showWeather();
					updateWeather();
				}
			}
		}).show();
	}

	/** 从 "WeatherActivity"+城市id 配置显示当前城市的天气 */
	private void showWeather() {
		String current = weatherUtils.getCurrentCity(this);
		// The file name is WeatherActivity followed by the city id, the same name
		// WeatherUtils.saveWeather writes to.
		SharedPreferences preferences = getSharedPreferences("WeatherActivity" + weatherUtils.getCityId(current), Context.MODE_PRIVATE);
		city.setText(current);
		// factWeather shows that a forecast was ever saved for this city; without it every field
		// is cleared.
		if (!preferences.contains("factWeather")) {
			tian_qi.setText("暂无天气数据");
			// 上一个城市的数字不留在页面上
			for (TextView t : new TextView[] { wendu, wenduqj, fengli, shidu, updat, dates[0], dates[1], dates[2],
					tianqis[0], tianqis[1], tianqis[2], wendus[0], wendus[1], wendus[2] }) {
				t.setText("");
			}
			for (ImageView img : new ImageView[] { tqimg, tqimgs[0], tqimgs[1], tqimgs[2] }) {
				img.setImageDrawable(null);
			}
			return;
		}
		wendu.setText(preferences.getString("wendu", "") + "°");
		tian_qi.setText(preferences.getString("factWeather", ""));
		wenduqj.setText(preferences.getString("lowWendu", "") + "°~" + preferences.getString("topWendu", "") + "°");
		fengli.setText(preferences.getString("fengli", ""));
		shidu.setText("湿度 " + preferences.getString("shidu", ""));
		updat.setText(preferences.getString("time", "") + " 更新");
		tqimg.setImageResource(weatherUtils.getWeatherImg(preferences.getString("dayWeatherNumber", ""), 1));
		// Row i shows forecast day i+1 after today. The date and week keys use i+1, while the
		// weather keys use n = i+2 because saveWeather numbers today as 1. For i = 0 the row reads
		// date1, week1, dayWeather2 and nighWendu2/daWendu2.
		for (int i = 0; i < 3; i++) {
			int n = i + 2;
			dates[i].setText(preferences.getString("date" + (i + 1), "") + " " + preferences.getString("week" + (i + 1), ""));
			tianqis[i].setText(preferences.getString("dayWeather" + n, ""));
			// The temperatures were stored with putInt, so getInt is needed here, and 0 shows when
			// a value is absent.
			wendus[i].setText(preferences.getInt("nighWendu" + n, 0) + "°~" + preferences.getInt("daWendu" + n, 0) + "°");
			tqimgs[i].setImageResource(weatherUtils.getWeatherImg(preferences.getString("dayWeather" + n + "Number", ""), 1));
		}
	}
}

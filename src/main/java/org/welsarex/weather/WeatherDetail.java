/*
 * Each onResume reads the current city's saved preferences again, so the texts follow a city
 * switch made on another page; missing values show as empty text or 暂无.
 */
package org.welsarex.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.R;

/**
 * 当前城市今天天气的详情；向右滑动回到趋势页。
 */
public class WeatherDetail extends WeatherMenu {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weatherdetail);
		AppManager.getAppManager().addActivity(this);
		// Menu item 3 (详情) is highlighted, and closeif 0 finishes this page when another item is
		// chosen.
		buildCustomLayout(this, R.id.weatherdetailgrid, 3, 0);

		// 从左向右滑动回到趋势页
		flingToTrend(R.id.mainDetail, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		WeatherUtils weatherUtils = new WeatherUtils(this);
		String city = weatherUtils.getCurrentCity(this);
		// The dayWeather1 and nightWeather1 entries read below hold today's values, as saveWeather
		// numbers the first day 1.
		SharedPreferences preferences = getSharedPreferences("WeatherActivity" + weatherUtils.getCityId(city), Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.detailTime)).setText("更新时间：" + preferences.getString("time", "暂无"));
		((TextView) findViewById(R.id.detail1)).setText("城市：" + city);
		((TextView) findViewById(R.id.detail2)).setText("白天：" + preferences.getString("dayWeather1", "") + "　夜间：" + preferences.getString("nightWeather1", ""));
		((TextView) findViewById(R.id.detail3)).setText("气温：" + preferences.getString("lowWendu", "") + "°~" + preferences.getString("topWendu", "") + "°");
		((TextView) findViewById(R.id.detail4)).setText("实时温度：" + preferences.getString("wendu", "") + "°");
		((TextView) findViewById(R.id.detail5)).setText("风力：" + preferences.getString("fengli", ""));
		((TextView) findViewById(R.id.detail6)).setText("湿度：" + preferences.getString("shidu", ""));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

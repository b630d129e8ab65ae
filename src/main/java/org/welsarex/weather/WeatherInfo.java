/*
 * Only the city name is held; every date method passes straight through to the BstUtil static
 * method of the same name, with the same arguments.
 */
package org.welsarex.weather;

import org.welsarex.baishitong.BstUtil;

/**
 * 一个城市已保存的天气（WeatherUtils.getWeatherByCityName 读出）；日期方法与 BstUtil 的相同，由它计算。
 */
public class WeatherInfo {
	private String city;

	public WeatherInfo(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public String getNowDate() {
		return BstUtil.getNowDate();
	}

	public String getNextNDay(int n, int type) {
		return BstUtil.getNextNDay(n, type);
	}

	public String getTrueNextNDay(String datenow, String dated, int n, int type) {
		return BstUtil.getTrueNextNDay(datenow, dated, n, type);
	}

	public String getTrueWeek(String datenow, String dated) {
		return BstUtil.getTrueWeek(datenow, dated);
	}
}

/*
 * Stand-in for the app's weather backend (part of the stub server in stubs/): a city's six-day forecast
 * from the given date, computed from stubs/data/weather/forecast.txt; an unknown city id gets an empty answer.
 */
package org.welsarex.stub;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class WeatherHandler implements Handler {
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	public Object handle(Request req) throws Exception {
		if (!req.is("weather/forecast.php")) return null;
		List<String[]> days = new ArrayList<>();
		for (String line : StubServer.lines("weather/forecast.txt")) {
			String[] f = line.split(",");
			if (f[0].equals(req.get("cityid"))) days.add(f);
		}
		if (days.isEmpty()) return "";
		LocalDate date = req.get("date").isEmpty() ? LocalDate.now() : LocalDate.parse(req.get("date"));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			LocalDate d = date.plusDays(i);
			String[] f = days.get((int) (d.toEpochDay() % days.size()));
			if (i == 0) {
				out.append(String.format("{\"cityid\":\"%s\",\"time\":\"%s\",\"weather\":\"%s\",\"temp\":\"%d\",\"wind\":\"%s\",\"humidity\":\"%s\",\"days\":[",
						f[0], LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")), f[1],
						(Integer.parseInt(f[5]) + Integer.parseInt(f[6])) / 2, f[7], f[8]));
			} else {
				out.append(",");
			}
			out.append(String.format("{\"date\":\"%s\",\"week\":\"%s\",\"day\":\"%s\",\"dayNumber\":\"%s\",\"night\":\"%s\",\"nightNumber\":\"%s\",\"high\":%s,\"low\":%s}",
					d.format(DateTimeFormatter.ofPattern("MM.dd")), WEEK[d.getDayOfWeek().getValue() - 1], f[1], f[2], f[3], f[4], f[5], f[6]));
		}
		return out.append("]}").toString();
	}
}

/*
 * Stand-in for the app's backend (wap.appserver.example) as the asset pages reach it: exchange rates
 * for huilv.html's update button, parcel tracks for kuaidi.html, flights by route and date for
 * planelist.html and one flight's state for planeinfo.html, from stubs/data/pages/.
 */
package org.welsarex.stub;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;

public class PagesHandler implements Handler {
	public Object handle(Request req) throws Exception {
		if (req.is("huilv_json.php")) {
			StringBuilder json = new StringBuilder();
			for (String line : StubServer.lines("pages/huilv.txt")) {
				String[] f = line.split(" ");
				json.append(json.length() == 0 ? "{" : ",").append('"').append(f[0]).append("\":").append(f[1]);
			}
			return json + "}";
		}
		if (req.is("kuaidi.php")) {
			StringBuilder list = new StringBuilder();
			for (String line : StubServer.lines("pages/kuaidi.txt")) {
				String[] f = line.split("\\|");
				if (!f[0].equals(req.get("com")) || !f[1].equalsIgnoreCase(req.get("nu"))) continue;
				list.append(list.length() == 0 ? "" : ",").append(String.format("{\"time\":\"%s\",\"context\":\"%s\"}", f[2], f[3]));
			}
			return "{\"status\":\"" + (list.length() == 0 ? "none" : "ok") + "\",\"list\":[" + list + "]}";
		}
		if (req.is("planelist.php")) {
			StringBuilder list = new StringBuilder();
			for (String[] f : flights()) {
				if (!f[2].equals(req.get("from")) || !f[3].equals(req.get("to")) || !flies(f, req.get("date"))) continue;
				list.append(list.length() == 0 ? "" : ",").append(String.format(
						"{\"no\":\"%s\",\"airline\":\"%s\",\"dep\":\"%s\",\"arr\":\"%s\",\"price\":\"%s\"}", f[0], f[1], f[4], f[5], f[7]));
			}
			return "{\"list\":[" + list + "]}";
		}
		if (req.is("planeinfo.php")) {
			for (String[] f : flights()) {
				if (!f[0].equalsIgnoreCase(req.get("no")) || !flies(f, req.get("date"))) continue;
				return String.format("{\"airline\":\"%s\",\"from\":\"%s\",\"to\":\"%s\",\"dep\":\"%s\",\"arr\":\"%s\",\"status\":\"%s\"}",
						f[1], f[2], f[3], f[4], f[5], state(LocalDate.parse(req.get("date")), LocalTime.parse(f[4]), LocalTime.parse(f[5])));
			}
			return "{\"status\":\"none\"}";
		}
		return null;
	}

	static java.util.List<String[]> flights() throws Exception {
		java.util.List<String[]> out = new java.util.ArrayList<>();
		for (String line : StubServer.lines("pages/flights.txt")) out.add(line.split("\\|"));
		return out;
	}

	/** Whether the flight flies on that date ("yyyy-MM-dd"); a date that doesn't parse has none. */
	static boolean flies(String[] f, String date) {
		try {
			DayOfWeek d = LocalDate.parse(date).getDayOfWeek();
			return f[6].contains(String.valueOf(d.getValue()));
		} catch (Exception e) {
			return false;
		}
	}

	/** The flight's state at this moment for its scheduled times on that date. */
	static String state(LocalDate date, LocalTime dep, LocalTime arr) {
		LocalDate today = LocalDate.now();
		LocalTime now = LocalTime.now();
		if (date.isAfter(today) || date.equals(today) && now.isBefore(dep)) return "计划";
		if (date.equals(today) && now.isBefore(arr)) return "起飞";
		return "到达";
	}
}

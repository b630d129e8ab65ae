/*
 * Stand-in for the app's own user backend, the part the home grid calls (wap.lifeservice.example):
 * guest registration by device, the daily login report and the banner name (the weekly city report is
 * UserHandler's profile update).
 */
package org.welsarex.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoreHandler implements Handler {
	/** Guests by device ("imei_..."), each with its id; kept while the server runs. */
	static final Map<String, String> guests = new LinkedHashMap<>();

	@Override
	public Object handle(Request req) throws Exception {
		if (req.is("fanli/youke.php")) {
			String imei = req.get("imei");
			// a device that reports no id can't be told apart from another: refused
			if (imei.isEmpty() || imei.equals("imei_null")) return "fail";
			synchronized (guests) {
				if (!guests.containsKey(imei)) guests.put(imei, String.valueOf(20000 + guests.size() + 1));
				return "youke_success_" + guests.get(imei);
			}
		}
		if (req.is("fanli/loginc.php")) {
			// the app ignores the answer and reads nothing back
			return req.get("uid").isEmpty() ? "fail" : "success";
		}
		if (req.is("mainpic/imgupdate.php")) {
			return StubServer.lines("core/banner.txt").get(0).trim();
		}
		return null;
	}
}

/*
 * Stand-in for the app's user backend: points awarded to a user (fanli/update-point.php), kept in
 * memory per user.
 */
package org.welsarex.stub;

import java.util.HashMap;
import java.util.Map;

public class PointHandler implements Handler {
	/** Points awarded so far, by user id. */
	public static final Map<String, Integer> points = new HashMap<>();

	@Override
	public Object handle(Request req) {
		if (!req.is("fanli/update-point.php")) return null;
		String uid = req.get("uid");
		int point;
		try {
			point = Integer.parseInt(req.get("point"));
		} catch (NumberFormatException e) {
			return "error";
		}
		if (uid.isEmpty() || req.get("type").isEmpty()) return "error";
		synchronized (points) {
			points.merge(uid, point, Integer::sum);
		}
		return "success";
	}
}

/*
 * Stand-in for the app's user server (the fanli/*.php API on its several hosts): a user store
 * from stubs/data/user that keeps profile updates, avatar uploads (multipart), point spends and
 * guests registered by the home grid in memory (guest registration is CoreHandler's, awarded points
 * PointHandler's).
 */
package org.welsarex.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserHandler implements Handler {
	static final String[] FIELDS = { "id", "imei", "name", "sex", "email", "mobile", "caipiao", "birth", "img", "balance", "in", "out" };
	static final int PAGE = 5;
	static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	static final List<String[]> income = new ArrayList<>(), spend = new ArrayList<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static final Map<String, Long> lastSpend = new HashMap<>();

	static synchronized void load() throws Exception {
		if (!users.isEmpty()) return;
		for (String line : StubServer.lines("user/users.txt")) {
			String[] f = line.split("\\|", -1);
			Map<String, String> u = new HashMap<>();
			for (int i = 0; i < FIELDS.length; i++) u.put(FIELDS[i], f[i]);
			users.put(f[0], u);
		}
		for (String line : StubServer.lines("user/income.txt")) income.add(line.split("\\|", -1));
		for (String line : StubServer.lines("user/spend.txt")) spend.add(line.split("\\|", -1));
	}

	public Object handle(Request req) throws Exception {
		if (!req.path.contains("/fanli/")) return null;
		load();
		synchronized (UserHandler.class) {
			Map<String, String> u = user(req.get("uid"));
			if (req.path.contains("/fanli/userimg/")) {
				String name = req.path.substring(req.path.lastIndexOf('/') + 1);
				byte[] img = images.get(name);
				return img != null ? img : users.containsKey(name.replace(".jpg", "")) ? png(0x8FC1E8) : null;
			}
			if (req.is("fanli/get-point.php")) return u == null ? "" : points(u, "balance") + "_" + points(u, "in") + "_" + u.get("out");
			if (req.is("fanli/get-user.php")) return u == null || !passOk(req) ? "error" : userJson(u);
			if (req.is("fanli/update-user.php")) return update(u, req);
			if (req.is("fanli/spend-pointnew.php")) return spend(u, req);
			if (req.is("fanli/get-detail.php")) return detail(req.get("uid"), req.get("type"), Math.max(1, parse(req.get("p"))));
			if (req.is("fanli/userimg.php")) return upload(req);
		}
		return null;
	}

	/** pwd is MD5(uid + salt), with the salt of the screen that asks (UserPage's or UserEdit's). */
	static boolean passOk(Request req) throws Exception {
		String uid = req.get("uid"), pwd = req.get("pwd");
		return pwd.equals(WeizhangHandler.md5(uid + "PASSWORD_SALT_PLACEHOLDER")) || pwd.equals(WeizhangHandler.md5(uid + "SALT_PLACEHOLDER"));
	}

	/** A user of the store, or a guest that the home grid registered (CoreHandler's fanli/youke.php), taken into the store. */
	static Map<String, String> user(String uid) {
		Map<String, String> u = users.get(uid);
		synchronized (CoreHandler.guests) {
			for (Map.Entry<String, String> g : CoreHandler.guests.entrySet()) {
				if (u == null && g.getValue().equals(uid)) {
					u = new HashMap<>();
					for (String f : FIELDS) u.put(f, "0");
					u.put("id", uid);
					u.put("imei", g.getKey());
					u.put("name", "百事通用户");
					for (String f : new String[] { "email", "mobile", "caipiao", "img" }) u.put(f, "");
					u.put("birth", "0000-00-00");
					users.put(uid, u);
				}
			}
		}
		return u;
	}

	static String userJson(Map<String, String> u) {
		StringBuilder sb = new StringBuilder("{");
		for (String f : new String[] { "img", "sex", "name", "email", "mobile", "caipiao", "birth", "imei" }) {
			if (sb.length() > 1) sb.append(',');
			sb.append('"').append(f).append("\":\"").append(u.get(f).replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}

	/** Only the fields sent change; an e-mail without "@" or a mobile that is not 11 digits is refused. */
	static String update(Map<String, String> u, Request req) {
		if (u == null) return "error_uid";
		if (req.params.containsKey("email") && !req.get("email").isEmpty() && !req.get("email").contains("@")) return "error_email";
		if (req.params.containsKey("mobile") && !req.get("mobile").isEmpty() && !req.get("mobile").matches("1\\d{10}")) return "error_mobile";
		String[][] names = { { "username", "name" }, { "email", "email" }, { "mobile", "mobile" }, { "sex", "sex" }, { "birth", "birth" },
				{ "caipiao", "caipiao" }, { "imei", "imei" }, { "city_in", "city_in" } };
		for (String[] n : names) {
			if (req.params.containsKey(n[0])) u.put(n[1], req.get(n[0]));
		}
		return "success";
	}

	/** A balance or income with the points that PointHandler (fanli/update-point.php) has awarded. */
	static int points(Map<String, String> u, String field) {
		synchronized (PointHandler.points) {
			return parse(u.get(field)) + PointHandler.points.getOrDefault(u.get("id"), 0);
		}
	}

	/** A plain one-colour picture, for images that the store has no upload for. */
	static byte[] png(int rgb) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Phone credit costs 100 points a yuan; one request per user each 30 seconds. */
	static String spend(Map<String, String> u, Request req) {
		if (u == null) return "error";
		int need = parse(req.get("attr").replace("元", "")) * 100;
		int balance = points(u, "balance");
		if (need <= 0 || need > balance || req.get("memo").isEmpty()) return "error";
		Long last = lastSpend.get(u.get("id"));
		if (last != null && System.currentTimeMillis() - last < 30000) return "nofast";
		lastSpend.put(u.get("id"), System.currentTimeMillis());
		u.put("balance", String.valueOf(parse(u.get("balance")) - need));
		u.put("out", String.valueOf(parse(u.get("out")) + need));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		spend.add(new String[] { u.get("id"), String.valueOf(spend.size() + 1), req.get("item"), req.get("attr"), req.get("memo"), String.valueOf(need), "0", today, "" });
		return "success";
	}

	static String detail(String uid, String type, int page) {
		boolean in = type.equals("in");
		List<String[]> rows = new ArrayList<>();
		for (String[] r : in ? income : spend) {
			if (r[0].equals(uid)) rows.add(r);
		}
		int total = (rows.size() + PAGE - 1) / PAGE;
		StringBuilder list = new StringBuilder();
		for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) {
			String[] r = rows.get(i);
			if (list.length() > 0) list.append(',');
			if (in) {
				list.append(String.format("{\"id\":\"%s\",\"title\":\"%s\",\"price\":\"%s\",\"fanli\":\"%s\",\"paytime\":\"%s\"}", r[1], r[2], r[3], r[4], r[5]));
			} else {
				list.append(String.format("{\"id\":\"%s\",\"item\":\"%s\",\"attr\":\"%s\",\"memo\":\"%s\",\"point\":\"%s\",\"status\":%s,\"adddate\":\"%s\",\"editdate\":\"%s\"}",
						r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8]));
			}
		}
		return "{\"list\":[" + list + "],\"count\":" + rows.size() + ",\"curpage\":" + page + ",\"totalpage\":" + total + "}";
	}

	/** multipart/form-data: action=save, uid, and the picture as file field "userimg" (JPEG or PNG). */
	static String upload(Request req) {
		Map<String, String> text = new HashMap<>();
		byte[] file = null;
		String fileName = "";
		String boundary = "--" + req.contentType.replaceAll(".*boundary=", "");
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
				fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
			} else {
				text.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		String uid = text.getOrDefault("uid", "");
		if (uid.isEmpty()) return "error_uid_null";
		if (file == null || file.length == 0) return "error_img_null";
		boolean jpeg = file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
		boolean png = file.length > 4 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
		if (!(jpeg || png) || !fileName.matches("(?i).*\\.(jpe?g|png)")) return "error_imgtype";
		Map<String, String> u = user(uid);
		if (u == null || !"save".equals(text.get("action"))) return "error_update";
		String name = uid + "_" + (images.size() + 1) + ".jpg"; // each upload its own address, as a server that keeps them gives
		images.put(name, file);
		u.put("img", "fanli/userimg/" + name);
		return "success_" + u.get("img");
	}

	static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

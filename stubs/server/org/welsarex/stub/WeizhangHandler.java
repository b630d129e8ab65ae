/*
 * Stand-in for the traffic-violation backend that weizhang.html queries: violations by plate from
 * stubs/data/weizhang/violations.txt, the request signed as AddCar.getMd5 signs it.
 */
package org.welsarex.stub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeizhangHandler implements Handler {
	public Object handle(Request req) throws Exception {
		if (!req.is("weizhang/query.php")) return null;
		String plate = req.get("hphm");
		if (plate.isEmpty() || !req.get("sign").equals(md5(plate + pubPass()))) {
			return "{\"status\":\"error\",\"msg\":\"校验失败\",\"list\":[]}";
		}
		StringBuilder list = new StringBuilder();
		for (String line : StubServer.lines("weizhang/violations.txt")) {
			String[] f = line.split("\\|");
			if (!f[0].equals(plate)) continue;
			if (list.length() > 0) list.append(',');
			list.append(String.format("{\"date\":\"%s\",\"area\":\"%s\",\"act\":\"%s\",\"fen\":\"%s\",\"money\":\"%s\"}", f[1], f[2], f[3], f[4], f[5]));
		}
		return "{\"status\":\"ok\",\"list\":[" + list + "]}";
	}

	/** The app's pub_pass string, as shipped in its resources. */
	static String pubPass() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings_user.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"pub_pass\">([^<]*)<").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}
}

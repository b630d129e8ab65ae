/*
 * Stand-in for the app's database server (wap.dbhost.example): the size of a downloadable file
 * (getdbsize.php, asked of whichever handler serves that file) and the version of a database (getdbver.php).
 */
package org.welsarex.stub;

import java.nio.charset.StandardCharsets;

public class DbHandler implements Handler {
	@Override
	public Object handle(Request req) throws Exception {
		if (req.is("getdbsize.php")) {
			String name = req.get("name");
			if (name.isEmpty() || name.contains("/")) return "0";
			Object file = StubServer.answer(new Request("GET", "", "/" + name, null, null, new byte[0]));
			if (file instanceof byte[]) return String.valueOf(((byte[]) file).length);
			return file == null ? "0" : String.valueOf(file.toString().getBytes(StandardCharsets.UTF_8).length);
		}
		if (req.is("getdbver.php")) {
			for (String line : StubServer.lines("db/versions.txt")) {
				String[] f = line.trim().split("\\s+");
				if (f[0].equals(req.get("name"))) return f[1];
			}
			return null;
		}
		return null;
	}
}

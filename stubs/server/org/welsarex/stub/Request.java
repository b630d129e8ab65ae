/*
 * Stand-in for the app's web backends (part of the stub server in stubs/): one request as a handler sees it.
 */
package org.welsarex.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public final String method, host, path, contentType;
	/** The query as sent, still encoded (for a parameter encoded otherwise than in UTF-8). */
	public final String query;
	public final byte[] body;
	/** Query and url-encoded form parameters, decoded as UTF-8. */
	public final Map<String, String> params = new LinkedHashMap<>();

	public Request(String method, String host, String path, String query, String contentType, byte[] body) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.contentType = contentType == null ? "" : contentType;
		this.body = body;
		this.query = query == null ? "" : query;
		parse(query);
		if (this.contentType.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parse(String query) {
		if (query == null) return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				params.put(k, v);
			}
		}
	}

	/** A parameter, or "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** True when the path (host included) ends with the given tail, e.g. "fanli/youke.php". */
	public boolean is(String tail) {
		return (host + path).endsWith(tail);
	}
}

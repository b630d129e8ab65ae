/*
 * Stand-in for the app's own web backends (wap.*.example, wap.youhubst.com and the outside pages the
 * app fetches): one small HTTP server for the start command and the tests. The app reaches it through
 * the JVM's http.proxyHost/http.proxyPort, so every URL in the code stays as it is. Each module's
 * endpoints are a class named *Handler in this package, found at start; its data lives in stubs/data.
 */
package org.welsarex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubServer {
	private static HttpServer server;
	private static final List<Handler> handlers = new ArrayList<>();

	/** Starts the server once on a free loopback port and points the JVM's HTTP proxy at it. */
	public static synchronized int start() throws Exception {
		if (server == null) {
			findHandlers();
			InetAddress loopback = InetAddress.getLoopbackAddress();
			server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			server.createContext("/", StubServer::serve);
			server.start();
		}
		System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return server.getAddress().getPort();
	}

	/** A file under stubs/data. */
	public static Path data(String name) {
		return Paths.get("stubs", "data", name);
	}

	/** The lines of a data file under stubs/data, blank lines and '#' comments left out. */
	public static List<String> lines(String name) throws Exception {
		List<String> out = new ArrayList<>();
		for (String l : Files.readAllLines(data(name), StandardCharsets.UTF_8)) {
			if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l);
		}
		return out;
	}

	/** Every *Handler.java beside this file is one module's endpoints. */
	private static void findHandlers() throws Exception {
		String pkg = StubServer.class.getPackage().getName();
		File[] files = Paths.get("stubs", "server", pkg.replace('.', '/')).toFile().listFiles();
		List<String> names = new ArrayList<>();
		for (File f : files) {
			String n = f.getName();
			if (n.endsWith("Handler.java") && !n.equals("Handler.java")) names.add(n.substring(0, n.length() - 5));
		}
		java.util.Collections.sort(names);
		for (String n : names) {
			handlers.add((Handler) Class.forName(pkg + "." + n).getDeclaredConstructor().newInstance());
		}
	}

	/** The first handler's answer to a request, or null when none takes it. */
	public static Object answer(Request req) throws Exception {
		for (Handler h : handlers) {
			Object answer = h.handle(req);
			if (answer != null) return answer;
		}
		return null;
	}

	private static void serve(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			byte[] body = ex.getRequestBody().readAllBytes();
			Request req = new Request(ex.getRequestMethod(), host == null ? "" : host.replaceAll(":\\d+$", ""),
					uri.getPath(), uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
			Object answer = answer(req);
			byte[] out = answer instanceof byte[] ? (byte[]) answer
					: answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "text/html; charset=utf-8");
			ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}
}

/*
 * Fetches a URL with a GET and returns the whole body decoded as UTF-8. Any exception yields an
 * empty string, so callers cannot tell a failure apart from an empty reply.
 */
package org.welsarex.baishitong;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 一个地址，返回全部内容（UTF-8）；联网失败或服务器出错时返回空串。
 */
public class HttpDownloader {

	public HttpDownloader() {
	}

	public static String download(String urlStr) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			// Waits at most 10 s to connect and 30 s per read; a timeout lands in the catch and
			// returns the empty string.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BstUtil.copy(is, bos);
			is.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 取 JSON 文本。 */
	public String getJsonStr(String urlStr) {
		return download(urlStr);
	}
}

/*
 * Stand-in for the product pages that CaptureActivity reads after a barcode scan (search and
 * detail pages, from stubs/data/scanner/products.txt) and for the app server's report endpoint,
 * which keeps each report.
 */
package org.welsarex.stub;

import java.util.ArrayList;
import java.util.List;

public class ScannerHandler implements Handler {
	static final String[] LABELS = { "型号", "品牌", "规格", "厂家", "产地", "保质期", "净含量" };
	/** Reports received by tiaoma.php, as code|img|name|price. */
	public static final List<String> reports = new ArrayList<>();

	public Object handle(Request req) throws Exception {
		if (req.is("m.app-server.example/tiaoma.php")) {
			reports.add(req.get("code") + "|" + req.get("img") + "|" + req.get("name") + "|" + req.get("price"));
			return "ok";
		}
		if (!req.host.equals("m.wochacha.com")) return null;
		String code = req.get("query");
		for (String line : StubServer.lines("scanner/products.txt")) {
			String[] f = line.split("\\|");
			if (!f[0].equals(code)) continue;
			if (req.path.equals("/search/all")) {
				return "<html><body><a href=\"/commodity/detail?pkid=" + f[1] + "&amp;q=" + code + "\">" + f[4] + "</a><span>" + f[2] + "</span></body></html>";
			}
			if (req.path.equals("/commodity/detail/id/" + f[1] + "/noprice/1")) {
				StringBuilder page = new StringBuilder("<html><body>");
				for (int i = 0; i < LABELS.length; i++) page.append("<p>").append(LABELS[i]).append("：").append(f[3 + i]).append("</p>");
				return page.append("</body></html>").toString();
			}
		}
		return "<html><body>没有找到相关商品</body></html>";
	}
}

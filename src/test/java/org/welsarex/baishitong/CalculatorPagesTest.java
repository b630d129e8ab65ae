/*
 * Runs every row of ROWS through a single node process. The rows are written as a JSON array, and
 * HARNESS evaluates each page's scripts against a fresh fake document and bridge, then prints one
 * line per row. The test matches those lines to rows by position. A row passes when its line
 * contains the expected text, so expectations can be fragments of the output. No Robolectric
 * runner is used; only node has to be on the path.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The asset pages' own scripts, run outside the WebView with Node.js over a bare document: each row fills
 * the page's fields, calls its function and reads the element it writes; myjs answers as a fake that
 * records the calls (the bridge itself is tested through WebViewActivity).
 */
public class CalculatorPagesTest {
	/**
	 * Indirect eval runs each script in global scope, so calc and search can then be called by
	 * name. Script src paths are read relative to the process directory, src/main/assets. The
	 * fields are set after the scripts load, replacing any element with the same id that the
	 * scripts created. The getHuanKuanInfo fake returns 1 to 7, so tiqian's labels can be matched
	 * to their positions.
	 */
	static final String HARNESS = """
		const fs = require("fs");
		for (const [page, fn, out, fields, huilv] of JSON.parse(process.argv[1])) {
			const els = {}, calls = [];
			global.document = {getElementById: id => els[id] || (els[id] = {value: "", innerHTML: "", style: {}})};
			global.window = {myjs: {getHuilv: k => huilv || "", getHuanKuanInfo: (...a) => { calls.push(a); return "1,2,3,4,5,6,7"; }}};
			for (const m of fs.readFileSync(page, "utf8").matchAll(/<script( src="([^"]+)")?>([\\s\\S]*?)<\\/script>/g))
				(0, eval)(m[2] ? fs.readFileSync(m[2], "utf8") : m[3]);
			for (const kv of fields.split(";").filter(s => s)) els[kv.split("=")[0]] = {value: kv.split("=")[1], style: {}};
			(0, eval)(fn + "()");
			console.log(els[out].innerHTML + " " + JSON.stringify(calls));
		}
		""";

	/** page, function, output element, fields ("id=value;..."), stored rates, what the output holds. */
	static final String[][] ROWS = {
		{"cunkuan.html", "calc", "result", "money=10000;term=12;rate=1.5", "", "到期利息：150.00 元"},
		{"cunkuan.html", "calc", "result", "money=;term=12;rate=1.5", "", "请输入存款金额"},
		{"daikuan.html", "calc", "result", "money=1000000;years=20;rate=4.9;method=0", "", "每月还款：6544.44 元<br>还款总额：1570665.72"},
		{"daikuan.html", "calc", "result", "money=1000000;years=20;rate=4.9;method=1", "", "首月还款：8250.00 元<br>每月递减：17.01 元<br>还款总额：1492041.67"},
		{"daikuan.html", "calc", "result", "money=;years=20;rate=4.9;method=0", "", "请输入贷款金额"},
		{"fangdai.html", "calc", "result", "price=2000000;down=30;years=30;rate=4.9;method=0", "", "贷款总额：1400000.00 元<br>每月还款：7430.17"},
		{"fangdai.html", "calc", "result", "price=2000000;down=30;years=30;rate=4.9;method=1", "", "首月还款：9605.56 元"},
		{"fangdai.html", "calc", "result", "price=;down=30;years=30;rate=4.9;method=0", "", "请输入房屋总价"},
		{"tiqian.html", "calc", "result", "benjin=1000000;years=20;rate=4.9;yearF=2020;monthF=1;yearT=2026;monthT=12;method=0;chuli=1;amount=100000", "",
			"原月还款额：1 元<br>已还款总额：2 元<br>已还利息额：3 元<br>该月一次还款额：4 元<br>下月起月还款额：5 元<br>节省利息支出：6 元<br>剩余月数：7<br> [[1000000,240,4.9,2020,1,2026,12,0,1,100000]]"},
		{"tiqian.html", "calc", "result", "benjin=500000;years=10;rate=4.2;yearF=2021;monthF=3;yearT=2025;monthT=6;method=1;chuli=0;amount=80000", "",
			"[[500000,120,4.2,2021,3,2025,6,1,0,0]]"},
		{"tiqian.html", "calc", "result", "benjin=1000000;years=20;rate=4.9;chuli=1;amount=", "", "请输入提前还款额 []"},
		{"tax.html", "calc", "result", "income=10000;insurance=1000;base=5000", "", "适用税率：10%<br>速算扣除数：210<br>应缴个税：190.00 元<br>税后收入：8810.00"},
		{"tax.html", "calc", "result", "income=;insurance=0;base=5000", "", "请输入税前月收入"},
		{"huilv.html", "calc", "result", "amount=100;from=USD;to=CNY", "", "100 美元 = 710.0000 人民币"},
		{"huilv.html", "calc", "result", "amount=100;from=USD;to=EUR", "{\"USD\":7.2,\"EUR\":7.8}", "100 美元 = 92.3077 欧元"},
		{"huilv.html", "calc", "result", "amount=;from=USD;to=CNY", "", "请输入金额"},
		{"buycar.html", "calc", "result", "price=113000;cc=420;seats=950;plate=500", "", "购置税：10000.00 元"},
		{"buycar.html", "calc", "result", "price=;cc=420;seats=950;plate=500", "", "请输入裸车价格"},
		{"dlh.html", "calc", "result", "cate=长度;value=1;from=英里;to=千米", "", "1 英里 = 1.609344 千米"},
		{"dlh.html", "calc", "result", "cate=重量;value=3;from=斤;to=千克", "", "3 斤 = 1.5 千克"},
		{"dlh.html", "calc", "result", "cate=长度;value=;from=米;to=米", "", "请输入数值"},
		{"daxie.html", "calc", "result", "money=1234.56", "", "壹仟贰佰叁拾肆元伍角陆分"},
		{"daxie.html", "calc", "result", "money=100005", "", "壹拾万零伍元整"},
		{"daxie.html", "calc", "result", "money=", "", "请输入金额"},
		{"chepai.html", "calc", "result", "plate=粤B12345", "", "粤B：广东省深圳"},
		{"chepai.html", "calc", "result", "plate=", "", "请输入车牌号码"},
		{"identity.html", "calc", "result", "idno=11010519491231002X", "", "地区：北京<br>出生日期：1949年12月31日<br>性别：女"},
		{"identity.html", "calc", "result", "idno=110105194912310021", "", "号码校验不正确"},
		{"identity.html", "calc", "result", "idno=", "", "请输入18位身份证号码"},
		{"phone.html", "calc", "result", "mobile=13800138000", "", "中国移动"},
		{"phone.html", "calc", "result", "mobile=", "", "请输入手机号码"},
		{"postcode.html", "calc", "result", "key=0755", "", "深圳　邮编：518000"},
		{"postcode.html", "calc", "result", "key=杭州", "", "区号：0571"},
		{"postcode.html", "calc", "result", "key=", "", "请输入城市"},
		{"haomasearch.html", "search", "list", "key=银行", "", "工商银行：<a href='#' onclick='window.myjs.hotelTelephone(\"95588\")"},
		{"haomasearch.html", "search", "list", "key=12306", "", "铁路客服"},
		{"haomasearch.html", "search", "list", "key=", "", "请输入名称或号码"},
	};

	@Test
	public void pagesComputeFromTheirFields() throws Exception {
		// Only the first five columns are sent to node; the sixth stays in Java as the expected
		// text.
		StringBuilder json = new StringBuilder("[");
		for (String[] r : ROWS) {
			json.append(json.length() > 1 ? "," : "").append("[");
			// Only double quotes are escaped, which covers the current columns. For example, the
			// huilv rates column travels as the JSON string {\"USD\":7.2,\"EUR\":7.8}.
			for (int i = 0; i < 5; i++) json.append(i > 0 ? "," : "").append('"').append(r[i].replace("\"", "\\\"")).append('"');
			json.append("]");
		}
		Process p = new ProcessBuilder("node", "-e", HARNESS, json + "]").directory(new File("src/main/assets"))
				.redirectErrorStream(true).start();
		// readAllBytes blocks until node closes its output, so waitFor afterwards does not wait
		// long.
		String[] out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n");
		p.waitFor();
		// Line i belongs to row i. An innerHTML containing a line break, or a script error that
		// stops node early, shifts or cuts off the later lines, and a missing line compares as "".
		for (int i = 0; i < ROWS.length; i++) {
			String got = i < out.length ? out[i] : "";
			// The expected figures work out as follows. cunkuan: 10000 × 1.5% × 12/12 = 150.00.
			// tax: 10000 − 1000 − 5000 = 4000 taxable, 4000 × 10% − 210 = 190, leaving 8810.
			// daikuan method 1: 1000000/240 = 4166.67 plus 1000000 × 4.9%/12 = 4083.33 gives
			// 8250.00. buycar: 113000/1.13 × 10% = 10000. huilv: 100 × 7.2 / 7.8 = 92.3077.
			assertTrue(ROWS[i][0] + " " + ROWS[i][3] + ": " + got, got.contains(ROWS[i][5]));
		}
	}
}

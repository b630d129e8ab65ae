/*
 * Tests the WebViewActivity bridge methods that the asset pages call through window.myjs. It calls
 * them directly on the registered interface object and reads the javascript: URL each one pushes
 * back. It also checks that every tab cell's asset page exists and opens. last() idles the main
 * looper before reading, so posted loads are included.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The asset pages' part of their jobs: each opens from its cell, and each bridge call they make, made as the page makes it. */
public class PagesBridgeTest extends BstTestBase {
	static WebViewActivity open(String page) {
		// BASEURL joined with the page name, the same form the tab cells' url extras take.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", MenuList.BASEURL + page).putExtra("title", page);
		return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
	}

	static WebView web(Activity a) {
		ViewGroup v = a.findViewById(R.id.shopView);
		// The first WebView child is used, and other children of shopView are skipped.
		for (int i = 0; i < v.getChildCount(); i++) if (v.getChildAt(i) instanceof WebView) return (WebView) v.getChildAt(i);
		throw new AssertionError("no WebView");
	}

	/** What the page's `window.myjs` is. */
	static WebViewActivity myjs(Activity a) {
		// The interface registered as myjs is the activity itself, hence the cast.
		return (WebViewActivity) shadowOf(web(a)).getJavascriptInterface("myjs");
	}

	static String last(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	@Test
	public void tabCellsOpenTheirPages() throws Exception {
		int pages = 0;
		for (Class<? extends Activity> tab : java.util.List.of(FinanceActivity.class, ShengHuoActivity.class, ChuXingActivity.class)) {
			Activity a = Robolectric.buildActivity(tab).setup().get();
			GridView grid = a.findViewById(R.id.maingridview);
			// Every cell is clicked. Cells that start nothing, or a URL outside BASEURL, are
			// skipped and not counted.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				grid.performItemClick(null, i, i);
				Intent next = shadowOf(a).getNextStartedActivity();
				String url = next == null ? null : next.getStringExtra("url");
				if (url == null || !url.startsWith(MenuList.BASEURL)) continue;
				// Opening the asset throws if the page is missing, which fails the test.
				a.getAssets().open(url.substring(MenuList.BASEURL.length())).close();
				if (next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
					// Only create() is run, because the url is already loaded by then.
					WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).create().get();
					assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
				}
				pages++;
			}
		}
		assertEquals(12, pages); // 8 calculators, 常用信息, 常用电话, 快递查询, 航班查询
		// the pages that only the home grid (车牌号码) or SheZhi's shortcuts open (url key + ".html")
		for (String page : new String[] {"chepai", "identity", "phone", "postcode", "urlnav", "fangdai"}) {
			RuntimeEnvironment.getApplication().getAssets().open(page + ".html").close();
		}
	}

	@Test
	public void tiqianGetsTheSevenFiguresInOrder() {
		// The arguments follow the order the tiqian page passes, as recorded in
		// CalculatorPagesTest, and the answer is seven comma-separated figures. The first,
		// 6544.44, is the same monthly payment daikuan.html shows for this loan.
		String[] v = myjs(open("tiqian.html")).getHuanKuanInfo(1000000, 240, 4.9, 2020, 1, 2026, 12, 0, 2, 100000).split(",");
		// 原月还款额, 已还款总额, 已还利息额, 该月一次还款额, 下月起月还款额, 节省利息支出, 剩余月数
		assertEquals(java.util.List.of("6544.44", "543188.56", "300618.88", "100000.00", "5680.41", "35653.03", "157"), java.util.List.of(v));
	}

	@Test
	public void huilvUpdateStoresTheServersRatesForThePage() {
		WebViewActivity a = open("huilv.html");
		// No rates are stored before the update, so the getter returns "".
		assertEquals("", myjs(a).getHuilv("huilv"));
		a.findViewById(R.id.myshop).performClick();
		// Checked right after the click, with no idling.
		assertTrue(myjs(a).getHuilv("huilv"), myjs(a).getHuilv("huilv").contains("\"USD\":7.1234"));
	}

	@Test
	public void kuaidiKeepsItsHistoryAndTakesTheScannedNumber() {
		WebViewActivity a = open("kuaidi.html");
		myjs(a).kuaidiHis("顺丰速运 - SF1000000001 - shunfeng");
		myjs(a).kuaidiHis("圆通速递 - YT2000000002 - yuantong");
		// Entries are listed newest first. Each option's value keeps the full entry, while its
		// label drops the trailing code.
		myjs(a).kuaidiHis_show("kdhis_sel");
		// the page's his() reads company code and number back from the value; the entry shows company and number
		assertTrue(last(a).contains("<option value='圆通速递 - YT2000000002 - yuantong'>圆通速递 - YT2000000002</option><option value='顺丰速运 - SF1000000001 - shunfeng'>"));
		a.findViewById(R.id.myshop).performClick();
		// The scanner is started for a result, tagged from=kuaidi, and its SCAN_RESULT is then
		// written into kdnumber.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("kuaidi", scan.getStringExtra("from"));
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SF1000000001"));
		assertEquals("javascript:document.getElementById('kdnumber').value='SF1000000001';", last(a));
	}

	@Test
	public void planeFindsAirportCodesAndPicksDates() {
		WebViewActivity a = open("plane.html");
		new DBManager(a).createDatabase(a, "newbst.db", R.raw.weather, true); // as IntroActivity does at the start
		myjs(a).getAirOutCity("北京", "广州");
		assertEquals("javascript:airout_go(\"PEK\",\"CAN\")", last(a));
		myjs(a).getAirOutCity("北京", "上海");
		// For 上海 the screen asks with a list, and row 1 gives SHA; 广州 above resolved without
		// asking.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("javascript:airout_go(\"PEK\",\"SHA\")", last(a));
		myjs(a).getAirOutCity("火星", "上海");
		// An unknown city yields empty codes rather than an error.
		assertEquals("javascript:airout_go(\"\",\"\")", last(a));
		myjs(a).setPlaneStype();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("1", myjs(a).getShareData("bstchuxingdata", "plane_stype", "0"));
		assertEquals("javascript:document.getElementById('ptype_show').innerHTML=\"普通查询\"", last(a));
		myjs(a).DateInput("ptime");
		pickDate();
		assertEquals("javascript:document.getElementById('ptime_plshow').innerHTML=\"12月15日　星期二\"", last(a));
		myjs(a).goWebPage("planenews.html", "0", "航班动态");
		WebViewActivity news = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		news.findViewById(R.id.myshop).performClick();
		pickDate();
		// The news page receives the picked date in yyyy-MM-dd form.
		assertEquals("javascript:ch_time_do(\"2026-12-15\")", last(news));
	}

	static void pickDate() {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 11 is December. 15 December 2026 falls on a Tuesday,
		// which matches the 星期二 expected after the first pick.
		d.updateDate(2026, 11, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void haomaSearchesFromItsTopButton() {
		WebViewActivity a = open("haoma.html");
		a.findViewById(R.id.myshop).performClick();
		// The top button loads the search page in the same WebView.
		assertEquals(MenuList.BASEURL + "haomasearch.html", last(a));
	}
}

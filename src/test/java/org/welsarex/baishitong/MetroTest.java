/*
 * Tests the metro screen with its WebView swapped for a recorder, so each assertion reads the URLs
 * or javascript: strings the screen pushes, usually the last one or two. Most tests first download
 * metro.db through the city button. Lines, stations, exits, transfers and the map are then queried
 * and checked in the pushed HTML, and the bus links are followed into the bus screens. Background
 * work is awaited by idling the main looper in rounds.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.welsarex.gongjiao.BusCheciActivity;
import org.welsarex.gongjiao.BusCheciResult;

public class MetroTest extends BstTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Collects, in order, every loadUrl made on the swapped-in WebView. open() must run before it
	 * holds anything.
	 */
	private final List<String> urls = new ArrayList<>();

	/**
	 * About 200 ms of looper runs and sleeps, which lets results posted from worker threads reach
	 * the main thread.
	 */
	static void idle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The metro screen, with its page's WebView recording what the screen pushes into the page. */
	Metro open() throws Exception {
		Metro act = Robolectric.buildActivity(Metro.class).setup().get();
		// webView is private, so reflection swaps it after setup. Loads made during setup go to
		// the original view and are not recorded.
		java.lang.reflect.Field f = Metro.class.getDeclaredField("webView");
		f.setAccessible(true);
		// loadUrl is overridden without calling super, so nothing is rendered and only the string
		// is kept.
		f.set(act, new WebView(act) {
			public void loadUrl(String url) {
				urls.add(url);
			}
		});
		return act;
	}

	/** metro.db as the city button fetches it when there is none: metro.zip through DownloadTask. */
	Metro openWithDatabase() throws Exception {
		Metro act = open();
		// With no metro.db present, the city button offers the download instead of the city list.
		act.findViewById(R.id.tg_citych).performClick();
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("首次使用前请先下载数据库"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls for up to 300 idle rounds, roughly a minute, until the status reads ok.
		for (int i = 0; i < 300 && !act.getMetroDbStatus().equals("ok"); i++) idle();
		assertTrue(BstUtil.fileIsExists(BstUtil.getDBPath("metro.db")));
		return act;
	}

	@Test
	public void downloadsTheDatabaseThenListsTheChosenCitysLines() throws Exception {
		Metro act = openWithDatabase();
		// The line page is loaded after a delay, which is why two seconds of looper time are run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("file:///android_asset/metro_line.html", urls.get(urls.size() - 1));

		act.findViewById(R.id.tg_citych).performClick();
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("上海", cities.getListView().getAdapter().getItem(1));
		// Picking row 1 stores that city's code, 021 for 上海.
		shadowOf(cities).clickOnItem(1);
		assertEquals("021", ctx.getSharedPreferences("metrocitydata", 0).getString("metrocode", ""));

		act.getLineByCity();
		idle();
		// getLineByCity pushes the line table and then the background image, so the table is
		// second to last.
		String lines = urls.get(urls.size() - 2);
		assertTrue(lines, lines.contains("1号线</th><td align=right width=25%>莘庄</td><td width=6>-</td><td width=25%>上海火车站</td>"));
		assertTrue(lines.contains("8号线"));
		assertEquals("javascript:document.getElementById('metrobg').src=\"images/metro/021.png\"", urls.get(urls.size() - 1));
	}

	@Test
	public void aLinesStationsAndAStationsExitsLeadingToTheBusLine() throws Exception {
		Metro act = openWithDatabase();
		act.getLineInfo("4");
		idle();
		String stations = urls.get(urls.size() - 2);
		assertTrue(stations, stations.contains("localStorage.setItem('sid','104_西单_西直门_05:14_23:14_菜市口_05:26_22:46')"));

		// The sid string read from the station list is passed back as is.
		act.getStationInfo("104_西单_西直门_05:14_23:14_菜市口_05:26_22:46");
		idle();
		String exits = urls.get(urls.size() - 2);
		assertTrue(exits, exits.contains("<b>A出口</b><br/><span class=color1>周边：西单商场</span>"));
		assertTrue(exits.contains("onclick=window.myjs.busClick('北京','1路,4路,22路')"));

		// The bus city is stored as 北京 here; the next test leaves it unset.
		BstUtil.setShareData("gj", "gjdb_city", "北京", ctx);
		act.busClick("北京", "1路,4路,22路");
		// The dialog lists the comma-separated lines in order, so row 2 is 22路.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent bus = shadowOf(act).getNextStartedActivity();
		assertEquals(BusCheciActivity.class.getName(), bus.getComponent().getClassName());
		assertEquals("22路", bus.getStringExtra("checi"));
	}

	@Test
	public void aStationsBusListsItsStopsWithNoBusCityChosen() throws Exception {
		Metro act = open();
		act.busClick("北京", "1路,4路,22路");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The form is built from the started intent, and submitting it opens a picker whose first
		// row is the line passed in.
		BusCheciActivity form = Robolectric.buildActivity(BusCheciActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		form.findViewById(R.id.bus_cc_submit).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("22路", shadowOf(pick).getItems()[0].toString());
		shadowOf(pick).clickOnItem(0);
		BusCheciResult line = Robolectric.buildActivity(BusCheciResult.class, shadowOf(form).getNextStartedActivity()).setup().get();
		ListView stops = (ListView) line.findViewById(R.id.listviewResult);
		// The stop list is filled asynchronously, so the test waits for its adapter.
		waitUntil(() -> stops.getAdapter() != null);
		assertEquals("2:西单路口东", ((Map<?, ?>) stops.getAdapter().getItem(2)).get("checi"));
	}

	@Test
	public void transferRoutesAndNone() throws Exception {
		Metro act = openWithDatabase();
		// There is no idling here because these results are checked right after each call returns.
		act.setLineOption("021", "qline");
		assertEquals("javascript:document.getElementById('qline').innerHTML=\"<option value='11'>1号线</option>"
				+ "<option value='12'>2号线</option><option value='16'>6号线</option><option value='18'>8号线</option>\"", urls.get(urls.size() - 1));
		// The route text names each transfer station and the line changed to, with the stop count
		// on the last leg.
		act.getHcResult("301", "莘庄", "310", "芦恒路");
		String route = urls.get(urls.size() - 1);
		assertTrue(route, route.contains("到达<span class=hc_1>人民广场</span><br/>换乘<span class=hc_2>2号线</span>"));
		assertTrue(route.contains("换乘<span class=hc_2>8号线</span>往<span class=hc_1>芦恒路</span>方向(1站)"));
		// This pair of stations has no route, and the screen says so.
		act.getHcResult("101", "公主坟", "310", "芦恒路");
		assertTrue(urls.get(urls.size() - 1).contains("未找到合适的乘车方案"));
	}

	@Test
	public void mapIsDownloadedThenShown() throws Exception {
		Metro act = open();
		// myshop offers to download the city's map. Confirming starts the download and, when it
		// finishes, the image screen.
		act.findViewById(R.id.myshop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent show = null;
		// Up to 300 rounds until the screen starts the image viewer.
		for (int i = 0; i < 300 && show == null; i++) {
			idle();
			show = shadowOf(act).getNextStartedActivity();
		}
		assertEquals(BstUtil.getDBPath("010.jpg"), show.getStringExtra("imgurl"));
		assertTrue(new java.io.File(BstUtil.getDBPath("010.jpg")).length() > 0);
		BigImageShow big = Robolectric.buildActivity(BigImageShow.class, show).setup().get();
		WebView wv = (WebView) ((android.view.ViewGroup) big.findViewById(R.id.helpView)).getChildAt(0);
		// The viewer loads an img tag pointing at the downloaded file through loadDataWithBaseURL.
		assertEquals("<img src=\"file://" + BstUtil.getDBPath("010.jpg") + "\" />", shadowOf(wv).getLastLoadDataWithBaseURL().data);
	}
}

/*
 * Drives the group-buying screens under Robolectric against the test server: Tuangou opened for a
 * city and category, TuangouNear once it has a position, the map result screen, the history screen
 * and the orders screen. pageDeals rebuilds the page's deal query from an activity's
 * getTuangouData bridge and downloads it directly, so each deal assertion checks what the page
 * would receive after a filter change. The helpers read the latest popup list, tap its rows and
 * return the next started intent, so one screen's output builds the next screen. Zone lists,
 * positions and map pages arrive after the click that asks for them, so tests poll with waitUntil
 * before asserting.
 */
package org.welsarex.tuangou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.net.URLEncoder;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.input.CityList;
import org.welsarex.travel.Travel;

/** Group buying: city and nearby deals through the page's bridge, deals on the map, history, orders. */
public class TuangouTest extends BstTestBase {
	/** What tuangou.html asks the server for, built from the screen's bridge as the page builds it. */
	static String pageDeals(Function<String, String> d) throws Exception {
		// The query starts empty and each key appends "&name=value" after the fixed "p=1", so the
		// URL stays well formed whatever the order.
		String q = "";
		for (String k : new String[] {"city", "zone", "fenlei", "key", "fanwei", "paixu", "lng", "lat"}) {
			// Three bridge keys take other names on the server (fenlei as tag, key as search, lng
			// as lon) and the rest pass unchanged. Each value is UTF-8 percent-encoded, so a
			// Chinese city name travels as escaped bytes and an empty value gives, for example,
			// "&zone=".
			q += "&" + (k.equals("fenlei") ? "tag" : k.equals("key") ? "search" : k.equals("lng") ? "lon" : k) + "=" + URLEncoder.encode(d.apply(k), "UTF-8");
		}
		// The download runs in the test thread, so the returned text is the server's full answer
		// for the current filters.
		return HttpDownloader.download("http://wap.cityguide.example/tuangou/getnear1.php?p=1" + q);
	}

	private static ListView popupList(Activity a) {
		// Reads whichever popup was shown last, so call it right after the click that opens the
		// popup; otherwise an older popup's list is returned.
		return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
	}

	private static String row(ListView list, int i) {
		// Each adapter item is a map whose "str" entry holds the row's label.
		return (String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("str");
	}

	/** A tap on a row, with the row's view as the list hands it to its listener. */
	static void click(ListView list, int i) {
		// The row view comes from the adapter because the list may have no laid-out children in
		// the test; the position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls yield
		// successive starts, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Tuangou city(String city, String cate) {
		Intent intent = new Intent().putExtra("city", city).putExtra("cate", cate);
		// setup runs the activity through create, start and resume, so the page is already loaded
		// when it returns.
		return Robolectric.buildActivity(Tuangou.class, intent).setup().get();
	}

	/** Waits for the zone list that the zone button fetches, and returns it. */
	private static ListView zones(Tuangou a) throws Exception {
		// Kept so the wait can tell the zone popup apart from a popup shown earlier.
		PopupWindow before = shadowOf(a.getApplication()).getLatestPopupWindow();
		a.findViewById(R.id.tg_zone).performClick();
		// The zone popup appears only when its fetch completes, so a new popup instance marks the
		// list as ready.
		waitUntil(() -> shadowOf(a.getApplication()).getLatestPopupWindow() != before);
		return popupList(a);
	}

	@Test
	public void cityDealsByCategoryAndZone() throws Exception {
		Tuangou a = city("北京", "美食");
		// The page's WebView is the first child of the tg_view container.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.tg_view)).getChildAt(0);
		assertEquals("file:///android_asset/tuangou.html", shadowOf(web).getLastLoadedUrl());
		// Read after setup, so the query carries the city and category given in the intent.
		String deals = pageDeals(a::getTuangouData);
		assertTrue(deals, deals.contains("老北京涮肉") && deals.contains("海鲜自助餐厅") && !deals.contains("星聚会KTV"));

		ListView zones = zones(a);
		// Four rows for this city; row 2 is the zone whose deals are checked after the pick.
		assertEquals(4, zones.getAdapter().getCount());
		assertEquals("西城区", row(zones, 2));
		click(zones, 2);
		// The picked zone is saved in the bstshopdata preferences, which is where the bridge's
		// zone value comes from on the next query.
		assertEquals("西城区", a.getSharedPreferences("bstshopdata", 0).getString("tuangou_zone", ""));
		deals = pageDeals(a::getTuangouData);
		assertTrue(deals, deals.contains("海鲜自助餐厅") && !deals.contains("老北京涮肉"));
	}

	@Test
	public void cityWithNoDeals() throws Exception {
		Tuangou a = city("拉萨", "美食");
		ListView zones = zones(a);
		// A city without deals still gets the single 不限地区 row, and the server reports a count of
		// zero.
		assertEquals(1, zones.getAdapter().getCount());
		assertEquals("不限地区", row(zones, 0));
		assertTrue(pageDeals(a::getTuangouData).contains("\"countnow\":0"));
	}

	@Test
	public void travelsGroupTourTileFindsTourDeals() throws Exception {
		Travel travel = Robolectric.buildActivity(Travel.class).setup().get();
		((GridView) travel.findViewById(R.id.tv_grid)).performItemClick(null, 5, 0);
		// The grid tap at position 5 only records an intent; building Tuangou from it checks that
		// the extras select tour deals.
		Tuangou a = Robolectric.buildActivity(Tuangou.class, next(travel)).setup().get();
		assertTrue(pageDeals(a::getTuangouData).contains("北京欢乐谷"));
	}

	private static TuangouNear near() throws Exception {
		TuangouNear a = Robolectric.buildActivity(TuangouNear.class).setup().get();
		// The position arrives after setup; until then lat is empty and the query would carry no
		// coordinates.
		waitUntil(() -> !a.getTuangouData("lat").isEmpty());
		return a;
	}

	@Test
	public void nearbyDealsInRange() throws Exception {
		TuangouNear a = near();
		// The range button opens a popup whose row 2 is the 1 km radius; picking it sets the
		// bridge's fanwei and the label in the button's second child.
		a.findViewById(R.id.tg_wangzhan).performClick();
		ListView ranges = popupList(a);
		assertEquals("周围1公里", row(ranges, 2));
		click(ranges, 2);
		assertEquals("周围1公里", a.getTuangouData("fanwei"));
		assertEquals("周围1公里", ((TextView) ((LinearLayout) a.findViewById(R.id.tg_wangzhan)).getChildAt(1)).getText().toString());
		String deals = pageDeals(a::getTuangouData);
		assertTrue(deals, deals.contains("\"countnow\":2") && deals.contains("老北京涮肉") && !deals.contains("星聚会KTV"));

		// The search button reveals the linear2 bar; the typed text then becomes the bridge's key,
		// sent to the server as search.
		a.findViewById(R.id.tg_search2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear2).getVisibility());
		((EditText) a.findViewById(R.id.tg_edt2)).setText("标准间");
		a.findViewById(R.id.tg_btn_sea2).performClick();
		assertEquals("标准间", a.getTuangouData("key"));
		deals = pageDeals(a::getTuangouData);
		assertTrue(deals, deals.contains("\"countnow\":1") && deals.contains("如家"));
	}

	@Test
	public void cityPickedInTheListReloadsThePage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The city list screen opened later in this test needs newbst.db, so it is prepared first
		// from R.raw.weather.
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, false);
		ActivityController<TuangouNear> c = Robolectric.buildActivity(TuangouNear.class).setup();
		c.get().findViewById(R.id.tg_citych2).performClick();
		Intent pick = next(c.get());
		// The page extra tells the city list which caller to hand the chosen city to.
		assertEquals("tuangou_city", pick.getStringExtra("page"));
		ListView cities = Robolectric.buildActivity(CityList.class, pick).setup().get().findViewById(R.id.city_list);
		// Row 1 of the city list; the assertions below show it is 上海.
		cities.performItemClick(null, 1, 1);
		WebView web = (WebView) ((ViewGroup) c.get().findViewById(R.id.tg_view3)).getChildAt(0);
		// Blanking the page first means the last assertion proves a reload on return rather than
		// the load from onCreate.
		web.loadUrl("about:blank");
		// Walks the lifecycle back to resumed as on returning from the city list; the new city is
		// picked up there.
		c.pause().stop().restart().start().resume();
		assertEquals("上海", c.get().getTuangouData("city"));
		assertEquals("上海", ((TextView) c.get().findViewById(R.id.tg_city2)).getText().toString());
		assertEquals("file:///android_asset/tuangou.html", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Taps a bottom-bar entry by child index; these tests use 2 for the map, 3 for history and 4
	 * for orders.
	 */
	private static void menu(Activity a, int item) {
		((ViewGroup) a.findViewById(R.id.tuangoumenu)).getChildAt(item).performClick();
	}

	@Test
	public void dealsOnTheMapByCategory() throws Exception {
		TuangouNear from = near();
		menu(from, 2);
		Intent intent = next(from);
		// The map intent's input is three fields joined by "---"; with no category chosen the
		// second is 全部分类.
		assertEquals("团购---全部分类---暂无数据", intent.getStringExtra("input"));
		TuangouMapResult a = Robolectric.buildActivity(TuangouMapResult.class, intent).setup().get();
		TextView page = a.findViewById(R.id.map_ptxt);
		// The pager label reads "1 - 10" only once the first page of map results is shown.
		waitUntil(() -> page.getText().toString().equals("1 - 10"));
		MapView map = a.findViewById(R.id.myMap);
		// Overlay 1 holds the deal markers; the first page has five of them.
		ItemizedOverlay<?> deals = (ItemizedOverlay<?>) map.getOverlays().get(1);
		assertEquals(5, deals.size());

		// the category 美食, sub-category 火锅, leaves one deal; tapping it opens the deal's page
		a.findViewById(R.id.tg_fenlei).performClick();
		// Row 1 of the category popup opens a sub-category popup, so the list is read again from
		// the newest popup.
		click(popupList(a), 1);
		ListView sub = popupList(a);
		assertEquals("火锅", row(sub, 1));
		click(sub, 1);
		waitUntil(() -> ((ItemizedOverlay<?>) map.getOverlays().get(1)).size() == 1);
		// The point is given in GCJ coordinates and converted to the map's coordinates so the tap
		// lands on the only remaining marker.
		GeoPoint hotpot = CoordinateConvert.fromGcjToBaidu(new GeoPoint(39916100, 116410100));
		assertTrue(map.getOverlays().get(1).onTap(hotpot, map));
		// The marker tap shows a popup; clicking its content starts the deal page with the deal's
		// address in the url extra.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().performClick();
		assertEquals("http://wap.cityguide.example/tuangou/deal.php?tid=1", next(a).getStringExtra("url"));
	}

	@Test
	public void historyFilledByViewingAndCleared() throws Exception {
		TuangouNear from = near();
		// The same deal is recorded twice to show the history keeps it once.
		from.tuangouHis("老北京涮肉##http://wap.cityguide.example/tuangou/deal.php?tid=1", "1");
		from.tuangouHis("老北京涮肉##http://wap.cityguide.example/tuangou/deal.php?tid=1", "1");
		from.tuangouHis("星聚会KTV##http://wap.cityguide.example/tuangou/deal.php?tid=2", "2");
		menu(from, 3);
		TuangouHistory a = Robolectric.buildActivity(TuangouHistory.class, next(from)).setup().get();
		// Entries are joined with "|", each being title, "##", then the deal address.
		assertEquals("老北京涮肉##http://wap.cityguide.example/tuangou/deal.php?tid=1|星聚会KTV##http://wap.cityguide.example/tuangou/deal.php?tid=2",
				a.getTuangouHis());

		a.findViewById(R.id.clear).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posts, after which the history is empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", a.getTuangouHis());
	}

	@Test
	public void ordersPageBackWalksItsHistory() throws Exception {
		TuangouNear from = near();
		menu(from, 4);
		TuangouOrder a = Robolectric.buildActivity(TuangouOrder.class, next(from)).setup().get();
		// Opening the orders screen finishes the nearby screen it came from.
		assertTrue(from.isFinishing());
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.tg_view)).getChildAt(0);
		assertEquals("file:///android_asset/tuangouorder.html", shadowOf(web).getLastLoadedUrl());
		// a link of the page opened in the same web view
		shadowOf(web).pushEntryToHistory("file:///android_asset/tuangouorder.html");
		shadowOf(web).pushEntryToHistory("http://m.dianping.com/tuan");
		// The first back steps the web view back and keeps the screen open; with no history left,
		// the second back finishes it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		assertEquals("file:///android_asset/tuangouorder.html", web.getUrl());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}

/*
 * Drives the hotel screens through their flow: the search form, results on the map or in a web
 * list, filters, details with rooms, the booking form and the kept-orders page. Search and detail
 * parameters travel through the bstchuxingdata shared preferences. set writes them before a screen
 * is built, and the screens write back choices such as the hotel id, brand and sort order. Each
 * helper builds one screen from the intent the previous one started, then waits until its loading
 * ends. Booking relies on details that already show rooms, and the full-room check relies on
 * orders placed earlier in the same test.
 */
package org.welsarex.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebViewActivity;
import org.welsarex.input.CityList;
import org.welsarex.nearby.MapResult;

/** Hotels: the search form, results on the map and as a list, details and rooms, booking. */
public class HotelTest extends BstTestBase {
	/**
	 * Writes one key of the shared preferences that the hotel screens read their parameters from.
	 */
	private static void set(String key, String value) {
		BstUtil.setShareData("bstchuxingdata", key, value, RuntimeEnvironment.getApplication());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call takes the next started intent from the shadow's queue. A second call returns the
	 * one after it, or null if no further screen was started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The search form (its shortcut's screen) for a city, searched on the map or as a list. */
	private static HotelList search(String city, String mapshow) throws Exception {
		set("hotel_city", city);
		set("hotel_mapshow", mapshow);
		// The form shows the stored city when created, and its submit starts the results screen,
		// which is built here from that intent.
		Hotel form = Robolectric.buildActivity(Hotel.class).setup().get();
		assertEquals(city, text(form, R.id.hotel_city));
		form.findViewById(R.id.hotel_submit).performClick();
		HotelList a = Robolectric.buildActivity(HotelList.class, next(form)).setup().get();
		// Map mode has finished once the paging label, which starts with 第, is set. List mode
		// loads a web page and is not waited on.
		if (mapshow.equals("1")) waitUntil(() -> text(a, R.id.map_ptxt).startsWith("第"));
		return a;
	}

	private static ItemizedOverlay<?> hotels(HotelList a) {
		MapView map = a.findViewById(R.id.myMap);
		// Only overlay 1 is counted as the hotel markers.
		return (ItemizedOverlay<?>) map.getOverlays().get(1);
	}

	@Test
	public void searchListsCityHotelsOnTheMap() throws Exception {
		HotelList a = search("北京", "1");
		assertEquals("北京酒店", text(a, R.id.title));
		// The label shows the range of results on the current page, here items 1 to 20, while
		// three hotels are on the map.
		assertEquals("第 1 - 20 条", text(a, R.id.map_ptxt));
		assertEquals(3, hotels(a).size());

		MapView map = a.findViewById(R.id.myMap);
		// GeoPoint takes millionths of a degree, so 39908200 is 39.9082. The point is converted
		// from GCJ-02 to the map's coordinates so that a tap there falls on that hotel's marker.
		GeoPoint changan = CoordinateConvert.fromGcjToBaidu(new GeoPoint(39908200, 116416200));
		assertTrue(hotels(a).onTap(changan, map));
		View popup = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("北京长安大饭店", ((TextView) popup.findViewById(R.id.map_name)).getText().toString());
		// Clicking the popup stores the hotel id in preferences and opens the details screen.
		popup.performClick();
		assertEquals(HotelDetails.class.getName(), next(a).getComponent().getClassName());
		assertEquals("1002", BstUtil.getShareData("bstchuxingdata", "hotel_id", "", a));
	}

	@Test
	public void filtersNarrowTheSearchAndAnUnknownCityHasNone() throws Exception {
		HotelList a = search("北京", "1");
		a.findViewById(R.id.hotel_chose).performClick();
		View chose = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) chose.findViewById(R.id.hotel_pinpai)).getChildAt(1).performClick();
		// The second brand entry stores brand 1. Submitting the filter popup reruns the search,
		// which then leaves one hotel.
		assertEquals("1", BstUtil.getShareData("bstchuxingdata", "hotel_pinpai", "", a));
		chose.findViewById(R.id.hotel_c_submit).performClick();
		waitUntil(() -> hotels(a).size() == 1);

		// A city with no hotels leaves the marker overlay empty.
		HotelList none = search("拉萨", "1");
		assertEquals(0, hotels(none).size());
	}

	@Test
	public void listModeLoadsThePageWhoseBridgeOpensAHotel() throws Exception {
		HotelList a = search("上海", "0");
		// In list mode the results are a WebView inside the list container, loaded from a bundled
		// page that reads the city through getShareData.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.hotel_list)).getChildAt(0);
		assertEquals("file:///android_asset/hotellist.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("上海", a.getShareData("bstchuxingdata", "hotel_city", ""));
		// A blank page is loaded first so the next check shows that the sort button loaded the
		// list page again.
		web.loadUrl("about:blank");
		a.findViewById(R.id.hotel_px2).performClick();
		assertEquals("2", a.getShareData("bstchuxingdata", "hotel_orderby", ""));
		assertEquals("file:///android_asset/hotellist.html", shadowOf(web).getLastLoadedUrl());
		a.setShareData("bstchuxingdata", "hotel_id", "2001");
		// goWebPage, called the way the page would call it, opens the details for the hotel id
		// stored just before.
		a.goWebPage("hotelinfo.html", "2", "锦江之星");
		assertEquals(HotelDetails.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void cityPickedInTheListIsShownOnReturn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The city list is opened only after this database file is built.
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, false);
		ActivityController<Hotel> form = Robolectric.buildActivity(Hotel.class).setup();
		form.get().findViewById(R.id.hotel_city).performClick();
		Intent pick = next(form.get());
		// The page extra carries the same name as the city preference key.
		assertEquals("hotel_city", pick.getStringExtra("page"));
		ListView cities = Robolectric.buildActivity(CityList.class, pick).setup().get().findViewById(R.id.city_list);
		cities.performItemClick(null, 1, 1);
		// The form is taken through stop and restart before its city is read again. Position 1 of
		// the list gives 上海 here.
		form.pause().stop().restart().start().resume();
		assertEquals("上海", text(form.get(), R.id.hotel_city));
	}

	/** The details of a hotel for tonight, once its rooms are shown. */
	private static HotelDetails details(String hid) throws Exception {
		set("hotel_id", hid);
		set("hotel_come", BstUtil.getDate(0, ""));
		set("hotel_leave", BstUtil.getDate(1, ""));
		// The stay runs from today, getDate(0, …), to tomorrow, getDate(1, …), as set just above.
		HotelDetails a = Robolectric.buildActivity(HotelDetails.class).setup().get();
		// Loading has ended once the no-room prompt is hidden or its text is no longer the loading
		// message.
		waitUntil(() -> a.findViewById(R.id.no_room_prompt).getVisibility() == View.GONE
				|| !text(a, R.id.no_room_prompt).equals("信息加载中..."));
		return a;
	}

	private static View room(HotelDetails a, int i) {
		return ((ViewGroup) a.findViewById(R.id.fangyuang_linearlay)).getChildAt(i);
	}

	@Test
	public void detailsWithRoomsDescriptionAndAddress() throws Exception {
		HotelDetails a = details("1001");
		assertEquals("如家快捷酒店(王府井店)", text(a, R.id.hotel_name));
		// The score, opening year and category lines combine the hotel's data with fixed labels.
		assertEquals("好评率：50% >", text(a, R.id.review_score));
		assertEquals("开业于 2006 年　经济型", text(a, R.id.kaiye_tel));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.fangyuang_linearlay)).getChildCount());
		assertEquals("标准间", ((TextView) room(a, 0).findViewById(R.id.fangjian_leixing)).getText().toString());
		assertEquals("￥238", ((TextView) room(a, 0).findViewById(R.id.fangjian_jiaqian)).getText().toString());

		a.findViewById(R.id.telephone_facility).performClick();
		HotelDetailInfo info = Robolectric.buildActivity(HotelDetailInfo.class, next(a)).setup().get();
		assertEquals("经济型连锁酒店，步行可到王府井步行街。", text(info, R.id.jiud_jieshao));
		// The features section is hidden for this hotel.
		assertEquals(View.GONE, info.findViewById(R.id.tese_ll).getVisibility());

		a.findViewById(R.id.detail_address).performClick();
		Intent map = next(a);
		assertEquals(MapResult.class.getName(), map.getComponent().getClassName());
		// The address opens a map screen with the hotel's latitude as a float extra, compared
		// within 0.0001.
		assertEquals(39.9155f, map.getFloatExtra("lat", 0), 1e-4);
	}

	@Test
	public void noRoomsForAnArrivalBeforeTodayOrAnUnknownHotel() throws Exception {
		set("hotel_id", "1001");
		set("hotel_come", BstUtil.getDate(-1, ""));
		HotelDetails a = Robolectric.buildActivity(HotelDetails.class).setup().get();
		// An arrival before today is refused without loading rooms: the prompt explains why and
		// the room list is hidden.
		waitUntil(() -> text(a, R.id.no_room_prompt).equals("入住时间至少需从今天开始"));
		assertEquals(View.GONE, a.findViewById(R.id.fangyuang_linearlay).getVisibility());

		// An unknown hotel id loads no rooms, so the prompt says none exist.
		assertEquals("暂无房源信息", text(details("9999"), R.id.no_room_prompt));
	}

	/** The booking form of a room of the details, filled with a guest and a phone. */
	private static HotelOrderDetail book(HotelDetails details, int i, String guest) {
		// Clicking room i starts the booking form from that room. The guest name is set as given,
		// even when empty, so the rule checks can use this helper too.
		room(details, i).performClick();
		HotelOrderDetail a = Robolectric.buildActivity(HotelOrderDetail.class, next(details)).setup().get();
		((EditText) a.findViewById(R.id.live_person)).setText(guest);
		((EditText) a.findViewById(R.id.phone_number)).setText("13800000000");
		return a;
	}

	private static void submit(HotelOrderDetail a) throws Exception {
		a.findViewById(R.id.submit_order).performClick();
		// Submit is expected to be disabled while the order is sent, so the helper waits until it
		// is enabled again.
		waitUntil(() -> a.findViewById(R.id.submit_order).isEnabled());
	}

	@Test
	public void bookingIsSentAndKeptForTheOrdersPage() throws Exception {
		HotelOrderDetail a = book(details("1001"), 0, "张三");
		submit(a);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订单提交成功"));
		// Kept orders are underscore-joined fields: hotel name, room type, a numeric order number,
		// then the stay as a range joined with 至.
		String orders = a.getSharedPreferences("bstjdorderdata", Context.MODE_PRIVATE).getString("bstjdorder", "");
		assertTrue(orders, orders.matches("如家快捷酒店\\(王府井店\\)_标准间_\\d+_.*至.*"));

		// 查看订单: vieworder.html asks the web screen for the kept orders
		a.findViewById(R.id.check_order).performClick();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next(a)).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.shopView)).getChildAt(0);
		assertEquals("file:///android_asset/vieworder.html", shadowOf(web).getLastLoadedUrl());
		// showJdorder hands the kept orders to the page by loading a URL whose text contains the
		// order number.
		page.showJdorder();
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("订单号:" + orders.split("_")[2]));
	}

	@Test
	public void bookingRules() throws Exception {
		// an empty guest name is asked for, and nothing is sent
		HotelOrderDetail a = book(details("1001"), 1, "");
		// Reset first, so the latest dialog can only be one raised by this click.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.submit_order).performClick();
		assertEquals("请输入入住人姓名", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// A refused form leaves submit enabled, showing that nothing was sent.
		assertTrue(a.findViewById(R.id.submit_order).isEnabled());

		// a room that needs a card guarantee asks for the card
		HotelOrderDetail card = book(details("1002"), 0, "李四");
		// Room 0 of hotel 1002 needs a card guarantee, so the card section is shown and submit
		// asks for the card number first.
		assertEquals(View.VISIBLE, card.findViewById(R.id.danbao_ll).getVisibility());
		card.findViewById(R.id.submit_order).performClick();
		assertEquals("请输入信用卡卡号", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		// a room whose rule names no room count for a guarantee books without one
		HotelDetails plain = details("1001");
		room(plain, 0).performClick();
		// With an empty iscard2 extra, the form books without asking for a card.
		HotelOrderDetail noCount = Robolectric.buildActivity(HotelOrderDetail.class, next(plain).putExtra("iscard2", "")).setup().get();
		((EditText) noCount.findViewById(R.id.live_person)).setText("钱七");
		((EditText) noCount.findViewById(R.id.phone_number)).setText("13800000000");
		submit(noCount);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("订单提交成功"));

		// the last room of a kind is taken once; the server refuses it then, and the details show it full
		HotelDetails last = details("1001");
		// Both forms come from one details screen for room 1 before either is sent. The server
		// accepts the first and refuses the second as full.
		HotelOrderDetail first = book(last, 1, "王五"), second = book(last, 1, "赵六");
		submit(first);
		submit(second);
		assertEquals("预订失败。该房型已满房。", ShadowToast.getTextOfLatestToast());
		HotelDetails full = details("1001");
		room(full, 1).performClick();
		// Freshly loaded details mark room 1 full, so clicking it starts nothing.
		assertNull(next(full));
	}
}

/*
 * Exercises the driver-hire screens: the map of drivers around a located point, a driver's profile
 * and ordering from it, the current order with pull-to-refresh and cancel, and the current and
 * past order lists. Login goes through the same web page the app uses and stores the mobile number
 * in shared preferences, which later screens read. Tests that order therefore log in first, each
 * with its own number, so the order lists they read hold only that test's orders. Helpers build
 * one screen each and wait for its background work before returning it.
 */
package org.welsarex.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.welsarex.youhui.YouhuiTest.ok;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.SheZhi;
import org.welsarex.baishitong.StartApp;
import org.welsarex.user.UserActivity;

public class DaijiaTest extends BstTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		// getImei, which login calls, needs READ_PHONE_STATE, so the permission is granted before
		// every test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** What loginedaijia.html does for a mobile number: asks the server, then hands the answer to saveEloginData. */
	void login(String mobile) {
		WebPage page = Robolectric.buildActivity(WebPage.class, new Intent().putExtra("url", "file:///android_asset/loginedaijia.html")).setup().get();
		// The answer is a flat JSON object. Stripping braces and quotes and splitting on commas
		// leaves key:value pairs, and pairs 1 to 3 are passed on by position. For example,
		// {"a":"1","b":"2",…} gives r[1] = "b:2" and the value "2", so no value may itself contain
		// a comma or colon.
		String[] r = HttpDownloader.download("http://wap.cheservice.example/edaijia/e_login.php?phone=" + mobile + "&udid=" + page.getImei())
				.replaceAll("[{}\"]", "").split(",");
		page.saveEloginData(r[1].split(":")[1], r[2].split(":")[1], r[3].split(":")[1]);
		// The page is expected to close within 600 ms of looper time after the data is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(page.isFinishing());
	}

	/** The intent of the home-screen shortcut that settings (SheZhi) adds for one of its items. */
	public static Intent shortcut(int item) {
		Application app = RuntimeEnvironment.getApplication();
		// In the second settings list, the third row opens the shortcut dialog. Choosing an item
		// broadcasts a request whose EXTRA_SHORTCUT_INTENT is returned, taken from the latest
		// broadcast. Item 28 leads to the map screen.
		SheZhi settings = Robolectric.buildActivity(SheZhi.class).setup().get();
		((LinearLayout) settings.findViewById(R.id.morelist2)).getChildAt(2).findViewById(R.id.moreview).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void driversNearThePointAndLoginForOrders() throws Exception {
		// Launching from the shortcut's intent checks that the map works when started from the
		// home screen.
		Intent shortcut = shortcut(28);
		assertEquals(DaiJia.class.getName(), shortcut.getComponent().getClassName());
		ActivityController<DaiJia> c = Robolectric.buildActivity(DaiJia.class, shortcut).setup();
		DaiJia map = c.get();
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView_daijia);
		// The map is ready once a single overlay of drivers is present and the address line is
		// filled. It holds five drivers, and getloc returns the point's latitude as text.
		waitUntil(() -> mapView.getOverlays().size() == 1 && !text(map, R.id.addr_tv_daijia).isEmpty());
		assertEquals(5, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		assertEquals("北京市东城区东长安街", text(map, R.id.addr_tv_daijia));
		assertEquals("39.915", map.getloc("lat"));
		map.findViewById(R.id.liebiao_style_ll_daijia).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.list_ll_daijia).getVisibility());
		((DaiJia.MyOverlay) mapView.getOverlays().get(0)).onTap(1);
		Intent driver = shadowOf(map).getNextStartedActivity();
		assertEquals("BJ1002", driver.getStringExtra("driverId"));
		assertEquals("0.8公里", driver.getStringExtra("juli"));

		// Without a login, the orders button opens the login page rather than the menu.
		map.findViewById(R.id.dingdan_tv_daijia).performClick();
		Intent login = shadowOf(map).getNextStartedActivity();
		assertEquals(WebPage.class.getName(), login.getComponent().getClassName());
		assertEquals("file:///android_asset/loginedaijia.html", login.getStringExtra("url"));
		login("13700000001");
		assertEquals("13700000001", BstUtil.getShareData("caruserdata", "caruser_e_mobile", "", app));
		// The screen is paused and resumed after login, and only then is the orders button pressed
		// again; now it shows a popup menu.
		c.pause().resume();
		map.findViewById(R.id.oneclick_button_daijia).performClick();
		assertEquals(OrderConfirm.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		map.findViewById(R.id.dingdan_tv_daijia).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.historyorder_daijiatoppw).performClick();
		assertEquals("his", shadowOf(map).getNextStartedActivity().getStringExtra("type"));
		popup.findViewById(R.id.price_daijiatoppw).performClick();
		String price = shadowOf(map).getNextStartedActivity().getStringExtra("url");
		// The price page link carries the located longitude and latitude as query parameters.
		assertEquals("http://wap.cheservice.example/price.php?lng=116.404&lat=39.915", price);
	}

	/** SiJiInfo for a driver, with its detail loaded, and "下单" pressed. */
	SiJiInfo order(String driverId) throws Exception {
		// The driver detail has loaded once the comment list has an adapter. Only then is the
		// order button pressed, and the caller waits for the outcome.
		SiJiInfo info = Robolectric.buildActivity(SiJiInfo.class, new Intent().putExtra("driverId", driverId).putExtra("juli", "1.0公里")).setup().get();
		ListView comments = (ListView) info.findViewById(R.id.listView_daijia_siji);
		waitUntil(() -> comments.getAdapter() != null);
		info.findViewById(R.id.xiadan_daijia_siji).performClick();
		return info;
	}

	/** Pulls the list down and waits until the refresh has ended. */
	static void refresh(RTPullListView pull) throws Exception {
		// All three events share one timestamp and go straight to onTouchEvent, pulling 600 pixels
		// down from the top. The refresh counts as ended once the header's last-updated text is
		// filled.
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 600, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 600, 0));
		TextView updated = (TextView) pull.findViewById(R.id.head_lastUpdatedTextView);
		waitUntil(() -> updated.getText().length() > 0);
	}

	@Test
	public void anOrderTheServerDoesNotKnowOffersNoCancelAndRefreshes() throws Exception {
		// The server does not know order id 0. The screen shows a toast and hides cancel, but it
		// can still be refreshed.
		PresentOrder present = Robolectric.buildActivity(PresentOrder.class, new Intent().putExtra("bookingId", "0").putExtra("driverId", "BJ1001")).setup().get();
		waitUntil(() -> "订单不存在或未登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, present.findViewById(R.id.cancel_daijia_siji_present_order).getVisibility());
		refresh((RTPullListView) present.findViewById(R.id.pullListView_daijia_siji_present_order));
	}

	@Test
	public void orderAcceptedShownCurrentThenCancelled() throws Exception {
		// Ordering BJ1001 is accepted: the profile closes with a toast, and its next intent opens
		// the current-order screen for that driver.
		login("13700000002");
		SiJiInfo info = order("BJ1001");
		assertEquals("张师傅 BJ1001", text(info, R.id.name_daijia_siji));
		assertEquals(2, ((ListView) info.findViewById(R.id.listView_daijia_siji)).getAdapter().getCount());
		waitUntil(info::isFinishing);
		assertEquals("司机已接单", ShadowToast.getTextOfLatestToast());
		Intent current = shadowOf(info).getNextStartedActivity();
		assertEquals("BJ1001", current.getStringExtra("driverId"));

		PresentOrder present = Robolectric.buildActivity(PresentOrder.class, current).setup().get();
		RTPullListView pull = (RTPullListView) present.findViewById(R.id.pullListView_daijia_siji_present_order);
		// list is the screen's own row data, read directly once the rows have loaded.
		waitUntil(() -> present.list != null && pull.getAdapter() != null);
		assertEquals("司机已接单，正在赶来", present.list.get(0).get("eorderState"));
		refresh(pull);
		// After a refresh of the accepted order, cancel is offered.
		assertEquals(View.VISIBLE, present.findViewById(R.id.cancel_daijia_siji_present_order).getVisibility());

		present.findViewById(R.id.cancel_daijia_siji_present_order).performClick();
		// Cancelling asks for confirmation first. ok accepts that dialog, after which the screen
		// closes with a toast.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		waitUntil(present::isFinishing);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());

		UserOrderList his = Robolectric.buildActivity(UserOrderList.class, new Intent().putExtra("type", "his")).setup().get();
		ListView rows = (ListView) his.findViewById(R.id.user_order_list);
		waitUntil(() -> rows.getAdapter() != null);
		// The history for this number holds only the cancelled order, marked as cancelled in its
		// row data.
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(rows.getAdapter().getItem(0).toString().contains("stattxt=已取消"));
	}

	@Test
	public void orderPlacedWhereTheLauncherFoundThePhone() throws Exception {
		// boot runs the launcher's start-up first, and the order popup then shows the address
		// found during it.
		StartApp.boot();
		login("13700000004");
		SiJiInfo info = order("BJ1002");
		waitUntil(info::isFinishing);
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("北京市东城区东长安街", ((TextView) popup.findViewById(R.id.xiadandidian_daijia_siji_order)).getText().toString());
	}

	@Test
	public void orderRefusedByABusyDriver() throws Exception {
		login("13700000003");
		SiJiInfo info = order("BJ1003");
		waitUntil(info::isFinishing);
		assertEquals("抱歉，该司机未接单，请您选择其他司机", ShadowToast.getTextOfLatestToast());
		// A refused order closes the profile with a toast and starts no other screen.
		assertEquals(null, shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void orderListsDetailAndOneClickOrder() throws Exception {
		// This runs before any login, so the current-order list sends the user to the user screen
		// and closes.
		UserOrderList none = Robolectric.buildActivity(UserOrderList.class, new Intent().putExtra("type", "cur")).setup().get();
		assertEquals(UserActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertTrue(none.isFinishing());

		login("13800000001");
		UserOrderList his = Robolectric.buildActivity(UserOrderList.class, new Intent().putExtra("type", "his")).setup().get();
		ListView rows = (ListView) his.findViewById(R.id.user_order_list);
		waitUntil(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is the second history order. Its id goes to the detail screen, which fills its
		// fields once loaded.
		rows.performItemClick(null, 1, 0);
		Intent detail = shadowOf(his).getNextStartedActivity();
		assertEquals("90001", detail.getStringExtra("orderId"));
		UserOrderDetail d = Robolectric.buildActivity(UserOrderDetail.class, detail).setup().get();
		waitUntil(() -> !text(d, R.id.e_orderid).isEmpty());
		assertEquals("￥ 59", text(d, R.id.e_orderprice));
		assertEquals("北京市朝阳区望京", text(d, R.id.e_orderend));
		assertEquals("张师傅 BJ1001", text(d, R.id.e_drivername));

		// OrderConfirm is given a located point through these two keys before it is built.
		BstUtil.setShareData("data", "daijiagp_lat", "39.915", app);
		BstUtil.setShareData("data", "daijiagp_lng", "116.404", app);
		OrderConfirm confirm = Robolectric.buildActivity(OrderConfirm.class).setup().get();
		EditText phone = (EditText) confirm.findViewById(R.id.lxrphone_et_daijia_orderconfirm);
		// The contact phone is prefilled with the logged-in number. An empty phone is refused with
		// a toast before anything is sent.
		assertEquals("13800000001", phone.getText().toString());
		phone.setText("");
		confirm.findViewById(R.id.submitorder_button_daijia_orderconfirm).performClick();
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		confirm.findViewById(R.id.submitorder_button_daijia_orderconfirm).performClick();
		// A placed order closes the form and opens the current-order list, whose first row carries
		// the entered contact number.
		waitUntil(confirm::isFinishing);
		Intent cur = shadowOf(confirm).getNextStartedActivity();
		assertEquals("cur", cur.getStringExtra("type"));
		UserOrderList list = Robolectric.buildActivity(UserOrderList.class, cur).setup().get();
		ListView current = (ListView) list.findViewById(R.id.user_order_list);
		waitUntil(() -> current.getAdapter() != null);
		assertTrue(current.getAdapter().getItem(0).toString().contains("contact=13900000009"));
	}
}

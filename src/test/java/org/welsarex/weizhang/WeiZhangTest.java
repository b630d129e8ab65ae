/*
 * Tests the traffic-violation screens: adding a car through the AddCar page, listing and deleting
 * it on WeiZhang, the query the page sends, its once-a-day check, and back-key handling. query
 * rebuilds the page's signed request from getCar and getMd5 so the server's answer can be checked
 * without running the page's script.
 */
package org.welsarex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class WeiZhangTest extends BstTestBase {
	/**
	 * Six fields joined by "---": city, hpzl, plate prefix, plate number, 选填 for an unfilled
	 * field, and the engine number.
	 */
	static final String CAR = "北京---02---京---A12345---选填---E778899";

	/** What weizhang.html asks for a car: the query signed with getMd5, as the page's request sends it. */
	static String query(AddCar page) {
		String[] f = page.getCar().split("---");
		// The plate joins fields 2 and 3, for example 京 and A12345 into 京A12345, which is also the
		// value signed.
		String hphm = f[2] + f[3];
		return HttpDownloader.download("http://wap.lifeservice.example/weizhang/query.php?city=" + java.net.URLEncoder.encode(f[0]) + "&hpzl=" + f[1]
				+ "&hphm=" + java.net.URLEncoder.encode(hphm) + "&sign=" + page.getMd5(hphm));
	}

	@Test
	public void carSavedListedAndDeleted() {
		ActivityController<WeiZhang> list = Robolectric.buildActivity(WeiZhang.class).setup();
		list.get().findViewById(R.id.addcar_weizhang).performClick();
		Intent add = shadowOf(list.get()).getNextStartedActivity();
		// Adding a new car opens AddCar with an empty car extra.
		assertEquals("", add.getStringExtra("car"));
		AddCar page = Robolectric.buildActivity(AddCar.class, add).setup().get();
		assertEquals("违章查询", ((TextView) page.findViewById(R.id.title_addcar)).getText().toString());
		// Stores the car under key carlist in the wzdata preferences, as the page would on saving.
		page.his_In(CAR, "carlist", "wzdata");
		page.exitWebView();
		// Pausing and resuming rebuilds the list from those preferences.
		list.pause().resume();

		ViewGroup cars = (ViewGroup) list.get().findViewById(R.id.listview_ll_weizhang);
		assertEquals(1, cars.getChildCount());
		assertEquals("京A12345", ((TextView) cars.findViewById(R.id.carnum)).getText().toString());
		// The engine number comes from field 5.
		assertEquals("发动机：E778899", ((TextView) cars.findViewById(R.id.carbody)).getText().toString());
		cars.findViewById(R.id.carnum).performClick();
		assertEquals(CAR, shadowOf(list.get()).getNextStartedActivity().getStringExtra("car"));

		// The car's image asks for confirmation; the positive button deletes it and idling runs
		// the removal.
		cars.findViewById(R.id.carimg).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, cars.getChildCount());
		assertEquals("", BstUtil.getShareData("wzdata", "carlist", "", list.get()));
	}

	@Test
	public void queryByPlateOncePerDay() {
		AddCar page = Robolectric.buildActivity(AddCar.class, new Intent().putExtra("car", CAR).putExtra("cartitle", "违章查询")).setup().get();
		// Gives "1" for a car not yet marked today and "0" once setCarUpdate has marked it.
		assertEquals("1", page.checkCarUpdate(CAR));
		String answer = query(page);
		assertTrue(answer, answer.startsWith("{\"status\":\"ok\"") && answer.contains("机动车违反规定停放的") && answer.contains("东直门"));
		page.setCarUpdate(CAR);
		assertEquals("0", page.checkCarUpdate(CAR));

		String clean = "广州---02---粤---C11111---选填---选填";
		AddCar other = Robolectric.buildActivity(AddCar.class, new Intent().putExtra("car", clean)).setup().get();
		// A car with no violations gets an ok status and an empty list.
		assertEquals("{\"status\":\"ok\",\"list\":[]}", query(other));
	}

	@Test
	public void backRunsThePagesGoBackThenExits() {
		ActivityController<AddCar> c = Robolectric.buildActivity(AddCar.class, new Intent().putExtra("car", "").putExtra("cartitle", "违章查询")).setup();
		WebView web = (WebView) ((ViewGroup) c.get().findViewById(R.id.carinfo_weizhang_addcar)).getChildAt(0);
		assertEquals("file:///android_asset/weizhang.html", shadowOf(web).getLastLoadedUrl());
		// Back is forwarded to the page's menu_goback script instead of closing; only exitWebView
		// finishes the screen.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:menu_goback();", shadowOf(web).getLastLoadedUrl());
		c.get().exitWebView();
		assertTrue(c.get().isFinishing());
	}
}

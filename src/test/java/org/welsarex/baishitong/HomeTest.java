/*
 * Boots the app through StartApp and checks what the start leaves behind. That covers the database
 * on the SD card, the stored location, the home grid and bottom bar, each grid cell's target
 * screen, and the guest registration against the stub server. Registration finishes off the main
 * thread, so waitFor polls shared preferences for its results.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends BstTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startReachesTheHomeGridWithTheDefaultCells() throws Exception {
		// The location is supplied through this system property. It is cleared in finally so that
		// a failing boot cannot leak it into later tests.
		System.setProperty("bst.location", "31.230,121.473,上海市,上海市,上海市黄浦区人民大道");
		MainActivity main;
		try {
			main = StartApp.boot();
		} finally {
			System.clearProperty("bst.location");
		}
		// the launcher copied newbst.db and stored where the phone is
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "baishitong/newbst.db").exists());
		// The stored city and province drop the trailing 市 of 上海市, and lng is the second number of
		// the property.
		assertEquals("上海", BstUtil.getShareData("bstchuxingdata", "curcity", "", app));
		assertEquals("上海", BstUtil.getShareData("bstchuxingdata", "curprovince", "", app));
		assertEquals("121.473", BstUtil.getShareData("bstchuxingdata", "lng", "", app));
		assertEquals("生活百事通", ((TextView) main.findViewById(R.id.maingridtitle)).getText().toString());
		// Twelve default cells followed by 添加, in this order.
		assertEquals(Arrays.asList("天气查询", "列车时刻表", "公交查询", "地铁查询", "团购", "手机充值", "同城服务", "车险服务",
				"快递查询", "开怀一笑", "旅游百事通", "酒店查询", "添加"), StartApp.cells(main));
		// the bottom bar's five cells, the home one marked
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.bstmenu);
		assertEquals(5, bar.getChildCount());
		// Index 2 is the middle of the five cells, and its second child holds the label.
		assertEquals("百事通", ((TextView) ((ViewGroup) bar.getChildAt(2)).getChildAt(1)).getText().toString());
	}

	@Test
	public void eachCellStartsTheScreenTheCodeNamesForIt() throws Exception {
		// Storing "0,1,...,n-1" as menulistnew before the boot puts every menu entry on the grid,
		// in index order.
		StringBuilder all = new StringBuilder("0");
		for (int i = 1; i < MenuList.menu_url.length; i++) all.append(",").append(i);
		BstUtil.setShareData("bstshezhi", "menulistnew", all.toString(), app);
		MainActivity main = StartApp.boot();
		String web = "WebViewActivity", shop = "ShopDetail";
		String[] screens = { "weather.WeatherActivity", "travel.Travel", "train.TrainActivity", "Metro", "gongjiao.BusActivity",
				"nearby.StartActivity", web, "CaiPiaoActivity", shop, web, web, shop, web, "BaiKeActivity", "calender.CalendarActivity",
				"weizhang.WeiZhang", web, web, web, web, web, web, web, web, web, web, web, web, web, shop, shop, "MallDetail",
				"GuangDetail", web, shop, web, "MenuOperate" };
		List<TextView> cells = StartApp.textViews(main);
		assertEquals(screens.length, cells.size());
		for (int i = 0; i < screens.length; i++) {
			((View) cells.get(i).getParent()).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			String name = started.getComponent().getClassName();
			// Names containing a dot are taken relative to org.welsarex and the rest relative to
			// org.welsarex.baishitong. The failure message shows the cell's menu text, and
			// Math.min caps that index at 35 for the last cell, 36.
			assertEquals(MenuList.menu_txt[Math.min(i, 35)], (screens[i].contains(".") ? "org.welsarex." : "org.welsarex.baishitong.") + screens[i], name);
			if (i == 12) assertEquals("file:///android_asset/kuaidi.html", started.getStringExtra("url"));
			if (i == 17) assertEquals("http://i.58.com/HI-?lat=39.915119&lon=116.403963", started.getStringExtra("url"));
		}
	}

	@Test
	public void aGuestIsRegisteredFromTheServersAnswer() throws Exception {
		// With this device id the server accepts the guest, whose tid is "imei_" plus the id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		StartApp.boot();
		assertTrue(!waitFor("bstuser_id").isEmpty());
		assertEquals("imei_860001", BstUtil.getShareData("bstuserdata", "bstuser_tid", "", app));
		assertEquals("youke", BstUtil.getShareData("bstuserdata", "bstuser_type", "", app));
		assertEquals("百事通用户", BstUtil.getShareData("bstuserdata", "bstuser_name", "", app));
	}

	@Test
	public void aRefusedRegistrationLeavesTheUserEmpty() throws Exception {
		// no device id: the server refuses the guest
		StartApp.boot();
		// With no device id, waitFor runs all thirty rounds and returns the empty value.
		assertEquals("", waitFor("bstuser_id"));
		assertEquals("", BstUtil.getShareData("bstuserdata", "bstuser_tid", "", app));
	}

	/**
	 * Polls every 100 ms for up to 30 tries, about three seconds, and returns the first non-empty
	 * value, or "" on timeout. It does not run the main looper, so only writes from other threads
	 * can end it early.
	 */
	private String waitFor(String key) throws InterruptedException {
		String v = "";
		for (int i = 0; i < 30 && v.isEmpty(); i++) {
			Thread.sleep(100);
			v = BstUtil.getShareData("bstuserdata", key, "", app);
		}
		return v;
	}
}

/*
 * Drives the bus query screens end to end. City and query mode are written straight into the gj
 * preferences, forms are filled and submitted, and the intent each form starts is fed into a newly
 * built result activity. Result screens load on the app's own worker threads, so rows and await
 * keep idling the main looper until an adapter, file or status appears. Most tests use mode "0".
 * The last one downloads the city database and flips the mode to offline, after which the same
 * kinds of query return differently formatted results.
 */
package org.welsarex.gongjiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.FileUtils;
import org.welsarex.baishitong.MainActivity;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.R;
import org.welsarex.input.InputList;

public class BusTest extends BstTestBase {
	/**
	 * Application context shared by all tests for reading and writing the preferences the screens
	 * use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Chooses the bus city and the query mode as BusActivity stores them. */
	private void city(String pinyin, String name, String method) {
		// gjdb is the pinyin key that also appears in the database file name and in history
		// entries, and gjdb_city is the shown name. bus_method "0" is the mode the online tests
		// use; the last test sees "1" once the label reads 离线.
		app.getSharedPreferences("gj", 0).edit().putString("gjdb", pinyin).putString("gjdb_city", name)
				.putString("bus_method", method).commit();
	}

	/** Runs the main looper until the app's own worker threads have handed on their answer. */
	private static void await(BooleanSupplier done) throws Exception {
		// Polls up to 300 times at 20 ms, about six seconds. It sleeps first so worker threads get
		// time, then idles so their posted results reach the views. The final assert fails the
		// test on timeout instead of letting it read a half-loaded screen.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The rows a result screen shows once its query is done. */
	private static List<String> rows(Activity screen, String key) throws Exception {
		// Waits only until an adapter is set, then reads the given key from each row's map; a row
		// without that key would throw on toString.
		ListView list = (ListView) screen.findViewById(R.id.listviewResult);
		await(() -> list.getAdapter() != null);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString());
		return out;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The home grid's cell that shows the given name. */
	private static View cell(View view, String name) {
		// Depth-first search for a TextView whose trimmed text equals the name. Its parent is
		// returned as the cell to click, and null means no match anywhere below this view.
		if (view instanceof TextView && ((TextView) view).getText().toString().strip().equals(name)) return (View) view.getParent();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = cell(((ViewGroup) view).getChildAt(i), name);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Submits the empty form first to check the missing-stops toast. It then types the stops into
	 * the opposite fields and presses exchange, so a correct from-to pair downstream proves the
	 * swap. Returns the intent the final submit starts.
	 */
	private Intent transfer(String from, String to) {
		BusHuanchengActivity form = start(BusHuanchengActivity.class, null);
		form.findViewById(R.id.bus_hc_submit).performClick();
		assertEquals("请输入起止站点。", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.station1)).setText(to);
		((EditText) form.findViewById(R.id.station2)).setText(from);
		// Exchange swaps station1 and station2, putting the origin back in the first field.
		form.findViewById(R.id.bus_hc_exchange).performClick();
		form.findViewById(R.id.bus_hc_submit).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	@Test
	public void transferOnlineSavesHistoryAndOpensAPlansBus() throws Exception {
		city("zhengzhou", "郑州", "0");
		BusHuanChengResult plans = start(BusHuanChengResult.class, transfer("火车站", "会展中心"));
		assertEquals("[方案1:坐1路到紫荆山,换乘2路,共计3站]", rows(plans, "fangan").toString());
		assertEquals("从火车站到会展中心共有 1 种方案", text(plans, R.id.subtitle2));
		// A finished online transfer query stores its history as "pinyin - from - to" under
		// gjhchistory in gjhistory.
		assertEquals("zhengzhou - 火车站 - 会展中心", app.getSharedPreferences("gjhistory", 0).getString("gjhchistory", ""));
		((ListView) plans.findViewById(R.id.listviewResult)).performItemClick(null, 0, 0);
		// Tapping a plan opens a dialog of its buses; item 1 is the second bus, 2路, and its line
		// screen is started with that name as checi.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("2路", shadowOf(plans).getNextStartedActivity().getStringExtra("checi"));
	}

	@Test
	public void aLinesStopsInBothDirectionsAndItsStops() throws Exception {
		city("zhengzhou", "郑州", "0");
		BusCheciActivity form = start(BusCheciActivity.class, null);
		((EditText) form.findViewById(R.id.checi)).setText("1");
		form.findViewById(R.id.bus_cc_submit).performClick();
		// Submitting a line number shows a chooser of matching lines rather than opening a line
		// directly.
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1路", shadowOf(pick).getItems()[0].toString());
		shadowOf(pick).clickOnItem(0);
		BusCheciResult line = start(BusCheciResult.class, shadowOf(form).getNextStartedActivity());
		assertEquals("[06:00-22:00 票价1元, 1:火车站, 2:二七广场, 3:紫荆山, 4:郑州大学, 5:高新区]", rows(line, "checi").toString());
		assertEquals("1路", text(line, R.id.subtitle));
		// The last two children of the header bar are used as the map button and the direction
		// button, so this test depends on the layout's child order.
		RelativeLayout top = (RelativeLayout) line.findViewById(R.id.bus_result_t);
		((Button) top.getChildAt(top.getChildCount() - 2)).performClick();
		Intent map = shadowOf(line).getNextStartedActivity();
		assertEquals("郑州 1路", map.getStringExtra("buscity") + " " + map.getStringExtra("busline"));
		ListView list = (ListView) line.findViewById(R.id.listviewResult);
		// Clearing the adapter makes rows wait for the reverse direction's new adapter instead of
		// returning the old rows at once.
		list.setAdapter(null);
		((Button) top.getChildAt(top.getChildCount() - 1)).performClick();
		assertEquals("[06:00-22:00 票价1元, 1:高新区, 2:郑州大学, 3:紫荆山, 4:人民公园（单程）, 5:二七广场, 6:火车站]", rows(line, "checi").toString());
		// Position 4 is 人民公园（单程）; the stop screen receives the name without the one-way mark.
		list.performItemClick(null, 4, 0);
		assertEquals("人民公园", shadowOf(line).getNextStartedActivity().getStringExtra("chezhan"));
	}

	@Test
	public void theLinesAtAStopOpenALine() throws Exception {
		city("zhengzhou", "郑州", "0");
		BusChezhanResult stop = start(BusChezhanResult.class, new Intent().putExtra("chezhan", "紫荆山"));
		// Each row is numbered and joins the line name to its times with ——, so position 1 is 2路.
		assertEquals("[1:1路——06:00-22:00 票价1元, 2:2路——06:30-21:30 票价1元]", rows(stop, "chezhan").toString());
		assertEquals("经过紫荆山的线路共有2条", text(stop, R.id.subtitle));
		((ListView) stop.findViewById(R.id.listviewResult)).performItemClick(null, 1, 0);
		assertEquals("2路", shadowOf(stop).getNextStartedActivity().getStringExtra("checi"));
	}

	@Test
	public void aLineThatDoesNotExist() throws Exception {
		city("luoyang", "洛阳", "0");
		BusCheciActivity form = start(BusCheciActivity.class, null);
		((EditText) form.findViewById(R.id.checi)).setText("99");
		form.findViewById(R.id.bus_cc_submit).performClick();
		// An unknown line gives an empty chooser. Opening the line screen directly then reports
		// that nothing was found in its subtitle.
		assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		BusCheciResult line = start(BusCheciResult.class, new Intent().putExtra("checi", "99路"));
		// Called only to wait for the query to finish before the subtitle is read.
		rows(line, "checi");
		assertEquals("未找到合适的数据，请确认输入信息。", text(line, R.id.subtitle));
	}

	@Test
	public void aHistoryEntryRerunsItsQueryAndALongPressDeletesIt() throws Exception {
		city("zhengzhou", "郑州", "0");
		// Entries are comma-separated "pinyin - stop" pairs, deliberately mixing cities.
		app.getSharedPreferences("gjhistory", 0).edit()
				.putString("gjczhistory", "luoyang - 中州路,zhengzhou - 紫荆山,zhengzhou - 碧沙岗").commit();
		BusHistory history = start(BusHistory.class, new Intent().putExtra("historyType", "gjczhistory"));
		ListView list = (ListView) history.findViewById(R.id.listviewhis);
		// Only the current city's entries are listed, so two of the three stored entries appear,
		// and position 1 is 碧沙岗.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		Intent rerun = shadowOf(history).getNextStartedActivity();
		assertEquals(BusChezhanResult.class.getName(), rerun.getComponent().getClassName());
		assertEquals("碧沙岗", rerun.getStringExtra("chezhan"));
		// Long-pressing position 0 and confirming deletes 紫荆山. The luoyang entry, never shown,
		// keeps its place in the stored string.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm handler's posted work write the preference before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("luoyang - 中州路,zhengzhou - 碧沙岗", app.getSharedPreferences("gjhistory", 0).getString("gjczhistory", ""));
	}

	@Test
	public void aCommonCitySwitchesTheBusCity() throws Exception {
		city("luoyang", "洛阳", "0");
		// bus_cityhis lists previously chosen cities, offered as common cities.
		app.getSharedPreferences("gj", 0).edit().putString("bus_cityhis", "郑州").commit();
		BusActivity home = start(BusActivity.class, null);
		((GridView) home.findViewById(R.id.busgridview)).performItemClick(null, 5, 0);
		BusHistory cities = start(BusHistory.class, shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) cities.findViewById(R.id.listviewhis);
		// The current city comes first, tagged (当前); position 1 is the stored 郑州.
		assertEquals("洛阳(当前)", list.getAdapter().getItem(0));
		list.performItemClick(null, 1, 0);
		BusActivity again = start(BusActivity.class, shadowOf(cities).getNextStartedActivity());
		assertEquals("当前城市：郑州", text(again, R.id.bus_cityshow));
		// The switch also stores the pinyin key, which getBusCity reads back.
		assertEquals("zhengzhou", BstUtil.getBusCity("db", app));
	}

	@Test
	public void thePickerFiltersTheCitysStopsAndHandsThePickBack() throws Exception {
		city("zhengzhou", "郑州", "0");
		BusChezhanActivity form = start(BusChezhanActivity.class, null);
		form.findViewById(R.id.chezhan).performClick();
		Intent pickerIntent = shadowOf(form).getNextStartedActivity();
		InputList picker = start(InputList.class, pickerIntent);
		EditText input = (EditText) picker.findViewById(R.id.input_search);
		ListView list = (ListView) picker.findViewById(R.id.city_list2);
		// setText is repeated on each poll because the city's stop list may still be loading when
		// the first filter runs. The loop ends once the filtered list has rows.
		await(() -> {
			input.setText("郑州");
			return list.getAdapter().getCount() > 0;
		});
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0);
		String picked = list.getAdapter().getItem(1).toString();
		assertTrue(picked.startsWith("郑州"));
		// Picking a stop finishes the picker and stores the choice under bus_chezhan in
		// bstchuxingdata.
		assertTrue(picker.isFinishing());
		assertEquals(picked, app.getSharedPreferences("bstchuxingdata", 0).getString("bus_chezhan", ""));
	}

	@Test
	public void busHomeChoosesACityAndDownloadsItForOfflineQueries() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		cell(main.findViewById(R.id.guang_cate), "公交查询").performClick();
		BusActivity home = start(BusActivity.class, shadowOf(main).getNextStartedActivity());
		// The first tap only toasts that data is still being written. The second opens a menu
		// whose item 2 leads to the city list.
		home.findViewById(R.id.changeCity_button).performClick();
		assertEquals("正在写入数据，请稍后重试", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.changeCity_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[郑州, 洛阳, 开封]", Arrays.toString(shadowOf(cities).getItems()));
		shadowOf(cities).clickOnItem(0);
		assertEquals("zhengzhou", BstUtil.getBusCity("db", app));
		assertEquals("当前城市：郑州", text(home, R.id.bus_cityshow));
		GridView grid = (GridView) home.findViewById(R.id.busgridview);
		grid.performItemClick(null, 3, 0);
		// Grid position 3 starts the download. The test waits until both the database file exists
		// and gongjiao_db_status in bstshezhi reads ok. A second tap then only reports that the
		// data is current.
		await(() -> new FileUtils().isFileExist("baishitong/zhengzhou.db")
				&& BstUtil.getShareData("bstshezhi", "gongjiao_db_status", "", app).equals("ok"));
		grid.performItemClick(null, 3, 0);
		assertEquals("公交数据库已经是最新了，不需要下载。", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 4, 0);
		// Position 4 opens a web page whose url carries the city name, percent-encoded as UTF-8.
		assertEquals("http://wap.busapp.example/bus/gps.php?city=%E9%83%91%E5%B7%9E", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
		View mode = home.findViewById(R.id.bus_method);
		// A swipe from x 200 to x 50 across the mode switch flips it to 离线.
		mode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		mode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 10, 0));
		assertEquals("离线", text(home, R.id.bus_method));
		grid.performItemClick(null, 0, 0);
		BusHuanchengActivity form = start(BusHuanchengActivity.class, shadowOf(home).getNextStartedActivity());
		// The mode chosen on the home screen carries over to the transfer form.
		assertEquals("离线", text(form, R.id.bus_method));
		((EditText) form.findViewById(R.id.station1)).setText("火车站");
		((EditText) form.findViewById(R.id.station2)).setText("郑州大学");
		form.findViewById(R.id.bus_hc_submit).performClick();
		BusHuanChengResult plans = start(BusHuanChengResult.class, shadowOf(form).getNextStartedActivity());
		assertEquals("[方案1:坐1路直达]", rows(plans, "fangan").toString());
		// The picker is given the offline mode "1" directly through extras, and the same filter
		// still yields two stops.
		InputList picker = start(InputList.class, new Intent().putExtra("page", "bus_leave").putExtra("bus_city", "zhengzhou")
				.putExtra("bus_method", "1"));
		((EditText) picker.findViewById(R.id.input_search)).setText("郑州");
		assertEquals(2, ((ListView) picker.findViewById(R.id.city_list2)).getAdapter().getCount());
		BusCheciResult line = start(BusCheciResult.class, new Intent().putExtra("checi", "1路"));
		// In this mode the line header splits time and fare with a newline, unlike the online
		// header.
		assertEquals("[06:00-22:00\n票价1元, 1:火车站, 2:二七广场, 3:紫荆山, 4:郑州大学, 5:高新区]", rows(line, "checi").toString());
		BusCheciResult loop = start(BusCheciResult.class, new Intent().putExtra("checi", "K3路"));
		rows(loop, "checi");
		RelativeLayout top = (RelativeLayout) loop.findViewById(R.id.bus_result_t);
		((Button) top.getChildAt(top.getChildCount() - 1)).performClick();
		assertEquals("该线路为环线/单程线。", ShadowToast.getTextOfLatestToast());
	}
}

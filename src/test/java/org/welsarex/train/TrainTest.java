/*
 * Robolectric tests for the train timetable screens, in both online mode (bstshezhi/train_method
 * "0") and offline mode ("1"). offline() downloads and unpacks train.db the same way the home
 * screen does, then waits for the status to read "ok". Each result screen searches on another
 * thread and fills its ListView with an adapter of Maps, one per row. rows() waits for that
 * adapter and joins one key across all rows, so an empty result reads "". Most result tests run a
 * query online first and then again after switching to offline.
 */
package org.welsarex.train;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.DownloadTask;
import org.welsarex.baishitong.R;

public class TrainTest extends BstTestBase {
	/**
	 * The application context shared with the screens, so preferences and the database path are
	 * the ones the screens use.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Runs up to 1000 rounds of one idle plus a 10 ms sleep, then a final idle. It never fails on
	 * timeout. waitFor(() -> true) therefore amounts to a single idle pass.
	 */
	static void waitFor(BooleanSupplier ok) throws Exception {
		for (int i = 0; i < 1000 && !ok.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Offline mode with train.db fetched as the home screen fetches it (newtrain.zip through DownloadTask). */
	void offline() throws Exception {
		BstUtil.setShareData("bstshezhi", "train_method", "1", ctx);
		BstUtil.setShareData("bstshezhi", "train_db_status", "downloading", ctx);
		// The status is set to "downloading" before the task starts, as a real download marks it.
		new DownloadTask(18, ctx, "列车数据库下载", "train_db_status").execute("http://wap.railinfo.example/train/newtrain.zip", "newtrain.zip");
		waitFor(() -> BstUtil.getShareData("bstshezhi", "train_db_status", "", ctx).equals("ok"));
	}

	/**
	 * Extras are alternating key/value pairs. An odd count throws on the missing value.
	 */
	static <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The list's rows once the search thread has answered, each as the value of one key. */
	static String rows(Activity act, int listId, String key) throws Exception {
		ListView list = act.findViewById(listId);
		// The adapter is only set once the search thread has answered, so its presence marks the
		// end of the search.
		waitFor(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		StringBuilder out = new StringBuilder();
		// Each row is a Map. Rows are joined with "," and no separator goes before the first.
		for (int i = 0; i < a.getCount(); i++) out.append(i == 0 ? "" : ",").append(((Map<?, ?>) a.getItem(i)).get(key));
		return out.toString();
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static Intent next(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void homeFirstRunDownloadsTheOfflineDatabaseAndSwitchesMode() throws Exception {
		TrainActivity act = open(TrainActivity.class);
		// With no first-run mark stored, the home screen opens a welcome dialog. Its positive
		// button starts the database download.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(first).getMessage().toString().startsWith("欢迎使用列车时刻表"));
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> BstUtil.getShareData("bstshezhi", "train_db_status", "", ctx).equals("ok"));
		assertEquals("离线", text(act, R.id.train_method));
		// Once unpacked, the database reports version "20121201". Renew then reports it is already
		// current.
		assertEquals("20121201", new TrainUtil(ctx).getDBVersion());
		act.findViewById(R.id.train_renew).performClick();
		assertEquals("已经是最新版本了，不需要更新。", ShadowToast.getTextOfLatestToast());

		act = open(TrainActivity.class); // offline: stations from train.db
		AutoCompleteTextView from = act.findViewById(R.id.tzz_station1);
		waitFor(() -> from.getAdapter() != null);
		// Offline, the station field gets 12 stations from train.db.
		assertEquals(12, from.getAdapter().getCount());
		View method = act.findViewById(R.id.train_method);
		method.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 5, 0));
		// Down at x=20 and up at x=200 is a 180 px rightward fling, which stores online mode "0".
		method.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 5, 0)); // fling right: online
		assertEquals("0", BstUtil.getShareData("bstshezhi", "train_method", "", ctx));
	}

	@Test
	public void homeFormsOpenTheSearchesAndKeepHistory() throws Exception {
		// The first-run mark is stored here, unlike the first-run test where the welcome dialog
		// appears.
		BstUtil.setShareData("bstshezhi", "trainfirst", "1", ctx);
		BstUtil.setShareData("bstshezhi", "train_method", "1", ctx); // offline with no database: no station list
		TrainActivity bare = open(TrainActivity.class);
		((TextView) bare.findViewById(R.id.tzz_station1)).setText("北京");
		// Exchange swaps the two station fields, so the departure text moves to the destination.
		bare.findViewById(R.id.train_zz_exchange).performClick();
		assertEquals("北京", text(bare, R.id.tzz_station2));
		BstUtil.setShareData("bstshezhi", "train_method", "0", ctx);
		TrainActivity act = open(TrainActivity.class);
		AutoCompleteTextView from = act.findViewById(R.id.tzz_station1);
		waitFor(() -> from.getAdapter() != null);
		assertEquals(12, from.getAdapter().getCount());
		act.findViewById(R.id.train_zz_submit).performClick();
		// Submitting with no departure station is refused with a toast.
		assertEquals("请输入起始站点", ShadowToast.getTextOfLatestToast());

		from.setText("北京");
		((TextView) act.findViewById(R.id.tzz_station2)).setText("上海");
		// After the swap the search runs 上海 to 北京, and that order is also what the history
		// records.
		act.findViewById(R.id.train_zz_exchange).performClick();
		act.findViewById(R.id.train_zz_submit).performClick();
		Intent zz = next(act);
		assertEquals("上海|北京", zz.getStringExtra("qidian") + "|" + zz.getStringExtra("zhongdian"));
		assertEquals("上海 - 北京", ctx.getSharedPreferences("trainhisotry", 0).getString("tzzhistory", ""));

		act.findViewById(R.id.tzz_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month index 11 is December. The label reads 12月 and the
		// tickets search gets month 12.
		picker.updateDate(2026, 11, 25);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals("12月25日", text(act, R.id.tzz_date1));
		act.findViewById(R.id.train_yp_submit).performClick();
		assertEquals("2026-12-25", next(act).getStringExtra("datenow"));

		act.findViewById(R.id.train_g_only2).performClick();
		// The high-speed-only box stores "1" under train_g_only.
		assertEquals("1", BstUtil.getShareData("bstshezhi", "train_g_only", "", ctx));
		((TextView) act.findViewById(R.id.tcc_number)).setText("G71");
		act.findViewById(R.id.train_cc_submit).performClick();
		assertEquals("G71", next(act).getStringExtra("trainnumber"));
		((TextView) act.findViewById(R.id.tcz_station)).setText("石家庄");
		act.findViewById(R.id.train_cz_submit).performClick();
		assertEquals("石家庄", next(act).getStringExtra("station"));

		// The train-number tab is selected first, so its history button opens the history for
		// tcchistory.
		act.findViewById(R.id.train_cc).performClick();
		act.findViewById(R.id.train_cc_his).performClick();
		assertEquals("tcchistory", next(act).getStringExtra("historyType"));
		act.findViewById(R.id.train_grid).performClick();
		assertEquals("http://kefu.m.tieyou.com/", next(act).getStringExtra("url"));
	}

	@Test
	public void stationToStationOnlineAndOffline() throws Exception {
		TrainZhanzhanResult act = open(TrainZhanzhanResult.class, "qidian", "北京", "zhongdian", "上海");
		assertEquals("D321,T109", rows(act, R.id.trainlist, "trainnum"));
		assertEquals("北京 - 上海：共2趟列车", text(act, R.id.trainsubtitle));
		shadowOf((ListView) act.findViewById(R.id.trainlist)).performItemClick(1);
		// Row 1 passes its full train number, not the short one shown in the list.
		assertEquals("240000T1090", next(act).getStringExtra("number"));

		offline();
		act = open(TrainZhanzhanResult.class, "qidian", "北京", "zhongdian", "上海");
		// Offline rows combine station and time, and their price text lists the fares per seat
		// class.
		assertEquals("北京南：08:00,北京：20:05", rows(act, R.id.trainlist, "from"));
		assertEquals("二等座：284　　　　一等座：354,硬/软:177.5/281.5　硬卧:304.5/315.5/325.5　软卧:476.5/497.5",
				rows(act, R.id.trainlist, "price"));
	}

	@Test
	public void transferOfferedOfflineWhenNoDirectTrain() throws Exception {
		offline();
		TrainZhanzhanResult act = open(TrainZhanzhanResult.class, "qidian", "天津", "zhongdian", "武汉");
		// No direct train gives an empty list and a dialog that offers a transfer search.
		assertEquals("", rows(act, R.id.trainlist, "trainnum"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		TrainHuanchengResult hc = Robolectric.buildActivity(TrainHuanchengResult.class, next(act)).setup().get();
		assertEquals("石家庄", rows(hc, R.id.trainlist, "zhongzhuan"));
		// The only transfer goes via 石家庄, with its shortest total time.
		assertEquals("最短用时：11小时15分", rows(hc, R.id.trainlist, "timetotal"));
		shadowOf((ListView) hc.findViewById(R.id.trainlist)).performItemClick(0);
		TrainHcdetailResult legs = Robolectric.buildActivity(TrainHcdetailResult.class, next(hc)).setup().get();
		assertEquals("K701", rows(legs, R.id.trainlist_hc1, "trainnum"));
		assertEquals("G71", rows(legs, R.id.trainlist_hc2, "trainnum"));
		// The second leg's header names that leg's stations.
		assertEquals("石家庄 - 武汉(1)", text(legs, R.id.train_hc2));
	}

	@Test
	public void trainNumberOnlineOfflineAndUnknown() throws Exception {
		TrainCheciResult act = open(TrainCheciResult.class, "trainnumber", "g71");
		// The lowercase query "g71" still finds the train.
		assertEquals("北京西：07:00 武汉：11:45", rows(act, R.id.trainlist, "from") + " " + rows(act, R.id.trainlist, "go"));
		act = open(TrainCheciResult.class, "trainnumber", "X999");
		assertEquals("", rows(act, R.id.trainlist, "trainnum"));
		// An unknown number gives an empty list and a count of 0 in the subtitle.
		assertEquals("X999：共0趟列车", text(act, R.id.trainsubtitle));

		offline();
		act = open(TrainCheciResult.class, "trainnumber", "K179");
		assertEquals("里程：1200公里 历时：14小时30分", rows(act, R.id.trainlist, "dis") + " " + rows(act, R.id.trainlist, "time"));
	}

	@Test
	public void stationOnlineAndOfflineWithTheHighSpeedOnlyToggle() throws Exception {
		TrainChezhanResult act = open(TrainChezhanResult.class, "station", "石家庄");
		assertEquals("K701,G71,K179", rows(act, R.id.trainlist, "trainnum"));
		BstUtil.setShareData("bstshezhi", "train_g_only", "1", ctx);
		act = open(TrainChezhanResult.class, "station", "石家庄");
		// With train_g_only "1", only the G train of the three is kept.
		assertEquals("G71", rows(act, R.id.trainlist, "trainnum"));

		offline();
		act = open(TrainChezhanResult.class, "station", "石家庄");
		assertEquals("北京西 - 武汉", rows(act, R.id.trainlist, "sd"));
		assertEquals("石家庄　到：08:10　开：08:12", rows(act, R.id.trainlist, "timeshow"));
	}

	@Test
	public void stopsOfATrainOnlineAndOffline() throws Exception {
		TrainDetailResult act = open(TrainDetailResult.class, "number", "12000K7010");
		assertEquals("天津,石家庄,太原", rows(act, R.id.train_detaillist, "station"));
		// The first stop has no arrival time and shows "--".
		assertEquals("--,04:20,08:40", rows(act, R.id.train_detaillist, "arrivetime"));
		offline();
		act = open(TrainDetailResult.class, "number", "12000K7010");
		assertEquals("0公里,380公里,611公里", rows(act, R.id.train_detaillist, "distance"));
	}

	@Test
	public void salePointsOnlineAndOffline() throws Exception {
		TrainGridResult act = open(TrainGridResult.class, "city", "北京", "grid", "");
		// An empty grid keyword lists every sale point of the city. A point with no phone reads
		// "暂无资料".
		assertEquals("电话：010-66012345,暂无资料", rows(act, R.id.trainlist, "phone"));
		offline();
		// Offline, the grid keyword narrows the list to matching sale points.
		act = open(TrainGridResult.class, "city", "北京", "grid", "王府井");
		assertEquals("王府井火车票代售点", rows(act, R.id.trainlist, "name"));
		assertEquals("工作时间：09:00-18:00", rows(act, R.id.trainlist, "time"));
	}

	@Test
	public void ticketsLeftFilteredAndReloadedOnReturn() throws Exception {
		// newbst.db is copied from the raw resource before the tickets screen opens.
		new DBManager(ctx).createDatabase(ctx, "newbst.db", R.raw.weather, true);
		org.robolectric.android.controller.ActivityController<TrainYupiaoResult> c = Robolectric.buildActivity(TrainYupiaoResult.class,
				new Intent(ctx, TrainYupiaoResult.class).putExtra("qidian", "北京西").putExtra("zhongdian", "郑州").putExtra("datenow", "2026-12-20")).setup();
		TrainYupiaoResult act = c.get();
		assertEquals("G71,K179", rows(act, R.id.trainlist, "trainnum"));
		assertEquals("余161张,余258张", rows(act, R.id.trainlist, "amount"));

		act.findViewById(R.id.train_piao_change).performClick();
		TrainYupiaoChose chose = Robolectric.buildActivity(TrainYupiaoChose.class, next(act)).setup().get();
		((CheckBox) chose.findViewById(R.id.train_chose_type5)).setChecked(false); // 快速 (K) off
		chose.findViewById(R.id.train_chose_dtime0).performClick();
		chose.findViewById(R.id.train_chose).performClick();
		// The filter is saved URL-encoded. K is absent from the class letters because the 快速 box
		// was unticked.
		assertEquals("%23GCDZTQ%23", BstUtil.getShareData("bsttraindata", "trainclass", "", ctx));

		((ListView) act.findViewById(R.id.trainlist)).setAdapter(null);
		c.pause().stop().restart().start().resume();
		assertEquals("G71", rows(act, R.id.trainlist, "trainnum"));
		// After the reload, only G71 passes the saved filter.
		assertEquals(" 北京西 - 郑州：共1条", text(act, R.id.trainsubtitle));
	}

	@Test
	public void historyReRunsTheSearchAndIsRefusedWhileDownloading() throws Exception {
		// The history is a comma list of "from - to" pairs under tzzhistory.
		ctx.getSharedPreferences("trainhisotry", 0).edit().putString("tzzhistory", "北京 - 上海,天津 - 武汉").commit();
		TrainHistory his = open(TrainHistory.class, "historyType", "tzzhistory");
		// Tapping row 1 reruns its station-to-station search with both stations filled in.
		shadowOf((ListView) his.findViewById(R.id.listviewhis)).performItemClick(1);
		Intent rerun = next(his);
		assertEquals(TrainZhanzhanResult.class.getName(), rerun.getComponent().getClassName());
		assertEquals("天津|武汉", rerun.getStringExtra("qidian") + "|" + rerun.getStringExtra("zhongdian"));

		BstUtil.setShareData("bstshezhi", "train_db_status", "downloading", ctx);
		// While the database status is "downloading", tapping a history row starts nothing.
		shadowOf((ListView) his.findViewById(R.id.listviewhis)).performItemClick(0);
		assertNull(next(his));
	}

	@Test
	public void brokenOfflineDatabaseShowsTheFailureText() throws Exception {
		BstUtil.setShareData("bstshezhi", "train_method", "1", ctx);
		new java.io.File(BstUtil.getDBPath("")).mkdirs();
		// A zero-byte train.db is created; its folder is made first so the file can be opened.
		new java.io.FileOutputStream(BstUtil.getDBPath("train.db")).close();
		TrainCheciResult act = open(TrainCheciResult.class, "trainnumber", "G71");
		assertEquals("", rows(act, R.id.trainlist, "trainnum"));
		// A database that cannot be read gives an empty list and the trainFail text as the
		// subtitle.
		assertEquals(ctx.getString(R.string.trainFail), text(act, R.id.trainsubtitle));
	}
}

/*
 * Robolectric tests that drive the app's main screens through their views and check which activity
 * is started next, what lands in shared preferences, and which dialogs and toasts appear. Some
 * tests start from StartApp.boot() to get a running home screen, and others build one screen
 * directly with open(). Values go in and out of preferences through
 * BstUtil.getShareData/setShareData, by store name and key. A value the test stores is therefore
 * what the screen reads, and a value the screen writes is what the test checks. Download tests
 * poll the main looper between sleeps because the work finishes off the main thread.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;

public class CoreScreensTest extends BstTestBase {
	/**
	 * The same application the screens run in, so preferences written by a screen are visible here
	 * and the other way round.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The shadow queues every started intent and hands each one out once, so successive calls see
	 * successive starts. This throws if the activity started nothing.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * setup() runs create, start and resume, so the returned screen has its views built and its
	 * listeners attached.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void theBottomBarOpensEachTabAndMarksTheCurrentOne() throws Exception {
		MainActivity main = StartApp.boot();
		ViewGroup bar = main.findViewById(R.id.bstmenu);
		// Child 0 of the bar is the life tab. Leaving a tab is expected to start the new screen
		// and finish the current one.
		bar.getChildAt(0).performClick();
		Intent life = shadowOf(main).getNextStartedActivity();
		assertEquals(ShengHuoActivity.class.getName(), life.getComponent().getClassName());
		assertTrue(main.isFinishing());
		ShengHuoActivity tab = open(ShengHuoActivity.class, life);
		ViewGroup tabBar = tab.findViewById(R.id.bstmenu);
		// On the life screen its own button, child 0, is drawn with menubg2 and the others with
		// menubg.
		assertEquals(R.drawable.menubg2, shadowOf(tabBar.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.menubg, shadowOf(tabBar.getChildAt(1).getBackground()).getCreatedFromResId());
		// Index 0 stays null because child 0 is the tab already shown and is never clicked in the
		// loop.
		Class<?>[] tabs = { null, ChuXingActivity.class, MainActivity.class, ShopActivity.class, FinanceActivity.class };
		for (int i = 1; i < 5; i++) {
			tabBar.getChildAt(i).performClick();
			Intent other = shadowOf(tab).getNextStartedActivity();
			assertEquals(tabs[i].getName(), other.getComponent().getClassName());
			Activity shown = open(tabs[i].asSubclass(Activity.class), other);
			ViewGroup shownBar = shown.findViewById(R.id.bstmenu);
			// Each opened screen is expected to draw its own button with menubg2. The home screen
			// at index 2 is the one case asserted to keep menubg.
			assertEquals(i == 2 ? R.drawable.menubg : R.drawable.menubg2, shadowOf(shownBar.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aTabsGridOpensItsCellsAndItsHeaderButtons() {
		FinanceActivity tab = open(FinanceActivity.class, new Intent());
		// Child 4 of the bar is the finance button, and its second child is the label.
		assertEquals("计算", ((TextView) ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.bstmenu)).getChildAt(4)).getChildAt(1)).getText());
		GridView grid = tab.findViewById(R.id.maingridview);
		// Lets posted main-thread work run before the grid is clicked by position.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(grid).performItemClick(3);
		Intent page = shadowOf(tab).getNextStartedActivity();
		assertEquals("file:///android_asset/tax.html", page.getStringExtra("url"));
		// While no bstuser_tid is stored, the user button leads to UserActivity. Once one is
		// stored it leads to UserPage.
		tab.findViewById(R.id.user_top).performClick();
		assertEquals(UserActivity.class.getName(), next(tab));
		BstUtil.setShareData("bstuserdata", "bstuser_tid", "imei_1", app);
		tab.findViewById(R.id.user_top).performClick();
		assertEquals(UserPage.class.getName(), next(tab));
		tab.findViewById(R.id.shezhi_top).performClick();
		assertEquals(SheZhi.class.getName(), next(tab));
	}

	@Test
	public void aSidewaysFlingMovesToTheNextTab() throws Exception {
		MainActivity main = StartApp.boot();
		View bg = main.findViewById(R.id.maingridbg);
		long t = SystemClock.uptimeMillis();
		// Down at x=400, move to 250, up at 100 within 40 ms: a 300 px leftward swipe in one row.
		// From the home screen (tabs index 2) it should open ShopActivity, the next tab (index 3).
		bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		bg.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
		bg.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
		assertEquals(ShopActivity.class.getName(), next(main));
	}

	@Test
	public void gridEditingSavesTheChosenCellsAndTheHomeGridIsRebuilt() throws Exception {
		MainActivity main = StartApp.boot();
		MenuOperate edit = open(MenuOperate.class, new Intent());
		// The first child of guang_cate holds the rows, and each row holds the cells.
		ViewGroup cells = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.guang_cate)).getChildAt(0);
		// The editor shows one cell for every entry of MenuList.menu_txt.
		assertEquals(MenuList.menu_txt.length, StartApp.cells(edit).size());
		// 天气查询 (0) is chosen by default: a tap drops it; 航班查询 (6) is added
		((ViewGroup) cells.getChildAt(0)).getChildAt(0).performClick();
		((ViewGroup) cells.getChildAt(1)).getChildAt(2).performClick();
		// "完成" is the done button. It saves the choice and closes the editor.
		clickText(edit.findViewById(R.id.maingrid), "完成");
		assertTrue(edit.isFinishing());
		// The saved value is a comma list of menu_txt indexes in grid order. The dropped 0 is
		// absent and the newly chosen 6 is appended last.
		assertEquals("2,4,3,28,29,27,25,12,33,1,7,6", BstUtil.getShareData("bstshezhi", "menulistnew", "", app));
		// onRestart is called directly so the home screen rebuilds its grid from the saved list.
		// With 12 entries, cell 11 is the last one, 航班查询.
		main.onRestart();
		assertEquals("列车时刻表", StartApp.cells(main).get(0));
		assertEquals("航班查询", StartApp.cells(main).get(11));
		// menuchange reads "0" once the home grid has been rebuilt.
		assertEquals("0", BstUtil.getShareData("bstshezhi", "menuchange", "", app));
	}

	@Test
	public void gridEditingThatChoosesNothingSavesNothing() {
		// Only entry 5 is chosen before the editor opens.
		BstUtil.setShareData("bstshezhi", "menulistnew", "5", app);
		MenuOperate edit = open(MenuOperate.class, new Intent());
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.guang_cate)).getChildAt(0)).getChildAt(1);
		// This tap deselects the one saved choice, so done finds nothing chosen.
		row.getChildAt(1).performClick();
		clickText(edit.findViewById(R.id.maingrid), "完成");
		assertEquals("至少要选择一项功能", ShadowToast.getTextOfLatestToast());
		// The refused save leaves the earlier list untouched.
		assertEquals("5", BstUtil.getShareData("bstshezhi", "menulistnew", "", app));
	}

	/**
	 * Clicks the first view under root whose text contains the given string. This throws if no
	 * such view is found.
	 */
	private static void clickText(View root, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static SheZhi settings() {
		return open(SheZhi.class, new Intent());
	}

	/** A settings row: the tap goes to the row that holds the title. */
	private static void row(SheZhi s, String title) {
		// The match is the title TextView, and its parent row carries the click listener.
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		s.findViewById(android.R.id.content).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		// Runs the work the click posted, such as dialogs, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsRowsDoWhatTheyName() {
		SheZhi s = settings();
		row(s, "检测软件版本");
		assertEquals("已经是最新版本了，不需要更新。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		row(s, "软件更新提醒");
		// Each chooser stores the index of the tapped item as a string. Item 0 gives "0" here, and
		// item 1 gives "1" for the weather mode below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0", BstUtil.getShareData("bstshezhi", "bstshezhi_softupdate", "", app));
		row(s, "天气更新模式");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("1", BstUtil.getShareData("bstshezhi", "bstshezhi_weaupdate", "", app));
		row(s, "桌面快捷方式");
		// Item 21 of the shortcut list is sent as a launcher install-shortcut broadcast. Its
		// wrapped intent opens WebViewActivity on the huilv asset page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(21);
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("file:///android_asset/huilv.html", target.getStringExtra("url"));
		row(s, "帮助文档");
		Intent help = shadowOf(s).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(app.getString(R.string.helpUrl), help.getStringExtra("url"));
		row(s, "关于我们");
		assertEquals(AboutUs.class.getName(), next(s));
	}

	@Test
	public void theOfflineMetroPackageIsDownloadedAndUnpacked() throws Exception {
		SheZhi s = settings();
		row(s, "更新离线数据包");
		// Item 1 starts the download, which marks the status "downloading" right away, before any
		// network work finishes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("downloading", BstUtil.getShareData("bstshezhi", "metro_db_status", "", app));
		// After the wait, status "ok" means metro.db was unpacked and the zip was deleted.
		waitForStatus("metro_db_status");
		assertEquals("ok", BstUtil.getShareData("bstshezhi", "metro_db_status", "", app));
		assertTrue(new File(BstUtil.getDBPath("metro.db")).exists());
		assertTrue(!new File(BstUtil.getDBPath("metro.zip")).exists());
		assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());
		// with the metro database there, a city's line map can be fetched
		row(s, "更新地铁线路图");
		// Item 1 fetches the line map as 021.jpg. Success leaves a non-empty file and the progress
		// dialog closed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File map = new File(BstUtil.getDBPath("021.jpg"));
		waitUntil(() -> "下载成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		// a map the server doesn't have
		s.downloadDB("http://wap.lifehelper.example/images/999.jpg", "999.jpg");
		waitUntil(() -> "下载失败。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDownloadTheServerHasNoFileForFailsSaysSoAndEndsTheDownload() throws Exception {
		BstUtil.setShareData("bstshezhi", "gongjiao_db_status", "downloading", app);
		// DownloadTask takes (18, context, dialog title, status key) and executes with (url, file
		// name). The status is set to "downloading" first, as the settings screen does.
		new DownloadTask(18, app, "公交数据库下载", "gongjiao_db_status").execute("http://wap.dbhost.example/gongjiao/nowhere.zip", "nowhere.zip");
		// Waits up to 50 rounds of 100 ms for any toast. This relies on no earlier toast in this
		// test.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("下载失败，请检查网络连接后重试。", ShadowToast.getTextOfLatestToast());
		// A failed download resets the status to "ok" and leaves neither the zip nor an unpacked
		// folder.
		assertEquals("ok", BstUtil.getShareData("bstshezhi", "gongjiao_db_status", "", app));
		assertTrue(!new File(BstUtil.getDBPath("nowhere.zip")).exists() && !new File(BstUtil.getDBPath("nowhere")).exists());
	}

	/**
	 * Stops when the status leaves "downloading" or after 100 rounds, about 10 s. It does not fail
	 * on timeout; the caller's asserts do.
	 */
	private void waitForStatus(String key) throws InterruptedException {
		for (int i = 0; i < 100 && BstUtil.getShareData("bstshezhi", key, "", app).equals("downloading"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theWebScreenShowsItsPageAndServesItsBridge() {
		Intent i = new Intent().putExtra("url", "file:///android_asset/kuaidi.html").putExtra("title", "快递查询");
		// Only create() runs at first, so the last loaded url is still the initial page.
		org.robolectric.android.controller.ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, i).create();
		WebViewActivity web = c.get();
		assertEquals("快递查询", ((TextView) web.findViewById(R.id.title)).getText().toString());
		android.webkit.WebView view = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.shopView)).getChildAt(0);
		assertEquals("file:///android_asset/kuaidi.html", shadowOf(view).getLastLoadedUrl());
		// back on a sub-page is the page's own
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back does not close the screen; it runs menu_goback() in the page.
		assertEquals("javascript:menu_goback();", shadowOf(view).getLastLoadedUrl());
		// shown, the page gets its express-delivery history
		c.start().resume();
		// start and resume inject the stored express-delivery history into the page's kdhis_sel
		// element.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:document.getElementById('kdhis_sel')"));
		// the bridge: share data, histories, user detail, MD5, dialling, other screens
		web.setShareData("bstchuxingdata", "plane_stype", "1");
		assertEquals("1", web.getShareData("bstchuxingdata", "plane_stype", ""));
		// The repeated entry is stored once and the newest call goes first: after 顺丰, 顺丰, 圆通 the
		// list is "圆通...,顺丰...".
		web.kuaidiHis("顺丰 - 1234 - sf");
		web.kuaidiHis("顺丰 - 1234 - sf");
		web.kuaidiHis("圆通 - 5678 - yt");
		assertEquals("圆通 - 5678 - yt,顺丰 - 1234 - sf", BstUtil.getShareData("youhukdhis", "kdhis_data", "", app));
		// With no user stored, id reads "0" and name reads "".
		assertEquals("0", web.getUserDetail("id"));
		assertEquals("", web.getUserDetail("name"));
		// The expected value is the lowercase hex MD5 digest of "123456".
		assertEquals("e10adc3949ba59abbe56e057f20f883e", web.getMd5("123456"));
		web.hotelTelephone("4007777777");
		assertEquals("tel:4007777777", shadowOf(web).getNextStartedActivity().getDataString());
		// A bare file name is resolved against the asset folder.
		web.goWebPage("tax.html", "0", "个税计算");
		assertEquals("file:///android_asset/tax.html", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
		web.deleteHis("youhukdhis", "kdhis_data");
		assertEquals(DeleteHistory.class.getName(), next(web));
	}

	@Test
	public void historyDeletionKeepsTheUncheckedEntries() {
		// Three comma-separated entries. Each one becomes a row of the list.
		BstUtil.setShareData("youhukdhis", "kdhis_data", "圆通 - 5678 - yt,顺丰 - 1234 - sf,中通 - 9 - zt", app);
		Intent i = new Intent().putExtra("historyType", "youhukdhis").putExtra("historyName", "kdhis_data");
		org.robolectric.android.controller.ActivityController<DeleteHistory> c = Robolectric.buildActivity(DeleteHistory.class, i).setup();
		DeleteHistory del = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = del.findViewById(R.id.listviewhis);
		assertEquals(3, list.getChildCount());
		// delhis_all ticks every row before the second row is unticked.
		del.findViewById(R.id.delhis_all).performClick();
		// a tap on a row's box unticks it; the rows' text stands out from the screen's background
		View box = ((ViewGroup) list.getChildAt(1)).getChildAt(0);
		// A down/up pair on the box toggles it. Row 1 is the 顺丰 entry, so it is the one kept.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!((CheckBox) box).isChecked());
		android.util.TypedValue background = new android.util.TypedValue();
		del.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		int text = ((TextView) list.getChildAt(1).findViewById(R.id.delhisitem)).getCurrentTextColor();
		// The row text and the theme background must differ by more than half the luminance range.
		assertTrue(Math.abs(android.graphics.Color.luminance(text) - android.graphics.Color.luminance(background.data)) > 0.5f);
		del.findViewById(R.id.delhis_do).performClick();
		// The positive button of the confirm dialog deletes the ticked rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("顺丰 - 1234 - sf", BstUtil.getShareData("youhukdhis", "kdhis_data", "", app));
		// deleting again once nothing is left keeps nothing
		for (int round = 0; round < 2; round++) {
			del.findViewById(R.id.delhis_all).performClick();
			del.findViewById(R.id.delhis_do).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("", BstUtil.getShareData("youhukdhis", "kdhis_data", "", app));
		// The controller is destroyed before a second screen opens on the same store.
		c.destroy();
		// so does a screen opened on an empty history
		DeleteHistory empty = Robolectric.buildActivity(DeleteHistory.class, i).setup().get();
		empty.findViewById(R.id.delhis_do).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", BstUtil.getShareData("youhukdhis", "kdhis_data", "", app));
		// A deletion sets the bstshezhi refresh flag to "1".
		assertEquals("1", BstUtil.getShareData("bstshezhi", "refresh", "", app));
	}

	@Test
	public void backOnTheHomeGridAsksAndExitFinishesEveryScreen() throws Exception {
		MainActivity main = StartApp.boot();
		// A second screen is opened so the test can see that exit reaches screens other than the
		// home one.
		FinanceActivity tab = open(FinanceActivity.class, new Intent());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出百事通吗？", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming exit finishes the home screen and the finance screen alike.
		assertTrue(main.isFinishing());
		assertTrue(tab.isFinishing());
	}

	@Test
	public void partnerAppsOpenTheirDownloadPages() {
		MoreSoft more = open(MoreSoft.class, new Intent());
		ListView list = more.findViewById(R.id.morelist1);
		// The partner list has six entries. Item 0 opens a download page with ACTION_VIEW.
		assertEquals(6, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://sc.hiapk.com/Download.aspx?aid=224&sc=1", view.getDataString());
	}
}

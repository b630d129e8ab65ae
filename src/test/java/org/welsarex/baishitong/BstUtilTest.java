package org.welsarex.baishitong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BstUtilTest extends BstTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void serverDbVersionOrTheNowebLiteral() {
		assertEquals("20121201", BstUtil.getServerDbver("newtrain"));
		// callers compare with ==
		assertSame("noweb", BstUtil.getServerDbver("nosuchdb"));
	}

	@Test
	public void commaListsMatchWholeEntries() {
		assertTrue(BstUtil.hisExist("北京", "上海,北京"));
		assertFalse(BstUtil.hisExist("北", "上海,北京"));
		assertEquals(1, BstUtil.inArray("2", new String[] { "0", "2" }));
		assertEquals(-1, BstUtil.inArray("20", new String[] { "0", "2" }));
		// unticking the last grid item leaves null, ticking one again starts a new list
		String[] list = BstUtil.delArray("2", new String[] { "2" });
		assertNull(list);
		assertEquals("", BstUtil.ArraytoStr(list, ","));
		assertEquals("5", BstUtil.ArraytoStr(BstUtil.insertArray("5", list), ","));
		BstUtil.his_In("a", "carlist", "wzdata", ctx);
		BstUtil.his_In("b", "carlist", "wzdata", ctx);
		BstUtil.his_In("a", "carlist", "wzdata", ctx);
		assertEquals("b,a", BstUtil.getShareData("wzdata", "carlist", "", ctx));
		BstUtil.his_Del("b", "carlist", "wzdata", ctx);
		assertEquals("a", BstUtil.getShareData("wzdata", "carlist", "", ctx));
	}

	@Test
	public void databaseIsCopiedWhereDBHelperOpensIt() {
		new DBManager(ctx).createDatabase(ctx, "newbst.db", R.raw.weather, true);
		SQLiteDatabase db = new DBHelper(ctx, "newbst.db").getReadableDatabase();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		assertTrue(c.getCount() > 0);
		c.close();
		db.close();
	}

	@Test
	public void failedDownloadLeavesNoFile() {
		BstUtil.donloadDB("http://wap.dbhost.example/getdbver.php?name=metro", "ver.txt");
		assertTrue(BstUtil.fileIsExists(BstUtil.getDBPath("ver.txt")));
		BstUtil.donloadDB("http://wap.dbhost.example/getdbver.php?name=nosuchdb", "none.txt");
		assertFalse(new File(BstUtil.getDBPath("none.txt")).exists());
	}

	@Test
	public void webViewHasTheActivityAsMyjs() {
		Activity act = Robolectric.buildActivity(Activity.class).create().get();
		WebView wv = BstUtil.getWV("file:///android_asset/tax.html", act, null);
		assertSame(act, shadowOf(wv).getJavascriptInterface("myjs"));
		assertEquals("file:///android_asset/tax.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void datesAndLenientNumbers() {
		assertEquals("2026-02-28", BstUtil.getDate(-1, "2026-03-01"));
		assertEquals("2026-12-13", BstUtil.getTrueNextNDay("2026-12-14", "12月14日", -1, 0));
		assertEquals("星期一", BstUtil.getTrueWeek("2026-12-14", "12月14日"));
		assertEquals(0, BstUtil.parseDouble(""), 0);
		assertEquals(0, BstUtil.parseLong("x"));
	}
}

/*
 * Robolectric tests drive the travel screens end to end: choosing a city and opening its nine
 * tiles, the travel-mate list with its paging and tabs, the posting form with its checks, and a
 * post's detail page with dialling and replies. Screens load their data in the background, so the
 * helpers `detail` and `mates` wait with `waitUntil` for a visible sign that loading has ended
 * before anything is asserted. The logged-in user is the `bstuser_id` value under `bstuserdata`,
 * and tests set it before building the activity that is meant to see it. Each test builds the next
 * screen from the intent the previous one started, as the app would.
 */
package org.welsarex.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.WebViewActivity;
import org.welsarex.daijia.DaijiaTest;
import org.welsarex.input.CityList;
import org.welsarex.user.UserActivity;
import org.welsarex.baishitong.R;

public class TravelTest extends BstTestBase {
	/**
	 * Builds the detail screen with the same `id` and `userphoto` extras a list row passes, then
	 * waits until the poster's name is non-empty, which marks the asynchronous load as done.
	 */
	static FatieDetail detail(String id) throws Exception {
		FatieDetail d = Robolectric.buildActivity(FatieDetail.class, new Intent().putExtra("id", id).putExtra("userphoto", "lvyou/yueban/img/u1.png")).setup().get();
		TextView name = (TextView) d.findViewById(R.id.lv_detail_name);
		waitUntil(() -> name.getText().length() > 0);
		return d;
	}

	/**
	 * Reads the current text of any `TextView` on the detail screen by resource id.
	 */
	static String text(FatieDetail d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tilesForAChosenCityAndSearch() {
		Context app = RuntimeEnvironment.getApplication();
		// Prepares the `newbst.db` database from a raw resource before the city picker is used.
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, false);
		Intent shortcut = DaijiaTest.shortcut(2);
		// The shortcut helper with argument 2 must resolve to the travel screen, or the rest of
		// the test would drive the wrong activity.
		assertEquals(Travel.class.getName(), shortcut.getComponent().getClassName());
		ActivityController<Travel> c = Robolectric.buildActivity(Travel.class, shortcut).setup();
		Travel travel = c.get();
		// Before any choice, the city shown is 北京.
		assertEquals("北京", ((TextView) travel.findViewById(R.id.travel_city)).getText().toString());
		travel.findViewById(R.id.travel_citych).performClick();
		Intent pick = shadowOf(travel).getNextStartedActivity();
		// The picker is told through the `page` extra which screen asked, here `travel_city`.
		assertEquals("travel_city", pick.getStringExtra("page"));
		CityList cities = Robolectric.buildActivity(CityList.class, pick).setup().get();
		((EditText) cities.findViewById(R.id.input_search)).setText("西安");
		((ListView) cities.findViewById(R.id.city_list2)).performItemClick(null, 0, 0);
		// The city is checked only after the travel screen has gone through stop, restart and
		// resume, as it would when returning from the picker.
		c.pause().stop().restart().start().resume();
		assertEquals("西安", ((TextView) travel.findViewById(R.id.travel_city)).getText().toString());

		GridView grid = (GridView) travel.findViewById(R.id.tv_grid);
		assertEquals(9, grid.getAdapter().getCount());
		// Each tile's started intent is flattened to "class url title cate", so a missing extra
		// shows up as the word null in the expected strings.
		String[] opened = new String[9];
		for (int i = 0; i < 9; i++) {
			grid.performItemClick(null, i, 0);
			Intent tile = shadowOf(travel).getNextStartedActivity();
			opened[i] = tile.getComponent().getClassName() + " " + tile.getStringExtra("url") + " " + tile.getStringExtra("title")
					+ " " + tile.getStringExtra("cate");
		}
		// Tile titles and URLs carry the chosen city. For example, the intro tile's title is 西安
		// followed by 介绍.
		assertEquals("org.welsarex.baishitong.WebViewActivity file:///android_asset/lv_intro.html 西安介绍 null", opened[0]);
		assertEquals("org.welsarex.baishitong.WebViewActivity file:///android_asset/lv_spot.html 西安旅游景点 null", opened[2]);
		assertEquals("org.welsarex.tuangou.Tuangou null null 酒店", opened[3]);
		assertEquals("org.welsarex.tuangou.Tuangou null null 旅游", opened[5]);
		// Here the city is placed in the query string of the page address instead of in the title.
		assertEquals("org.welsarex.baishitong.CtripActivity http://wap.tripguide.example/bsturl.php?type=menpiao&city=西安 null null", opened[6]);
		assertEquals("org.welsarex.baishitong.ShopDetail http://wap.tripguide.example/lvyou/nianpiao.html 锦绣江山旅游年票 null", opened[7]);
		assertEquals("org.welsarex.travel.YuebanActivity null null null", opened[8]);

		((EditText) travel.findViewById(R.id.travel_search)).setText("兵马俑");
		travel.findViewById(R.id.travel_submit).performClick();
		Intent search = shadowOf(travel).getNextStartedActivity();
		// A search opens a local asset page instead of a native screen, so the query must reach
		// that page through shared data.
		assertEquals("file:///android_asset/lv_search.html", search.getStringExtra("url"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, search).setup().get();
		// The web page reads back the search text and the city that the travel screen stored under
		// `bstshopdata`. The city's default of 北京 makes sure the stored 西安 is really there.
		assertEquals("兵马俑", page.getShareData("bstshopdata", "travel_search", ""));
		assertEquals("西安", page.getShareData("bstshopdata", "travel_city", "北京"));
	}

	/**
	 * Waits until the list has an adapter and the activity's backing `list` holds exactly `rows`
	 * entries. A tab switch or a new page that gives a different count keeps this waiting.
	 */
	static ListView mates(YuebanActivity y, int rows) throws Exception {
		ListView list = (ListView) y.findViewById(R.id.content);
		waitUntil(() -> list.getAdapter() != null && y.list.size() == rows);
		return list;
	}

	static String title(ListView list, int row) {
		// Renders the row through the adapter with no view to reuse, so the title is freshly bound
		// from the data.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.travel_title)).getText().toString();
	}

	@Test
	public void matesByTimePagedByHotAndMine() throws Exception {
		// User 1 is logged in, so the "mine" tab later has posts to show.
		BstUtil.setShareData("bstuserdata", "bstuser_id", "1", RuntimeEnvironment.getApplication());
		YuebanActivity y = Robolectric.buildActivity(YuebanActivity.class).setup().get();
		ListView list = mates(y, 5);
		// The first page has 5 rows plus one footer for loading more.
		assertEquals(1, list.getFooterViewsCount());
		// Position 5 is the footer, and a click on it must open no detail screen.
		list.performItemClick(null, 5, 0);
		assertNull(shadowOf(y).getNextStartedActivity());
		// A scroll report with first visible item 0, 6 visible and 6 in total means the last row
		// is on screen. That asks for the next page, and after it the footer is removed, meaning
		// there are no more pages.
		y.onScroll(list, 0, 6, 6);
		waitUntil(() -> y.list.size() > 5 && list.getFooterViewsCount() == 0);
		int last = y.list.size() - 1;
		// List titles follow "[MM-dd  从<start>出发]  <destination>".
		assertEquals("[12-20  从北京出发]  西安", title(list, last));
		list.performItemClick(null, last, 0);
		Intent open = shadowOf(y).getNextStartedActivity();
		// The row passes its post id and the poster's photo path. These are the same two extras
		// `detail` uses.
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("lvyou/yueban/img/u1.png", open.getStringExtra("userphoto"));

		y.findViewById(R.id.lv_yueban_hot).performClick();
		// The hot tab reloads the list, still 5 rows, and puts the post with 2 replies first.
		ListView hot = mates(y, 5);
		assertEquals("[12-20  从北京出发]  西安", title(hot, 0));
		assertEquals("2回复", ((TextView) hot.getAdapter().getView(0, null, hot).findViewById(R.id.huiying_count)).getText().toString());
		y.findViewById(R.id.lv_yueban_my).performClick();
		// User 1's own posts number 3.
		assertEquals("[01-08  从北京出发]  哈尔滨", title(mates(y, 3), 0));
	}

	@Test
	public void postMadeThenListedAndItsRules() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// No user id is set yet, so posting first asks for a login through a dialog.
		YuebanActivity y = Robolectric.buildActivity(YuebanActivity.class).setup().get();
		y.findViewById(R.id.fatie).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's work is queued on the main looper, which has to be run before the
		// started activity can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserActivity.class.getName(), shadowOf(y).getNextStartedActivity().getComponent().getClassName());

		// With user 9 set, a freshly built list screen opens the posting form directly.
		BstUtil.setShareData("bstuserdata", "bstuser_id", "9", app);
		y = Robolectric.buildActivity(YuebanActivity.class).setup().get();
		y.findViewById(R.id.fatie).performClick();
		FatieActivity form = Robolectric.buildActivity(FatieActivity.class, shadowOf(y).getNextStartedActivity()).setup().get();
		int[] fields = {R.id.lv_start_station, R.id.lv_end_station, R.id.lv_tianshu2, R.id.lv_budget2, R.id.lv_plan};
		String[] values = {"杭州", "苏州", "2", "500", "园林一日游"};
		for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
		form.findViewById(R.id.lv_fatie).performClick();
		// Five fields are filled but the start date is still empty, so the form refuses to post.
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.lv_start_riqi2).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in `updateDate` are zero-based, so 0 is January and the field shows 2027-01-15.
		date.updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2027-01-15", ((TextView) form.findViewById(R.id.lv_start_riqi2)).getText().toString());
		form.findViewById(R.id.lv_fatie).performClick();
		waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success the form opens the list screen again.
		assertEquals(YuebanActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		form.findViewById(R.id.lv_fatie).performClick();
		// A second post right after the first is refused by the 3-minute interval.
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("发帖间隔需大于3分钟"));

		// The list screen built for user 9 earlier now shows the new post under "mine".
		y.findViewById(R.id.lv_yueban_my).performClick();
		ListView list = mates(y, 1);
		assertEquals("[01-15  从杭州出发]  苏州", title(list, 0));
		// With no name set, the poster appears as 百事通用户.
		assertEquals("百事通用户", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.travel_name)).getText().toString());
	}

	@Test
	public void postDetailDialAndReply() throws Exception {
		FatieDetail d = detail("1");
		assertEquals("小王", text(d, R.id.lv_detail_name));
		// The detail title uses a different date format from the list: "[12月20日  北京出发]" against
		// "[12-20  从北京出发]".
		assertEquals("[12月20日  北京出发]  西安", text(d, R.id.lv_detail_title));
		assertEquals("3天", text(d, R.id.lv_detail_day));
		LinearLayout replies = (LinearLayout) d.findViewById(R.id.lv_detail_comlist);
		assertEquals(2, replies.getChildCount());
		assertEquals("李雪:", ((TextView) replies.getChildAt(0).findViewById(R.id.lv_detail_huifuname)).getText().toString());
		d.findViewById(R.id.lv_detail_tel).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		// `ACTION_DIAL` opens the dialer with the number filled in, instead of calling.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());

		d.findViewById(R.id.lv_detail_pinglun).performClick();
		// No user id has been stored in this test, so a reply is refused before any content check.
		assertEquals("发表评论前请先登录", ShadowToast.getTextOfLatestToast());
		// a post the server no longer has: its answer holds no fields
		Robolectric.buildActivity(FatieDetail.class, new Intent().putExtra("id", "999").putExtra("userphoto", "")).setup();
		waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));

		// As user 2, on post 3, which starts with no replies.
		BstUtil.setShareData("bstuserdata", "bstuser_id", "2", RuntimeEnvironment.getApplication());
		d = detail("3");
		replies = (LinearLayout) d.findViewById(R.id.lv_detail_comlist);
		d.findViewById(R.id.lv_detail_pinglun).performClick();
		// The empty-text check comes only after the login check has passed.
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.lv_detail_huifu)).setText("同去同去");
		d.findViewById(R.id.lv_detail_pinglun).performClick();
		// `replies` is reassigned above, so it cannot be used inside the lambda. This effectively
		// final copy can.
		LinearLayout list = replies;
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("同去同去", ((TextView) list.getChildAt(0).findViewById(R.id.lv_detail_huifucontent)).getText().toString());
		ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.lv_detail_huifuimage);
		// A reply author with no picture gets the default avatar resource.
		assertEquals(R.drawable.userdefault2, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		((EditText) d.findViewById(R.id.lv_detail_huifu)).setText("再说一句");
		d.findViewById(R.id.lv_detail_pinglun).performClick();
		// A second reply within 30 seconds is refused.
		assertEquals("评论隔需大于30秒，请不要频繁提交。", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests that drive the coupon screens: the Youhui home screen, the paged YouhuiList,
 * YouhuiDetail and the web-backed YouhuiActivity. Each test builds an activity, clicks its views
 * and feeds the Intent it starts into the next screen, so the extras one screen writes are the
 * ones the next screen reads. Lists fill in after a load, so the helpers wait for an adapter or a
 * row count before asserting. Dialog clicks idle the main looper so that posted work and toasts
 * have run. Sent messages are read from the static YouhuiHandler.sent list.
 */
package org.welsarex.youhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.stub.YouhuiHandler;

public class YouhuiTest extends BstTestBase {
	/**
	 * Runs the main looper's queued tasks after the click, so anything the click posts, such as a
	 * toast, has happened before the caller asserts.
	 */
	public static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The adapter is absent until the screen's load finishes, so reading the count any earlier
	 * would hit a null adapter.
	 */
	static ListView list(YouhuiList screen) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.youhui_list);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** What Youhui hands to YouhuiList for a typed keyword. */
	static Intent search(String keyword) {
		Youhui home = Robolectric.buildActivity(Youhui.class).setup().get();
		((EditText) home.findViewById(R.id.youhuisearch)).setText(keyword);
		home.findViewById(R.id.youhuisubmit).performClick();
		// Gives null when the submit click starts no activity; the empty-keyword case below relies
		// on this.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void cityCouponsPagedAndKeywordWithoutMatch() throws Exception {
		// This keyword gives 10 rows on the first page and 2 on the second, so the next click on
		// the second page only shows a toast.
		YouhuiList screen = Robolectric.buildActivity(YouhuiList.class, search("北京市")).setup().get();
		ListView list = list(screen);
		assertEquals(10, list.getAdapter().getCount());
		screen.findViewById(R.id.nextbut).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		screen.findViewById(R.id.nextbut).performClick();
		assertEquals("已经是最后一页!", ShadowToast.getTextOfLatestToast());
		// lastbut steps back to the previous page and its 10 rows; the first row then opens the
		// detail of coupon 1009.
		screen.findViewById(R.id.lastbut).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 10);
		list.performItemClick(null, 0, 0);
		assertEquals("1009", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));

		// A keyword with no match still sets an adapter, only an empty one, so list() returns
		// instead of waiting forever.
		YouhuiList none = Robolectric.buildActivity(YouhuiList.class, search("潜水")).setup().get();
		assertEquals(0, list(none).getAdapter().getCount());

		assertNull(search(""));
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryOfAnotherCity() throws Exception {
		Youhui home = Robolectric.buildActivity(Youhui.class).setup().get();
		home.findViewById(R.id.changecity).performClick();
		// Item 0 of the city dialog is 上海; the first cell of the category block then reads 川菜, and
		// clicking it passes the city and category as the cityNo and dfid extras.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("上海", ((TextView) home.findViewById(R.id.citybtn)).getText().toString());
		LinearLayout block = (LinearLayout) home.findViewById(R.id.youhuicate1);
		TextView sichuan = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) block.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("川菜", sichuan.getText().toString());
		sichuan.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("21", intent.getStringExtra("cityNo"));
		assertEquals("23", intent.getStringExtra("dfid"));
		YouhuiList screen = Robolectric.buildActivity(YouhuiList.class, intent).setup().get();
		ListView list = list(screen);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void detailAndCouponSentBySms() {
		YouhuiDetail detail = Robolectric.buildActivity(YouhuiDetail.class, new Intent().putExtra("id", "1001")).setup().get();
		assertEquals("川味小馆", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		LinearLayout shops = (LinearLayout) detail.findViewById(R.id.shangjia_list);
		assertEquals(4, shops.getChildCount());
		assertEquals("川味小馆西单店", ((TextView) shops.getChildAt(2)).getText().toString());

		// The sent list is static and keeps entries from earlier runs, so the checks compare
		// against this starting size rather than zero.
		int before = YouhuiHandler.sent.size();
		detail.findViewById(R.id.sendmsg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With an empty number the dialog only warns, and nothing is added to sent.
		ok(dialog);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(before, YouhuiHandler.sent.size());

		detail.findViewById(R.id.sendmsg).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.alertedit)).setText("13800000001");
		ok(dialog);
		assertEquals("短信发送成功，请您稍后注意查收。", ShadowToast.getTextOfLatestToast());
		assertTrue(YouhuiHandler.sent.get(before).startsWith("13800000001:川味小馆"));

		detail.findViewById(R.id.sendmsg).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.alertedit)).setText("12345");
		ok(dialog);
		assertEquals("短信发送失败！原因可能为手机号码不正确，您可以稍后重试。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the row's view from the adapter because performItemClick hands that view on to the
	 * list's click listener.
	 */
	static void pick(int row) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
	}

	@Test
	public void webCouponsFilteredThroughTheBridge() throws Exception {
		YouhuiActivity web = Robolectric.buildActivity(YouhuiActivity.class).setup().get();
		// Before any choice the page data default to city 北京 and an empty keyword.
		assertEquals("北京", web.getYouhuiData("city"));
		assertEquals("", web.getYouhuiData("keyword"));
		web.findViewById(R.id.yh_citych).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		web.findViewById(R.id.youhui_fenlei).performClick();
		// Both picks read the newest popup window, so the second pick acts on the popup that is
		// current after the first.
		pick(1);
		pick(1);
		assertEquals("川菜", ((TextView) web.findViewById(R.id.fenlei_txt)).getText().toString());
		web.findViewById(R.id.youhui_wangzhan).performClick();
		pick(2);
		assertEquals("上海 川菜 周围1公里", web.getYouhuiData("city") + " " + web.getYouhuiData("keyword") + " " + web.getYouhuiData("fanwei"));
		// Uses cityNo 21, the code the 上海 choice gave in categoryOfAnotherCity, and the chosen
		// keyword, URL-encoded; the answer must be the list wrapped in the show callback, holding
		// 蜀香园 and a count of 1.
		String page = HttpDownloader.download("http://coupon.api.ddmap.com/couponListService.do?cityNo=21&keyword="
				+ URLEncoder.encode(web.getYouhuiData("keyword"), "UTF-8") + "&order=8&page=1&pagesize=20&callback=show");
		assertTrue(page, page.startsWith("show([{\"coupon\"") && page.contains("蜀香园") && page.contains("{\"couponCount\":1}"));

		// Searching with the box empty only warns; typing 早茶 and searching again replaces the
		// page's keyword.
		web.findViewById(R.id.youhui_search).performClick();
		web.findViewById(R.id.youhui_btn_sea).performClick();
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		((EditText) web.findViewById(R.id.youhui_edt)).setText("早茶");
		web.findViewById(R.id.youhui_btn_sea).performClick();
		assertEquals("早茶", web.getYouhuiData("keyword"));
		web.goYouhuiDetail("2002");
		assertEquals("2002", shadowOf(web).getNextStartedActivity().getStringExtra("id"));
	}
}

/*
 * Robolectric tests for the shopping-guide screens: guide categories and items, likes, comments
 * and favourites, keyword picks, the price-compare popup, the shop browser and store item details.
 * These screens fetch from a server on another thread and post the answer to the main looper. The
 * tests wait with answered() when nothing visible changes, and with waitUntil when a field can be
 * watched. ShopHandler.shared is read to confirm that a favourite reached the request handler,
 * tagged with the stored user id.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.stub.ShopHandler;
import org.welsarex.user.UserActivity;

public class ShopTest extends BstTestBase {
	/** Waits for the screen's download thread to hand its answer to the main thread, and lets it be handled. */
	static void answered() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void guideItemLikedCommentedAndOpenedInTheShopBrowser() throws Exception {
		GuangActivity cates = Robolectric.buildActivity(GuangActivity.class).setup().get();
		((View) cates.findViewById(R.id.baikegridtxt).getParent()).performClick();
		Intent list = shadowOf(cates).getNextStartedActivity();
		GuangDetail guide = Robolectric.buildActivity(GuangDetail.class, list).setup().get();
		// That cell opens the guide list with the category string "11,21".
		assertEquals("11,21", guide.getCate());
		// an item of guang.html opens as guangGo does
		guide.guangGo("501", "128.00");
		// User id 1 is stored before the item opens. This is why the favourite sync later reads
		// "1|zsp_501".
		BstUtil.setShareData("bstuserdata", "bstuser_id", "1", guide);
		final GuangDetailPage item = Robolectric.buildActivity(GuangDetailPage.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		// The item name arrives from the server thread, so the test waits for it before reading
		// any field.
		waitUntil(() -> text(item, R.id.shop_d_name).length() > 0);
		assertEquals("碎花连衣裙", text(item, R.id.shop_d_name));
		assertEquals("12", text(item, R.id.shop_d_zanc));
		// the likes page is the server's: it gets no bridge to the activity
		assertNull(shadowOf((WebView) item.findViewById(R.id.shop_d_zand)).getJavascriptInterface("myjs"));
		final LinearLayout comments = (LinearLayout) item.findViewById(R.id.lv_detail_comlist);
		assertEquals(2, comments.getChildCount());

		item.findViewById(R.id.zsp_zan).performClick();
		// A like raises the count from 12 to 13 and confirms with a toast. A second like from the
		// same user is refused.
		waitUntil(() -> text(item, R.id.shop_d_zanc).equals("13"));
		assertEquals("操作成功。", ShadowToast.getTextOfLatestToast());
		item.findViewById(R.id.zsp_zan).performClick();
		waitUntil(() -> "请勿重复点赞。".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) item.findViewById(R.id.shop_d_com)).setText("质量不错");
		item.findViewById(R.id.shop_d_submit).performClick();
		// A new comment is appended as the third row of the comment layout.
		waitUntil(() -> comments.getChildCount() == 3);
		assertEquals("质量不错", ((TextView) comments.getChildAt(2).findViewById(R.id.lv_detail_huifucontent)).getText().toString());
		((EditText) item.findViewById(R.id.shop_d_com)).setText("再来一条");
		item.findViewById(R.id.shop_d_submit).performClick();
		// The second comment is refused at once, since it comes within 30 s of the first. That is
		// why no wait is needed.
		assertEquals("评论隔需大于30秒，请不要频繁提交。", ShadowToast.getTextOfLatestToast());

		item.findViewById(R.id.zsp_fav).performClick();
		// The favourite id is stored with the "zsp_" prefix added to the item id 501.
		assertEquals("zsp_501", BstUtil.getShareData("youhushopfav", "tbfav_idlist", "", item));
		waitUntil(() -> ShopHandler.shared.contains("1|zsp_501"));
		// The main image opens ShopDetail with the prefixed id and an item url built from the raw
		// id.
		item.findViewById(R.id.shop_d_mainimg).performClick();
		Intent shop = shadowOf(item).getNextStartedActivity();
		assertEquals(ShopDetail.class.getName(), shop.getComponent().getClassName());
		assertEquals("zsp_501", shop.getStringExtra("id"));
		assertEquals("http://item.taobao.com/item.htm?id=501", shop.getStringExtra("url"));
	}

	@Test
	public void discountKeywordOpensTheTmallPicks() {
		ZheKouActivity keywords = Robolectric.buildActivity(ZheKouActivity.class).setup().get();
		// An empty keyword is refused with a toast and starts nothing.
		keywords.findViewById(R.id.shopsubmit).performClick();
		assertEquals("请输入搜索关键词。", ShadowToast.getTextOfLatestToast());
		((EditText) keywords.findViewById(R.id.shopsearch)).setText("毛衣");
		keywords.findViewById(R.id.shopsubmit).performClick();
		GuangDetail picks = Robolectric.buildActivity(GuangDetail.class, shadowOf(keywords).getNextStartedActivity()).setup().get();
		assertEquals("天猫精选", text(picks, R.id.baikegridtitle));
		// The typed keyword reaches the picks list and is shown under a fixed title.
		assertEquals("毛衣", picks.getCurrentShopkeyword());
	}

	@Test
	public void unknownGuideItemSaysSoAndCommentsNeedALogin() throws Exception {
		// An id the server does not know shows the default view and hides the action menu.
		GuangDetailPage item = Robolectric.buildActivity(GuangDetailPage.class, new Intent().putExtra("id", "999")).setup().get();
		answered();
		assertEquals(View.VISIBLE, item.findViewById(R.id.shop_d_default).getVisibility());
		assertEquals(View.GONE, item.findViewById(R.id.zsp_menu).getVisibility());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		((EditText) item.findViewById(R.id.shop_d_com)).setText("质量不错");
		// With no user id stored, posting a comment is refused before any request.
		item.findViewById(R.id.shop_d_submit).performClick();
		assertEquals("发表评论前请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void priceCompareForThePageShown() throws Exception {
		ShangCheng malls = Robolectric.buildActivity(ShangCheng.class).setup().get();
		((GridView) malls.findViewById(R.id.maingridview2)).performItemClick(null, 2, 2);
		assertEquals(MallDetail.class.getName(), shadowOf(malls).getNextStartedActivity().getComponent().getClassName());

		MallDetail mall = Robolectric.buildActivity(MallDetail.class, new Intent().putExtra("url", "http://m.jd.com/product/1001.html")).setup().get();
		mall.findViewById(R.id.bijia_show).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.popup_list);
		// The popup holds four rows. Row 0 is the product title, and each later row reads
		// "site：price".
		assertEquals(4, rows.getCount());
		assertEquals("佳能 EOS 相机", ((Map<?, ?>) rows.getItemAtPosition(0)).get("title"));
		assertEquals("淘宝网：3899.00", ((Map<?, ?>) rows.getItemAtPosition(1)).get("title"));
		// Opening the popup leaves the button text at "比价".
		assertEquals("比价", ((Button) mall.findViewById(R.id.bijia_show)).getText().toString());
		rows.performItemClick(null, 1, 1);
		Intent shop = shadowOf(mall).getNextStartedActivity();
		// A price row opens the shop browser with id "0" and that site's buy address.
		assertEquals("0", shop.getStringExtra("id"));
		assertEquals("http://item.taobao.com/item.htm?id=7001", shop.getStringExtra("url"));
		// a site with no buy address: its row only closes the popup
		MallDetail book = Robolectric.buildActivity(MallDetail.class, new Intent().putExtra("url", "http://m.dangdang.com/product/2002")).setup().get();
		book.findViewById(R.id.bijia_show).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.popup_list)).performItemClick(null, 1, 1);
		// For this site the row has no buy address, so the tap only dismisses the popup and starts
		// nothing.
		assertTrue(!popup.isShowing() && shadowOf(book).getNextStartedActivity() == null);

		MallDetail other = Robolectric.buildActivity(MallDetail.class, new Intent().putExtra("url", "http://m.suning.com/")).setup().get();
		other.findViewById(R.id.bijia_show).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// For this page address the popup opens with no rows at all.
		assertEquals(0, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list)).getCount());
	}

	@Test
	public void shopBrowserFavouriteKeptAndTakenBack() {
		Intent open = new Intent().putExtra("url", "http://item.taobao.com/item.htm?id=7101").putExtra("id", "tb_7101")
				.putExtra("title", "纯棉短袖T恤 包邮").putExtra("pic", "http://wap.shopguide.example/pic/tb_7101.jpg");
		ShopDetail shop = Robolectric.buildActivity(ShopDetail.class, open).setup().get();
		shop.findViewById(R.id.pagefav).performClick();
		assertEquals("收藏成功，你可以在用户中心里查看收藏列表。", ShadowToast.getTextOfLatestToast());
		assertEquals("tb_7101", BstUtil.getShareData("youhushopfav", "tbfav_idlist", "", shop));
		// Besides the id list, each favourite keeps a share url under the key "tbfav_u_" plus its
		// id.
		assertEquals("http://wap.shophub.example/shareurl.php?type=tb&id=7101", BstUtil.getShareData("youhushopfav", "tbfav_u_tb_7101", "", shop));
		assertTrue(ShopHandler.shared.contains("|tb_7101"));
		shop.findViewById(R.id.pagefav).performClick();
		assertEquals("已取消收藏。", ShadowToast.getTextOfLatestToast());
		// The default "x" shows the key is kept with an empty value rather than removed.
		assertEquals("", BstUtil.getShareData("youhushopfav", "tbfav_idlist", "x", shop));
		// pageuser leads to UserActivity because no user is stored in this test.
		shop.findViewById(R.id.pageuser).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tmallItemShownAndAnUnknownOneNot() throws Exception {
		Intent open = new Intent().putExtra("url", "http://s.click.taobao.com/t?e=9001").putExtra("id", "9001").putExtra("title", "纯净水")
				.putExtra("pic", "http://wap.shopserver.example/tmall/pic/9001_m.jpg").putExtra("dprice", "39.90").putExtra("zhekou", "8.5").putExtra("credit", "7");
		final ShopDetailPage item = Robolectric.buildActivity(ShopDetailPage.class, open).setup().get();
		waitUntil(() -> text(item, R.id.shop_d_shop).length() > 0);
		assertEquals("清泉旗舰店", text(item, R.id.shop_d_shop));
		assertEquals("4.9", text(item, R.id.shop_d_service_s));
		// The discount price from the extras is shown behind a "￥ " prefix.
		assertEquals("￥ 39.90", text(item, R.id.shop_d_dprice));
		assertEquals(2, ((LinearLayout) item.findViewById(R.id.shop_d_credit)).getChildCount());
		assertEquals(2, ((GridView) item.findViewById(R.id.shop_d_comgrid)).getAdapter().getCount());
		item.findViewById(R.id.shop_d_buy).performClick();
		// Buy opens the item url with the unid and ttid query parameters appended.
		assertEquals("http://s.click.taobao.com/t?e=9001&unid=0&ttid=TTID_PLACEHOLDER", shadowOf(item).getNextStartedActivity().getStringExtra("url"));

		// putExtra changes the same intent, so only the id differs from the first screen.
		final ShopDetailPage unknown = Robolectric.buildActivity(ShopDetailPage.class, open.putExtra("id", "9999")).setup().get();
		answered();
		// For an unknown id the shop field stays empty and the default view is shown.
		assertEquals("", text(unknown, R.id.shop_d_shop));
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.shop_d_default).getVisibility());
	}
}

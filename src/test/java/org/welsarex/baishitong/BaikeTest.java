/*
 * Drives the encyclopedia screens from start to end. The tile grid starts the category page. The
 * entry screen loads its page, favourites an entry, pages to the next one and shares it. The asset
 * pages' own back buttons are run under Node.js. pageShows plays the part of the page script's
 * fetch and writes the entry's fields through setShareData, so it must run after each screen load
 * or page turn, before anything reads those fields. Each page run starts a node process in
 * src/main/assets and compares the one line it prints.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BaikeTest extends BstTestBase {
	/** baikeinfo.html's part: the entry is fetched and handed to the screen. */
	static void pageShows(BaikeDetail detail) {
		// The id comes from the screen itself, so after a page turn this fetches the new entry.
		String json = HttpDownloader.download("http://info.portal.example/baike/info.php?id=" + detail.getBaikeId());
		for (String key : new String[] { "title", "content", "prev", "next" }) {
			// The greedy leading .* makes the last "key":"..." pair win, and . stops at line
			// breaks, so the answer must be one line. If a key is missing, nothing matches and
			// replaceAll returns the whole JSON as the value. Each field is stored under its name
			// plus "now", for example titlenow.
			String value = json.replaceAll(".*\"" + key + "\":\"([^\"]*)\".*", "$1");
			detail.setShareData("youhubaikefav", key + "now", value);
		}
		// The title is taken a second time and stored as sharenow, which the share text draws on.
		detail.setShareData("youhubaikefav", "sharenow", json.replaceAll(".*\"title\":\"([^\"]*)\".*", "$1"));
	}

	@Test
	public void tileOpensTheCategoryAndAnEntryIsFavouritedAndPagedThrough() {
		BaiKeActivity grid = Robolectric.buildActivity(BaiKeActivity.class).setup().get();
		android.widget.GridView tiles = (android.widget.GridView) grid.findViewById(R.id.baikegridview);
		// Position 2 is the tile whose category extra is knowledge.
		tiles.performItemClick(null, 2, 2);
		// Only the started intent is checked here; the category page itself is not built.
		Intent cate = shadowOf(grid).getNextStartedActivity();
		assertEquals("file:///android_asset/baikecate.html", cate.getStringExtra("url"));
		assertEquals("knowledge", cate.getStringExtra("baikecate"));

		// an entry of baikecate.html opens the entry screen as goBaikeInfo does
		Intent open = new Intent().putExtra("id", "11").putExtra("cate", "生活小常识").putExtra("type", "baikeinfo");
		BaikeDetail detail = Robolectric.buildActivity(BaikeDetail.class, open).setup().get();
		// The WebView is added at run time as the first child of shopView.
		WebView web = (WebView) ((LinearLayout) detail.findViewById(R.id.shopView)).getChildAt(0);
		assertEquals("file:///android_asset/baikeinfo.html", shadowOf(web).getLastLoadedUrl());
		pageShows(detail);

		// myshop adds the current entry to the favourites. The second tap below is refused because
		// id 11 is already listed.
		detail.findViewById(R.id.myshop).performClick();
		assertEquals("收藏成功。", ShadowToast.getTextOfLatestToast());
		// The favourite list holds ids, so with one entry it is just "11".
		assertEquals("11", detail.getBaikeFavlist());
		assertEquals("毛巾用久了会发硬，可以用淘米水或者小苏打水浸泡半小时，再用清水搓洗干净，放在通风处晾干。", detail.baikeFavInfo("11", "content"));
		detail.findViewById(R.id.myshop).performClick();
		assertEquals("文章已收藏，请勿重复操作。", ShadowToast.getTextOfLatestToast());

		// Going back from entry 11 only shows a toast, while going forward moves the id to 12.
		detail.findViewById(R.id.pageback).performClick();
		assertEquals("已经是第一篇。", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.pageforward).performClick();
		assertEquals("12", detail.getBaikeId());
		// Called again so the stored fields describe entry 12, whose title the share text uses.
		pageShows(detail);
		assertTrue(detail.baikeFavPos("12") < 0);

		detail.findViewById(R.id.pageshare).performClick();
		// The started intent wraps the real share intent under EXTRA_INTENT, so the text is read
		// from the inner one.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("分享自 @生活百事通\u3000西瓜怎样挑选... http://info.portal.example/baikeinfo.php?id=12", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unknownEntryHasNoNeighbours() {
		BaikeDetail detail = Robolectric.buildActivity(BaikeDetail.class,
				new Intent().putExtra("id", "999").putExtra("cate", "搜索结果").putExtra("type", "baikesearchinfo")).setup().get();
		// pageShows is never called here, so nothing is written for id 999, and going forward only
		// shows a toast.
		detail.findViewById(R.id.pageforward).performClick();
		assertEquals("已经是最后一篇。", ShadowToast.getTextOfLatestToast());
	}

	/** A page run under Node.js: its script with the bridge faked, init() if the body calls it, its 返回, menu_goback() if defined; prints its h3 and the screen closings. */
	static final String PAGE = """
		const html = require("fs").readFileSync(process.argv[1], "utf8"), els = {}, calls = [];
		global.document = {getElementById: id => els[id] || (els[id] = {})};
		global.window = {myjs: {getCurrentBaikecate: () => process.argv[2], baikeFavList: () => "", exitWebView: () => calls.push("exit")}};
		global.XMLHttpRequest = function () { this.open = this.send = () => {}; };
		(0, eval)(html.match(/<script>([\\s\\S]*)<\\/script>/)[1]);
		if (html.includes("init()")) init();
		(0, eval)(html.match(/<button onclick="([^"]*)">返回/)[1]);
		if (typeof menu_goback == "function") menu_goback();
		console.log(html.match(/<h3>.*<\\/h3>/)[0].replace('<span id="title"></span>', els.title && els.title.innerHTML).replace(/<[^>]*>/g, "") + " " + calls);
		""";

	@Test
	public void theCategoryPageShowsItsTitleAndGoesBackWithoutTheScreensHeader() throws Exception {
		BaiKeActivity grid = Robolectric.buildActivity(BaiKeActivity.class).setup().get();
		((android.widget.GridView) grid.findViewById(R.id.baikegridview)).performItemClick(null, 3, 3);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		// shop_dbg is hidden, so the page has to draw its own heading and 返回 button.
		assertEquals(View.GONE, web.findViewById(R.id.shop_dbg).getVisibility());
		// Back is passed into the page as a call to menu_goback rather than closing the screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:menu_goback();", shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.shopView)).getChildAt(0)).getLastLoadedUrl());
		// every page shown without the header (the tiles', the favourites' and the search's) has its title and a 返回 that closes the screen
		String[][] pages = { { "baikecate.html", "返回 育婴宝典 exit,exit" }, { "baikefav.html", "返回 百科收藏 exit" }, { "baikesearch.html", "返回 百科搜索 exit" } };
		// Each expected line is the h3 text with its tags stripped, followed by the recorded
		// bridge calls joined by commas. In baikecate both its 返回 and its menu_goback call
		// exitWebView, which gives exit,exit.
		for (String[] page : pages) {
			// node -e places the page name at process.argv[1] and the category at argv[2], which
			// the faked getCurrentBaikecate returns, so baikecate's title follows the tile picked
			// above. In PAGE, (0, eval) runs the script in global scope, so init and menu_goback
			// can be found as globals. stderr is merged so that a script error shows up in the
			// compared text.
			Process node = new ProcessBuilder("node", "-e", PAGE, page[0], web.getCurrentBaikecate()).directory(new File("src/main/assets")).redirectErrorStream(true).start();
			// readAllBytes returns once node closes its output, and trim drops console.log's
			// newline.
			assertEquals(page[1], new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		}
	}
}

/*
 * Checks that the hotel screen opens on its default chain, that choosing another chain in the
 * brand popup reloads both the title and the page, and that a new instance of the screen starts on
 * the chosen chain.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Hotel chains (the home grid's 酒店查询 cell): the chain picked in the popup is shown and kept. */
public class CaiPiaoActivityTest extends BstTestBase {
	@Test
	public void chainPickedInPopupIsLoadedAndKept() {
		CaiPiaoActivity a = Robolectric.buildActivity(CaiPiaoActivity.class).setup().get();
		TextView title = a.findViewById(R.id.title);
		// The WebView is the first child of shopView.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.shopView)).getChildAt(0);
		assertEquals("酒店查询 - 如家", title.getText().toString());
		assertEquals("http://m.homeinns.com/hotels/search", shadowOf(web).getLastLoadedUrl());

		TextView brand = a.findViewById(R.id.myshop);
		assertTrue(brand.isShown());
		assertEquals("品牌", brand.getText().toString());
		brand.performClick();
		// The popup is reached through the application's shadow, and its list has one row per
		// chain, three in all.
		ListView list = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 switches both the title and the loaded site.
		list.performItemClick(null, 1, 1);
		assertEquals("酒店查询 - 汉庭", title.getText().toString());
		assertEquals("http://m.huazhu.com/Hotel", shadowOf(web).getLastLoadedUrl());

		// A second activity built without extras shows the picked chain, so the choice outlives
		// the first instance.
		CaiPiaoActivity again = Robolectric.buildActivity(CaiPiaoActivity.class).setup().get();
		assertEquals("酒店查询 - 汉庭", ((TextView) again.findViewById(R.id.title)).getText().toString());
	}
}

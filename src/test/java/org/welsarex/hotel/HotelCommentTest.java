/*
 * Opens the review screen for a hotel id and checks the counts on the three tabs and the
 * percentage figure. It also checks that choosing a tab swaps which list is visible. A hotel with
 * no reviews shows zero counts and 0%.
 */
package org.welsarex.hotel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

/** Reviews (from the details' 好评率 row): counts and lists per good, neutral and bad tab. */
public class HotelCommentTest extends BstTestBase {
	/**
	 * The screen takes the hotel id from hotel_id in bstchuxingdata rather than from its intent,
	 * so the id must be stored before the activity is built. The loading view turning GONE marks
	 * the end of the load, using waitUntil from BstTestBase.
	 */
	private HotelComment open(String hid) throws Exception {
		BstUtil.setShareData("bstchuxingdata", "hotel_id", hid, RuntimeEnvironment.getApplication());
		HotelComment a = Robolectric.buildActivity(HotelComment.class).setup().get();
		View loading = a.findViewById(R.id.loading);
		waitUntil(() -> loading.getVisibility() == View.GONE);
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void reviewsPerTab() throws Exception {
		HotelComment a = open("1001");
		// Labels are read through the decor view; the lists are read from the activity itself.
		View root = a.getWindow().getDecorView();
		assertEquals("好评（2）", text(root, R.id.hotel_com1));
		assertEquals("中评（1）", text(root, R.id.hotel_com2));
		assertEquals("差评（1）", text(root, R.id.hotel_com3));
		assertEquals("75%", text(root, R.id.hotel_compoint));
		ListView good = a.findViewById(R.id.hotel_com_l1), bad = a.findViewById(R.id.hotel_com_l3);
		assertEquals(2, good.getAdapter().getCount());

		// Choosing the bad tab hides the good list and shows the bad one. Each item is a map whose
		// content key holds the review text.
		a.findViewById(R.id.hotel_com3).performClick();
		assertEquals(View.GONE, good.getVisibility());
		assertEquals(View.VISIBLE, bad.getVisibility());
		assertEquals("早餐太少。", ((Map<?, ?>) bad.getAdapter().getItem(0)).get("content"));
	}

	@Test
	public void hotelWithoutReviews() throws Exception {
		// With no reviews, the good count still renders as （0） and the figure reads 0%.
		View root = open("1003").getWindow().getDecorView();
		assertEquals("好评（0）", text(root, R.id.hotel_com1));
		assertEquals("0%", text(root, R.id.hotel_compoint));
	}
}

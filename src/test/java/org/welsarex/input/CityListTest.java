package org.welsarex.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.R;

public class CityListTest extends BstTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	private CityList pick(String page, String typed, int row) {
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, false);
		CityList list = Robolectric.buildActivity(CityList.class, new Intent().putExtra("page", page)).setup().get();
		((EditText) list.findViewById(R.id.input_search)).setText(typed);
		ListView found = (ListView) list.findViewById(typed.isEmpty() ? R.id.city_list : R.id.city_list2);
		found.performItemClick(null, row, 0);
		assertTrue(list.isFinishing());
		return list;
	}

	@Test
	public void aHotelCityIsKeptWithTheTravelDataAndOthersWithTheShopData() {
		CityList list = pick("hotel_city", "阳", 2);
		ListView found = (ListView) list.findViewById(R.id.city_list2);
		assertEquals("[沈阳, 安阳, 洛阳]", "[" + found.getAdapter().getItem(0) + ", " + found.getAdapter().getItem(1) + ", "
				+ found.getAdapter().getItem(2) + "]");
		assertEquals(3, found.getAdapter().getCount());
		assertEquals("洛阳", app.getSharedPreferences("bstchuxingdata", 0).getString("hotel_city", ""));
		pick("travel_city", "", 1);
		assertEquals("上海", app.getSharedPreferences("bstshopdata", 0).getString("travel_city", ""));
		assertEquals("", app.getSharedPreferences("bstchuxingdata", 0).getString("travel_city", ""));
	}
}

/*
 * Checks where the life tab sends the user. Each grid cell is found by its label and clicked. The
 * header button is clicked twice, before and after a user id is stored, to show that its target
 * changes once that id exists.
 */
package org.welsarex.baishitong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;
import org.welsarex.weizhang.WeiZhang;

/** The life tab's cells and header button open the traffic, encyclopedia and user screens. */
public class RoutesTest extends BstTestBase {
	/**
	 * Clicks every grid cell whose item map holds the given title under "txt", then pops the next
	 * activity started from the tab. If no cell matches, nothing is clicked, and the caller gets
	 * whatever start is still queued, or null.
	 */
	static Intent cell(Activity tab, String title) {
		GridView grid = (GridView) tab.findViewById(R.id.maingridview);
		for (int i = 0; i < grid.getCount(); i++) {
			if (title.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("txt"))) grid.performItemClick(null, i, i);
		}
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void lifeTabOpensTrafficEncyclopediaAndUserScreens() {
		ShengHuoActivity life = Robolectric.buildActivity(ShengHuoActivity.class).setup().get();
		assertEquals(WeiZhang.class.getName(), cell(life, "违章查询").getComponent().getClassName());
		assertEquals(BaiKeActivity.class.getName(), cell(life, "生活百科").getComponent().getClassName());
		life.findViewById(R.id.user_top).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(life).getNextStartedActivity().getComponent().getClassName());
		// Storing bstuser_tid in bstuserdata is what switches the header's target, so the same
		// click now opens UserPage instead of UserActivity.
		life.getSharedPreferences("bstuserdata", 0).edit().putString("bstuser_tid", "imei_1").commit();
		life.findViewById(R.id.user_top).performClick();
		assertEquals(UserPage.class.getName(), shadowOf(life).getNextStartedActivity().getComponent().getClassName());
	}
}

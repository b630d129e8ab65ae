/*
 * Opens the transit-plan map for plan 0 between two stops in the stored bus city. It checks that
 * exactly one overlay is drawn and that the map is centred on the plan's start, compared as
 * latitude in microdegrees.
 */
package org.welsarex.gongjiao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.R;

public class BusHuanchengMapTest extends BstTestBase {
	@Test
	public void aTransitPlanIsDrawnFromItsStart() {
		RuntimeEnvironment.getApplication().getSharedPreferences("gj", 0).edit().putString("gjdb_city", "郑州").commit();
		Intent plan = new Intent().putExtra("qidian", "火车站").putExtra("zhongdian", "郑州大学").putExtra("position", 0);
		BusHuanchengMap map = Robolectric.buildActivity(BusHuanchengMap.class, plan).setup().get();
		// Idling runs the posted work that builds the route, so the overlays and centre are read
		// only after it has drawn.
		shadowOf(Looper.getMainLooper()).idle();
		MapView view = (MapView) map.findViewById(R.id.map);
		assertEquals(1, view.getOverlays().size());
		assertEquals(34746107, view.getMapCenter().getLatitudeE6());
	}
}

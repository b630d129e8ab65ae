/*
 * Covers the nearby search. A keyword or a chosen category on the start screen is handed to
 * MapResult as the input extra, and MapResult shows search results, a single place or a bus line
 * as map overlays. showMap builds the map screen and idles the main looper so the posted search
 * results are drawn before the overlays are read. The tests then tap markers and popup buttons,
 * and check overlays, toasts and the map centre.
 */
package org.welsarex.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.R;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;

public class NearbyTest extends BstTestBase {
	/**
	 * Returns the map's own overlay list, so later changes, such as a route replacing the markers,
	 * show up in the same list the caller holds.
	 */
	private static List<Overlay> showMap(Intent intent) {
		MapResult map = Robolectric.buildActivity(MapResult.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapView) map.findViewById(R.id.myMap)).getOverlays();
	}

	@Test
	public void keywordOrCategoryOpensTheMap() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		((EditText) start.findViewById(R.id.inputText)).setText("银行");
		start.findViewById(R.id.submitButton).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MapResult.class.getName(), next.getComponent().getClassName());
		assertEquals("银行", next.getStringExtra("input"));

		ListView list = (ListView) start.findViewById(R.id.listView);
		// A real row view from the adapter is passed as the clicked view. Item 4 of the dialog
		// this opens becomes the input extra.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals("如家快捷酒店", shadowOf(start).getNextStartedActivity().getStringExtra("input"));
	}

	@Test
	public void placesNearMeNearestFirstWithDetailsAndRoute() {
		List<Overlay> overlays = showMap(new Intent().putExtra("input", "餐馆"));
		// The POI overlay is the last one added. Results come nearest first, so position 0 is the
		// closest place.
		PoiOverlay places = (PoiOverlay) overlays.get(overlays.size() - 1);
		assertEquals(3, places.size());
		assertEquals("肯德基(王府井店)", places.getPoi(0).name);
		assertEquals("麦当劳(东单店)", places.getPoi(2).name);

		((MapResult.PoiOverItemNow) places).onTap(0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.map_notice2).getVisibility());
		popup.findViewById(R.id.map_detail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成功，查看详情页面", ShadowToast.getTextOfLatestToast());

		popup.findViewById(R.id.map_daohang).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays.size());
		assertTrue(overlays.get(0) instanceof RouteOverlay);
	}

	@Test
	public void unknownKeywordOrBusLineFindsNothing() {
		// An unknown keyword still leaves one overlay, while an unknown bus line leaves none; both
		// report the search error code in a toast.
		assertEquals(1, showMap(new Intent().putExtra("input", "不存在的地方")).size());
		assertEquals("抱歉，未找到结果iError=100", ShadowToast.getTextOfLatestToast());
		assertEquals(0, showMap(new Intent().putExtra("buscity", "郑州").putExtra("busline", "999路")).size());
		assertEquals("抱歉，未找到结果iError=100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onePlaceShowsOneMarker() {
		// Coordinates arrive as float extras but the marker stores integer microdegrees, so the
		// check allows a delta of 1 for float rounding.
		List<Overlay> overlays = showMap(new Intent().putExtra("name", "北京饭店").putExtra("lat", 39.913604f).putExtra("lng", 116.416021f));
		PoiOverlay place = (PoiOverlay) overlays.get(0);
		assertEquals(1, overlays.size());
		assertEquals(1, place.size());
		assertEquals(39913604, place.getPoi(0).pt.getLatitudeE6(), 1);
		((MapResult.PoiOverItemList) place).onTap(0);
		assertEquals("北京饭店", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busLineDrawsItsRoute() {
		MapResult map = Robolectric.buildActivity(MapResult.class,
				new Intent().putExtra("buscity", "郑州").putExtra("busline", "1路")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView view = (MapView) map.findViewById(R.id.myMap);
		assertEquals(1, view.getOverlays().size());
		assertTrue(view.getOverlays().get(0) instanceof RouteOverlay);
		// The centre latitude, in microdegrees, is the same start value the transit-plan map test
		// expects.
		assertEquals(34746107, view.getMapCenter().getLatitudeE6());
	}
}

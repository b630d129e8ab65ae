// Stand-in for the Baidu map SDK's ItemizedOverlay: holds its items and hands a tap near an item to
// onTap(index); it draws nothing (no map renderer).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	/**
	 * Both arguments are ignored here; the SDK's overlay draws its items with this default marker.
	 */
	public ItemizedOverlay(Drawable marker, MapView mapView) {
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public void addItem(List<OverlayItem> list) {
		items.addAll(list);
	}

	void removeAll() {
		items.clear();
	}

	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Projection pj = mapView.getProjection();
		Point tap = pj.toPixels(pt, null);
		int hit = -1;
		double best = 24 * mapView.getResources().getDisplayMetrics().density;
		for (int i = 0; i < size(); i++) {
			Point p = pj.toPixels(createItem(i).point, null);
			double d = Math.hypot(p.x - tap.x, p.y - tap.y);
			if (d <= best) {
				best = d;
				hit = i;
			}
		}
		return hit >= 0 && onTap(hit);
	}
}

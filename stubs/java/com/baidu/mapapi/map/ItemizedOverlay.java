// Stand-in for the Baidu map SDK's ItemizedOverlay: holds its items, draws their markers and hands a
// tap near an item to onTap(index).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private Drawable marker;
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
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

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFD03030);
		for (int i = 0; i < size(); i++) {
			OverlayItem item = createItem(i);
			Point p = mapView.getProjection().toPixels(item.point, null);
			Drawable d = item.marker != null ? item.marker : marker;
			if (d == null) {
				canvas.drawCircle(p.x, p.y, 8, paint);
			} else {
				int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 16, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 16;
				d.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
				d.draw(canvas);
			}
		}
	}
}

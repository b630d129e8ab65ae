// Stand-in for the Baidu map SDK's TransitOverlay: holds a transit plan and draws its rides as lines.
package com.baidu.mapapi.map;

import java.util.List;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; plan != null && i < plan.getNumLines(); i++) {
			MKLine line = plan.getLine(i);
			drawLine(canvas, mapView, java.util.Arrays.asList(line.getGetOnStop().pt, line.getGetOffStop().pt));
		}
	}

	static void drawLine(Canvas canvas, MapView mapView, List<GeoPoint> points) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF2080FF);
		paint.setStrokeWidth(6);
		Point last = null;
		for (GeoPoint g : points) {
			Point p = mapView.getProjection().toPixels(g, null);
			if (last != null) {
				canvas.drawLine(last.x, last.y, p.x, p.y, paint);
			}
			last = p;
		}
	}
}

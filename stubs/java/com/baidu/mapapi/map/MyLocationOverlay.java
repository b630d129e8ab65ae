// Stand-in for the Baidu map SDK's MyLocationOverlay: holds and draws the user's position.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public boolean enableCompass() {
		return true;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (data != null) {
			Point p = mapView.getProjection().toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF2060E0);
			canvas.drawCircle(p.x, p.y, 10, paint);
		}
	}
}

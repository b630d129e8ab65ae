// Stand-in for the Baidu map SDK's Projection: a flat projection around the MapView's centre, at the
// scale of its zoom level (256 pixels for the whole world at level 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, mapView.getController().zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double scale = degreesPerPixel() * 1e6;
		return new GeoPoint(c.getLatitudeE6() - (int) ((y - mapView.getHeight() / 2) * scale),
				c.getLongitudeE6() + (int) ((x - mapView.getWidth() / 2) * scale));
	}

	public Point toPixels(GeoPoint point, Point out) {
		GeoPoint c = mapView.getMapCenter();
		double scale = degreesPerPixel() * 1e6;
		if (out == null) {
			out = new Point();
		}
		out.set(mapView.getWidth() / 2 + (int) ((point.getLongitudeE6() - c.getLongitudeE6()) / scale),
				mapView.getHeight() / 2 - (int) ((point.getLatitudeE6() - c.getLatitudeE6()) / scale));
		return out;
	}
}

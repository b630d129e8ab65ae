// Stand-in for the Baidu map SDK's Overlay: the base of every layer a MapView holds.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}

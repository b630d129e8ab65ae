// Stand-in for the Baidu map SDK's RouteOverlay: holds a route and draws it as a line.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route != null) {
			TransitOverlay.drawLine(canvas, mapView, route.getPoints());
		}
	}
}

// Stand-in for the Baidu map SDK's MapController: keeps the centre and zoom level of its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mapView;
	GeoPoint center = new GeoPoint(39915000, 116404000);
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public float setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.invalidate();
		return zoom;
	}

	public void enableClick(boolean enable) {
	}
}

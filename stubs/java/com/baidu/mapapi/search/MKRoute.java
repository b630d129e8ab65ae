// Stand-in for the Baidu map SDK's MKRoute: a route as the points it passes, of which callers read the start.
package com.baidu.mapapi.search;

import java.util.List;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}

	public GeoPoint getStart() {
		return points.get(0);
	}
}

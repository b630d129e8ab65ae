// Stand-in for the Baidu map SDK's MKRoutePlan: one plan of a driving search.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("route " + index);
		}
		return route;
	}
}

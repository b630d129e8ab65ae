// Stand-in for the Baidu map SDK's MKBusLineResult: a bus line's route through its stops.
package com.baidu.mapapi.search;

public class MKBusLineResult {
	private MKRoute route;

	MKBusLineResult(MKRoute route) {
		this.route = route;
	}

	public MKRoute getBusRoute() {
		return route;
	}
}

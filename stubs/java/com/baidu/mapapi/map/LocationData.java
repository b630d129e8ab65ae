// Stand-in for the Baidu map SDK's LocationData: the position a MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude, longitude;
	public float accuracy, direction;
}

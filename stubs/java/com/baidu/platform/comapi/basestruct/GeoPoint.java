// Stand-in for the Baidu map SDK's GeoPoint: a point in microdegrees (degrees times 1e6).
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int latE6, lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}
}

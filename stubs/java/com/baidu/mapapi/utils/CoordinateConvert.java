// Stand-in for the Baidu map SDK's CoordinateConvert: the published GCJ-02 to BD-09 conversion.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	public static GeoPoint fromGcjToBaidu(GeoPoint p) {
		double x = p.getLongitudeE6() / 1e6, y = p.getLatitudeE6() / 1e6, k = Math.PI * 3000 / 180;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * k);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * k);
		return new GeoPoint((int) ((z * Math.sin(theta) + 0.006) * 1e6), (int) ((z * Math.cos(theta) + 0.0065) * 1e6));
	}
}

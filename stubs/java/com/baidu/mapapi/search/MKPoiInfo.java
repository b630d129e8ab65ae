// Stand-in for the Baidu map SDK's MKPoiInfo: one place (ePoiType 0 a place, 1 a bus stop, 2 a bus line).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name, uid;
	public GeoPoint pt;
	public int ePoiType;
	public boolean hasCaterDetails;
}

// Stand-in for the Baidu map SDK's MKAddrInfo: a geocoding answer (no search here asks for one).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public GeoPoint geoPt;
}

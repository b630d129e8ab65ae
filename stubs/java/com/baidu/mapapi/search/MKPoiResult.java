// Stand-in for the Baidu map SDK's MKPoiResult: the places a place search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private ArrayList<MKPoiInfo> pois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public int getNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}

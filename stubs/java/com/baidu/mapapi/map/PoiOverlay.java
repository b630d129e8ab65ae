// Stand-in for the Baidu map SDK's PoiOverlay: marks the places of a search result.
package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

public class PoiOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		super(null, mapView);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois = data;
		removeAll();
		for (MKPoiInfo poi : data) {
			addItem(new OverlayItem(poi.pt, poi.name, poi.name));
		}
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}
}

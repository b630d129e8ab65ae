// Stand-in for the Baidu map SDK's MKLine: one ride of a transit plan.
package com.baidu.mapapi.search;

public class MKLine {
	private String title;
	private MKPoiInfo on, off;
	private int via;

	MKLine(String title, MKPoiInfo on, MKPoiInfo off, int via) {
		this.title = title;
		this.on = on;
		this.off = off;
		this.via = via;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return on;
	}

	public MKPoiInfo getGetOffStop() {
		return off;
	}

	public int getNumViaStops() {
		return via;
	}
}

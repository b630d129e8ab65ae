// Stand-in for the Baidu map SDK's MKTransitRoutePlan: one plan of a transit search, as its rides.
package com.baidu.mapapi.search;

import java.util.List;

public class MKTransitRoutePlan {
	private List<MKLine> lines;

	MKTransitRoutePlan(List<MKLine> lines) {
		this.lines = lines;
	}

	public int getNumLines() {
		return lines.size();
	}

	public MKLine getLine(int index) {
		return lines.get(index);
	}
}

// Stand-in for the Baidu map SDK's MKSuggestionResult: the names a suggestion search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	private ArrayList<MKSuggestionInfo> list;

	MKSuggestionResult(ArrayList<MKSuggestionInfo> list) {
		this.list = list;
	}

	public int getSuggestionNum() {
		return list.size();
	}

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return list;
	}
}

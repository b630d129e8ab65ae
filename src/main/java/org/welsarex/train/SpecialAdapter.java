package org.welsarex.train;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The list adapter of the train results and the user's rebate lists: rows are maps bound to a row
 * layout by key, and the list is kept by reference, so rows appended later show after
 * notifyDataSetChanged().
 */
public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}

/*
 * Sets the small_handler_activity layout and looks up its tab1 group and list1 list, but attaches
 * no data or listeners to either.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

public class SmallHandlerListBottom extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.small_handler_activity);
		ViewGroup tab1 = (ViewGroup)findViewById(R.id.tab1);
		ListView list1 = (ListView) findViewById(R.id.list1);
	}
}

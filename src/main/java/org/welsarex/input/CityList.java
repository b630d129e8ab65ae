/*
 * Merges the comma-separated groups from getHotelCity into one list without duplicates, in
 * first-seen order, and shows it. While the search box holds text, the full list is hidden and a
 * second list shows only the cities containing that text. A tap in either list stores the city
 * according to page and closes the screen.
 */
package org.welsarex.input;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.gongjiao.BusUtils;

// 城市选择列表
public class CityList extends Activity {
	/**
	 * Lists the hot cities and the cities of newbst.db's hotel_c, filters them as the user types, and
	 * stores the pick under the "page" key: hotel_city in "bstchuxingdata", tuangou_city and
	 * travel_city in "bstshopdata", where their callers read it back.
	 */
	private String page;
	private EditText input_search;
	private ArrayList<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_citylist);
		page = getIntent().getStringExtra("page");

		BusUtils busUtils = new BusUtils(this, "newbst.db");
		for (String group : busUtils.getHotelCity()) {
			// For example, "北京,上海," and "上海,广州" give 北京, 上海, 广州: empty pieces and repeats are
			// dropped.
			for (String city : group.split(",")) {
				if (!city.equals("") && !cities.contains(city)) cities.add(city);
			}
		}
		showList((ListView) findViewById(R.id.city_list), cities);

		input_search = (EditText) findViewById(R.id.input_search);
		input_search.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Recomputes on every edit from the whole box text.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = input_search.getText().toString();
				boolean search = !content.equals("");
				// An empty box shows the full list again.
				findViewById(R.id.city_layout).setVisibility(search ? View.GONE : View.VISIBLE);
				findViewById(R.id.city_layout2).setVisibility(search ? View.VISIBLE : View.GONE);
				ArrayList<String> found = new ArrayList<String>();
				for (String city : cities) {
					// Plain substring match against each city name.
					if (city.indexOf(content) >= 0) found.add(city);
				}
				showList((ListView) findViewById(R.id.city_list2), found);
			}
		});
	}

	/**
	 * The listener captures this list's own data, so a position always maps to the city shown in
	 * that list.
	 */
	private void showList(ListView list, final ArrayList<String> data) {
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.travel_listitem, R.id.name, data));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Only hotel_city goes into bstchuxingdata; any other page value goes through
				// setTuangouData.
				if (page.equals("hotel_city")) {
					BstUtil.setShareData("bstchuxingdata", page, data.get(pos), CityList.this);
				} else {
					BstUtil.setTuangouData(page, data.get(pos), CityList.this);
				}
				finish();
			}
		});
	}
}

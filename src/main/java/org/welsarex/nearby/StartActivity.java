/*
 * Shows a search box and a list of place categories, and turns either typed text or a chosen
 * keyword into an Intent for MapResult that carries the text in the "input" extra. onCreate builds
 * each list row as a map keyed "icon", "sort" and "turn", which the SimpleAdapter binds to the row
 * layout's views. Tapping a row opens a dialog of that category's keywords, taken from the String
 * arrays at the end of the class. Picking a keyword starts MapResult. An analytics event keyed
 * "nearby_html" is begun in onCreate and ended in onDestroy, so it spans the activity's life.
 */
package org.welsarex.nearby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.R;

public class StartActivity extends Activity {
	private Button submitButton;
	private EditText inputText;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, because the platform rejects window
		// features requested after the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearbymain);

		// The same key is passed to onEventEnd in onDestroy, so changing one key without the other
		// leaves the event unpaired.
		MobclickAgent.onEventBegin(this, "nearby_html");

		submitButton = (Button) findViewById(R.id.submitButton);
		inputText = (EditText) findViewById(R.id.inputText);
		listView = (ListView) findViewById(R.id.listView);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is read when the button is clicked, so whatever is in the box then is
				// sent; an empty box sends an empty string.
				String value = inputText.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("input", value);
				// The target class is resolved against the application context, but the launch
				// goes through the activity itself. The new screen therefore joins this activity's
				// task without needing FLAG_ACTIVITY_NEW_TASK.
				intent.setClass(getApplicationContext(), MapResult.class);
				StartActivity.this.startActivity(intent);

			}
		});

		// Each map becomes one row, and the adapter looks up each key of its from array in that
		// row's map.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> item = new HashMap<String, Object>();
		HashMap<String, Object> item2 = new HashMap<String, Object>();
		HashMap<String, Object> item3 = new HashMap<String, Object>();
		HashMap<String, Object> item4 = new HashMap<String, Object>();
		HashMap<String, Object> item5 = new HashMap<String, Object>();
		HashMap<String, Object> item6 = new HashMap<String, Object>();
		HashMap<String, Object> item7 = new HashMap<String, Object>();
		HashMap<String, Object> item8 = new HashMap<String, Object>();

		// The icon is stored as an Integer drawable resource id. SimpleAdapter sets an Integer
		// bound to an ImageView as an image resource, while the String values are set as TextView
		// text.
		item.put("icon", R.drawable.catering);
		item.put("sort", "餐饮");
		item.put("turn", ">");

		item2.put("icon", R.drawable.entertain);
		item2.put("sort", "娱乐");
		item2.put("turn", ">");

		item3.put("icon", R.drawable.traffic);
		item3.put("sort", "交通");
		item3.put("turn", ">");

		item4.put("icon", R.drawable.bank);
		item4.put("sort", "银行");
		item4.put("turn", ">");

		item5.put("icon", R.drawable.lodging);
		item5.put("sort", "住宿");
		item5.put("turn", ">");

		item6.put("icon", R.drawable.shopping);
		item6.put("sort", "购物");
		item6.put("turn", ">");

		item7.put("icon", R.drawable.life);
		item7.put("sort", "生活");
		item7.put("turn", ">");

		item8.put("icon", R.drawable.shopping);
		item8.put("sort", "团购");
		item8.put("turn", ">");

		// The order of these adds fixes each row's position. The click handler below maps ids 0 to
		// 6 to categories in this same order, so any reordering here must be mirrored there.
		data.add(item);
		data.add(item2);
		data.add(item3);
		data.add(item4);
		data.add(item5);
		data.add(item6);
		data.add(item7);

		// The from and to arrays pair by index: "icon" fills R.id.icon, "sort" fills R.id.sort and
		// "turn" fills R.id.turn inside each nearbyitem row.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data,
				R.layout.nearbyitem,
				new String[] { "icon", "sort", "turn" }, new int[] { R.id.icon,
						R.id.sort, R.id.turn });

		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// SimpleAdapter reports each item's id as its position, so id equals the index of
				// the tapped row. For example, tapping the third row (交通) gives id 2 and opens the
				// trafficItem dialog.
				if (id == 0) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("餐饮")
							.setItems(cateringItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											// which is the index of the tapped entry in the array
											// passed to setItems, so cateringItem[which] is
											// exactly the label the user saw, and it is sent as
											// the query.
											String key = cateringItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();

				}

				// Each branch repeats the same pattern with its own title and array, so a new
				// category needs a new row above, a new array below and a matching id branch here.
				if (id == 1) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("娱乐")
							.setItems(entertainItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = entertainItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();
				}

				if (id == 2) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("交通")
							.setItems(trafficItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = trafficItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();
				}

				if (id == 3) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("银行")
							.setItems(bankItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = bankItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();
				}

				if (id == 4) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("住宿")
							.setItems(lodgingItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = lodgingItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();
				}

				if (id == 5) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("购物")
							.setItems(shoppingItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = shoppingItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();
				}

				if (id == 6) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("生活")
							.setItems(lifeItem,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = lifeItem[which]
													.toString();
											Intent intent = new Intent();
											intent.putExtra("input", key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();
				}

				if (id == 7) {
					new AlertDialog.Builder(StartActivity.this)
							.setTitle("团购")
							.setItems(tuangou,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											String key = tuangou[which]
													.toString();
											Intent intent = new Intent();
											// Unlike the other branches, this one prefixes the
											// keyword with "团购---", so picking 美食 sends "团购---美食"
											// as the input extra.
											intent.putExtra("input", "团购---"
													+ key);
											intent.setClass(
													getApplicationContext(),
													MapResult.class);
											StartActivity.this
													.startActivity(intent);
										}
									}).create().show();

				}

			}
		});

	}

	@Override
	// Called before the activity is destroyed;
	protected void onDestroy() {
		// Closes the analytics event opened in onCreate under the same "nearby_html" key.
		MobclickAgent.onEventEnd(this, "nearby_html");
		super.onDestroy();
	}

	/**
	 * These arrays are instance fields, so their initializers run during construction, before
	 * onCreate. That lets the dialog listeners above read them even though they are declared after
	 * the method.
	 */
	private String[] cateringItem = new String[] { "餐馆", "中餐", "快餐", "咖啡厅",
			"肯德基", "麦当劳", "必胜客" };

	private String[] entertainItem = new String[] { "ktv", "网吧", "电影院",
			"酒吧", "景点", "洗浴", "桑拿", "游泳馆" };

	private String[] trafficItem = new String[] { "公交站", "加油站", "地铁", "停车场",
			"火车站", "长途汽车站", "火车票代售点" };

	/**
	 * Entries are sent verbatim as the MapResult input, so the label shown in the dialog is the
	 * exact query text.
	 */
	private String[] bankItem = new String[] { "银行", "ATM", "交通银行", "工商银行",
			"中国银行", "建设银行", "农业银行", "交通银行", "邮政储蓄" };

	private String[] lodgingItem = new String[] { "宾馆", "酒店", "旅馆", "招待所",
			"如家快捷酒店", "汉庭快捷酒店", "7天快捷酒店" };

	private String[] shoppingItem = new String[] { "超市", "商场", "便利店", "市场",
			"菜市场", "药店", "书店", "花店" };

	private String[] lifeItem = new String[] { "医院", "学校", "邮局", "公园",
			"移动营业厅" };

	/**
	 * These labels are prefixed with "团购---" by the id 7 branch before they are sent.
	 */
	private String[] tuangou = new String[] { "美食", "娱乐", "丽人", "生活", "购物",
			"酒店/旅游" };

}

/*
 * Shows the stations matching a bus station query passed in the "chezhan" intent extra. Depending
 * on the "bus_method" preference, the results come either from a downloaded JSON response or from
 * a local city database. A background thread fills the shared field result and then posts an empty
 * message. bindHandler, running on the thread that created the activity, reads that field and
 * binds the list to the ListView. Tapping a row pulls the route name out of its text and opens
 * BusCheciResult for it.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class BusChezhanResult extends Activity {
	private String chezhan;
	private ListView listviewResult;
	private ProgressDialog pDialog;
	private TextView subTitle;
	private HashMap<String, Object> result;
	private String bus_method;
	private String dbcity;
	private String cityname;
	private BusUtils busUtils;

	/**
	 * The message carries no data: the handler reads result, which the download thread set before
	 * sending. If "result" or "subtitle" is missing, the cast or toString throws and the exception
	 * is only printed, so the list stays unbound.
	 */
	private Handler bindHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			try {
			final List<Map<String, Object>> list = (List<Map<String, Object>>) result
					.get("result");
			String subtitle = result.get("subtitle").toString();
			subTitle.setText(subtitle);
			SimpleAdapter adapter = new SimpleAdapter(
					BusChezhanResult.this,
					list, // listems数据源
					R.layout.bus_chezhan_result, // listItem的XML布局实现
					new String[] { "chezhan" }, // 动态数组与listItem对应的子项
					new int[] { R.id.chezhan_result } // listItem的XML文件里面的一个TextView id
			);
			listviewResult.setAdapter(adapter);
			listviewResult.setCacheColorHint(0);
			listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> adapter, View v,
						int position, long id) {

					HashMap<String, Object> filenode = (HashMap<String, Object>) list
							.get(position);
					String checi=(String)filenode.get("chezhan");
					 // The greedy group takes the text from the first ':' to the last '——', e.g.
					 // "站:12路——火车站" gives "12路". A row without this shape opens nothing.
					 Pattern p = Pattern.compile(":(.*)——");
					 Matcher m = p.matcher(checi);
					if(m.find()){
					Intent intent = new Intent();
					intent.setClass(BusChezhanResult.this, BusCheciResult.class);
					intent.putExtra("checi", m.group(1));
					startActivity(intent);
					}
				}
			});
			} catch (Exception e) {e.printStackTrace();}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bus_result);

		pDialog = new ProgressDialog(this);
		listviewResult = (ListView) findViewById(R.id.listviewResult);
		subTitle = (TextView) findViewById(R.id.subtitle);
		/* 读取公交最新城市 */
		SharedPreferences settings = getSharedPreferences("gj",
				MODE_PRIVATE);
		// dbcity is used both as the online query's city parameter and as the local database file
		// name (dbcity + ".db"); cityname only feeds the title.
		dbcity = BstUtil.getBusCity("db",this);
		cityname = BstUtil.getBusCity("name",this);
		// "0" means online lookup; any other stored value uses the local database.
		bus_method = settings.getString("bus_method", "0");
		
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(cityname + "公交");
		chezhan = this.getIntent().getStringExtra("chezhan");
		
		// Only online mode needs the network. Networkif returning 0 is treated as offline, and
		// then no query runs at all.
		if (bus_method.equals("0") && BstUtil.Networkif(this) == 0) {
			Toast.makeText(this, "联网错误，请确认网络连接正常后再使用在线查询",
					Toast.LENGTH_LONG).show();
		} else {
			bindData();
		}
	}

	/* 后台查询车站数据（在线或本地数据库） */
	private void bindData() {
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread downloadThread = new Thread() {

			@Override
			public void run() {
				String resultData = "";
						if (bus_method.equals("0")) {
							resultData =HttpDownloader.download("http://wap.transit.example/bus/chezhan.php?city="
									+ dbcity + "&chezhan=" + URLEncoder.encode(chezhan));

						} else {	
							// In local mode BusUtils returns the finished result map, so the JSON
							// parsing below is skipped.
							busUtils=new BusUtils(BusChezhanResult.this, dbcity+".db");
							result = busUtils.getChezhanResult(chezhan);
						}
				
				// A fresh map is created before parsing because parseJson only puts keys into
				// result and never assigns it.
				if(bus_method.equals("0")){
					// 解析结果数据
					result = new HashMap<String, Object>();
					parseJson(resultData);
				}
				// 更新界面线程
				Message msg = new Message();
				// Sent only after result is filled, so the handler never sees the map from an
				// earlier state of this thread.
				bindHandler.sendMessage(msg);
				// 关闭对话框
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		downloadThread.start();
	}

	// 解析结果数据
	private void parseJson(final String resultData) {
		JsonReader reader = new JsonReader(new StringReader(resultData));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// The expected shape is an object with a "subtitle" string, a "result" array of
			// strings and a "status" string; other keys are skipped. Each array string becomes its
			// own map under "chezhan", the key the adapter reads.
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("subtitle")) {
					result.put("subtitle", reader.nextString());
				} else if (key.equals("result")) {
					reader.beginArray();
					while (reader.hasNext()) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("chezhan", reader.nextString());
						list.add(map);
					}
					reader.endArray();
					result.put("result", list);
				} else if (key.equals("status")) {
					result.put("status", reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			// On any parse failure, such as empty or malformed text, the error subtitle and status
			// "error" are stored along with whatever rows were read before the failure.
			e.printStackTrace();
			result.put("subtitle", "出错啦！请检查输入信息");
			result.put("result", list);
			result.put("status", "error");
		}
	}

	// 统计用户
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent records each visible session of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Shows the ordered stop list for one train, whose identifier comes in the intent extra "number"
 * and also becomes the screen title. The loading pattern matches the list screens: bindData
 * fetches on a worker thread, either from a web service decoded by parseJson or from TrainUtil's
 * detail lookup, into the shared result field. It then posts a message so bindHandler builds the
 * list on the main thread. Unlike the list screens, this one reads only the "result" list and
 * never a title.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class TrainDetailResult extends Activity {

	private ListView detailResult;
	private TextView detailTitle;
	private ImageView traindetail_back;
	private ProgressDialog pDialog;
	private List<Map<String, Object>> list;
	private HashMap<String, Object> result;
	private String number, train_method;
	TrainUtil trainUtil;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.traindetail);
		traindetail_back = (ImageView) findViewById(R.id.traindetail_back);
		pDialog = new ProgressDialog(this);
		detailResult = (ListView) findViewById(R.id.train_detaillist);
		detailTitle = (TextView) findViewById(R.id.train_detailtitle);
		number = getIntent().getStringExtra("number");
		detailTitle.setText(number);

		// The back image simply closes this screen and returns to the list that opened it.
		traindetail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// "0", the default, selects the online service; other values use TrainUtil.
		train_method = BstUtil.getShareData("bstshezhi", "train_method", "0", this);

		// Only online mode needs a connection; without one a toast appears and the list stays
		// empty.
		if (train_method.equals("0") && BstUtil.Networkif(this) == 0) {
			Toast.makeText(this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
		} else {
			bindData();
		}
	}

	/**
	 * Created with the activity on the main thread, so binding runs where views may be changed.
	 */
	private Handler bindHandler = new Handler() {

		public void handleMessage(Message msg) {
			list = (List<Map<String, Object>>) result.get("result");
			// Keys and view ids pair by position, for example stationnum to train_d_stationnum and
			// distance to train_d_distance.
			SimpleAdapter adapter = new SimpleAdapter(TrainDetailResult.this, list, R.layout.traindetailitem,
					new String[] { "stationnum", "station", "arrivetime", "leavetime", "date", "distance" },
					new int[] { R.id.train_d_stationnum, R.id.train_d_station, R.id.train_d_arrivetime,
							R.id.train_d_leavetime, R.id.train_d_date, R.id.train_d_distance });
			detailResult.setAdapter(adapter);
			detailResult.setCacheColorHint(0);
			// A transparent selector means tapped rows show no highlight; this list has no click
			// handling.
			detailResult.setSelector(R.color.transparent);
		}

	};

	private void bindData() {
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread downloadThread = new Thread() {
			public void run() {
				if (train_method.equals("0")) {
					// Unlike the list screens, no type filter is sent; only the encoded train
					// identifier goes in the query.
					String resultdata = HttpDownloader.download("http://wap.railinfo.example/train/getd.php?num="
							+ URLEncoder.encode(number));
					// Writes the raw response to standard output.
					System.out.println("resultdata =" + resultdata);
					// The map must exist before parseJson, which puts its list into this field.
					result = new HashMap<String, Object>();
					parseJson(resultdata);
				} else {
					trainUtil = new TrainUtil(TrainDetailResult.this);
					result = trainUtil.getCheciDetail(number);
				}
				Message msg = new Message();
				bindHandler.sendMessage(msg);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};

		downloadThread.start();
	}

	/**
	 * Expects a top-level array such as
	 * [{"pm":"1","city":"A","dtime":"-","ktime":"08:00","juli":"0","dayshow":"1"}] and renames the
	 * keys to stationnum, station, arrivetime, leavetime, distance and date. Other keys are
	 * skipped.
	 */
	private void parseJson(String json) {
		JsonReader reader = new JsonReader(new StringReader(json));
		// This local list hides the field and collects rows, so the catch block can store partial
		// results.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
			reader.beginArray();
			while (reader.hasNext()) {
				Map<String, Object> lmap = new HashMap<String, Object>();
				reader.beginObject();
				while (reader.hasNext()) {
					String fieldName = reader.nextName();
					if (fieldName.equals("pm")) {
						lmap.put("stationnum", reader.nextString());
					} else if (fieldName.equals("dtime")) {
						lmap.put("arrivetime", reader.nextString());
					} else if (fieldName.equals("ktime")) {
						lmap.put("leavetime", reader.nextString());
					} else if (fieldName.equals("juli")) {
						lmap.put("distance", reader.nextString());
					} else if (fieldName.equals("city")) {
						lmap.put("station", reader.nextString());
					} else if (fieldName.equals("dayshow")) {
						lmap.put("date", reader.nextString());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
				list.add(lmap);
			}
			reader.endArray();
			result.put("result", list);

		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("result", list);
		}
	}
}

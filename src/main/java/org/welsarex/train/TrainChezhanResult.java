/*
 * Lists the trains that serve a station named in the intent extra "station", and opens the detail
 * screen for a tapped train. onCreate reads a stored preference that picks the source, and
 * bindData loads on a worker thread, either from a web service decoded by parseJson or from
 * TrainUtil's station lookup. Both paths fill the shared result field, and a posted message then
 * lets bindHandler build the list on the main thread. The message goes out only after result is
 * set, which is the order the handler relies on.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class TrainChezhanResult extends Activity {

	private ListView listviewResult;
	private TextView subTitle;
	private ProgressDialog pDialog;
	/**
	 * Kept as a field so the item click listener can reach the tapped row's data after binding.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Shared between the worker thread that fills it and bindHandler, which reads "title" and
	 * "result" from it.
	 */
	private HashMap<String, Object> result;
	private String station, train_method;

	TrainUtil trainUtil;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainresult);
		pDialog = new ProgressDialog(this);
		View train_show = findViewById(R.id.train_show);
		train_show.setVisibility(View.INVISIBLE);
		train_show.setVisibility(View.GONE);
		View train_piao_show = findViewById(R.id.train_piao_show);
		train_piao_show.setVisibility(View.INVISIBLE);
		// The train and ticket panels of the shared layout end up GONE here, since only the plain
		// list is used.
		train_piao_show.setVisibility(View.GONE);
		listviewResult = (ListView) findViewById(R.id.trainlist);
		subTitle = (TextView) findViewById(R.id.trainsubtitle);

		station = getIntent().getStringExtra("station");

		// "0" means the online service; any other stored value means TrainUtil supplies the data.
		train_method = BstUtil.getShareData("bstshezhi", "train_method", "0", this);

		// Only online mode needs a connection; without one the user gets a toast and no load is
		// started.
		if (train_method.equals("0") && BstUtil.Networkif(this) == 0) {
			Toast.makeText(this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
		} else {
			bindData();
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs where views may be
	 * updated.
	 */
	private Handler bindHandler = new Handler() {

		public void handleMessage(Message msg) {
			list = (List<Map<String, Object>>) result.get("result");
			String subtitle = result.get("title").toString();
			// The word "error" in any case is shown as the localized failure message instead.
			if (subtitle.equalsIgnoreCase("error")) {
				subtitle = getResources().getString(R.string.trainFail);
			}
			subTitle.setText(subtitle);
			// Keys and view ids pair by position: trainnum to train_cz_num, sd to train_cz_sd,
			// timeshow to train_cz_timeshow.
			SpecialAdapter adapter = new SpecialAdapter(TrainChezhanResult.this, list, R.layout.trainchezhan,
					new String[] { "trainnum", "sd", "timeshow" }, new int[] { R.id.train_cz_num, R.id.train_cz_sd,
							R.id.train_cz_timeshow });
			listviewResult.setAdapter(adapter);
			listviewResult.setCacheColorHint(0);
			listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Opens the detail screen with the row's "number" value, which may differ from
					// the displayed trainnum.
					String number = (String) list.get(position).get("number");
					Intent intent = new Intent();
					intent.setClass(TrainChezhanResult.this, TrainDetailResult.class);
					intent.putExtra("number", number);
					startActivity(intent);
				}
			});
		}

	};

	private void bindData() {
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread downloadThread = new Thread() {
			public void run() {

				// The same filter preference is sent as type online or handed to TrainUtil; it
				// defaults to "0".
				String train_g_only = BstUtil.getShareData("bstshezhi", "train_g_only", "0", TrainChezhanResult.this);

				if (train_method.equals("0")) {
					// The station name is URL-encoded because it may hold spaces or non-ASCII
					// characters.
					String resultdata = HttpDownloader.download("http://wap.railinfo.example/train/getcz.php?num="
							+ URLEncoder.encode(station) + "&type=" + train_g_only);
					// parseJson fills this field directly, so the map is created first.
					result = new HashMap<String, Object>();
					parseJson(resultdata);
				} else {
					trainUtil = new TrainUtil(TrainChezhanResult.this);
					result = trainUtil.getStationResult(station, train_g_only);
				}
				// A blank message is enough, because the handler reads its data from result.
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
	 * Reads {"title":"T","result":[{"number":"1","trainnum":"K1","sd":"S","timeshow":"08:00"}]}
	 * into title T and one row with those four keys. Any other key, in a row or at the top level,
	 * is skipped.
	 */
	private void parseJson(String json) {
		JsonReader reader = new JsonReader(new StringReader(json));
		// Rows gather in this local list, which hides the field, so a failure part-way can still
		// store the finished rows.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String resName = reader.nextName();
				if (resName.equals("result")) {
					reader.beginArray();
					while (reader.hasNext()) {
						Map<String, Object> lmap = new HashMap<String, Object>();
						reader.beginObject();
						while (reader.hasNext()) {
							String fieldName = reader.nextName();
							if (fieldName.equals("number")) {
								lmap.put("number", reader.nextString());
							} else if (fieldName.equals("trainnum")) {
								lmap.put("trainnum", reader.nextString());
							} else if (fieldName.equals("sd")) {
								lmap.put("sd", reader.nextString());
							} else if (fieldName.equals("timeshow")) {
								lmap.put("timeshow", reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						list.add(lmap);
					}
					reader.endArray();
					result.put("result", list);
				} else if (resName.equals("title")) {
					result.put("title", reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("title", "查询出错，请检查网络状况或输入信息");
			result.put("result", list);
		}
	}
}

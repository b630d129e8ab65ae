/*
 * Shows the trains that match a train number chosen on an earlier screen, and opens the detail
 * screen for a tapped row. onCreate reads the number from the intent and a stored preference that
 * picks the data source. bindData then loads on a background thread, either from a web service
 * whose reply parseJson decodes or from TrainUtil. Once loading ends, the worker posts a message
 * so bindHandler can fill the ListView on the main thread from the shared result field. result
 * must therefore be fully written before that message is sent.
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

public class TrainCheciResult extends Activity {
	private ListView listviewResult;
	private TextView subTitle;
	private ProgressDialog pDialog;
	/**
	 * Rows currently shown; kept as a field so the click listener can look up the tapped row's
	 * number.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Written by the download thread and read by bindHandler after the message arrives; the
	 * handler expects the keys "title" and "result".
	 */
	private HashMap<String, Object> result;
	private String trainnumber, train_method;

	TrainUtil trainUtil;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainresult);
		pDialog = new ProgressDialog(this);
		View train_show = findViewById(R.id.train_show);
		train_show.setVisibility(View.INVISIBLE);
		// Setting INVISIBLE and then GONE leaves both views GONE, so they take no layout space on
		// this screen.
		train_show.setVisibility(View.GONE);
		View train_piao_show = findViewById(R.id.train_piao_show);
		train_piao_show.setVisibility(View.INVISIBLE);
		train_piao_show.setVisibility(View.GONE);
		listviewResult = (ListView) findViewById(R.id.trainlist);
		subTitle = (TextView) findViewById(R.id.trainsubtitle);

		trainnumber = getIntent().getStringExtra("trainnumber");

		// A value of "0" (also the default) selects the online web service; any other value routes
		// loading through TrainUtil.
		train_method = BstUtil.getShareData("bstshezhi", "train_method", "0", this);

		// The network check applies only to online mode; when it fails, a toast is shown, nothing
		// loads and the list stays empty.
		if (train_method.equals("0") && BstUtil.Networkif(this) == 0) {
			Toast.makeText(this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
		} else {
			bindData();
		}

	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so its messages are
	 * handled on the main thread, where views may be changed.
	 */
	private Handler bindHandler = new Handler() {

		public void handleMessage(Message msg) {
			list = (List<Map<String, Object>>) result.get("result");
			String subtitle = result.get("title").toString();
			// A title of "error", in any letter case, is replaced by the localized failure text
			// from resources.
			if (subtitle.equalsIgnoreCase("error")) {
				subtitle = getResources().getString(R.string.trainFail);
			}
			subTitle.setText(subtitle);
			// The key array and the view-id array pair up by position: trainnum goes to
			// train_cc_num, from to train_cc_from, and so on down to time.
			SpecialAdapter adapter = new SpecialAdapter(TrainCheciResult.this, list, R.layout.traincheci,
					new String[] { "trainnum", "from", "go", "dis", "time" }, new int[] { R.id.train_cc_num,
							R.id.train_cc_from, R.id.train_cc_go, R.id.train_cc_dis, R.id.train_cc_time });
			listviewResult.setAdapter(adapter);
			listviewResult.setCacheColorHint(0);
			listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's "number" value, not the displayed trainnum, is what the detail
					// screen receives as its "number" extra.
					String number = (String) list.get(position).get("number");
					Intent intent = new Intent();
					intent.setClass(TrainCheciResult.this, TrainDetailResult.class);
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

				// Read on the worker thread and passed as the type filter to either data source;
				// defaults to "0" when unset.
				String train_g_only = BstUtil.getShareData("bstshezhi", "train_g_only", "0", TrainCheciResult.this);

				if (train_method.equals("0")) {
					// The train number is URL-encoded so that spaces or non-ASCII input survive
					// inside the query string.
					String resultdata = HttpDownloader.download("http://wap.railinfo.example/train/getcc.php?num="
							+ URLEncoder.encode(trainnumber) + "&type=" + train_g_only);
					// A fresh map must exist before parseJson runs, because parseJson writes into
					// this field instead of returning a map.
					result = new HashMap<String, Object>();
					parseJson(resultdata);
				} else {
					trainUtil = new TrainUtil(TrainCheciResult.this);
					result = trainUtil.getCheciResult(trainnumber, train_g_only);
				}

				// The empty message only signals completion; bindHandler takes everything it needs
				// from result.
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
	 * Expects an object such as {"title":"T","result":[{"number":"1","trainnum":"K1","x":5}]},
	 * which yields title T and one row {number=1, trainnum=K1}, with x skipped. Only six row keys
	 * are kept, and other top-level names are skipped.
	 */
	private void parseJson(String json) {
		JsonReader reader = new JsonReader(new StringReader(json));
		// This local list shadows the field and gathers rows, so the catch block can still store
		// the rows parsed before a failure.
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
							} else if (fieldName.equals("from")) {
								lmap.put("from", reader.nextString());
							} else if (fieldName.equals("go")) {
								lmap.put("go", reader.nextString());
							} else if (fieldName.equals("dis")) {
								lmap.put("dis", reader.nextString());
							} else if (fieldName.equals("time")) {
								lmap.put("time", reader.nextString());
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

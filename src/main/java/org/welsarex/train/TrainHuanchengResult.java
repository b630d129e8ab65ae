/*
 * Shows the rows that TrainUtil.getHuanchengResult returns for the qidian and zhongdian extras of
 * the launching Intent. onCreate reuses the trainresult layout with two panels removed, shows a
 * progress dialog and runs the lookup on a worker thread. The worker stores the map in the result
 * field and sends an empty message. bindHandler then binds the list on the UI thread, and tapping
 * a row opens TrainHcdetailResult.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.R;

public class TrainHuanchengResult extends Activity {


	private List<Map<String, Object>> list;
	private ListView listviewResult;
	private TextView subTitle;
	private String qidian;
	private String zhongdian;
	private ProgressDialog pDialog;
	private HashMap<String, Object> result;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. It expects result to hold a "result" list of
	 * row maps and a "title" string. Any failure, such as a null result, is only printed.
	 */
	private Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				list = (List<Map<String, Object>>) result.get("result");
				String subtitle = result.get("title").toString();
				// A title of "error" in any letter case is replaced by the localized trainFail
				// text.
				if (subtitle.equalsIgnoreCase("error")) {
					subtitle = getResources().getString(R.string.trainFail);
				}
				subTitle.setText(subtitle);

				SpecialAdapter adapter = new SpecialAdapter(TrainHuanchengResult.this, list,
						R.layout.trainhuancheng, new String[] { "zhongzhuaninfo", "timetotal" }, new int[] {
								R.id.train_hc_info, R.id.train_hc_time });

				listviewResult.setAdapter(adapter);
				// A cache colour hint of 0 is transparent.
				listviewResult.setCacheColorHint(0);
				listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// 跳转到换乘详细的结果
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

						// Each row map must carry a "zhongzhuan" string, which is forwarded with
						// the qidian and zhongdian this screen was started with.
						String zhongzhuan = (String) ((HashMap<String, Object>) list.get(position))
								.get("zhongzhuan");
						Intent intent = new Intent();
						intent.setClass(TrainHuanchengResult.this, TrainHcdetailResult.class);
						intent.putExtra("zhongzhuan", zhongzhuan);
						intent.putExtra("qidian", qidian);
						intent.putExtra("zhongdian", zhongdian);
						startActivity(intent);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainresult);

		// Both panels belong to the shared trainresult layout; GONE removes them so they take no
		// space here.
		View train_piao_show = (View) findViewById(R.id.train_piao_show);
		train_piao_show.setVisibility(View.INVISIBLE);
		train_piao_show.setVisibility(View.GONE);

		View train_show = (View) findViewById(R.id.train_show);
		train_show.setVisibility(View.INVISIBLE);
		train_show.setVisibility(View.GONE);
		final TrainUtil trainUtil = new TrainUtil(this);

		listviewResult = (ListView) findViewById(R.id.trainlist);
		subTitle = (TextView) findViewById(R.id.trainsubtitle);
		Intent mIntent = getIntent();
		qidian = mIntent.getStringExtra("qidian");
		zhongdian = mIntent.getStringExtra("zhongdian");

		// 显示提示，等待接收
		pDialog = new ProgressDialog(TrainHuanchengResult.this);
		pDialog.setMessage("换乘查询耗时较长，请耐心等候。");
		pDialog.show();

		// The message carries no data, so result must be assigned before sendMessage.
		new Thread() {

			public void run() {
				result = trainUtil.getHuanchengResult(qidian, zhongdian);
				Message msg = new Message();
				bindHandler.sendMessage(msg);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		}.start();

	}
}

/*
 * Shows the trains that run directly between two stations named in the launching intent. Depending
 * on the stored "train_method" setting, the list comes from a web service as JSON or from
 * TrainUtil. bindData fills the shared result map on a worker thread, then posts to bindHandler,
 * which builds the list on the main thread. Tapping a row opens train details. The ticket button,
 * and in online mode a long press on a row, open DateInput. Its tag string sends the picked date
 * to inHandler or to yudingHandler.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.CtripActivity;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class TrainZhanzhanResult extends Activity {
	private ListView listviewResult;
	private ProgressDialog pDialog;
	private TextView subTitle;
	private String qidian;
	private String zhongdian;
	private String train_method;
	TrainUtil trainUtil;
	/**
	 * Rows bound to the adapter; the item listeners index into this same list by position, so it
	 * must stay the list that was handed to the adapter.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Written by the worker thread and read by bindHandler, with key "title" holding a String and
	 * key "result" holding the list of row maps.
	 */
	private HashMap<String, Object> result;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainresult);
		pDialog = new ProgressDialog(this);

		findViewById(R.id.train_show).setVisibility(View.GONE);
		listviewResult = (ListView) findViewById(R.id.trainlist);
		subTitle = (TextView) findViewById(R.id.trainsubtitle);

		// 获取起点和终点
		Intent mIntent = getIntent();
		qidian = mIntent.getStringExtra("qidian");
		zhongdian = mIntent.getStringExtra("zhongdian");

		// "0", which is also the default, selects the online web query; any other value uses
		// TrainUtil.
		train_method = BstUtil.getShareData("bstshezhi", "train_method", "0",
				TrainZhanzhanResult.this);
		// In online mode with no network only the toast appears, bindData never runs, and the list
		// stays empty.
		if (train_method.equals("0")
				&& BstUtil.Networkif(TrainZhanzhanResult.this) == 0) {
			Toast.makeText(TrainZhanzhanResult.this, "联网错误，请确认网络连接正常后再使用在线查询",
					Toast.LENGTH_LONG).show();
		} else {
			bindData();
		}

		View train_piao_show = findViewById(R.id.train_piao_show);
		train_piao_show.setPadding(15, 7, 15, 7);
		train_piao_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag "yp" makes the picked date go to inHandler.
				DateInput("yp");
			}
		});
	}

	// 绑定数据
	private void bindData() {

		pDialog.setMessage("加载中");
		pDialog.show();
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				// The value is passed on unchanged, as the "type" query parameter online or as an
				// argument to TrainUtil otherwise.
				String train_g_only = BstUtil.getShareData("bstshezhi",
						"train_g_only", "0", TrainZhanzhanResult.this);
				if (train_method.equals("0")) {
					String resultData = HttpDownloader
							.download("http://wap.train-service.example/train"
									+ "/getzz.php?from="
									+ URLEncoder.encode(qidian)
									+ "&to="
									+ URLEncoder.encode(zhongdian)
									+ "&type="
									+ train_g_only);
					// parseJson writes into result, so the map must exist before it is called.
					result = new HashMap<String, Object>();
					parseJson(resultData);
				} else {
					trainUtil = new TrainUtil(TrainZhanzhanResult.this);
					result = trainUtil.getZhanzhanResult(qidian, zhongdian,
							train_g_only);
				}
				// The message carries no data; it only moves control to the main thread so the
				// views can be updated there.
				Message msg = new Message();
				bindHandler.sendMessage(msg);

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		downloadThread.start();
	}

	// 查询结果
	private Handler bindHandler = new Handler() {
		// 重写处理事件
		public void handleMessage(Message msg) {
			try {
				// A missing key or wrong type throws here and is caught below, leaving the list
				// unfilled.
				list = (List<Map<String, Object>>) result.get("result");
				String subtitle = result.get("title").toString();
				String shownTitle = subtitle;
				// The displayed title is replaced, but the check below still uses the original
				// subtitle, so the transfer offer never appears after an error.
				if (subtitle.equalsIgnoreCase("error")) {
					shownTitle = getResources().getString(R.string.trainFail);
				}
				subTitle.setText(shownTitle);

				// The transfer search is offered only with the non-online method, after a
				// successful query that found no rows.
				if (list.size() == 0 && !subtitle.equalsIgnoreCase("error")
						&& train_method.equalsIgnoreCase("1")) {
					new AlertDialog.Builder(TrainZhanzhanResult.this)
							.setMessage("未查到直达线路，是否进行换乘查询(需要一定时间)?")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													TrainZhanzhanResult.this,
													TrainHuanchengResult.class);
											intent.putExtra("qidian", qidian);
											intent.putExtra("zhongdian",
													zhongdian);
											startActivity(intent);
											// Finishing this activity means going back from the
											// transfer screen skips this empty result.
											TrainZhanzhanResult.this.finish();
										}
									}).setNegativeButton("取消", null)
							.show();
				}

				// 与map匹配
				SpecialAdapter adapter = new SpecialAdapter(
						TrainZhanzhanResult.this, list, R.layout.trainzhanzhan,
						new String[] { "trainnum", "from", "go", "dis", "time",
								"price", "yuding" }, new int[] {
								R.id.train_zz_num, R.id.train_zz_from,
								R.id.train_zz_go, R.id.train_zz_dis,
								R.id.train_zz_time, R.id.train_zz_price,
								R.id.train_zz_yd });
				// Keys and view ids pair up by position, so "trainnum" fills train_zz_num and
				// "yuding" fills train_zz_yd.
				listviewResult.setAdapter(adapter);
				listviewResult.setCacheColorHint(0);

				listviewResult
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// In online mode this value comes from the JSON field "trainOpp".
								String number = (String) ((HashMap<String, Object>) list
										.get(position)).get("number");
								Intent intent = new Intent();
								intent.setClass(TrainZhanzhanResult.this,
										TrainDetailResult.class);
								intent.putExtra("number", number);
								startActivity(intent);
							}
						});
				// Only parseJson fills "numtrue" and the booking label, so the long-press booking
				// is wired up only for the online method.
				if (train_method.equals("0")) {
					listviewResult
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									HashMap<String, Object> cuInfo = (HashMap<String, Object>) list
											.get(position);
									String number = (String) cuInfo
											.get("numtrue");
									// Keeps the text before the full-width colon, so "Abc：08:00"
									// becomes "Abc".
									String qidian = cuInfo.get("from")
											.toString().split("：")[0];
									String zhongdian = cuInfo.get("go")
											.toString().split("：")[0];
									// The tag becomes "yd_number_from_to", and DateInput appends
									// "_date" to it. yudingHandler splits on "_", so none of these
									// fields may contain an underscore.
									DateInput("yd_" + number + "_" + qidian + "_"
											+ zhongdian);
									return true;
								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void parseJson(String str) {
		JsonReader reader = new JsonReader(new StringReader(str));
		// This local list shadows the field and collects the parsed rows.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String curName = reader.nextName();
				if (curName.equals("data")) {
					reader.beginArray();
					while (reader.hasNext()) {
						Map<String, Object> map = new HashMap<String, Object>();
						reader.beginObject();
						while (reader.hasNext()) {
							String curName1 = reader.nextName();
							// JSON fields map to row keys, with trainOpp going to number, numshow
							// to trainnum, and mileage to dis with a prefix added.
							if (curName1.equals("trainOpp")) {
								map.put("number", reader.nextString());
							} else if (curName1.equals("numtrue")) {
								map.put("numtrue", reader.nextString());
							} else if (curName1.equals("numshow")) {
								map.put("trainnum", reader.nextString());
							} else if (curName1.equals("from")) {
								map.put("from", reader.nextString());
							} else if (curName1.equals("go")) {
								map.put("go", reader.nextString());
							} else if (curName1.equals("mileage")) {
								map.put("dis", "里程：" + reader.nextString());
							} else if (curName1.equals("time")) {
								map.put("time", reader.nextString());
							} else if (curName1.equals("price")) {
								map.put("price", reader.nextString());
							} else {
								// Unknown fields are skipped, so extra server fields do not break
								// parsing.
								reader.skipValue();
							}
						}
						reader.endObject();
						// Fixed label shown in the booking column of every online row.
						map.put("yuding", " 长按预订 ");
						list.add(map);
					}
					reader.endArray();
					// "result" is set only when a "data" array is present; otherwise bindHandler's
					// list.size() throws and the error is caught there.
					result.put("result", list);
				} else if (curName.equals("title")) {
					result.put("title", reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			result.put("title", "查询出错，请检查网络状况或输入信息");
			result.put("result", list);
		}
	}

	// 日期输入框处理
	public void DateInput(final String para) {
		Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, and DatePickerDialog expects the same convention.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		final String pattern = "00";
		// The pattern pads to two digits, so month 0 becomes "01" after adding one, and day 9
		// becomes "09".
		final DecimalFormat df = new DecimalFormat(pattern);
		DatePickerDialog dpd = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int y, int m, int d) {
						final String datein = new StringBuilder().append(y)
								.append("-").append(df.format((m + 1)))
								.append("-").append(df.format(d)).toString();
						Message msg = new Message();
						// Any tag other than "yp" or one containing "yd_" is ignored, and nothing
						// is sent.
						if (para.equalsIgnoreCase("yp")) {
							msg.obj = datein;
							inHandler.sendMessage(msg);
						} else if (para.contains("yd_")) {
							msg.obj = para + "_" + datein;
							yudingHandler.sendMessage(msg);
						}
					}
				}, year, month, day);
		
		dpd.show();
	}

	private Handler inHandler = new Handler() {
		// 重写处理事件
		public void handleMessage(Message msg) {
			final String datein = (String) msg.obj;
			Intent intent = new Intent(TrainZhanzhanResult.this,
					TrainYupiaoResult.class);
			intent.putExtra("qidian", qidian);
			intent.putExtra("zhongdian", zhongdian);
			intent.putExtra("datenow", datein);
			// The class and time filters are passed as already percent-encoded strings.
			intent.putExtra("trainclass", "QB%23D%23Z%23T%23K%23QT");
			intent.putExtra("traintime", "00%3A00--24%3A00");
			startActivity(intent);
		}
	};

	private Handler yudingHandler = new Handler() {
		// 重写处理事件
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			// For "yd_num_from_to_date", temp[1] is the train number, temp[2] and temp[3] are the
			// stations, and temp[4] is the date.
			String temp[] = str.split("_");
			String yudingURL = "http://m.tieyou.com/buy/home.html?from="
					+ temp[2] + "&to=" + temp[3] + "&ymd=" + temp[4]
					+ "&checi=" + temp[1] + "&seat=&utm_source=YOUR_UTM_SOURCE";
			Intent intent = new Intent();
			intent.setClass(TrainZhanzhanResult.this, CtripActivity.class);
			intent.putExtra("url", yudingURL);
			startActivity(intent);
		}
	};
}

/*
 * Shows the driver assigned to a booking and lets the user cancel it. onCreate builds the request
 * URLs from intent extras and a stored token, then bindData downloads the order JSON on a worker
 * thread. edaijiaParseJson turns the driver's fields into a one-row list. Handlers then, on the
 * main thread, either bind a SimpleAdapter to that list or toast the server message.
 * Pull-to-refresh reruns the download and hides the cancel button unless the order state code is
 * "301" or "302". Cancelling asks for confirmation, calls the cancel URL on another thread and
 * parses its code, then toasts success and finishes or toasts the failure; the parsers write
 * activity fields from worker threads that the handlers later read.
 */
package org.welsarex.daijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.travel.ImageLoader;

public class PresentOrder extends Activity {
	private TextView back;

	/**
	 * Filled by edaijiaParseJson from the response's "code" and "message"; a later response that
	 * omits a key leaves the earlier value in place.
	 */
	private String ecode, emessage;

	/**
	 * msg.what that myHandler treats as the end of a pull-to-refresh.
	 */
	private static final int LOAD_NEW_INFO = 1;

	SimpleAdapter adapter;

	private ImageLoader imgLoader;

	private String baseUrl, orderUrl, cancelOrderUrl, cancelMessage;

	private String ebookingId, driverId;

	/**
	 * Empty defaults let the equals() checks in goneHandler and cancelOrderThread run before any
	 * response has been parsed.
	 */
	private String token = "", cancelCode = "", eorderStateCode = "";

	private TextView cancelOrderTextView;

	private RTPullListView pullListView;

	/** 定义MAP类型列表 */
	List<Map<String, Object>> list;

	/**
	 * Runs bindData from the main thread; bindData starts its own download thread either way.
	 */
	private Handler startHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			bindData();
		}
	};

	/**
	 * Only ever hides the cancel button, for example for state code "303"; for "301" or "302" it
	 * is left as it is.
	 */
	private Handler goneHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!eorderStateCode.equals("301") && !eorderStateCode.equals("302")) {
				cancelOrderTextView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Refreshes the current adapter, if one exists, and closes the pull-to-refresh header.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_NEW_INFO:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				pullListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * 2049 builds a new adapter each time because edaijiaParseJson replaces list with a fresh
	 * object; 2050 toasts the server's message.
	 */
	private Handler bindEHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2049:
				adapter = new SimpleAdapter(PresentOrder.this, list,
						R.layout.daijia_present_order_list, new String[] {
								"epictureSmall", "edriverName", "eserviceTimes",
								"eyear", "edistance", "eorderState" }, new int[] {
								R.id.picture_iv_daijia_present_order_list, R.id.name_dajia_present_order_list,
								R.id.cishu_dajia_present_order_list,
								R.id.jialing_dajia_present_order_list, R.id.juli_tv_dajia_present_order_list,
								R.id.orderstatus_tv_dajia_present_order_list });
				pullListView.setAdapter(adapter);
				adapter.setViewBinder(new SimpleAdapter.ViewBinder() {		
					@Override
					public boolean setViewValue(View view, Object data,
							String textRepresentation) {
						// Only string data shown in an ImageView is handled here; returning false
						// lets SimpleAdapter bind the text columns itself.
						boolean bll = false;
						if (view instanceof ImageView && data instanceof String) {
							ImageView iv = (ImageView) view;
							String pictureSmall = (String) data;

							// The string is used as the picture address; imgloading is shown as
							// the placeholder.
							imgLoader.DisplayImage(pictureSmall, PresentOrder.this, iv, R.drawable.imgloading);
							bll = true;
						}
						return bll;
					}
				});
				break;
			case 2050:
				Toast.makeText(PresentOrder.this, emessage, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 2052 means the cancel call returned code 0, so the screen closes; 2053 shows the returned
	 * message.
	 */
	private Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2052:
				Toast.makeText(PresentOrder.this, "取消订单成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2053:
				Toast.makeText(PresentOrder.this, cancelMessage + " 取消失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daijia_siji_present_order);
		
		Intent intent = getIntent();
		ebookingId = intent.getStringExtra("bookingId");
		// Read before cancelOrderUrl is built, because the token is concatenated into it.
		token = BstUtil.getShareData("caruserdata", "caruser_e_token", "", this);
		driverId = intent.getStringExtra("driverId");
		
		back = (TextView) findViewById(R.id.back_daijia_siji_present_order);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgLoader = new ImageLoader(this);
		imgLoader.clearCache();
		
		pullListView = (RTPullListView) findViewById(R.id.pullListView_daijia_siji_present_order);
		
		baseUrl = getResources().getString(R.string.chebaseurl);
		orderUrl = baseUrl + "edaijia/e_orderdriver.php";
		// Fixed at creation, so the bookingId and token captured here are used for every cancel
		// attempt.
		cancelOrderUrl = baseUrl
				+ "edaijia/e_ordercancel.php?bookingId="
				+ ebookingId + "&token=" + token;
		
		cancelOrderTextView = (TextView) findViewById(R.id.cancel_daijia_siji_present_order);
		cancelOrderTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelOrderDialog(PresentOrder.this, cancelOrderUrl, showHandler).show();
			}
		});
		
		// First load; the adapter only exists once bindEHandler receives 2049.
		bindData();

		pullListView = (RTPullListView) findViewById(R.id.pullListView_daijia_siji_present_order);
		LayoutInflater layoutI = LayoutInflater.from(this);
		View view = layoutI.inflate(R.layout.list_footview, null);
		RelativeLayout rel_load_more_layout = (RelativeLayout) view
				.findViewById(R.id.list_footview);
		pullListView.addFooterView(rel_load_more_layout);
		// Each refresh runs bindData twice: once through startHandler and once from this thread
		// after one second.
		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新时重新请求订单数据
				new Thread() {
					@Override
					public void run() {
						try {
							Message m = new Message();
							startHandler.sendMessage(m);
							Thread.sleep(1000);
							// bindData returns as soon as its thread starts, so the messages below
							// can arrive before either download has finished.
							bindData();
							Message m_gone = new Message();
							goneHandler.sendMessage(m_gone);
							myHandler.sendEmptyMessage(LOAD_NEW_INFO);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		});
	}

	private void bindData() {
		Thread downloadThread = new Thread() {
			public void run() {
				Message msg;
				// pollingCount comes from the "data" preferences and is sent as an empty value
				// when it was never stored.
				String epollingCount = BstUtil.getShareData("data", "epollingCount", "", PresentOrder.this);

				String url = orderUrl + "?bookingId=" + ebookingId + "&driverId=" + driverId + "&pollingCount="
						+ epollingCount + "&token=" + token;

				msg = new Message();
				String resultstr = HttpDownloader.download(url);
				edaijiaParseJson(resultstr);
				// Code "0" selects 2049, otherwise a non-empty message selects 2050; when neither
				// applies, what stays 0 and bindEHandler's default ignores it.
				if (ecode != null && ecode.equals("0")) {
					msg.what = 2049;
				} else if (emessage != null && !emessage.equals("")) {
					msg.what = 2050;
				}
				bindEHandler.sendMessage(msg);
				// Re-checks the cancel button after every load, including the first one from
				// onCreate.
				goneHandler.sendEmptyMessage(0);
			}

		};
		downloadThread.start();
	}

	/**
	 * Reads only the top-level "code", "message" and "data" keys, and only "driver" inside "data".
	 * Output keys carry an "e" prefix to match the adapter's columns; "enewLevel" is stored but
	 * not bound. Counts get suffixes, so serviceTimes "12" becomes "12次" and year "5" becomes
	 * "5年".
	 */
	private void edaijiaParseJson(String strResult) {

		JsonReader reader = new JsonReader(new StringReader(strResult));

		list = new ArrayList<Map<String, Object>>();

		try {
			// JSON开头为{ 说明其为对象object，但JSON解析时从第一个{开始
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("data")) {
					Map<String, Object> map = new HashMap<String, Object>();
					reader.beginObject();
					while (reader.hasNext()) {
						tagName = reader.nextName();
						if (tagName.equals("driver")) {
							reader.beginObject();
							while (reader.hasNext()) {
								tagName = reader.nextName();
								if (tagName.equals("serviceTimes")) {
									map.put("eserviceTimes", reader.nextString()
											+ "次");
								} else if (tagName.equals("distance")) {
									map.put("edistance", reader.nextString());
								} else if (tagName.equals("name")) {
									map.put("edriverName", reader.nextString());
								} else if (tagName.equals("orderState")) {
									map.put("eorderState", reader.nextString());
								} else if (tagName.equals("orderStateCode")) {
									// Kept in a field rather than the row, since goneHandler reads
									// it.
									eorderStateCode = reader.nextString();
								} else if (tagName.equals("year")) {
									map.put("eyear", reader.nextString() + "年");
								} else if (tagName.equals("newLevel")) {
									map.put("enewLevel", reader.nextString());
								} else if (tagName.equals("pictureSmall")) {
									map.put("epictureSmall", reader.nextString());
								} else {
									reader.skipValue();
								}
							}
							reader.endObject();
						} else {
							reader.skipValue();
						}
					}
					// The row is added even when "data" had no "driver" object, giving a row with
					// no bound values.
					list.add(map);
					reader.endObject();

				} else if (tagName.equals("message")) {
					emessage = reader.nextString();
				} else if (tagName.equals("code")) {
					ecode = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

		} catch (Exception e) {
			// Any failure, such as malformed JSON or a null download result, stops parsing here.
			// Fields and list entries already written are kept.
			e.printStackTrace();
		}

	}
	
	/**
	 * Android物理键 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key after finishing; every other key goes to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Only the positive button starts the cancel request; the negative button has no listener and
	 * just dismisses the dialog.
	 */
	private AlertDialog cancelOrderDialog(Activity activity, final String urlStr, final Handler showHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Resources res = activity.getResources();
		builder.setTitle("取消订单");
		builder.setIcon(R.drawable.question_icon);
		builder.setMessage("是否确认取消订单");
		builder.setPositiveButton(res.getString(android.R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						cancelOrderThread(urlStr, showHandler);
					}
				});
		builder.setNegativeButton(res.getString(android.R.string.no), null);

		return builder.create();
	}
	
	/**
	 * Runs the download off the main thread and reports back through the given handler, since only
	 * the main thread may show the toast or finish.
	 */
	private void cancelOrderThread(final String urlStr, final Handler showHandler) {
		new Thread() {
			public void run() {

				String resultString = HttpDownloader.download(urlStr);

				Message msg = new Message();

				jsonCancelOrder(resultString);
				
				// If parsing fails, cancelCode keeps its previous value, which is "" before the
				// first attempt, so the failure branch is taken.
				if (cancelCode.equals("0")) {
					msg.what = 2052;
				} else {
					msg.what = 2053;
				}

				showHandler.sendMessage(msg);

			}
		}.start();
	}

	private void jsonCancelOrder(String strResult) {
		JsonReader reader = new JsonReader(new StringReader(strResult));
		try {

			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("code")) {
					// Read as a number and turned into a string, so 0 becomes "0" for the check in
					// cancelOrderThread.
					cancelCode = reader.nextInt() + "";
				} else if (tagName.equals("message")) {
					cancelMessage = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Analytics session tracking; paired with the onPause call so each visible period is
		// recorded.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

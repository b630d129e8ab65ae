/*
 * Lists the signed-in user's orders, either current or history depending on the "type" extra.
 * Without a stored mobile number, onCreate hands off to login and finishes. Otherwise bindData
 * downloads the list on a worker thread behind a progress dialog, and parseJson appends one map
 * per order to the shared list. bindHandler then builds the SimpleAdapter on the UI thread, and
 * tapping a row opens PresentOrder for current orders or UserOrderDetail otherwise, passing that
 * row's ids. A scroll listener, a footer builder and a second handler fetch later pages into the
 * same list, refresh the adapter and remove the loading footer after the last page.
 */
package org.welsarex.daijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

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
import org.welsarex.user.UserActivity;

//我的订单
public class UserOrderList extends Activity {
	private ListView mlistview = null;
	/**
	 * The rows backing the adapter. parseJson only ever appends to it, so rows from each page
	 * accumulate in order, and list positions match ListView positions for the item click.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	SimpleAdapter adapter;
	/**
	 * page is the last page fetched and totalPage the count of pages. More pages are requested
	 * only while page < totalPage.
	 */
	private int page = 1, totalPage = 1;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	/**
	 * 1 while the loading footer is attached to the list and 0 after it is removed, so it is
	 * removed at most once.
	 */
	private int footshow = 0;
	/**
	 * The paging worker. It is checked with isAlive so that scrolling never starts a second
	 * download while one is running.
	 */
	private Thread mThread;
	private String type,caruser_mobile = "";
	private ProgressDialog pDialog;
	private TextView titleContent;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	private String baseUrl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_orderlist);
		pDialog = new ProgressDialog(this);
		caruser_mobile = BstUtil.getShareData(
				"caruserdata", "caruser_e_mobile", "", this);
		baseUrl = getResources().getString(R.string.chebaseurl);
		
		Intent intent = this.getIntent();
		type = intent.getStringExtra("type");
		
		titleContent = (TextView)this.findViewById(R.id.title_tv_userorderlist);
		// Only "cur" and "his" set a title. Any other type keeps the layout's own title text.
		if (type.equals("cur")) {
			titleContent.setText("当前订单");
		}else if (type.equals("his")) {
			titleContent.setText("历史订单");
		}
		
		View back = findViewById(R.id.top_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserOrderList.this.finish();
			}
		});
		
		mlistview = (ListView)this.findViewById(R.id.user_order_list);
		// With no stored mobile the order request has no phone number, so the user is sent to
		// login instead.
		if (caruser_mobile.equalsIgnoreCase("")) {
			startUserLogin();
		}else {
			bindData();
		}
	}
	
	/**
	 * The download runs off the UI thread. The message to bindHandler is sent after parseJson has
	 * filled the list, so the adapter sees the loaded rows.
	 */
	private void bindData(){
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread mThread = new Thread() {
			public void run() {
				String url = baseUrl + "edaijia/e_orderlist.php?phone="+caruser_mobile+
						"&type="+type;
				String resultData = "";
				resultData = HttpDownloader.download(url);
				parseJson(resultData);
				Message msg = new Message();
				bindHandler.sendMessage(msg);
				if (pDialog != null || pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		mThread.start();
	}

	private Handler bindHandler = new Handler() {
		public void handleMessage(Message message) {
			try {
				// Maps each row's "stattxt", "stattime", "memo" and "bg" values onto the item
				// layout's views in the same order.
				adapter = new SimpleAdapter(UserOrderList.this, list,
						R.layout.user_orderlist_item, 
						new String[] { "stattxt", "stattime", "memo", "bg" }, new int[] {
								R.id.order_stat, R.id.order_stattime,
								R.id.order_memo,R.id.order_statbg});
				adapter.setViewBinder(new ViewBinder() {

					public boolean setViewValue(View view, Object data,
							String textRepresentation) {
						boolean b = false;
						// The "bg" value is only a non-null marker String. Returning true for it
						// stops SimpleAdapter from treating the text as an image, and current
						// orders get a light green background. Returning false for other views
						// leaves the default text binding in place.
						if (view instanceof ImageView && data instanceof String) {
							ImageView iv = (ImageView) view;
							if (type.equals("cur")) {
								iv.setBackgroundColor(Color.rgb(212,232,144));
							}
							b = true;
						}
						return b;
					}
				});
				
				mlistview.setAdapter(adapter);
				mlistview.setCacheColorHint(0);
				mlistview.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Keys absent from the server row come back null and are passed on as null
						// extras.
						HashMap<String, Object> item = (HashMap<String, Object>) list.get(position);
						final String bookingId = (String) item.get("bookingId");
						final String orderId = (String) item.get("orderId");
						final String driverId = (String) item.get("driverId");
						final String pollingstate = (String) item.get("pollingstate");
						final String status = (String) item.get("status");
						Intent intent = new Intent();
						if (type.equals("cur")) {
							intent.setClass(UserOrderList.this, PresentOrder.class);
						}else {
							intent.setClass(UserOrderList.this, UserOrderDetail.class);
						}
						intent.putExtra("bookingId", bookingId);
						intent.putExtra("orderId", orderId);
						intent.putExtra("driverId", driverId);
						intent.putExtra("pollingstate", pollingstate);
						intent.putExtra("status", status);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	class myScrollListener implements OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last row is visible and more pages remain. For example, with page 1
			// and totalPage 3 the worker increments page and requests p=2.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& page < totalPage) {
				if (mThread == null || !mThread.isAlive()) {
					mThread = new Thread() {
						public void run() {
							try {
								// The short pause before incrementing page spaces out requests
								// fired by repeated scroll events.
								Thread.sleep(500);
								page++;
								String result = HttpDownloader.download(baseUrl + 
										"edaijia/e_orderlist.php?p=" + page+"&phone="+caruser_mobile+
										"&type="+type);
								parseJson(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even when the download or parse failed, so the adapter is still
							// refreshed and the footer logic still runs.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					mThread.start();
				}
			}
		}

		public void onScrollStateChanged(AbsListView v, int s) {
		}
	}

	/**
	 * Expects a top-level JSON array of order objects and turns each into one row map. Unknown
	 * keys are skipped. Rows parsed before an exception stay in the list, and the rest are
	 * dropped.
	 */
	private void parseJson(String jsonStr) {
		JsonReader jsonReader = new JsonReader(new StringReader(jsonStr));
		try {
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				String orderTime = "", address = "", memo="";
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					String name = jsonReader.nextName();
					if (name.equals("orderId")) {
						map.put("orderId", jsonReader.nextString());
					}else if(name.equals("bookingId")){
						map.put("bookingId", jsonReader.nextString());
					}else if(name.equals("status")){
						map.put("status", jsonReader.nextString());
					}else if(name.equals("driverId")){
						map.put("driverId", jsonReader.nextString());
					}else if (name.equals("stattxt")) {
						map.put("stattxt", jsonReader.nextString());
					} else if (name.equals("contact")) {
						map.put("contact", jsonReader.nextString());
					} else if (name.equals("orderTime")) {
						orderTime = jsonReader.nextString();
						map.put("orderTime", orderTime);
					} else if (name.equals("address")){
						address = jsonReader.nextString();
						map.put("address",address);
					} else {
						jsonReader.skipValue();
					}

				}
				jsonReader.endObject();
				// The memo shows two lines, time then address. A field missing from the row leaves
				// an empty value after its label.
				memo = "时间　"+orderTime+"\n地点　"+address;
				map.put("memo",memo);
				// The "bg" entry must be non-null so the ViewBinder receives a String for the
				// row's ImageView.
				map.put("bg", "notnull");
				list.add(map);
			}
			jsonReader.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				case 1:
					// Once page has reached totalPage, the loading footer is removed a single
					// time, guarded by footshow.
					if (!(totalPage > page)) {
						if (footshow == 1) {
							mlistview.removeFooterView(loadingLayout);
							footshow = 0;
						}
					}
					adapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Builds the "loading" footer row from a spinner and a label and attaches it to the list.
	 * Setting footshow to 1 lets the paging handler remove it later.
	 */
	private void init() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(15, 15, 15, 15);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView text = new TextView(this);
		text.setText("加载中...");
		text.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(text, fLayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		mlistview.addFooterView(loadingLayout);
		footshow = 1;
	}
	
	/**
	 * Finishing here means Back from the login screen does not return to an order list with no
	 * phone number.
	 */
	public void startUserLogin(){
		Intent intent = new Intent();
		intent.setClass(UserOrderList.this, UserActivity.class);
		startActivity(intent);
		finish();
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(UserOrderList.this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(UserOrderList.this);
	}
}

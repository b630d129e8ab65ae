/*
 * Shows one driver's details and reviews, lets a logged-in user book that driver, then polls the
 * booking until it is accepted, refused or the countdown runs out. Each request runs on a new
 * thread: it downloads with HttpDownloader, parses the JSON into shared fields such as eCode,
 * eMessage and the booking ids, then sends an empty Message to a Handler that reads those fields
 * on the UI thread. The steps run in a fixed order: bindSJInfoData runs from onCreate; the order
 * button calls placeOrder; resultHandler then starts refresh4Result, and refreshPollHandler either
 * schedules another poll or finishes the activity.
 */
package org.welsarex.daijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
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

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.travel.ImageLoader;

/**
 * Each Handler here is built with the no-argument constructor during field initialisation, so it
 * binds to the UI thread's looper; worker threads only send to them and never touch views
 * directly.
 */
public class SiJiInfo extends Activity {

	private LinearLayout xmlLinearLayout;
	private String url;
	private String baseUrl;
	private View back;
	private ImageView photoIV;
	private TextView nameTV, juliTV, cishuTV, jialingTV, jiguanTV, xiadanTV;
	private RatingBar xingjiTV;
	private ListView mlistview;
	private SimpleAdapter adapter;
	private String orderCommitUrl, pollUrl;
	/**
	 * Seconds left on the booking popup. It starts at 60 and showPopWindow replaces it with the
	 * server timeout. Setting it to -1 marks the wait as over, so the ticking runnable neither
	 * updates the text nor finishes again.
	 */
	private int daojishi = 60;
	private boolean orderFlag = false;
	/**
	 * Review rows, each a map with keys id, comments, pointText, point and comtime.
	 * parseSJInfoJson appends to it and never clears it, and the adapter reads the same list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ProgressDialog pDialog, pDialog1, pDialog2;
	/**
	 * These defaults are what the views show if a key is missing from the response; star "0" gives
	 * an empty rating bar.
	 */
	private String picMiddleUrl = "", name = "", driverId = "", juli = "",
			cishu = "", jiguan = "", dage = "", star = "0";
	// 接口返回参数部分
	private String eMessage = "", eCode = "";
	// 下单接口返回参数
	private String eaddress = "", token = "", ebookingId = "", ebookingType = "", eorderTime = "", etimeout = "";
	// 轮询接口返回参数
	private int epollingCount = 1;
	private String epollingState = "", enext = "", etext = "", eorderId = "";

	private Handler sjInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A code of "0" marks success. This handler only runs when the download returned data,
			// so a failed download shows nothing besides the dismissed dialog.
			if (eCode.equals("0")) {
				imgLoader.DisplayImage(picMiddleUrl, SiJiInfo.this, photoIV,
						R.drawable.imgloading);
				nameTV.setText(name + " " + driverId);
				// 设置评价星级
				float rating = BstUtil.parseFloat(star);
				xingjiTV.setRating(rating);
				juliTV.setText(juli);
				cishuTV.setText(cishu);
				jialingTV.setText(dage);
				jiguanTV.setText(jiguan);
				adapter = new SimpleAdapter(SiJiInfo.this, list,
						R.layout.daijia_siji_pingjia_list, new String[] {
								"pointText", "comtime", "comments" },
						new int[] { R.id.fenshu, R.id.shijian,
								R.id.comment_content });
				mlistview.setAdapter(adapter);
				mlistview.setCacheColorHint(0);
			} else {
				if (!eMessage.equals("")) {
					Toast.makeText(SiJiInfo.this, eMessage, 1).show();
				}
			}
		}
	};

	/**
	 * Runs after every order attempt, even when the download returned null. In that case eCode and
	 * eMessage still hold whatever the driver-details request left in them, because all parsers
	 * share these fields.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (eCode.equals("0")) {
				refresh4Result();
			} else {
				if (!eMessage.equals("")) {
					Toast.makeText(SiJiInfo.this, eMessage,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	Handler pollCountHandler = new Handler();
	Runnable pollCountRunnable = new Runnable() {
		@Override
		public void run() {
			// This keeps rescheduling itself every second until the activity is destroyed. Once
			// the count goes below zero the text stops updating.
			daojishi--;
			if (daojishi >= 0) {
				timeCountDown.setText(daojishi + "");
			}
			// Decrementing before the check means a start of 60 reaches 1 after 59 ticks, so the
			// activity closes one second before the display would show 0.
			if (daojishi == 1) {
				Toast.makeText(SiJiInfo.this, "抱歉，该司机未接单,请您选择其他司机",
						Toast.LENGTH_LONG).show();
				finish();
			}
			pollCountHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Acts on the pollingState returned by the server. 0 schedules another poll after next
	 * seconds. 1 toasts and closes. 2 saves the poll count, opens PresentOrder and closes. Any
	 * other number does nothing, which leaves the countdown running.
	 */
	private Handler refreshPollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (eCode.equals("0") && epollingState != null
					&& !epollingState.equals("")) {
				// The popup that holds the countdown appears only on the first successful poll,
				// not on later ones.
				if (epollingCount == 1) {
					showPopWindow(SiJiInfo.this, xmlLinearLayout);
				}

				// Integer.parseInt throws on a non-numeric state. The non-empty check above rules
				// out only the empty string.
				int key = Integer.parseInt(epollingState);
				switch (key) {
				case 0:
					epollingCount += 1;
					try {
						// Waits next seconds before the next poll without blocking the UI; a
						// non-numeric or empty next throws and is swallowed, which silently stops
						// polling.
						pollCountHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								refresh4Result();
							}
						}, Long.parseLong(enext) * 1000);
					} catch (Exception e) {

					}
					break;
				case 1:
					Toast.makeText(SiJiInfo.this, "抱歉，该司机未接单，请您选择其他司机",
							Toast.LENGTH_LONG).show();
					// Moving the counter below zero keeps the still-running pollCountRunnable from
					// reaching its finish branch again.
					daojishi = -1;
					finish();
					break;
				case 2:
					BstUtil.setShareData("data", "epollingCount", epollingCount
							+ "", SiJiInfo.this);
					Toast.makeText(SiJiInfo.this, "司机已接单", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.putExtra("bookingId", ebookingId);
					intent.putExtra("orderId", eorderId);
					// driverId may have been replaced by the driverId field of the last poll
					// response.
					intent.putExtra("driverId", driverId);
					intent.setClass(SiJiInfo.this, PresentOrder.class);
					startActivity(intent);
					daojishi = -1;
					finish();
					break;
				}
			} else {
				if (!eMessage.equals("")) {
					Toast.makeText(SiJiInfo.this, eMessage, Toast.LENGTH_LONG)
							.show();
				} else {
					// This generic message appears when the server reported a failure without any
					// message text.
					Toast.makeText(SiJiInfo.this, "请求超时，请重试或选择其他司机",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	Handler countHandler = new Handler();
	Runnable countDownRunnable = new Runnable() {

		@Override
		public void run() {
			daojishi--;
			if (daojishi >= 0) {
				timeCountDown.setText(daojishi + "");
			}
			if (orderFlag && daojishi == 1) {
				Toast.makeText(SiJiInfo.this, "抱歉，该司机未接单,请您选择其他司机",
						Toast.LENGTH_LONG).show();
				finish();
			}
			// 每秒重新执行一次任务
			countHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * Created in onCreate, which also clears its cache before the first DisplayImage call.
	 */
	ImageLoader imgLoader;
	/**
	 * Set only in showPopWindow. pollCountRunnable is first posted there after this assignment, so
	 * the first tick never sees it null.
	 */
	TextView timeCountDown;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while the user waits through the booking countdown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.daijia_siji);
		// 获取司机编号和距离
		Intent gIntent = getIntent();
		driverId = gIntent.getStringExtra("driverId");
		juli = gIntent.getStringExtra("juli");
		// 进度框
		pDialog = new ProgressDialog(this);
		pDialog1 = new ProgressDialog(this);
		pDialog2 = new ProgressDialog(this);
		// 获取弹出层参考视图
		xmlLinearLayout = (LinearLayout) findViewById(R.id.daijia_siji_xml);
		// The token is read here and again on each resume. An empty token sends order taps to the login page.
		token = BstUtil.getShareData("caruserdata", "caruser_e_token", "", this);
		baseUrl = getResources().getString(R.string.chebaseurl);
		// driverId is appended unencoded. The order and poll URLs are built the same way, except
		// for the address.
		url = baseUrl + "edaijia/e_driverdetail.php?driverid=" + driverId;
		orderCommitUrl = baseUrl + "edaijia/e_ordercommit.php";
		pollUrl = baseUrl + "edaijia/e_orderpoll.php";
		imgLoader = new ImageLoader(SiJiInfo.this);
		imgLoader.clearCache();

		back = (View) findViewById(R.id.back_ll_daijia_siji);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		photoIV = (ImageView) findViewById(R.id.photo_daijia_siji);
		nameTV = (TextView) findViewById(R.id.name_daijia_siji);
		xingjiTV = (RatingBar) findViewById(R.id.xingji_daijia_siji);
		juliTV = (TextView) findViewById(R.id.juli_daijia_siji);
		cishuTV = (TextView) findViewById(R.id.cishu_daijia_siji);
		jialingTV = (TextView) findViewById(R.id.jialing_daijia_siji);
		jiguanTV = (TextView) findViewById(R.id.jiguan_daijia_siji);
		xiadanTV = (TextView) findViewById(R.id.xiadan_daijia_siji);
		mlistview = (ListView) findViewById(R.id.listView_daijia_siji);
		// Runs after all findViewById calls, because sjInfoHandler writes into these views.
		bindSJInfoData();
	}

	/**
	 * Shows a dialog, downloads the detail URL off the UI thread, and parses the reply into
	 * fields. It then signals sjInfoHandler, which fills the views.
	 */
	private void bindSJInfoData() {
		pDialog.setMessage("加载中...");
		pDialog.show();// 显示
		new Thread() {
			public void run() {
				String resdata = HttpDownloader.download(url);
				Message msg = new Message();
				if (resdata != null) {
					parseSJInfoJson(resdata);
					sjInfoHandler.sendMessage(msg);
				}
				if (pDialog.isShowing() || pDialog != null) {
					pDialog.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Streams a top-level object with message, code, driverInfo and drivercom.list. Unknown keys
	 * go to skipValue so the reader stays aligned with the next name. Gson's nextString also
	 * accepts JSON numbers, so numeric codes parse. Any exception stops the parse, but keeps the
	 * fields already read and the rows already added.
	 */
	private void parseSJInfoJson(String resdata) {
		JsonReader reader = new JsonReader(new StringReader(resdata));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("message")) {
					eMessage = reader.nextString();
				} else if (name.equals("code")) {
					eCode = reader.nextString();
				} else if (name.equals("driverInfo")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String name1 = reader.nextName();
						if (name1.equals("name")) {
							this.name = reader.nextString();
						} else if (name1.equals("pictureMiddle")) {
							this.picMiddleUrl = reader.nextString();
						} else if (name1.equals("domicile")) {
							this.jiguan = reader.nextString();
						} else if (name1.equals("serviceTimes")) {
							// The unit is appended here, e.g. "120" becomes "120次"; year works the
							// same way with "年".
							this.cishu = reader.nextString() + "次";
						} else if (name1.equals("year")) {
							this.dage = reader.nextString() + "年";
						} else if (name1.equals("newLevel")) {
							this.star = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();

				} else if (name.equals("drivercom")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String name1 = reader.nextName();
						if (name1.equals("list")) {
							reader.beginArray();
							while (reader.hasNext()) {
								// One map per review object. Its keys match the from-array given
								// to the SimpleAdapter in sjInfoHandler.
								Map<String, Object> map = new HashMap<String, Object>();
								reader.beginObject();
								while (reader.hasNext()) {
									String name2 = reader.nextName();
									if (name2.equals("id")) {
										map.put("id", reader.nextString());
									} else if (name2.equals("comments")) {
										String comment = reader.nextString();
										map.put("comments", comment);
									} else if (name2.equals("newLevel")) {
										String compoint = reader.nextString();
										// A level such as "4" becomes "4  满意" for display, while
										// the raw value is kept under point.
										String pointText = point2Text(compoint);
										map.put("pointText", pointText);
										map.put("point", compoint);
									} else if (name2.equals("insertTime")) {
										map.put("comtime", reader.nextString());
									} else {
										reader.skipValue();
									}
								}
								reader.endObject();
								list.add(map);
							}
							reader.endArray();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the phone, coordinates and address from shared preferences on the worker thread. The
	 * address is stored in eaddress so the popup can show it later. Only the address is
	 * URL-encoded, and the same phone number is sent as both phone and contactphone.
	 */
	private void placeOrder() {
		pDialog1.setMessage("加载中...");
		pDialog1.show();// 显示
		new Thread() {

			@Override
			public void run() {
				String userPhone = BstUtil.getShareData("caruserdata",
						"caruser_e_mobile", "", SiJiInfo.this);
				String lat = BstUtil.getShareData("data", "daijiagp_lat", "",
						SiJiInfo.this);
				String lng = BstUtil.getShareData("data", "daijiagp_lng", "",
						SiJiInfo.this);
				eaddress = BstUtil.getShareData("location", "curdetailaddr", "",
						SiJiInfo.this);
				String urlStr = orderCommitUrl + "?phone=" + userPhone
						+ "&contactphone=" + userPhone + "&longitude=" + lng
						+ "&latitude=" + lat + "&address=" +
						URLEncoder.encode(eaddress)
						+ "&driverId=" + driverId + "&token=" + token;
				String resultData = HttpDownloader.download(urlStr);
				Message msg = new Message();
				if (resultData != null) {
					parsePlaceOrderJson(resultData);
				}
				resultHandler.sendMessage(msg);
				if (pDialog1.isShowing() || pDialog1 != null) {
					pDialog1.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Fills the booking id and type that refresh4Result sends back, and the timeout that
	 * showPopWindow uses as the countdown start.
	 */
	private void parsePlaceOrderJson(String str) {
		JsonReader reader = new JsonReader(new StringReader(str));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String name1 = reader.nextName();
						if (name1.equals("bookingId")) {
							ebookingId = reader.nextString();
						} else if (name1.equals("bookingType")) {
							ebookingType = reader.nextString();
						} else if (name1.equals("orderTime")) {
							eorderTime = reader.nextString();
						} else if (name1.equals("timeout")) {
							etimeout = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else if (name.equals("message")) {
					eMessage = reader.nextString();
				} else if (name.equals("code")) {
					eCode = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the booking panel and starts the one-second ticker. The ticker is posted before
	 * daojishi is set from timeout, but its first run comes a second later. So a timeout of "90"
	 * first shows 89.
	 */
	@SuppressWarnings("deprecation")
	private void showPopWindow(final Context context, View parent) {
		View vPopWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.daijia_siji_order, null, false);
		String nowTime = BstUtil.getStandardNowTime();
		TextView didian = (TextView) vPopWindow
				.findViewById(R.id.xiadandidian_daijia_siji_order);
		TextView shijian = (TextView) vPopWindow
				.findViewById(R.id.xiadanshijian_daijia_siji_order);
		timeCountDown = (TextView) vPopWindow
				.findViewById(R.id.countdown_daijia_siji_order);
		didian.setText(eaddress);
		shijian.setText(nowTime);
		pollCountHandler.postDelayed(pollCountRunnable, 1000);
		if (etimeout != null && !etimeout.equals("")) {
			daojishi = Integer.parseInt(etimeout);
		}
		// The last argument makes the popup non-focusable, so the activity underneath keeps input
		// focus.
		PopupWindow popupWindow = new PopupWindow(vPopWindow,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
		// 实例化一个透明的ColorDrawable
		ColorDrawable cdw = new ColorDrawable(0x000);
		popupWindow.setBackgroundDrawable(cdw);

		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog); // 设置动画
		// 设置在底部显示
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sends one poll with the current booking ids and count. It signals refreshPollHandler even
	 * when the download failed, and shows the progress dialog only for the first poll.
	 */
	private void refresh4Result() {
		if (epollingCount == 1) {
			pDialog2.setMessage("正在发送请求...");
			pDialog2.show();// 显示
		}
		new Thread() {

			@Override
			public void run() {
				String askUrl = pollUrl + "?bookingId=" + ebookingId
						+ "&bookingType=" + ebookingType + "&pollingCount="
						+ epollingCount + "&token=" + token;
				String resultData = HttpDownloader.download(askUrl);
				if (resultData != null) {
					parsePollData(resultData);
				}
				Message msg = new Message();
				refreshPollHandler.sendMessage(msg);
				if (pDialog2.isShowing() || pDialog2 != null) {
					pDialog2.dismiss();
				}
			}
		}.start();
	}

	/**
	 * Besides the state and delay, a driverId in the response overwrites the field used by the
	 * PresentOrder hand-off.
	 */
	private void parsePollData(String str) {
		JsonReader reader = new JsonReader(new StringReader(str));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("data")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String name1 = reader.nextName();
						if (name1.equals("text")) {
							etext = reader.nextString();
						} else if (name1.equals("pollingState")) {
							epollingState = reader.nextString();
						} else if (name1.equals("next")) {
							enext = reader.nextString();
						} else if (name1.equals("orderId")) {
							eorderId = reader.nextString();
						} else if (name1.equals("driverId")) {
							driverId = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
				} else if (name.equals("message")) {
					eMessage = reader.nextString();
				} else if (name.equals("code")) {
					eCode = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a level from 0 to 5 to its label; any other integer returns null.
	 */
	private String point2Text(String point) {
		String res = null;
		// A non-numeric level throws here. The exception reaches parseSJInfoJson's catch and ends
		// the whole parse at that review.
		int ipo = Integer.parseInt(point);
		switch (ipo) {
		case 0:
			res = "0  测试";
			break;
		case 1:
			res = "1  失望";
			break;
		case 2:
			res = "2  不满";
			break;
		case 3:
			res = "3  一般";
			break;
		case 4:
			res = "4  满意";
			break;
		case 5:
			res = "5  力荐";
			break;
		}
		return res;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The listener is reattached on every resume. With no token the user is first sent to the
		// login page, and after returning the token is read again here.
		token = BstUtil.getShareData("caruserdata", "caruser_e_token", "", this);
		// The click reads token when it runs, so the value refreshed above after returning from
		// login is the one used.
		xiadanTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (token.equals("")) {
					Intent intent = new Intent();
					// With no stored token, a tap opens the bundled login page in WebPage instead
					// of placing an order.
					intent.putExtra("url", "file:///android_asset/loginedaijia.html");
					intent.setClass(SiJiInfo.this, WebPage.class);
					startActivity(intent);
				} else {
					placeOrder();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The ticker and the delayed follow-up polls are both posted to pollCountHandler, so this
		// removes both before the activity goes away.
		pollCountHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

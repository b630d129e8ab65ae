/*
 * Shows drivers near a map point on a Baidu map and lets the user switch to a web-based list, open
 * a driver's details, reach order pages or go to a login page. bindData reads the map center and
 * saves it to shared data. It then starts two threads: one downloads and parses driver JSON into
 * the shared list, eCode and eMessage, and the other fetches an address for the center. Handlers
 * then update the UI thread: bindHandler rebuilds the overlay from the list and records the center
 * as the last bound point. A touch listener compares the map center with that point and rebinds
 * after a move of more than chaZhi meters. e_token, reloaded in onResume, decides whether order
 * actions go to the login page or onward.
 */
package org.welsarex.daijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

/**
 * Its fields are shared between the UI thread and the download threads started by bindData and the
 * refresh button.
 */
public class DaiJia extends Activity {
	private TextView addressShowTV;
	private LinearLayout listLL;
	private LinearLayout dituStyle;
	private LinearLayout liebiaoStyle;
	private RelativeLayout mapLL;
	private TextView dingdanTv;
	private RelativeLayout linear;
	private RelativeLayout titleRL;
	private View back;
	/**
	 * Empty means not logged in; it is read from shared data in onResume, so the click handlers
	 * that call equals on it rely on onResume having run first.
	 */
	private String e_token;
	//  保存向服务器发送请求后得到数据的变量
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Button oneClickButton;
	// 百度地图
	private BMapManager mBMapMan = null;

	// 百度MapView，主要用来显示地图。
	MapView mMapView = null;
	private MapController mMapController;
	// 地图中心点移动超过此距离（米）后重新绑定数据
	private double chaZhi = 2000;
	/**
	 * lat and lng hold the last center in degrees; download threads, getLocationGeoPoint and
	 * bindHandler all write or read them, so the last writer wins.
	 */
	private double lat;
	private double lng;
	// 当触屏变化后，重新绑定数据所需要等待的毫秒数。
	private int sleepTime = 500;
	// 司机覆盖物
	private MyOverlay itemOverlay = null;
	/**
	 * 1 while the map pane shows and 0 while the list pane shows; each tab listener acts only when
	 * switching away from the other value.
	 */
	private int mapif = 1;
	// 服务器基础地址
	private String baseUrl = null;
	// 请求数据的地址
	private String url = null;
	// 逆地址解析得到的地址
	private String reverse_addr;
	/**
	 * Center captured by the latest download thread; bindHandler moves the map back onto it.
	 */
	private GeoPoint currentPt = null;
	private MKSearch mSearch = null;
	/**
	 * eMessage and eCode come from the top-level "message" and "code" of the response and keep
	 * earlier values when a response lacks them; eCode "0" lets driver taps open details.
	 */
	private String eMessage = "";
	private String eCode = "";
	WebView webview;
	private ProgressDialog progressDialog;
	// 回到当前位置并刷新的按钮
	private ImageView refreshIV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 正文的title部分没有
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 百度相关地图信息
		String baiduKey = getResources().getString(R.string.baidu_key);
		// The map manager is created and initialized with the key before setContentView inflates
		// the layout that holds the MapView.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init(baiduKey, null);
		setContentView(R.layout.daijia);
		progressDialog = new ProgressDialog(this);
		linear = (RelativeLayout) findViewById(R.id.map_ll_linear_daijia);
		baseUrl = getResources().getString(R.string.chebaseurl );
		//目前使用json返回结果：
		url = baseUrl + "edaijia/e_driverlist.php";
		back = findViewById(R.id.back_ll_daijia);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		dingdanTv = (TextView) findViewById(R.id.dingdan_tv_daijia);
		titleRL = (RelativeLayout) findViewById(R.id.title_rl_daijia);
		// 地图和列表样式加入监听事件
		dituStyle = (LinearLayout) findViewById(R.id.ditu_style_ll_daijia);
		liebiaoStyle = (LinearLayout) findViewById(R.id.liebiao_style_ll_daijia);
		mapLL = (RelativeLayout) findViewById(R.id.map_ll_daijia);

		listLL = (LinearLayout) findViewById(R.id.list_ll_daijia);
		// The map tab does nothing unless the list pane is showing; the active tab gets the darker
		// color.
		dituStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mapif == 0) {
					mapif = 1;
					dituStyle.setBackgroundColor(Color.rgb(0x00, 0x87, 0xc6));
					liebiaoStyle
							.setBackgroundColor(Color.rgb(0x00, 0xa5, 0xf2));
					mapLL.setVisibility(View.VISIBLE);
					listLL.setVisibility(View.GONE);
				}
			}
		});
		liebiaoStyle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mapif == 1) {
					mapif = 0;
					liebiaoStyle.setBackgroundColor(Color.rgb(0x00, 0x87, 0xc6));
					dituStyle.setBackgroundColor(Color.rgb(0x00, 0xa5, 0xf2));
					listLL.setVisibility(View.VISIBLE);
					mapLL.setVisibility(View.GONE);
					// The list page is reloaded on every switch to the list pane.
					webview.loadUrl("file:///android_asset/driver.html");
				}
			}
		});
       // The web view is created once here and added to the list container a single time.
       webview = BstUtil.getWV("file:///android_asset/driver.html", this,progressDialog);
      
       //动态加载 webview
       listLL.addView(webview);
       
		
		
		mMapView = (MapView) findViewById(R.id.bmapsView_daijia);
		mMapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件
		mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		// 手动定位
		GeoPoint locationPoint = this.getLocationGeoPoint();
		// The first center comes from the saved location; getLocationGeoPoint also overwrites lat
		// and lng as it reads.
		mMapController.setCenter(locationPoint);// 设置地图中心点
		mMapController.setZoom(15); // 设置地图zoom级别
		mMapController.enableClick(true);
		
		// 绑定数据
		bindData();
		//地图滑动监听事件
	    mMapView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// On finger up, the current center is measured against the center saved by the
					// last bind; for example, with 39.915,116.404 saved and the map dragged to
					// 39.935,116.404 the gap is about 2.2 km, above 2000, so drivers are reloaded,
					// while shorter drags keep them.
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_UP:
						String oldlat = BstUtil.getShareData("DaiJia", "oldclat", "", DaiJia.this);
						String oldlng = BstUtil.getShareData("DaiJia", "oldclng", "", DaiJia.this);
						double olat = BstUtil.parseDouble(oldlat);
						double olng = BstUtil.parseDouble(oldlng);
						GeoPoint opoint = new GeoPoint((int)(olat*1e6),(int)(olng*1e6));
						GeoPoint nPoint = mMapView.getMapCenter();
						int cha = (int)DistanceUtil.getDistance(opoint, nPoint);
						if(cha>chaZhi){
							try {
								// 等待一段时间
								Thread.sleep(sleepTime);
								// 重新绑定数据
								bindData();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						break;
					default:
						break;
					}
					// Returning false leaves the event to the MapView, so panning and zooming
					// still work.
					return false;
				}
			});
		// 相关数据显示
		addressShowTV = (TextView) findViewById(R.id.addr_tv_daijia);
		oneClickButton = (Button) findViewById(R.id.oneclick_button_daijia);
		oneClickButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no token the login page opens in WebPage; otherwise the order confirmation
				// screen opens.
				if (e_token.equals("")) {
					Intent intent = new Intent();
					// 先登陆后使用
					intent.putExtra("url", "file:///android_asset/loginedaijia.html");
					intent.setClass(DaiJia.this, WebPage.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(DaiJia.this, OrderConfirm.class);
					startActivity(intent);
				}
			}
		});
		refreshIV = (ImageView)findViewById(R.id.refresh2center_iv_daijia);
		//按钮事件
		refreshIV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Matches the download half of bindData but takes the center from the saved
				// location, so bindHandler recenters the map there; no address lookup is done.
				progressDialog.setMessage("信息加载中...");
				progressDialog.show();
				new Thread(){
					public void run(){
						GeoPoint mapcenter = getLocationGeoPoint();
						currentPt = mapcenter;
						lat = (double) currentPt.getLatitudeE6() / 1E6;
						lng = (double) currentPt.getLongitudeE6() / 1E6;
						BstUtil.setShareData("data", "daijiagp_lat", lat + "", DaiJia.this);
						BstUtil.setShareData("data", "daijiagp_lng", lng + "", DaiJia.this);
						
						String jsonurl = url + "?lng=" + lng + "&lat=" + lat
								+ "&udid=" + getImei();
						// 获得拉取的json数据，为一个字符串格式
						String resultData = HttpDownloader.download(jsonurl);
						// 解析json，并绑定数据
						parseJson(resultData);
						Message message = new Message();
						bindHandler.sendMessage(message);
						if(progressDialog.isShowing()||progressDialog!=null){
							progressDialog.dismiss();
						}
					}
				}.start();
			}
		});
	}


	// 绑定数据
	private void bindData() {
		// Runs two independent threads, so the driver markers and the address text can arrive in
		// either order.
		progressDialog.setMessage("信息加载中...");
		progressDialog.show();
		Thread downloadThread = new Thread() {
			public void run() {
				// The center is read here on the worker thread, not when bindData was called.
				GeoPoint mapcenter = mMapView.getMapCenter();
				currentPt = mapcenter;
				lat = (double) currentPt.getLatitudeE6() / 1E6;
				lng = (double) currentPt.getLongitudeE6() / 1E6;
				// Saved under "data" so getloc can hand these coordinates back later.
				BstUtil.setShareData("data", "daijiagp_lat", lat + "", DaiJia.this);
				BstUtil.setShareData("data", "daijiagp_lng", lng + "", DaiJia.this);
				// For example: baseUrl +
				// "edaijia/e_driverlist.php?lng=116.404&lat=39.915&udid=imei_" followed by the
				// device id.
				String jsonurl = url + "?lng=" + lng + "&lat=" + lat
						+ "&udid=" + getImei();
				// 获得拉取的json数据，为一个字符串格式
				String resultData = HttpDownloader.download(jsonurl);
				// 解析json，并绑定数据
				parseJson(resultData);
				Message message = new Message();
				// bindHandler was created on the UI thread, so its handleMessage runs there and
				// may touch views; the list is already complete when the message is posted.
				bindHandler.sendMessage(message);
				if(progressDialog.isShowing()||progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		};
		downloadThread.start();
		// 获取当前的位置
		final GeoPoint addrPt = mMapView.getMapCenter();
		final double addrLat = (double) addrPt.getLatitudeE6() / 1E6;
		final double addrLng = (double) addrPt.getLongitudeE6() / 1E6;
		Thread addressThread = new Thread() {
			public void run() {
				// 获得逆地址解析结果
				String tjsonurl = baseUrl + "baidu/geo.php"
						+ "?type=addr&lng=" + addrLng + "&lat=" + addrLat;
				// The raw response body is what addressHandler displays.
				reverse_addr = HttpDownloader.download(tjsonurl);
				Message message = new Message();
				addressHandler.sendMessage(message);

			}
		};
		addressThread.start();

	}

	private Handler addressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Pattern.compile(".addr. => (\\w+)");
			// Runs on the UI thread after the address thread finishes.
			addressShowTV.setText(reverse_addr);
		};
	};

	/**
	 * After each driver download, this recenters the map and saves the center as oldclat/oldclng,
	 * which the touch listener compares against. It then replaces every overlay with a new
	 * MyOverlay built from list, followed by the center and own-location markers.
	 */
	private Handler bindHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				List<OverlayItem> itemlist;

				itemlist = new ArrayList<OverlayItem>();

				Drawable mark = getResources().getDrawable(
						R.drawable.umeng_socialize_location_on);
				Drawable locationMark = getResources().getDrawable(
						R.drawable.mapcenter);
				Drawable cMark = getResources().getDrawable(
						R.drawable.map_center);

				mMapController.setCenter(currentPt);

				// 手动定位
				GeoPoint cpoint = new GeoPoint(
						(int) (lat * 1E6), (int) (lng * 1E6));
				//当绑定数据的时候，将这个中心点保存下来
				BstUtil.setShareData("DaiJia", "oldclat", lat+"", DaiJia.this);
				BstUtil.setShareData("DaiJia", "oldclng", lng+"", DaiJia.this);

				// These two items are added after the driver items, so their indices come after
				// every index in overlayList.
				OverlayItem cItem = new OverlayItem(cpoint, "中心点", "中心点");
				cItem.setMarker(cMark);
				itemlist.add(cItem);

				GeoPoint locationPoint = getLocationGeoPoint();
				OverlayItem lItem = new OverlayItem(locationPoint, "当前位置",
						"当前位置");
				lItem.setMarker(locationMark);
				itemlist.add(lItem);

				itemOverlay = new MyOverlay(mark, mMapView);
				// Clearing first keeps markers from piling up across rebinds.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(itemOverlay);
				// A nonzero code with a message shows the server's message, but the markers are
				// still drawn.
				if (!eCode.equals("0") && !eMessage.equals("")) {
					Toast.makeText(DaiJia.this, eMessage, Toast.LENGTH_LONG).show();
				}
				itemOverlay.addItem(itemlist);
				mMapView.refresh();
			} catch (Exception e) {
				//可能会出现的异常
				e.printStackTrace();
				// Any failure while building the overlay, such as a driver entry missing a key,
				// ends in this toast.
				Toast.makeText(DaiJia.this, "司机信息加载失败", Toast.LENGTH_LONG).show();
			}
		};
	};

	// 解析服务器返回的json，司机信息存入list
	private void parseJson(String str) {
		// Expects an object with "driverList", "message" and "code"; other keys are skipped at
		// every level.
		JsonReader reader = new JsonReader(new StringReader(str));
		// A fresh list replaces the old one, so if parsing fails partway the list holds only the
		// drivers read before the failure.
		list = new ArrayList<Map<String, Object>>();
		try {
			// 最外面层
			reader.beginObject();
			while (reader.hasNext()) {
				String name1 = reader.nextName();
				if (name1.equals("driverList")) {
					reader.beginArray();
					// 每个司机信息
					while (reader.hasNext()) {
						reader.beginObject();
						// Keys are renamed as they are stored: distance to juli, year to dage with
						// a 年 suffix, newLevel to star, latitude to lat, longitude to lng, state
						// to dstatus; every value is read with nextString.
						Map<String, Object> map = new HashMap<String, Object>();
						while (reader.hasNext()) {
							String name2 = reader.nextName();
							if (name2.equals("driverId")) {
								map.put("driverId", reader.nextString());
							} else if (name2.equals("name")) {
								map.put("name", reader.nextString());
							} else if (name2.equals("pictureSmall")) {
								String pic = reader.nextString();
								map.put("pictureSmall", pic);
								if (pic != null && !pic.equals("")) {
									// The picture is downloaded right here, on whichever thread
									// called parseJson.
									map.put("picbm", BstUtil.getBitMap(pic));
								}
							} else if (name2.equals("distance")) {
								map.put("juli", reader.nextString());
							} else if (name2.equals("serviceTimes")) {
								map.put("serviceTimes", reader.nextString());
							} else if (name2.equals("year")) {
								map.put("dage", reader.nextString() + "年");
							} else if (name2.equals("newLevel")) {
								map.put("star", reader.nextString());
							} else if (name2.equals("latitude")) {
								map.put("lat", reader.nextString());
							} else if (name2.equals("longitude")) {
								map.put("lng", reader.nextString());
							} else if (name2.equals("state")) {
								map.put("dstatus", reader.nextString());
							} else {
								reader.skipValue();
							}
						}
						list.add(map);
						reader.endObject();
					}
					reader.endArray();
				} else if (name1.equals("message")) {
					eMessage = reader.nextString();
				} else if (name1.equals("code")) {
					eCode = reader.nextString();
				} else {
					reader.skipValue();
				}

			}
			reader.endObject();
		} catch (Exception e) {
			// Malformed or empty input is printed and parsing stops; eCode and eMessage keep
			// whatever had been read.
			e.printStackTrace();
		}
	}

	// 获取参数
	public String getloc(String type) {
		// Returns "" for any type other than "lat" or "lng", and also when nothing has been saved
		// yet.
		String loc = "";
		if (type.equals("lat")) {
			loc = BstUtil.getShareData("data", "daijiagp_lat", "",DaiJia.this);
		}
		if (type.equals("lng")) {
			loc = BstUtil.getShareData("data", "daijiagp_lng", "",DaiJia.this);
		}
		return loc;
	}

	// 调用电话
	public void tel_do(String num) {
		Intent intent = new Intent();
		Uri uri = Uri.parse("tel:" + num);
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		startActivity(intent);
	}

	// 获取手机IMEI
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// If getDeviceId returns null, string concatenation yields "imei_null".
		return "imei_" + imei;
	}

	// 点击司机气泡
	public void gotoDetail(String driverid, String juli) {
		// juli is passed through unchanged from the marker's snippet.
		Intent intent = new Intent();
		intent.putExtra("driverId", driverid);
		intent.putExtra("juli", juli);
		intent.setClass(DaiJia.this, SiJiInfo.class);
		startActivity(intent);
	}
	//自定义方法，获取位置信息	
	private GeoPoint getLocationGeoPoint(){
		//获取当前位置，默认北京。
		String loclng = BstUtil.getShareData("bstchuxingdata", "lng", "116.404", DaiJia.this);
		// Reads the shared location saved under "bstchuxingdata", falling back to fixed
		// coordinates when nothing is stored.
		String loclat = BstUtil.getShareData("bstchuxingdata", "lat", "39.915", DaiJia.this);
		lng = BstUtil.parseDouble(loclng);
		lat = BstUtil.parseDouble(loclat);
		// Degrees become integer microdegrees, for example 39.915 becomes 39915000.
		GeoPoint point = new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
		return point;
	}
	// 返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity directly and reports the key as handled.
			this.finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}

	}
	// 覆盖物类
	class MyOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Builds one marker per driver in list by rendering the popup layout to a bitmap; items
		 * are added in list order, so tap index i matches overlayList index i.
		 */
		public MyOverlay(Drawable mark, MapView mapView) {
			// overlayList is initialized as soon as super returns, before this loop runs, even
			// though it is declared further down.
			super(mark, mapView);
			for (int i = 0; i < list.size(); i++) {
				LayoutInflater layoutInflater;
				View view;
				// The cast holds because parseJson stores HashMap instances.
				HashMap<String, Object> map = (HashMap<String, Object>) list
						.get(i);
				// A driver missing any of these keys throws here, the whole overlay is abandoned
				// and the bind handler says so.
				String picurl = map.get("pictureSmall").toString();
				Bitmap picbm;
				//如果图片为null或者空
				BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.nullpic);
				if (picurl != null && ! picurl.equals("")) {
					// The picture was already downloaded off the UI thread while parsing.
					picbm = (Bitmap) map.get("picbm");
				} else {
					picbm = bd.getBitmap();
				}
				String did = map.get("driverId").toString();
				String name = map.get("name").toString();
				String star = map.get("star").toString();
				float rating = BstUtil.parseFloat(star);
				String juli = map.get("juli").toString();
				String lat = map.get("lat").toString();
				String lng = map.get("lng").toString();
				double mLat = BstUtil.parseDouble(lat);
				double mLon = BstUtil.parseDouble(lng);
				GeoPoint point = new GeoPoint((int) (mLat * 1E6),
						(int) (mLon * 1E6));
				// The snippet "driverId,juli" is what onTap splits to find the driver.
				OverlayItem item = new OverlayItem(point, "item", did + ","
						+ juli);
				layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.daijia_popwindow, null);
				ImageView picIv = (ImageView) view
						.findViewById(R.id.pic_iv_daijia_popwindow);
				TextView nameSiji = (TextView) view
						.findViewById(R.id.name_daijia_popwindow);
				TextView driverIdTv = (TextView) view
						.findViewById(R.id.driverid_daijia_popwindow);
				RatingBar rb = (RatingBar) view
						.findViewById(R.id.star_rb_daijia_popwindow);
				picIv.setImageBitmap(picbm);
				nameSiji.setText(name);
				driverIdTv.setText(did);
				rb.setRating(rating);
				Bitmap bm = BstUtil.convertViewToBitmap(view);
				item.setMarker(new BitmapDrawable(bm));
				item.setAnchor(i);
				// overlayList is kept parallel to the items added to the overlay.
				overlayList.add(item);
				this.addItem(item);

			}
		}

		// 司机覆盖物项，点击时按下标取出
		ArrayList<OverlayItem> overlayList = new ArrayList<OverlayItem>();

		// 重载onTap()方法
		protected boolean onTap(int i) {
			// Splits the tapped item's snippet at the comma: "15,1.2" gives id 15 and distance
			// 1.2; without a comma the distance stays null.
			try {
				Intent intent = new Intent();
				String di = overlayList.get(i).getSnippet();

				String[] driverInfo = di.split(",");
				String driverId = driverInfo[0];
				String tapjuli = null;
				if (driverInfo.length > 1) {
					tapjuli = driverInfo[1];
				}

				// Details open only when the last response code was "0"; otherwise a toast says
				// the driver can't take orders.
				if (eCode.equals("0")) {
					gotoDetail(driverId, tapjuli);
				} else {
					Toast.makeText(DaiJia.this, "该司机目前无法接单", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Point taps go to the superclass, but returning false lets the map keep handling
			// them.
			super.onTap(pt, mapView);
			return false;
		}
	}

	private void showPopWindow(Context context,View parent){
		// UNSPECIFIED specs let the views report natural sizes even before layout has happened.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
		titleRL.measure(w, h);
		dituStyle.measure(w, h);
		
		int width = titleRL.getMeasuredWidth();
		int height = titleRL.getMeasuredHeight();
		int height2 = dituStyle.getMeasuredHeight();
		//加载弹出的pop布局
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = inflater.inflate(R.layout.daijia_top_popwindow, null,false);
		//给这个pop布局控件加上监听事件
		TextView currentOrder = (TextView) vPopWindow.findViewById(R.id.currentorder_daijiatoppw);
		// Each of the three entries gets its own listener, which branches on that view's id.
		myOnClickLinstener(currentOrder);
		TextView histroyOrder = (TextView) vPopWindow.findViewById(R.id.historyorder_daijiatoppw);
		myOnClickLinstener(histroyOrder);
		TextView price = (TextView) vPopWindow.findViewById(R.id.price_daijiatoppw);
		myOnClickLinstener(price);
		//建立下拉列表栏目
		PopupWindow popupWindow = new PopupWindow(vPopWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		//需要设置一下此参数，点击外边可消失 
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //获取屏幕宽度
        WindowManager wm = this.getWindowManager();  
        int wid = wm.getDefaultDisplay().getWidth();
        
    	double xl = wid*0.6104166666666667;
        
		System.out.println("宽度 = " + width+"\n"+"double型 = "+xl+"\n"+"转int后 = " + (int)xl);
		//在父控件内指定坐标显示popupwindow
		popupWindow.showAtLocation(parent,0, wid ,height+height2);
		System.out.println( "屏幕宽度 = "+wid +"\n"+"父控件的宽度 = "+parent.getWidth());
	}
	
	private void myOnClickLinstener(final View v){
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.currentorder_daijiatoppw:
					intent.putExtra("type", "cur");
					intent.setClass(DaiJia.this, UserOrderList.class);
					startActivity(intent);
					break;
				case R.id.historyorder_daijiatoppw:
					intent.putExtra("type", "his");
					intent.setClass(DaiJia.this, UserOrderList.class);
					startActivity(intent);
					break;
				case R.id.price_daijiatoppw:
					// The price page receives whatever lat and lng were written last.
					intent.putExtra("url", baseUrl+"price.php?lng=" + lng + "&lat=" + lat);
					intent.setClass(DaiJia.this, WebPage.class);
					startActivity(intent);
					break;

				default:
					break;
				}
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks make a second destroy a no-op; the map view is destroyed before the
		// manager.
		if (mMapView != null) {
			mMapView.destroy();
			mMapView = null;
		}
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// mMapView is not null-checked here, unlike in onDestroy.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//需要得到的e_token在别的页面需要使用到
		e_token = BstUtil.getShareData("caruserdata", "caruser_e_token", "",
				this);
		MobclickAgent.onResume(this);
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		//通过分享数据获得当前的位置信息。
		String addrDetail = BstUtil.getShareData("bstchuxingdata", "position","", this);
		// Shows the saved address first; a later bindData address result replaces it.
		addressShowTV.setText(addrDetail);
		//给当前的容器添加一个popwindow
		dingdanTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果没有登陆的话显示登陆界面,否则显示popwindow
				if (e_token.equalsIgnoreCase("")) {
					Intent intent = new Intent();
					// 先登陆后使用
					intent.putExtra("url", "file:///android_asset/loginedaijia.html");
					intent.setClass(DaiJia.this, WebPage.class);
					startActivity(intent);
				} else {
					showPopWindow(DaiJia.this,linear);
				}
			}
		});
	}
	
}

/*
 * Shows the hotels of a chosen city either as priced markers on a Baidu map or as a local HTML
 * list page in a WebView, switching between the two with a mode flag kept in shared preferences.
 * In map mode, setHotelList builds a query URL from the search centre, the page number and the
 * filter values stored in preferences, fetches JSON on a background thread and posts it to
 * bindHandler. bindHandler parses the reply with parseJson into list and the paging fields,
 * recentres and zooms the map, and calls addItem to redraw both overlays. Map drags, the page
 * buttons and the filter popup's submit all lead back into setHotelList; in list mode the same
 * preferences are written and the WebView page is reloaded instead. loadif stays 1 from the start
 * of a map load until bindHandler finishes, and the page buttons do nothing meanwhile.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class HotelList extends Activity{
	/**
	 * Created and initialised with the key before setContentView inflates the layout holding the
	 * MapView; onDestroy releases it after the map view.
	 */
	private BMapManager bMapMan;
	private MapView mapView;
	private GeoPoint point;
	private HttpDownloader httpdownloader = new HttpDownloader();
	/**
	 * Raw reply of the latest request, written by the download thread and passed on in the handler
	 * message.
	 */
	private String strJson = "";
	/**
	 * Search centre in degrees. Zero means no position, and the request then sends empty lat and
	 * lng values; a drag or the reply's own lat/lng fields overwrite it.
	 */
	private double lat;
	private double lng;
	/**
	 * Centre of the last drag that triggered a reload, compared against each new centre in the
	 * touch listener.
	 */
	private double lngold;
	private double latold;
	/**
	 * Widest longitude gap seen between the centre and any hotel, grown by parseJson and never
	 * reset; bindHandler uses it to pick the zoom level.
	 */
	private double lng_max;
	private String strUrl = "http://api.example/zhuna/hotelmap.php";
	/**
	 * 1 while a map load is in flight, 0 once bindHandler has drawn the result.
	 */
	private int loadif = 0;
	private int psize = 20;
	/**
	 * Current page, 1-based; it is also overwritten from the reply's page field.
	 */
	private int p = 1;
	/**
	 * Total page count from the last reply; the forward button stops here.
	 */
	private int tpage = 0;
	private int total = 0;
	/**
	 * Count of finished loads; only the first one (0) recentres the map on the reply's
	 * coordinates.
	 */
	private int move = 0;
	/**
	 * Reload threshold in degrees: a drag that moves both axes by 0.004 keeps the current results,
	 * while one that moves either axis by 0.007 reloads page 1.
	 */
	private double lnglatChazhi = 0.006;
	/**
	 * Milliseconds the download thread waits before reading the map centre.
	 */
	private int sleep = 500;
	/**
	 * Radius sent with each request: setHotelList sets 2000 when neither keyword nor brand is set
	 * and 0 otherwise, so the initial 3000 is never sent.
	 */
	private int dis = 3000;
	private LinearLayout hotel_map;
	private LinearLayout hotel_list;
	private LinearLayout map_menu;
	private LinearLayout list_menu;
	private RelativeLayout reout;
	private TextView menu_txt;
	private View menu_b;
	private View menu_f;
	private ImageView hotel_m_l;
	/**
	 * 1 shows the map view, 0 shows the WebView list.
	 */
	private int mapshow = 0;
	/**
	 * Hotels from the last reply, each map holding id, name, address, lat, lng and price.
	 */
	ArrayList<HashMap<String, Object>> list;
	private String hotel_city;
	private LayoutInflater inflater;
	WebView webview;
	String listurl = "file:///android_asset/hotellist.html";
	/**
	 * 1 until the first download thread runs, so that first request uses the stored lat/lng
	 * instead of the live map centre.
	 */
	private int i = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//初始化百度地图拾取类
		String baidu_key = getResources().getString(R.string.baidu_key);
		bMapMan = new BMapManager(getApplication());
		bMapMan.init(baidu_key, null);
		setContentView(R.layout.hotellist);
	 	WindowManager wm = this.getWindowManager(); 		
	 	Display d = wm.getDefaultDisplay(); 
	 	// Screen width in pixels, used only in bindHandler's zoom choice.
	 	tableWidth = d.getWidth(); 
	 	
	 	// Single-element array so the anonymous touch listener can change it; true when the
	 	// previous drag triggered a reload.
	 	final boolean[] lnglat_flag = new boolean[1];
	 	mapshow = Integer.parseInt(BstUtil.getShareData("bstchuxingdata", "hotel_mapshow", "0",this));
	 	String curcity = BstUtil.getCurrentCity(this);
	 	hotel_city = BstUtil.getShareData("bstchuxingdata", "hotel_city",curcity, this);
	 	// The stored position is reused only when the chosen city is the device's current city;
	 	// otherwise lat and lng stay 0, so the request carries only the city.
	 	if(hotel_city.equalsIgnoreCase(curcity)){
	 		lat = Double.parseDouble(BstUtil.getShareData("bstchuxingdata", "lat", "0", this));
		 	lng = Double.parseDouble(BstUtil.getShareData("bstchuxingdata", "lng", "0", this));
		 }else{
			lat = 0;
		 	lng = 0;
		}
	 	
	 	reout = (RelativeLayout)findViewById(R.id.hotel_result);
	 	
	 	TextView title = (TextView)findViewById(R.id.title);
		title.setText(hotel_city+"酒店");
		
		View shopback = (View)findViewById(R.id.shopback);
		shopback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	 	
	 	mapView = (MapView)findViewById(R.id.myMap);
		mapView.setBuiltInZoomControls(true);
		//设置地图大小
		mapView.getController().setZoom(15);
		//点击地图时读取中心点
		mapView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch(e.getAction()){
					case MotionEvent.ACTION_UP:
						// The reference point moves only after a drag that reloaded; otherwise it
						// stays put, so several small drags add up until one crosses the
						// threshold.
						if(lnglat_flag[0]){
							lngold = lng;
							latold = lat;
						}
						GeoPoint point = mapView.getMapCenter();
						// The same fixed offsets are subtracted from the map centre in
						// setHotelList and addMapPoint, so all three compute the same search
						// point.
						lng = point.getLongitudeE6()/1e6-0.007;
						lat = point.getLatitudeE6()/1e6-0.0058;
						double lngcha = Math.abs(lngold-lng);
						double latcha = Math.abs(latold-lat);
						// Example: lngold 116.400, new lng 116.407, difference 0.007 > 0.006, so
						// page 1 is reloaded.
						if(lngcha>lnglatChazhi||latcha>lnglatChazhi){
							p = 1;
							setHotelList();
							lnglat_flag[0] = true;	
						}else{
							lnglat_flag[0] = false;
						}
						break;
				}
				// Returning false leaves the event unconsumed, so the MapView still pans and
				// zooms.
				return false;
			}
		});
		
		map_menu = (LinearLayout)findViewById(R.id.map_menu);
		hotel_map = (LinearLayout)findViewById(R.id.hotel_map);
		menu_txt = (TextView)findViewById(R.id.map_ptxt);
		menu_b = (View)findViewById(R.id.map_back);
		menu_b.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Paging acts only in map mode, and is ignored while a load is still running.
				if(loadif == 0 && mapshow == 1){
					if(p>1){
						p--;
						setHotelList();
					}else{
						Toast.makeText(HotelList.this, "亲，已经是第一页了", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		menu_f = (View)findViewById(R.id.map_forward);
		menu_f.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(loadif == 0 && mapshow == 1){
					if(p<tpage){
						p++;
						setHotelList();
					}else{
						Toast.makeText(HotelList.this, "亲，已经是最后一页了，查看更多酒店可移动地图或使用列表方式查询。", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		list_menu = (LinearLayout)findViewById(R.id.list_menu);
		hotel_list = (LinearLayout)findViewById(R.id.hotel_list);
		ProgressDialog pDialog = new ProgressDialog(this);
		// The list page comes from BstUtil.getWV with a progress dialog and is reloaded by loadUrl
		// whenever the filters, sort order or mode change.
		webview = BstUtil.getWV(listurl, this, pDialog);
		hotel_list.addView(webview);
		
		TextView hotel_px2 = (TextView)findViewById(R.id.hotel_px2);
		hotel_px2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setOrderby(2);
			}
		});
		TextView hotel_px3 = (TextView)findViewById(R.id.hotel_px3);
		hotel_px3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setOrderby(3);
			}
		});
		TextView hotel_px4 = (TextView)findViewById(R.id.hotel_px4);
		hotel_px4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setOrderby(4);
			}
		});
		
		hotel_m_l = (ImageView)findViewById(R.id.hotel_m_l);
		hotel_m_l.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips between 0 and 1; the new mode is saved so the next launch opens in it.
				mapshow = 1 - mapshow;
				BstUtil.setShareData("bstchuxingdata", "hotel_mapshow", mapshow+"", HotelList.this);
				setMode();
			}
		});
		
		ImageView hotel_chose = (ImageView)findViewById(R.id.hotel_chose);
		hotel_chose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
				View view = inflater.inflate(R.layout.hotelchose, null);  
				final PopupWindow popwindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
				//点击空白处时,隐藏掉pop窗口
	            ColorDrawable dw = new ColorDrawable(0x00000000);
	            popwindow.setBackgroundDrawable(dw);
	            popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	            popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			    popwindow.setAnimationStyle(android.R.style.Animation_Dialog);
			    popwindow.showAtLocation(reout, Gravity.BOTTOM, 0, 0); 
			    final EditText hotel_key = (EditText) view.findViewById(R.id.hotel_key);
			    // HotelChose fills the popup's keyword, price, star and brand widgets.
			    HotelChose.setKey(HotelList.this, hotel_key);
                final Spinner hotel_price = (Spinner) view.findViewById(R.id.hotel_price);                                              
                HotelChose.setPrice(HotelList.this,hotel_price);
                final LinearLayout hotel_star = (LinearLayout) view.findViewById(R.id.hotel_star);
                HotelChose.setStar(HotelList.this, hotel_star);
                final LinearLayout hotel_pinpai = (LinearLayout) view.findViewById(R.id.hotel_pinpai);
                HotelChose.setPinpai(HotelList.this, hotel_pinpai);
                View hotel_c_reset = (View)view.findViewById(R.id.hotel_c_reset);
                hotel_c_reset.setOnClickListener(new OnClickListener(){
        			@Override
        			public void onClick(View v) {
        				HotelChose.choseReset(HotelList.this,hotel_key,hotel_price,hotel_star,hotel_pinpai);
        			}
                });
                View hotel_c_submit = (View)view.findViewById(R.id.hotel_c_submit);
                hotel_c_submit.setOnClickListener(new OnClickListener(){
        			@Override
        			public void onClick(View v) {
        				// Only the keyword is written here; setHotelList reads price, star and
        				// brand from the same preferences.
        				String key_v = hotel_key.getText().toString();
        				BstUtil.setShareData("bstchuxingdata", "hotel_key", key_v, HotelList.this);
        				popwindow.dismiss();
        				if(mapshow == 1){
        					setHotelList();
        				}else if(mapshow == 0){
        					webview.loadUrl(listurl);
        				}
        			}
        		});
			}
		});
		// Runs last, after every view and listener is set up, because it starts the first map load
		// or list page.
		setMode();
	}
	public void setOrderby(int orderby){
		// The stored sort order defaults to 1; the list reloads only when the choice differs from
		// it.
		int old = Integer.parseInt(BstUtil.getShareData("bstchuxingdata", "hotel_orderby", "1", this));
		if(orderby!=old){
			BstUtil.setShareData("bstchuxingdata", "hotel_orderby", orderby+"", this);
			webview.loadUrl(listurl);
		}
	}
	public void setMode(){
		if(mapshow == 1){
			map_menu.setVisibility(View.VISIBLE);
			hotel_map.setVisibility(View.VISIBLE);
			list_menu.setVisibility(View.GONE);
			hotel_list.setVisibility(View.GONE);
			hotel_m_l.setImageResource(R.drawable.hotel_list);
			// Any switch into map mode restarts at page 1.
			p = 1;
			setHotelList();
			
		}else if(mapshow == 0){
			map_menu.setVisibility(View.GONE);
			hotel_map.setVisibility(View.GONE);
			list_menu.setVisibility(View.VISIBLE);
			hotel_list.setVisibility(View.VISIBLE);
			hotel_m_l.setImageResource(R.drawable.hotel_map);
			// For the current city, any nonzero position is handed to the list page through
			// preferences; for another city the stored position is cleared, so the page gets no
			// coordinates.
			if(BstUtil.getCurrentCity(this).equalsIgnoreCase(hotel_city)){
				if(lat!=0){
					BstUtil.setShareData("bstchuxingdata", "hotel_lat", lat+"", this);
				}
				if(lng!=0){
					BstUtil.setShareData("bstchuxingdata", "hotel_lng", lng+"", this);
				}
				webview.loadUrl(listurl);
			}else{
				BstUtil.setShareData("bstchuxingdata", "hotel_lat", "", this);
				BstUtil.setShareData("bstchuxingdata", "hotel_lng", "", this);
				webview.loadUrl(listurl);
			}
		}
	}
	//设置地图点击查询
	public void setHotelList(){
		loadif = 1;
		// Only page 1 shows the loading text; other pages keep the previous range text until
		// bindHandler replaces it.
		if(p == 1){
			menu_txt.setText("加载中...");
		}
		 
		Thread downloadThread = new Thread()   
         {   
             public void run(){
	           	try {
					Thread.sleep(sleep);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				GeoPoint centernow = mapView.getMapCenter();
				double templat;
				double templng;
				// First run: the stored or zeroed lat/lng. Later runs: the live map centre,
				// shifted by the same offsets as the touch listener.
				if(i==1){
					templat = lat;
					templng = lng;
					i++;
				}else{
					templat = centernow.getLatitudeE6()/1e6-0.0058;
					templng = centernow.getLongitudeE6()/1e6-0.007;
				}
				// The test uses the field lat, not templat: when lat is 0, both coordinates go out
				// empty even after the map has moved.
				String latin = lat==0?"":templat+"";
             	String lngin = lng==0?"":templng+"";  
				String hotel_key = BstUtil.getShareData("bstchuxingdata", "hotel_key", "",HotelList.this);
            	String hotel_price = BstUtil.getShareData("bstchuxingdata", "hotel_price", "", HotelList.this);
            	String hotel_star = BstUtil.getShareData("bstchuxingdata", "hotel_star", "", HotelList.this);
            	String hotel_pinpai = BstUtil.getShareData("bstchuxingdata", "hotel_pinpai", "", HotelList.this);
             	// A keyword or brand filter sends dis=0, and bindHandler then zooms out to level
             	// 13.
             	if(hotel_key.equalsIgnoreCase("") && hotel_pinpai.equalsIgnoreCase("")){
             		dis = 2000;
             	}else{
             		dis = 0;
             	}
            	// City and keyword are URL-encoded; price, star and brand are appended as stored.
            	String dataurl = strUrl+"?lng="+lngin+"&lat="+latin+"&dis="+dis+"&p="+p
            						+"&pagesize="+psize+"&city="+URLEncoder.encode(hotel_city)
            						+"&name="+URLEncoder.encode(hotel_key)+"&price="+hotel_price
            						+"&star="+hotel_star+"&lsid="+hotel_pinpai;
				System.out.println(dataurl);
             	// The answer goes with the message: bindHandler parses it on the UI thread, so p,
             	// tpage, total, lat, lng and list change only there, one load at a time.
             	strJson = httpdownloader.getJsonStr(dataurl);
				// The reply travels as the message object, so parsing and every view update happen
				// in bindHandler.
				Message msg = new Message();
				msg.obj = strJson;
				bindHandler.sendMessage(msg);
            }   
         };   
        downloadThread.start();
	}
	//标注地图
	public void addItem(){ 
        // Clears both earlier overlays, then adds the centre marker first and the hotel markers on
        // top.
        mapView.getOverlays().clear();
		Drawable mark=getResources().getDrawable(R.drawable.mapcenter);  
        //中心点标注
        addMapPoint itemOverlay =new addMapPoint(mark,mapView,lat,lng);  
        mapView.getOverlays().add(itemOverlay); 
        //酒店标注
        mark=getResources().getDrawable(R.drawable.tuansign);
        mapView.getOverlays().add(new OverItemNOw(mark,mapView));
        mapView.invalidate();
	} 
	//标注地图class
	class addMapPoint extends  ItemizedOverlay<OverlayItem> {  
        ArrayList<OverlayItem> GeoList=new ArrayList<OverlayItem>();  
        public addMapPoint(Drawable arg0, MapView arg1,double lat,double lng) {  
            super(arg0, arg1);  
            GeoPoint centernow = mapView.getMapCenter();
			double templat = centernow.getLatitudeE6()/1e6-0.0058;
			double templng = centernow.getLongitudeE6()/1e6-0.007;
			GeoPoint pointnow = new GeoPoint((int)(templat*1e6),(int)(templng*1e6));
			pointnow = CoordinateConvert.fromGcjToBaidu(pointnow);
			
            // The item uses the unshifted map centre, so it sits where the map is centred.
            final OverlayItem item1 =new OverlayItem(centernow,null,null); 
            GeoList.add(new OverlayItem(centernow,null,""));
            //将item1添加到ItemizedOverlay  
            addItem(item1);
            mapView.refresh();
        }
        @Override  
        //必须覆写的函数  
        //功能 返回OverlayItem  
        protected OverlayItem createItem(int i) {     
            return GeoList.get(i);  
        }  
        //必须覆写的函数  
        //功能 返回Element个数  
        public int size() {     
            return GeoList.size();  
        }  
        /**
         * Taps on the centre marker are consumed and do nothing.
         */
        protected boolean onTap(final int i) {  
        	return true;
        }
	}
	//标注地图class
	class OverItemNOw extends  ItemizedOverlay<OverlayItem> {  
        ArrayList<OverlayItem> GeoList=new ArrayList<OverlayItem>();  
        /**
         * Sized from list when the overlay is built, so index i holds the id of hotel i for onTap.
         */
        String[] url_l = new String[list.size()];
        public OverItemNOw(Drawable arg0, MapView arg1) {  
            super(arg0, arg1);  
            for(int i=0;i<list.size();i++){
    			HashMap<String,Object> item = list.get(i);
    			// The Double stored by parseJson goes through its string form and Float.parseFloat
    			// before being widened back.
    			double lat = Float.parseFloat(item.get("lat").toString());
    			double lng = Float.parseFloat(item.get("lng").toString());
    			String title = item.get("address").toString();
    			String name = item.get("name").toString();
    			String price = item.get("price").toString();
    			String hid = item.get("id").toString();
    			url_l[i] = hid;
    			// Degrees become integer microdegrees, e.g. 39.9 gives 39900000, before
    			// CoordinateConvert turns them from GCJ into Baidu coordinates.
    			GeoPoint pointnow = new GeoPoint((int)(1e6*lat),(int)(1e6*lng));
    			GeoPoint p2 = CoordinateConvert.fromGcjToBaidu(pointnow);
                // Name and address are joined with a newline in the snippet; onTap splits them
                // apart again.
                final OverlayItem item1 =new OverlayItem(p2,null,name+"\n"+title);  
                inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                // Each marker is the hotelprice layout with the price filled in, rendered to a
                // bitmap.
                View view = inflater.inflate(R.layout.hotelprice, null);
                TextView hotel_price = (TextView)view.findViewById(R.id.hotel_price);
                hotel_price.setText("￥"+price);
                Bitmap bm = BstUtil.convertViewToBitmap(view);
                Drawable mark = new BitmapDrawable(bm);
                item1.setMarker(mark);
                item1.setAnchor(i);
                GeoList.add(item1);
                addItem(item1);
            }
            mapView.refresh();
        }
        @Override  
        //必须覆写的函数  
        //功能 返回OverlayItem  
        protected OverlayItem createItem(int i) {     
            return GeoList.get(i);  
        }  
        //必须覆写的函数  
        //功能 返回Element个数  
        public int size() {     
            return GeoList.size();  
        }  
        @Override
        protected boolean onTap(final int i) {  
        	inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.map_pop, null);
			TextView text1 = (TextView)view.findViewById(R.id.map_name);
			TextView text2 = (TextView)view.findViewById(R.id.map_title);
			
			final PopupWindow popwindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
			//点击空白处时,隐藏掉pop窗口
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popwindow.setBackgroundDrawable(dw);
		    popwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		    popwindow.showAtLocation(reout, Gravity.TOP, 0, BstUtil.dip2px(HotelList.this, 70));
			// A limit of -1 keeps trailing empty strings, so "Inn\n" splits into "Inn" and "" and
			// index 1 exists even for an empty address.
			text1.setText(GeoList.get(i).getSnippet().split("\n", -1)[0]);
			text2.setText(GeoList.get(i).getSnippet().split("\n", -1)[1]);
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The tapped hotel's id goes into preferences under hotel_id before
					// HotelDetails starts with the local hotelinfo.html page.
					BstUtil.setShareData("bstchuxingdata", "hotel_id", url_l[i],HotelList.this);
					Intent intent = new Intent();
					intent.putExtra("url", "file:///android_asset/hotelinfo.html");
					intent.putExtra("menupage", "2");
					intent.putExtra("title",hotel_city+"查询");
					intent.setClass(HotelList.this, HotelDetails.class);
					startActivity(intent);
					popwindow.dismiss();
				}
			});
            return true;
        }
    }
	//获取json数据
	public void parseJson(String str){
		try {
			// list is replaced before reading, so an IOException leaves only the entries parsed so
			// far.
			list =  new ArrayList<HashMap<String, Object>>();
		    JsonReader reader = new JsonReader(new StringReader(str));
		    reader.beginObject();
		    while (reader.hasNext()) {
		    	String name = reader.nextName();
		    	if (name.equals("page")) {
		    		p = reader.nextInt();
		    	}else if (name.equals("totalpg")) {
					tpage = reader.nextInt();
				}else if (name.equals("total")) {
					total = reader.nextInt();
				}else if (name.equals("lat")) {
					lat = Double.parseDouble(reader.nextString());
				}else if (name.equals("lng")) {
					lng = Double.parseDouble(reader.nextString());
				}else if (name.equals("list")) {
		    		// The list is read only when total is positive; if "list" comes before "total"
		    		// in the reply, the previous reply's total decides.
		    		if(total>0){
		    			reader.beginArray();
						while (reader.hasNext()) {
				    		HashMap<String, Object> map = new HashMap<String, Object>();
				    		reader.beginObject();
				    		String tagName;
				    		while (reader.hasNext()) {
					    		tagName = reader.nextName();
					    		if (tagName.equals("ID")) {
					    			map.put("id",reader.nextString());
					    		} else if (tagName.equals("HotelName")) {
					    			map.put("name",reader.nextString());
					    		} else if (tagName.equals("Address")) {
					    			map.put("address",reader.nextString());
					    		} else if (tagName.equals("baidu_lat")) {
					    			map.put("lat",reader.nextDouble());
					    		} else if (tagName.equals("baidu_lng")) {
					    			Double lngnow = reader.nextDouble();
					    			// lng here is the reply's lng if that field came earlier,
					    			// otherwise the previous centre.
					    			lng_max = Math.max(lng_max, Math.abs(lng-lngnow));
					    			map.put("lng",lngnow);
					    		} else if (tagName.equals("min_jiage")) {
					    			map.put("price",reader.nextInt());
					    		} else {
					    			reader.skipValue();
					    		}
				    		}
				    		reader.endObject();
						    list.add(map);
						}
						reader.endArray();
		    		}else{
						reader.skipValue();
		    		}
		    	} else {
		    		reader.skipValue();
		    	}
		    }
		    reader.endObject();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	int tableWidth;
	protected boolean isRouteDisplayed() {  
            return false;  
    }  
	@Override 
	protected void onDestroy(){ 
		super.onDestroy();
		// The map view is destroyed before the manager that initialised it.
		mapView.destroy();
		bMapMan.destroy();
	} 
	@Override
	public void onResume(){ 
		super.onResume();
		// The WebView cache is cleared on both resume and pause.
		webview.clearCache(true);
		System.gc();
	}
	@Override  
	public void onPause(){ 
		super.onPause(); 
		webview.clearCache(true);
		System.gc();
	}
	/**
	 * Delegates to BstUtil with this activity as context.
	 */
	public String getShareData(String sharedpreferences,String key,String default_v){
		return BstUtil.getShareData(sharedpreferences, key, default_v, this);
	}
	public void setShareData(String sharedpreferences,String key,String value){
		BstUtil.setShareData(sharedpreferences, key, value, this);
	}
	public void goWebPage(String url,String id,String title){
		Intent intent = new Intent();
		url = url.contains("http://")?url:"file:///android_asset/"+url;
		intent.putExtra("url", url);
		intent.putExtra("menupage", id);
		intent.putExtra("title", title);
		intent.setClass(HotelList.this, HotelDetails.class);
		startActivity(intent);
	}
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can touch the views.
	 */
	private Handler bindHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) { 
			parseJson((String) msg.obj);
			// Only the first load recentres on the reply's coordinates; later loads keep the
			// user's view.
			if(move == 0){
				point = new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
				mapView.getController().setCenter(point);
				mapView.invalidate();
			}
			MapController mMapController = mapView.getController();
			// Zoom 13 with a keyword or brand filter; otherwise 14 when hotels span more than 0.02
			// degrees of longitude on a screen at most 500 px wide, else 15.
			if(dis==0){
				mMapController.setZoom(13);
			}else{
				if(lng_max>0.02&&tableWidth<=500){
					mMapController.setZoom(14);
				}else{
					mMapController.setZoom(15);
				}
			}
			// Example: p 3 with psize 20 gives "第 41 - 60 条"; the upper bound is not capped by
			// total.
			String pagetxt = "第 "+((p-1)*psize+1)+" - "+(p*psize)+" 条";
			menu_txt.setText(pagetxt);
			addItem();
			// Re-enables the page buttons only after the overlays are redrawn.
			loadif = 0;
			move ++;
		}
	};
	Handler reload_handler ;
}

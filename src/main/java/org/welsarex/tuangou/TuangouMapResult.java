/*
 * Shows nearby group-buying deals as markers on a Baidu map, one page at a time. onCreate parses
 * the "团购---tag---keyword" input and wires the category popups, the back and forward buttons and a
 * map touch listener; each of these sets the page and calls setTuangou. setTuangou downloads JSON
 * on a background thread for the adjusted map centre. parseJson fills list2, p and countnow, and
 * bindHandler then redraws the overlays on the main thread through addItem and updates the page
 * label. The fields p, countnow, loadif, input, tgkey and list2 are shared by the UI callbacks,
 * the download thread and the overlays.
 */
package org.welsarex.tuangou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.ShopDetail;

public class TuangouMapResult extends Activity {
	
	private MapView mapView;
	/**
	 * 百度地图API
	 */
	private BMapManager bMapMan;	
	/**
	 * Rebuilt from lat and lng in bindHandler and by LocationOverlay; the map is centred on it
	 * only in onCreate and LocationOverlay.
	 */
	private GeoPoint point;	//地图中心点
	private double lat;
	private double lng; 
	/**
	 * latold and lngold hold the centre from the last release that triggered a reload; both start
	 * at 0, so the first release away from 0,0 always exceeds the threshold.
	 */
	private double latold;
	private double lngold; 
	private MKSearch mkSearch;
	private MyLocationOverlay mylocTest;
	/**
	 * One map per deal with keys tid, lon, lat, name, title, tag and loc; parseJson replaces the
	 * whole list on each response, and OverItemNOw reads it when it is built.
	 */
	private ArrayList<HashMap<String, Object>> list2 = new ArrayList<HashMap<String, Object>>();
	private HttpDownloader httpdownloader = new HttpDownloader(); 
	private String strJson = null;
	private String strUrl = "http://wap.cityguide.example/tuangou/getnear1.php";
	private RelativeLayout linear = null;
	private int psize = 10; //每页列表量
	private int p = 1; //页面编号
	/**
	 * Taken from the server's "countnow" field; the forward button advances only when it equals
	 * psize, meaning the last page was full.
	 */
	private int countnow = 0; //当前可用数量，小于psize则为最后一页
	/**
	 * Set to 1 by setTuangou and back to 0 by bindHandler; the back and forward buttons ignore
	 * clicks while it is 1.
	 */
	private int loadif = 0;	//当前是否在加载
	/**
	 * Threshold in degrees: a release that moves the adjusted centre more than 0.01 in latitude or
	 * longitude from the reference point reloads page 1.
	 */
	private double lnglatChazhi = 0.01; //经纬度的临界差值
	/**
	 * Milliseconds the download thread waits before reading the map centre.
	 */
	private int sleep = 100; //地图加载等待时长
	/**
	 * Sent as the search parameter; empty means no keyword filter.
	 */
	private String tgkey = ""; // 当前页面的关键词
	private TextView menu_txt;
	/**
	 * Holds the full selection, either "main" or "main - sub", and is compared case-insensitively
	 * to skip reselecting the same category; flshow is the shorter text shown on the button.
	 */
	private String flnow = ""; //分类新值
	private String flshow = "";	
	private LinearLayout btn_fenlei;
	//设置弹出框和列表
	private PopupWindow popwindow;
	private LayoutInflater inflater;
	private View view;
	private ListView listview;
	private TextView txt_fenlei;
	/**
	 * After onCreate parses it, holds the category tag sent as the request's tag parameter.
	 */
	private String input; // 当前标签
	private int widthPixels = 0;	
	private int heightPixels = 0;	
	private View menu_b;
	private View menu_f;
	//数据下载完成后刷新地图和页码
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls mapView, so a download finishing after teardown stops here.
			if (mapView == null) {
				return;
			}
			point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			// countnow 0 means the requested page was empty, so p steps back one and the current
			// markers stay.
			if (countnow > 0) {
				addItem();
			} else {
				p--;
				Toast.makeText(TuangouMapResult.this,"已经是最后一页了。",Toast.LENGTH_LONG).show();
			}
			// Shows the item range, e.g. p=2 with psize 10 gives "11 - 20".
			String pagetxt = ((p-1)*psize+1) + " - " + (p*psize);
			menu_txt.setText(pagetxt);
			// Re-enables the back and forward buttons.
			loadif = 0;
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 1、初始化地图管理器
        String baiduKey = getResources().getString(R.string.baidu_key);
		bMapMan = new BMapManager(getApplication());
		// The map manager is initialised before setContentView inflates the layout's MapView.
		bMapMan.init(baiduKey,null);
        // 2、设置地图View
        setContentView(R.layout.mapresult);
        Intent intent = this.getIntent();
        // A one-element array, so the anonymous touch listener can keep and update the flag across
        // releases.
        boolean[] lnglat_flag = new boolean[1];
        input = intent.getStringExtra("input");
        // getFloatExtra gives 0 when absent; these values are replaced by the stored coordinates
        // read from the bstchuxingdata preferences below.
        lat = intent.getFloatExtra("lat", 0.0f);
        lng = intent.getFloatExtra("lng", 0.0f);
		//获得手机像素
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		widthPixels = dm.widthPixels; //屏幕宽度
		heightPixels = dm.heightPixels; //屏幕高度
		//3、地图初始化
        mapView = (MapView) findViewById(R.id.myMap);
        linear = (RelativeLayout) findViewById(R.id.map_linear);
        mapView.setBuiltInZoomControls(true);
		
        //4、添加搜索功能
        mkSearch = new MKSearch();
        mkSearch.init(bMapMan, new MySearchListener());
        // Only an input containing "团购---" gets the menu, listeners and data load; any other input
        // leaves a bare map with zoom controls.
        if (input!=null && input.contains("团购---")){
	        View mapmain = findViewById(R.id.map_main);
	        // 50dp of bottom padding keeps the map clear of the menu bar being made visible.
	        mapmain.setPadding(0, 0, 0, BstUtil.dip2px(this,50));
	        findViewById(R.id.map_menu).setVisibility(View.VISIBLE);
        	
        	//添加页面功能按钮
    		//分类按钮
    		btn_fenlei = (LinearLayout) findViewById(R.id.tg_fenlei);
			txt_fenlei = (TextView) btn_fenlei.getChildAt(1);
            btn_fenlei.setOnClickListener(new OnClickListener(){
	    		public void onClick(View v){
		    		addPop(TuangouCity.fenlei,"fenlei");
		    		popwindow.showAsDropDown(v);
		    		// addPop replaces popwindow, so the first-level popup is captured here to
		    		// close it after a subcategory popup has been opened.
		    		final PopupWindow popold = popwindow;
		    		listview.setOnItemClickListener(new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							int[] location = new int[2];
							v.getLocationOnScreen(location); 	           
							final String mcate = TuangouCity.fenlei[position];
				            // An empty fl_d entry means the main category has no subcategories, so
				            // the choice takes effect at once.
				            if (TuangouCity.fl_d[position].equals("")) {
				            	// Reselecting the current category only closes the popup; a new
				            	// one is saved, clears the keyword and reloads from page 1.
				            	if (!flnow.equalsIgnoreCase(mcate)) {
				            		flnow = mcate;
				            		flshow = mcate;
					        		txt_fenlei.setText(flshow);
					    			BstUtil.setTuangouData("tuangou_fenlei",flnow,TuangouMapResult.this);
					    			BstUtil.setTuangouData("tuangou_fenleishow",flshow,TuangouMapResult.this);
				    				input = mcate;
				    				tgkey = "";
					    			p = 1;
					    			SharedPreferences transferP = getSharedPreferences("pValue",0);
					    			SharedPreferences.Editor editor = transferP.edit();
					    			editor.putInt("pvalue", p);
					    			setTuangou();
				            	}
				            	popold.dismiss();
				            } else {
				            	// fl_d entries are comma-separated subcategory lists; the second
				            	// popup opens at the button's screen position shifted by the
				            	// clicked row's width and height.
				            	final String[] fl_dnow = TuangouCity.fl_d[position].split(",");
					    		addPop(fl_dnow,"fl_d");
					    		popwindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+view.getWidth(), location[1]+view.getHeight());
					    		listview.setOnItemClickListener(new OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										String dcate = "";
										// Row 0 stands for the whole main category with no
										// keyword; any other row is stored as "main - sub" and
										// searches with the subcategory name as keyword.
										if (position == 0) {
											dcate = mcate;
										} else {
											dcate = mcate + " - " + fl_dnow[position]; 											
										}
										if (!flnow.equalsIgnoreCase(dcate)) {
											flnow = dcate;
						            		flshow = position == 0 ? mcate : fl_dnow[position] ;;
							        		txt_fenlei.setText(flshow);
							    			BstUtil.setTuangouData("tuangou_fenlei",flnow,TuangouMapResult.this);
							    			BstUtil.setTuangouData("tuangou_fenleishow",flshow,TuangouMapResult.this);
						    				input = mcate;
					    					tgkey = position == 0 ? "" : fl_dnow[position];
							    			p = 1;
							    			setTuangou();
										}
									    // Closes both levels: popwindow is the subcategory list,
									    // popold the main list.
									    popwindow.dismiss();
									    popold.dismiss();
									}
					    		});
				            }
						}
		    		});	
	    		}
    		});
        	
    		//接受搜索关键词，空则无搜索
    		String[] inarr = input.split("---");
    		input = inarr[1];
    		tgkey = inarr[2].equalsIgnoreCase("暂无数据") ? "" : inarr[2];
    		txt_fenlei.setText(input.split("-")[0].trim());
    		
    		menu_b = findViewById(R.id.map_back);
    		menu_b.setOnClickListener(new OnClickListener(){	
    			public void onClick(View v) {													
    				// Clicks during a download are ignored, and back stops at page 1.
    				if (loadif==0) {
    					if (p>1){
    						p--;
    						setTuangou();
    					} else {
    				        Toast.makeText(TuangouMapResult.this,"已经是第一页了。",Toast.LENGTH_LONG).show();	
    					}
    				}
    			}
    		});
    		menu_f = findViewById(R.id.map_forward);
    		menu_f.setOnClickListener(new OnClickListener(){	
    			public void onClick(View v) {													
    				if (loadif==0){
    					// A page shorter than psize is taken as the last one, so forward does not
    					// advance.
    					if (countnow == psize) {
    						p++;
    						setTuangou();
    					} else {
				    		Toast.makeText(TuangouMapResult.this,"已经是最后一页了。",Toast.LENGTH_LONG).show();	
    					}
    				}
    			}
    		});
    		menu_txt = (TextView) findViewById(R.id.map_ptxt);
    		mylocTest = new MyLocationOverlay(mapView);
    		// If either stored value is missing or not a number, parseDouble throws, the toast
    		// below is shown and no location overlay, touch listener or download is set up.
    		SharedPreferences bstmapdata = this.getSharedPreferences("bstchuxingdata", 0);
    		try {
	    		lat = Double.parseDouble(bstmapdata.getString("lat", ""));
	    		lng = Double.parseDouble(bstmapdata.getString("lng", ""));
	    		//设置显示定位标志
	    		mylocTest.enableCompass();
		        mapView.getOverlays().add(mylocTest);	
	            point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));		
		        MapController mMapController = mapView.getController();
		        mMapController.setCenter(point);
		        mMapController.setZoom(15);  
		    	mapView.setOnTouchListener(new OnTouchListener(){	
		    		public boolean onTouch(View v, MotionEvent event) {								
		    			switch (event.getAction()) {	
		    			// On each finger release the centre is recomputed from the screen-centre
		    			// pixel; returning false lets the map still handle the gesture itself.
		    			case MotionEvent.ACTION_UP:	    				    							
		    				// When the previous release reloaded, the reference point moves to
		    				// that release's centre; otherwise it stays, so several small drags
		    				// add up until one crosses the threshold.
		    				if (lnglat_flag[0]) {lngold = lng;latold = lat;}
			    			//设置新经纬度
							//获得地图中心点
							GeoPoint centernow = mapView.getMapCenter();
							int widnew = widthPixels/2;
							int heinew = heightPixels/2;
							GeoPoint centerpoint = mapView.getProjection().fromPixels(widnew,heinew);
							//地图需进行纠偏——修改中心点
							lng = (double)centerpoint.getLongitudeE6()/1e6 -0.007;
							lat = (double)centerpoint.getLatitudeE6()/1e6 -0.005;

			    			double lngcha = Math.abs(lngold-lng);
			    			double latcha = Math.abs(latold-lat);
			    			// Example: reference lng 116.400 and new lng 116.412 differ by 0.012,
			    			// above 0.01, so page 1 is loaded for the new area.
			    			if (lngcha>lnglatChazhi || latcha>lnglatChazhi) {
			    				p=1;
			    				setTuangou();
			    				lnglat_flag[0] = true;
			    			} else {
			    				lnglat_flag[0] = false;
			    			}
		    				break;						    			
		    			}
		    			return false;
		    		}				
		    	});
		    	// First load for the stored location.
		    	setTuangou();
    		}catch (Exception e){
    			Toast.makeText(this, "获取定位信息错误，请确认网络连接，并退出软件重试。", Toast.LENGTH_LONG).show();
    		}
        }
    }
    
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Nulling mapView lets bindHandler and a running download thread see the teardown and
        // return; the search object is destroyed before the manager it was initialised with.
        if (mapView != null){
        	mapView.destroy();
        	mapView = null;
        }
        if (mkSearch != null){
        	mkSearch.destory();
        	mkSearch = null;
        }
        if (bMapMan != null){
        	bMapMan.destroy();
        	bMapMan = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The manager is stopped while paused and started again in onResume.
        if (bMapMan != null){
        	bMapMan.stop();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (bMapMan != null){
        	bMapMan.start();
        }
    }
    
    /**
     * Recentres the map at zoom 16 on each location update; the local lat and lng shadow the
     * fields, so the paging state is untouched.
     */
    public class LocationOverlay extends MyLocationOverlay{
        public LocationOverlay(MapView mapView) {
			super(mapView);
		}
		public void onLocationChanged(Location location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            point  = new GeoPoint((int)(lat*1e6), (int) (lng*1e6)); 
            MapController mMapController = mapView.getController(); 
            mMapController.setCenter(point);
            mMapController.setZoom(16);
        }
    }

    class PoiOverItemList extends PoiOverlay{
        /**
         * Maps a tap index to the POI whose name is shown.
         */
        private ArrayList<MKPoiInfo> res;  
        public PoiOverItemList(Activity activity, MapView mapView, ArrayList<MKPoiInfo> result1) {
			super(activity, mapView);
			res = result1;
		}
        public boolean onTap(int i){	
            boolean b = false;	
            try{
	            MKPoiInfo poiinfo = res.get(i);
				String info = poiinfo.name;
				Toast.makeText(TuangouMapResult.this,info,Toast.LENGTH_SHORT).show();
				b = true;	    
	        }catch(Exception e){
	        	b = super.onTap(i);	    	
	        }
	        return b;
	    }
		public void setData(MKRoute mkRoute) {
			
		}
    }
    
    //地图瓦片的加载等
    public class MyMapViewListener implements MKMapViewListener{

		@Override
		public void onClickMapPoi(MapPoi mapPoi) {
			
		}

		@Override
		public void onGetCurrentMap(Bitmap bitmap) {
			
		}

		@Override
		public void onMapAnimationFinish() {

		}

		@Override
		public void onMapLoadFinish() {
			
		}

		@Override
		public void onMapMoveFinish() {			
			// A fresh MKSearch is built after each move and searches POIs matching input within
			// radius 5000 of the centre; results go to MySearchListener, whose POI callback does
			// nothing.
			GeoPoint point = mapView.getMapCenter();
			mkSearch = new MKSearch();
			mkSearch.init(bMapMan, new MySearchListener());
			mkSearch.poiSearchNearBy(input, point, 5000);
		}    	
    }
    
    //自定义地图上标记
    public class MyOverlay extends Overlay {
    	GeoPoint geoPoint;	
    	String locationName;
    	Paint paint = new Paint();
    	public MyOverlay(String name, float lat, float lng){
    		geoPoint = new GeoPoint((int)(lat*1e6), (int)(lng*1e6));
    		locationName = name;
    	}
    	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    		// Draws the name with a default Paint at the pixel the projection gives for the stored
    		// point.
    		Projection pj = mapView.getProjection();  	
    		Point point = pj.toPixels(geoPoint,null);
    		canvas.drawText(locationName, point.x, point.y, paint);
    	}
    }
     
    //搜索的内容
    public class MySearchListener implements MKSearchListener{
        @Override
        public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
        }
		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			// Only the first route of the first plan is drawn, and clearing the overlay list
			// removes every other marker first.
			if (arg0!=null){
			    RouteOverlay routeOverlay = new RouteOverlay(TuangouMapResult.this, mapView);
			    routeOverlay.setData(arg0.getPlan(0).getRoute(0));
			    List<Overlay> overlayList = mapView.getOverlays();
			    overlayList.clear();
			    overlayList.add(routeOverlay);            					 
			    mapView.invalidate();
			}
		}
		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
			
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		public void onGetRGCShareUrlResult(String arg0, int arg1) {
			
		}
    }
	
	//在地图上显示中心点和团购标记
	public void addItem() {
		// Clearing drops the previous page's markers and the location overlay; the centre marker
		// is added before the deal markers.
		mapView.getOverlays().clear();
		Drawable marker = getResources().getDrawable(R.drawable.mapcenter);
		mapView.getOverlays().add(new addMapPoint(marker, mapView, lat, lng));
		Drawable marker2 = getResources().getDrawable(R.drawable.tuansign);
		mapView.getOverlays().add(new OverItemNOw(marker2, mapView));
		mapView.invalidate();
	}
	
	//加载团购数据
    public void setTuangou(){
    	loadif = 1;
    	// Only page 1 shows the loading text; other pages keep the old range until bindHandler
    	// updates it.
    	if (p == 1) {menu_txt.setText("加载中...");} 
    	Thread downloadThread = new Thread(){
			public void run(){					
    			try {
    				// Gives the map time to settle before its centre is read.
    				Thread.sleep(sleep);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}   			
    			//设置新经纬度
				//获得地图中心点
				MapView mv = mapView;
				if (mv == null) {
					return;
				}
				GeoPoint centernow = mv.getMapCenter();
				//地图需进行纠偏——修改中心点
				double templat = (double)centernow.getLatitudeE6()/1e6 -0.005;
				double templng = (double)centernow.getLongitudeE6()/1e6 -0.007;					
    			// Tag and keyword are URL-encoded with the platform default charset, and p selects
    			// the page.
    			strJson = httpdownloader.getJsonStr(strUrl+"?lon="+templng+"&lat="+templat+"&tag="+URLEncoder.encode(input)+"&search="+URLEncoder.encode(tgkey)+"&p="+p);     
    			// parseJson writes the shared fields from this thread before the message is
    			// posted.
    			parseJson(strJson);
    			Message msg = new Message();
    			bindHandler.sendMessage(msg);
			}
    	};
    	downloadThread.start();
    }
    
	/**
	 * Streams the response object: "page" overwrites p, "countnow" sets countnow, "list" fills a
	 * fresh list2, and any other name is skipped.
	 */
	public  void parseJson(String json) {    	
		try {
			// Replaced before parsing, so a failed parse leaves an empty list rather than the
			// previous page.
			list2 = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map;
			JsonReader reader = new JsonReader(new StringReader(json));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// The server's page number replaces the requested one.
				if (name.equals("page")) {
					p = reader.nextInt();
				} else if (name.equals("countnow")) {
					countnow = reader.nextInt();
				} else if (name.equals("list")) {
					// "list" is read only if countnow is already positive, so the server must send
					// countnow before list; otherwise the value left from the previous response
					// decides.
					if (countnow > 0) {
						reader.beginArray();
						while (reader.hasNext()) {
							map = new HashMap<String, Object>();
							reader.beginObject();
							while (reader.hasNext()) {
								String tagName = reader.nextName();
								if (tagName.equals("tid")) {
									map.put("tid", reader.nextString());
								} else if (tagName.equals("lon")) {
									map.put("lon", reader.nextDouble());
								} else if (tagName.equals("lat")) {
									map.put("lat", reader.nextDouble());
								} else if (tagName.equals("name")) {
									map.put("name", reader.nextString());
								} else if (tagName.equals("title")) {
									map.put("title", reader.nextString());
								} else if (tagName.equals("tag")) {
									map.put("tag", reader.nextString());
								} else if (tagName.equals("loc")) {
									map.put("loc", reader.nextString());
								} else {
									reader.skipValue();// avoid some unhandle
														// events
								}
							}
							reader.endObject();
							// Deals missing a key are still added, but OverItemNOw reads every key
							// with toString and would fail on them.
							list2.add(map);
						}
						reader.endArray();
					} else {
						reader.skipValue();
					}
				} else {
					reader.skipValue();// avoid some unhandle events
				}
			}
			reader.endObject();

		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	  //当前要素层叠加物
    class OverItemNOw extends ItemizedOverlay<OverlayItem> {
        private ArrayList<OverlayItem> GeoList = new ArrayList<OverlayItem>();
        /**
         * Field initializers run right after super(), so the array is sized to list2 as it stands
         * when the constructor loop starts.
         */
        String[] url_l = new String[list2.size()];
        public OverItemNOw(Drawable icon, MapView mapView) {
			super(icon, mapView);
			double lat = 0;
			double lng = 0;
			String title = "";
			String name1 = "";
			String tag = "";
			String url_loc = "";
			int m = list2.size();
			for (int i = 0; i < m; i++) {
				HashMap<String, Object> item = list2.get(i);
				item.get("tid").toString();
				// Parsed as float, then scaled to microdegrees for GeoPoint.
				lat = Float.parseFloat(item.get("lat").toString());
				lng = Float.parseFloat(item.get("lon").toString());
				title = item.get("title").toString();
				name1 = item.get("name").toString();
				url_loc = item.get("loc").toString();
				tag = item.get("tag").toString();
				url_l[i] = url_loc;
				// 创建IGeoPoint对象
				GeoPoint pointnow = new GeoPoint((int)(lat*1e6), (int)(lng*1e6));
				//将高德（谷歌）坐标点转换为百度坐标点
				GeoPoint baiduPoint = CoordinateConvert.fromGcjToBaidu(pointnow);
				// 创建OverlayItem对象
				OverlayItem overlayItem = new OverlayItem(baiduPoint, null,name1+"\n"+title);
				Drawable marker;
				// The first matching tag wins, so a tag naming several categories gets the
				// earliest icon in this order; unmatched tags get the default deal icon.
				if (tag.contains("美食")) {
					marker = getResources().getDrawable(R.drawable.tuan_shi);					
				} else if (tag.contains("娱乐")) {
					marker = getResources().getDrawable(R.drawable.tuan_wan);
				} else if (tag.contains("购物")) {
					marker = getResources().getDrawable(R.drawable.tuan_mai);					
				} else if (tag.contains("酒店") || tag.contains("住宿")) {
					marker = getResources().getDrawable(R.drawable.tuan_zhu);					
				} else if (tag.contains("丽人")) {
					marker = getResources().getDrawable(R.drawable.tuan_li);					
				} else if (tag.contains("生活")) {
					marker = getResources().getDrawable(R.drawable.tuan_sheng);					
				} else {
					marker = getResources().getDrawable(R.drawable.tuansign);					
				} 				
				overlayItem.setMarker(marker);				
				//将创建的OverlayItem添加到ArrayList中
				GeoList.add(overlayItem);
				//调用ItemizedOverlay的addItem方法，增加OverlayItem
				addItem(overlayItem);
			}
			mapView.refresh();
        }

        /**
         * createItem and size serve the overlay from GeoList.
         */
        protected OverlayItem createItem(int i) {
            return GeoList.get(i);
        }

        public int size() {
            return GeoList.size();
        }
        /**
         * Opens a popup across the screen width, 26dp below the top of the layout, filled with the
         * tapped deal's name and title; tapping it opens ShopDetail with that deal's loc string as
         * the url.
         */
        protected boolean onTap(int i){
        	// 获取一个PopupWindow的实例
        	inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        	final View view = inflater.inflate(R.layout.map_pop, null); 	  
        	 // 获取popup window 中的控件
        	TextView text1 = (TextView) view.findViewById(R.id.map_name);
        	TextView text2 = (TextView) view.findViewById(R.id.map_title);
    		final PopupWindow popwindow = new PopupWindow(view, -1, -2, true);
            // 点击其它区域消失
    		ColorDrawable dw = new ColorDrawable(0); 
    		popwindow.setBackgroundDrawable(dw);
        	// 设置动画效果 
        	popwindow.setAnimationStyle(android.R.style.Animation_Dialog);
        	// 设置popup window期望的位置，该处是基于父容器
        	popwindow.showAtLocation(linear, Gravity.TOP, 0, BstUtil.dip2px(TuangouMapResult.this, 26f));
        	text1.setText(GeoList.get(i).getSnippet().split("\n")[0]);
        	text2.setText(GeoList.get(i).getSnippet().split("\n")[1]);
        	view.setOnClickListener(new OnClickListener(){
	    		public void onClick(View v){   
	                Intent intent = new Intent();
	    			intent.setClass(TuangouMapResult.this, ShopDetail.class);
	    			intent.putExtra("url", url_l[i]);
	    			intent.putExtra("id", "none");
	    			startActivity(intent);      
	    			popwindow.dismiss();
	    		}
        	});    	
        	return true;
        }
    }
    
    /**
     * Marks the adjusted map centre, not the lat and lng arguments, after converting it from GCJ
     * to Baidu coordinates.
     */
    class addMapPoint extends ItemizedOverlay<OverlayItem> {
        private ArrayList<OverlayItem> GeoList = new ArrayList<OverlayItem>();
        public addMapPoint(Drawable icon, MapView mapView,double lat, double lng) {
			super(icon, mapView);
			GeoPoint centernow = mapView.getMapCenter();
			double centerLat = (double)centernow.getLatitudeE6()/1e6 -0.005;
			double centerLng = (double)centernow.getLongitudeE6()/1e6 -0.007;
			GeoPoint pointnow = new GeoPoint((int)(centerLat*1e6), (int)(centerLng*1e6));
			//将高德（谷歌）坐标点转换为百度坐标点
			GeoPoint baiduPoint = CoordinateConvert.fromGcjToBaidu(pointnow);
			// GeoList backs createItem and size, while addItem registers a second item at the same
			// point.
			GeoList.add(new OverlayItem(baiduPoint, null, ""));
		    //-----------添加结果点-----------//
			// 创建OverlayItem对象
			OverlayItem overlayItem0 = new OverlayItem(baiduPoint, null,null);
			//调用ItemizedOverlay的addItem方法，增加OverlayItem
			addItem(overlayItem0);
			mapView.refresh(); 
        }

        protected OverlayItem createItem(int i) {
            return GeoList.get(i);
        }

        public int size() {
            return GeoList.size();
        }
        /**
         * Taps on the centre marker are consumed without any action.
         */
        protected boolean onTap(int i){
        	return true;
        }
    }
    
    
    //设置各事件
  	public  void addPop(String[] fl,String type) {
	 	//自定义布局
	 	inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	 	view = inflater.inflate(R.layout.popuplist, null); 	  
	 	listview = (ListView) view.findViewById(R.id.popup_list);
	 	//item 41dp; listview 282dp;
 		int h = BstUtil.dip2px(this, Math.min(282+5,fl.length*41)-1);
 		if (type.equals("hotcity") || type.equals("prolist") || type.equals("citylist")) {
 			h = Math.min(2*heightPixels/3,BstUtil.dip2px(this,fl.length*41-1));
 		}
	 	popwindow = new PopupWindow(view,widthPixels/3,h,true);
	 	popwindow.setBackgroundDrawable(new BitmapDrawable()); 	 	
	 	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	 	for (int i=0;i<fl.length;i++) {
	 		HashMap<String, Object> map = new HashMap<String, Object>();
	 		map.put("str", fl[i]);
	 		map.put("img",R.drawable.nullpic); //默认图标
	 		// For "fenlei", fl_d[i] decides the arrow icon, so fl_d must be at least as long as
	 		// fl; rows that have subcategories get gt.
	 		if (type.equals("fenlei") && !TuangouCity.fl_d[i].equals("")) {
	 			map.put("img",R.drawable.gt);
	 		}
	 		if (type.equals("hotcity") && i==0) {
	 			map.put("img",R.drawable.gt);
	 		}
	 		if (type.equals("prolist")) {
	 			map.put("img",R.drawable.gt);
	 		}
	 		list.add(map);
	 	}
	 	SimpleAdapter adapter;
	 	// fl_d and prolist rows use the second row layout; both bind str to the text and img to
	 	// the icon.
	 	if (type.equals("fl_d") || type.equals("prolist")) {
	 		adapter = new SimpleAdapter(this,list,R.layout.tuangou_list_set2,new String[] {"str","img"},new int[] {R.id.tg_listview,R.id.tg_listimg});	 		
	 	} else {
	 		adapter = new SimpleAdapter(this,list,R.layout.tuangou_list_set,new String[] {"str","img"},new int[] {R.id.tg_listview,R.id.tg_listimg});
	 	}
	 	listview.setAdapter(adapter);
  	}
}

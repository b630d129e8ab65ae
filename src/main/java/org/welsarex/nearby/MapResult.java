/*
 * Shows a Baidu map in one of three modes, chosen by intent extras: a single named point (name,
 * lat, lng), a keyword search around the device location (input), or a bus line in a city
 * (buscity, busline). onCreate starts the map manager and MKSearch. All search replies arrive in
 * MySearchListener, which draws overlays and registers MyMapViewListener so that each finished pan
 * repeats the nearby search. Location fixes flow from LocationClient into MyLocationListener,
 * which fills the shared locData and issues the first nearby search. Tapping a nearby POI opens a
 * popup whose button switches between a driving route and a fresh nearby search.
 */
package org.welsarex.nearby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class MapResult extends Activity{
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private HttpDownloader httpdownloader = new HttpDownloader();
	private BMapManager bMapMan;
	private MapView mapView = null;
	private ProgressDialog pDialog;
	private GeoPoint point;
	private MKSearch mkSearch = null ;
	private LayoutInflater inflater;
	private RelativeLayout linear = null;
	//导航信息
	private int daohang = 0;
	/**
	 * Indexed by daohang, which is only ever 0 or 1; entry 1 is shown while a driving route is
	 * requested, entry 0 otherwise.
	 */
	private int[] dh_img={R.drawable.umeng_socialize_action_personal_normal,R.drawable.umeng_socialize_back};
	private String[] dh_txt={"导 航","返 回"};
	
	private String baiduKey;
	private double lat,lng;
	private String input;
	private String name,busline,buscity;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		baiduKey = getResources().getString(R.string.baidu_key);
        bMapMan = new BMapManager(getApplication());
        // The manager is initialized before setContentView, so it already exists when the layout's
        // MapView is created.
        bMapMan.init(baiduKey,null);
		setContentView(R.layout.mapresult);
		
		Intent intent = getIntent();
		input = intent.getStringExtra("input");
		name = intent.getStringExtra("name");
		busline = intent.getStringExtra("busline");
		buscity = intent.getStringExtra("buscity");
		// getFloatExtra falls back to 0 when the extra is absent, so a missing coordinate becomes
		// 0.0 rather than an error.
		lat = intent.getFloatExtra("lat", 0);
		lng = intent.getFloatExtra("lng", 0);
        pDialog = new ProgressDialog(this);
        // mLocationClient is still null at this point, so reqLocation's guard makes this call
        // return without requesting anything.
        reqLocation();//获取位置信息
//获取工作界面
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		mapView = (MapView)findViewById(R.id.myMap);
        // mylocTest is never added to the overlay list; it only holds locData so the driving
        // search in PoiOverItemNow can read the user's position from getMyLocation().
        mylocTest = new MyLocationOverlay(mapView);
		//显示地图的点击事件
        mapView.getController().enableClick(true);
        //地图显示级别
        mapView.getController().setZoom(16);
        //弹出窗口的定位布局
        linear = (RelativeLayout) findViewById(R.id.map_linear);
        //显示默认缩放按钮
        mapView.setBuiltInZoomControls(true);

        //初始化交互类
        mkSearch = new MKSearch();
        mkSearch.init(bMapMan, new MySearchListener());
        
        if(name != null){
        	Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
        	// GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated, e.g.
        	// 39.915 becomes 39915000.
        	point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
            MapController mMapController = mapView.getController();
            mMapController.setCenter(point);// 设置地图中心点  
            mMapController.setZoom(16); // 设置地图zoom级别

            MKPoiInfo poiInfo = new MKPoiInfo();
           	poiInfo.pt = point;
            poiInfo.name = name;
           	ArrayList<MKPoiInfo> result = new ArrayList<MKPoiInfo>();
           	result.add(poiInfo);
           	// The single-point overlay keeps its own list so that a tap can show the point's name
           	// as a toast.
           	PoiOverItemList poioverlay = new PoiOverItemList(this, mapView, result);
           	poioverlay.setData(result);
           	mapView.getOverlays().add(poioverlay);
        }
        
        
        //显示当前位置及搜索附近
        if(input != null){
        	try {
		    	// Nearby mode: the client's fixes go to myListener, which writes into locData and
		    	// myLocationOverlay, so both must be created here before any fix can arrive.
		    	mLocationClient = new LocationClient(getApplicationContext());
				mLocationClient.registerLocationListener(myListener);
				locData = new LocationData();
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);//打开gps
				option.setAddrType("all");//返回的定位结果包含地址信息
				option.setCoorType("bd09ll");//设置坐标类型
				option.disableCache(true);//禁止启用缓存定位
				mLocationClient.setLocOption(option);
				mLocationClient.start();
				myLocationOverlay= new LocationOverlay(mapView);
			    mylocTest.setData(locData);
			    mapView.getOverlays().add(myLocationOverlay);
			    myLocationOverlay.enableCompass();
			    mapView.refresh();
			    //等待定位加载
			    Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        //显示公交路线
        if(buscity != null){
            //地图显示级别
            mapView.getController().setZoom(16);
           	// Strips every 路 from the line name, e.g. "15路" becomes "15"; the reply goes to
           	// onGetPoiResult, which then issues busLineSearch for the matching POI.
           	mkSearch.poiSearchInCity(buscity, busline.replace("路", ""));
        }
    }
	
	//是否已显示了路线
	protected boolean isRouteDisplayed() {
		return false;
		
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        // Teardown order is location client, then map view, then search, then manager; each is
        // nulled so a second call does nothing.
        if (mLocationClient != null) {
            mLocationClient.unregisterLocationListener(myListener);
            mLocationClient.stop();
            mLocationClient = null;
        }
        if(mapView!=null){
            mapView.destroy();
            mapView = null;
        }
        if(mkSearch!=null){
            mkSearch.destory();
            mkSearch = null;
        }
        if (bMapMan != null) {
            bMapMan.destroy();
            bMapMan = null;
        }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        if (bMapMan != null) {
            // The manager is stopped here and restarted in onResume, and the map view's onPause is
            // paired with its onResume.
            bMapMan.stop();
        }
        if (mapView != null) {
            mapView.onPause();
        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if (bMapMan != null) {
            bMapMan.start();
        }
        if (mapView != null) {
            mapView.onResume();
        }
	}
	
	/**
	 * A single listener instance handles replies to every mkSearch request; only the POI,
	 * bus-line, POI-detail and driving callbacks do any work.
	 */
	public class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int iError) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			System.out.println("获取公交线路的详细信息...");
			if (iError != 0 || result == null) {
				Toast.makeText(MapResult.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			RouteOverlay routeOverlay = new RouteOverlay(MapResult.this, mapView);
			routeOverlay.setData(result.getBusRoute());//setData时设置完成的点坐标
			// Clearing the overlays first removes the POI markers, so the bus route is the only
			// layer shown before the map animates to its start.
			mapView.getOverlays().clear();
			mapView.getOverlays().add(routeOverlay);
			mapView.refresh(); 
			mapView.getController().animateTo(result.getBusRoute().getStart());
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult suggestionResult, int iError) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			System.out.println("onGetPoiDetailSearchResult");
			// Only iError decides the toast; the type argument is not read.
			if (iError != 0) {
				Toast.makeText(MapResult.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MapResult.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
			// iError is not checked here; any non-null result draws the first route of the first
			// plan and replaces every existing overlay.
			if (result != null) {
				RouteOverlay routeOverlay = new RouteOverlay(MapResult.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(result.getPlan(0).getRoute(0));
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();
			}
		}
		
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			System.out.println("onGetPoiResult");
			if (iError != 0 || result == null) {
				Toast.makeText(MapResult.this, "抱歉，未找到结果iError="+iError, Toast.LENGTH_LONG).show();
				return;
			}
			if (result == null) {
				return;
			}else if (buscity != null) {
				// 遍历所有POI，找到类型为公交线路的POI
				int totalPoiNum = result.getNumPois();
				System.out.println("totalPoiNum ="+totalPoiNum);
				for (int idx = 0; idx < totalPoiNum; idx++) {
					MKPoiInfo curPoi = result.getPoi(idx);
					System.out.println("curPoi ="+curPoi);
					if (2 == curPoi.ePoiType) {
						try {
							mkSearch.busLineSearch(buscity, curPoi.uid);
						} catch (Exception e) {
							Toast.makeText(MapResult.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
						}
						break;
					}
				}
			} else if(input == null && name == null){
				// Reached only when none of the three modes was requested, so there is nothing to
				// draw.
				Toast.makeText(MapResult.this, "未找到结果", Toast.LENGTH_LONG).show();
			} else {
				// Two overlays are built over the same POIs: a plain PoiOverlay and
				// PoiOverItemNow, which handles taps with the popup.
				PoiOverlay poiOverlay = new PoiOverlay(MapResult.this, mapView);
				poiOverlay.setData(result.getAllPoi());
				mapView.getOverlays().add(poiOverlay);
				
				//给自已建覆盖层
		        PoiOverItemNow routeOverlay = new PoiOverItemNow(MapResult.this, mapView, mkSearch);
				routeOverlay.setData(result.getAllPoi());
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();
			}
			//添加监听事件
			mapView.regMapViewListener(bMapMan, new MyMapViewListener());
		}
		public void onGetRGCShareUrlResult(String url, int error) { }

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			
		}
	}
    
    public class MyMapViewListener implements MKMapViewListener{

		@Override
		public void onMapMoveFinish() {
		
	        // Only nearby mode re-searches on pan; single-point and bus modes leave the map as
	        // drawn.
	        if (input == null) {
	            return;
	        }
	        GeoPoint point = mapView.getMapCenter();
	        // mkSearch is re-initialized with a new MySearchListener before each search, then
	        // searches the input keyword within radius 5000 around the current map center.
	        mkSearch.init(bMapMan, new MySearchListener()); 
			mkSearch.poiSearchNearBy(input, point, 5000);
		}

		@Override
		public void onClickMapPoi(MapPoi arg0) {
			
		}

		@Override
		public void onGetCurrentMap(Bitmap arg0) {
			
		}

		@Override
		public void onMapAnimationFinish() {
			
		}

		@Override
		public void onMapLoadFinish() {
			
		}
    	
    }
    
	////////////////////////////////////
	/**
	 * 显示当前位置
	 */
	private LocationClient mLocationClient = null;
	private LocationData locData = null;
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Counts the location fixes that have triggered a nearby search; it is never reset, so only
	 * the first fix searches.
	 */
	private int iFlag = 0;
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fields are written into the shared locData object, and the custom overlay is then
			// given it again, so the marker and the later driving start point follow the newest
			// fix.
			if(location != null){
		        System.out.println("onReceiveLocation执行了");
		        // 更新定位数据,设置经纬度的准确率
		        locData.latitude = location.getLatitude();
		        locData.longitude = location.getLongitude();
		        locData.accuracy = location.getRadius();
		        locData.direction = location.getDerect();
		        
		        // 更新自定义的图层
		        myLocationOverlay.setData(locData);
		        // 更新图层
		        mapView.refresh();
		        // 移动地图到定位点
		        mapView.getController().animateTo(new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)));
		        System.out.println("中心点：lat ="+ location.getLatitude() +" lng =" +location.getLongitude());
		        // 只在第一次定位时搜索附近
		        if(iFlag == 0){
					// Searches around the fix itself rather than the map center, because the
					// animation started on the line above may not have finished yet.
					mkSearch.poiSearchNearBy(input, new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)), 5000);
					iFlag++;
		        }
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	LocationOverlay myLocationOverlay = null;//自定义图层
	private MyLocationOverlay mylocTest;
	public class LocationOverlay extends MyLocationOverlay{
		public LocationOverlay(MapView mapView){
			super(mapView);
		}
		
	    /**
	     * 位置变化时移动地图中心.
	     */
		public void onLocationChanged(Location location) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Overwrites the activity's point field, then recenters the map on the new position at
			// zoom 16.
			point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		    
		    MapController mMapController = mapView.getController();
		    mMapController.setCenter(point);// 设置地图中心点  
		    mMapController.setZoom(16); // 设置地图zoom级别
		}
	}
	
	/**
	 * 给已有建覆盖层
	 *
	 */
    public class PlacePoiOverlay extends PoiOverlay{
    	MKSearch mSearch;
        public PlacePoiOverlay(Activity activity, MapView mapView,MKSearch search) {
            super(activity, mapView);
            mSearch = search;
        }
        @Override
        protected boolean onTap(int i) {
            // The base tap handling runs first; a detail search is requested only for POIs flagged
            // with catering details, and its reply arrives in onGetPoiDetailSearchResult.
            super.onTap(i);
            MKPoiInfo info = getPoi(i);
            
            if (info.hasCaterDetails) {
                mSearch.poiDetailSearch(info.uid);
            }            
            return true;
        }
    }
	
	
	
	/**
	 * 手动请求位置信息,刷新地图
	 */
	public void reqLocation() {
		// Does nothing unless a client exists and has been started.
		if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}
	
	/**
	 * 显示指定地点
	 *
	 */
    class PoiOverItemList extends PoiOverlay {
    	private ArrayList<MKPoiInfo> res;
        public PoiOverItemList(Activity activity, MapView mapView, ArrayList<MKPoiInfo> result) {
            super(activity, mapView);
            System.out.println("PoiOverItemList");
            res = result;
        }

        public boolean onTap(int index) {
            System.out.println("onTap");
            try {
            	// An index outside res throws, and the catch hands the tap to the base PoiOverlay
            	// instead.
            	MKPoiInfo entity = res.get(index);
            	String name = entity.name;
            	Toast.makeText(MapResult.this, name, Toast.LENGTH_SHORT).show();
            	return true;
			} catch (Exception e) {
				return super.onTap(index);
			}
        }

		public void setData(MKRoute route) {
        }
    }
    
	/**
	 * 显示附近地点
	 *
	 */
    
    class PoiOverItemNow extends PoiOverlay {
    	MKSearch mSearch;
        public PoiOverItemNow(Activity activity, MapView mapView,MKSearch search) {
            super(activity, mapView);
            mSearch = search;
        }

        public boolean onTap(int index) {
        	System.out.println("onTap");
        	
        	try {
        		// When the activity was opened for a named point the tap does nothing, and control
        		// falls through to return false.
        		if(name != null){
        			
        		} else{
		        	final MKPoiInfo entity = getPoi(index);
		        	// This local name shadows the activity's name field and holds the tapped POI's
		        	// name.
		        	final String name = entity.name;
		        	final GeoPoint x = entity.pt;
		        	
		            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		            View view =  inflater.inflate(R.layout.map_pop2, null);  
		            TextView address =(TextView) view.findViewById(R.id.map_name2);
		            address.setText(name);
		            final PopupWindow popwindow = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true); 
		             ColorDrawable dw = new ColorDrawable(0);
		            popwindow.setBackgroundDrawable(dw);
		            popwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		            // The popup is anchored to the top of map_linear and offset 26 dp downward,
		            // converted to pixels by BstUtil.dip2px.
		            popwindow.showAtLocation(linear, Gravity.TOP, 0, BstUtil.dip2px(MapResult.this, 26));  
		            
		            TextView notice = (TextView)view.findViewById(R.id.map_notice2);
		            // This is a substring test on one comma-joined string, so a partial keyword
		            // such as 咖啡 also shows the detail notice and link.
		            if("餐馆,中餐,快餐,咖啡厅,肯德基,麦当劳,必胜客".contains(input)){
				        notice.setVisibility(View.VISIBLE);
				        View map_detail = view.findViewById(R.id.map_detail);
				        map_detail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								//获取POI详情页
					            try {
					                if (entity.hasCaterDetails) {
					                    mkSearch.poiDetailSearch(entity.uid);
					                }                        
					            } catch (Exception e) {
					                e.printStackTrace();
					            }
							}
				        });
		            }
		            
		            //导航
		            daohang = 0;
		            LinearLayout map_daohang = (LinearLayout)view.findViewById(R.id.map_daohang);
		            final ImageView menu_img = (ImageView) map_daohang.getChildAt(0);
		            final TextView menu_txt = (TextView) map_daohang.getChildAt(1);
		            map_daohang.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Flips between 0 and 1, e.g. the first click sets 1 and requests a
							// route, and the second sets 0 and restores nearby mode.
							daohang = 1 - daohang;
			        		menu_img.setImageResource(dh_img[daohang]);
			        		menu_txt.setText(dh_txt[daohang]);
			        		
			        		System.out.println("显示："+dh_txt[daohang]+"\ndaohang ="+daohang);
			        		if(daohang == 1){
								// 1.构造策略对象
								MKPlanNode end = new MKPlanNode();
								MKPlanNode start = new MKPlanNode();
								mylocTest.enableCompass(); // 打开指南针
								// The start point is the user's position read through mylocTest,
								// converted to microdegrees, and the end point is the tapped POI;
								// the result is drawn by onGetDrivingRouteResult, which clears the
								// POI overlays.
								start.pt = new GeoPoint((int) (mylocTest.getMyLocation().latitude * 1e6),
										(int) (mylocTest.getMyLocation().longitude * 1e6));
								end.pt = new GeoPoint(x.getLatitudeE6(),x.getLongitudeE6());;
								// 2.设置驾乘规则
								mkSearch.setDrivingPolicy(0);
								mkSearch.drivingSearch(null, start, null, end);
			        		} else {
								// Returning from a route clears every overlay and rebuilds the
								// location client, locData and overlay from scratch, in the same
								// order onCreate uses.
								mapView.getOverlays().clear();
								//显示当前位置及搜索附近
								if (mLocationClient != null) {
									mLocationClient.unregisterLocationListener(myListener);
									mLocationClient.stop();
								}
						    	mLocationClient = new LocationClient(getApplicationContext());
								mLocationClient.registerLocationListener(myListener);
								locData = new LocationData();
								LocationClientOption option = new LocationClientOption();
								option.setOpenGps(true);//打开gps
								option.setAddrType("all");//返回的定位结果包含地址信息
								option.setCoorType("bd09ll");//设置坐标类型
								option.disableCache(true);//禁止启用缓存定位
								mLocationClient.setLocOption(option);
								mLocationClient.start();
								myLocationOverlay= new LocationOverlay(mapView);
							    mylocTest.setData(locData);
							    mapView.getOverlays().add(myLocationOverlay);
							    mylocTest.enableCompass();
				            
						        GeoPoint point = mapView.getMapCenter();
			            		// Once the first fix has incremented iFlag, the listener no longer
			            		// searches, so the nearby search is issued here directly around
			            		// the current map center.
			            		mkSearch.poiSearchNearBy(input, point, 5000);
							    mapView.refresh();
							    // The popup is dismissed only on this branch; after a route is
							    // requested it stays open, so the same button can be pressed again
							    // to return.
							    popwindow.dismiss();
			        		}
						}
					});
		            
		            return true;
        		}
			} catch (Exception e) {
				// Any exception during the tap is shown with its message, and the tap then falls
				// back to the base overlay's handling.
				Toast.makeText(MapResult.this, e.getMessage()+"onTap()", Toast.LENGTH_SHORT).show();
				return super.onTap(index);
			}
			return false;
        }

        public void setData(MKRoute route) {
        }
    }
}

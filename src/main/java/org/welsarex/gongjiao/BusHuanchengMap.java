/*
 * Shows on a map one transit plan between two place names passed in the launching intent. onCreate
 * starts the map manager with the key from resources, sets up the map view and a search object,
 * and starts a transit search in the bus city read through BstUtil. The answer arrives later in
 * MySearchListener.onGetTransitRouteResult, which centres the map on the start point and draws the
 * plan picked by the intent's position extra. The manager, search and view are shared fields that
 * the lifecycle methods stop, restart and release.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class BusHuanchengMap extends Activity {
	private String cityname;
	private MapView mMapView = null;
	// 搜索相关
	private MKSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	protected boolean isRouteDisplayed() {
		return false;
	}
	private BMapManager mBMapManager;
	private MapController mMapController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if they are
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String baiduKey=this.getResources().getString(R.string.baidu_key);
		
		// The manager is created and initialised before the layout holding the MapView is
		// inflated, and the search below is bound to this same manager.
		mBMapManager=new BMapManager(getApplication());
		mBMapManager.init(baiduKey, null);
		
		setContentView(R.layout.bus_huancheng_map);
		
		SharedPreferences settings = getSharedPreferences("gj", Context.MODE_PRIVATE);
		settings.getString("gjdb", "no city");
		cityname=BstUtil.getBusCity("name", this);
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.setTraffic(true);
		mMapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		 mMapController =mMapView.getController();
		mSearch = new MKSearch();
		mSearch.init(mBMapManager, new MySearchListener());
		// The nodes carry only names and no coordinates, so the search has to resolve the qidian
		// and zhongdian texts within cityname itself.
		MKPlanNode stNode = new MKPlanNode();  
		MKPlanNode enNode = new MKPlanNode();  
		// 获取传进来的 Intent
		Intent intent =getIntent();
		stNode.name =intent.getStringExtra("qidian");
		enNode.name=intent.getStringExtra("zhongdian");

		// The call only starts the search; the route is drawn later, when the listener receives
		// the result.
		mSearch.transitSearch(cityname, stNode, enNode);

	}
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int arg1, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(
				MKTransitRouteResult res, int error) {
			if (res != null) {
				// The position extra selects which plan of the result to draw; without the extra
				// it is 0, the first plan.
				int position=getIntent().getIntExtra("position", 0);
				// The map is centred on the plan's start point at a fixed zoom of 15 before the
				// overlay is added.
				mMapController.setCenter(res.getStart().pt);
				mMapController.setZoom(15f);
				TransitOverlay routeOverlay = new TransitOverlay(BusHuanchengMap.this, mMapView);
				routeOverlay.setData(res.getPlan(position));
				mMapView.getOverlays().add(routeOverlay);
				// Redraws the map so the newly added overlay appears.
				mMapView.invalidate();
			}
		}
		public void onGetRGCShareUrlResult(String s, int i) {
		}
		public void onGetAddrResult(MKAddrInfo res, int error) {
			GeoPoint pt = res.geoPt;
			Toast.makeText(BusHuanchengMap.this, "纬度为：" + pt.getLongitudeE6() / 1e6, Toast.LENGTH_LONG).show();
		}
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
		}
		public void onGetShareUrlResult(MKShareUrlResult s, int type, int error) {
		}
	}
	@Override
	protected void onDestroy() {
		// The view and the search are released before the manager they were created with, and only
		// then is super.onDestroy called.
		if (mMapView != null) {
			mMapView.destroy();
			mMapView = null;
		}
		if (mSearch != null) {
			mSearch.destory();
			mSearch = null;
		}
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// stop here and start in onResume form a pair, so the manager runs only while the activity
		// is in the foreground.
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		super.onResume();
	}
}

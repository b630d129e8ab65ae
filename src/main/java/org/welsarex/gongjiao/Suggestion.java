/*
 * Lets the user type a name and pick one entry from a list; the choice is stored through
 * BstUtil.setShareData under the key given by the intent's page extra. On each text change,
 * bus_method "0" or absent asks the online search for suggestions in bus_city; any other value
 * reads stop names from a local city database through BusUtils.getCZList. Both paths fill
 * datalist, bind it to the ListView and install a click listener that saves the entry, sets
 * clickif to 1 and finishes. While clickif is 0, pause, resume and destroy write an empty string
 * under the same key.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class Suggestion extends Activity {
	private String baiduKey;
	private EditText input_search;
	private MapView mMapView = null;
	// 搜索相关
	private MKSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private String city;
	private BMapManager mBMapManager;
	private Button justTest;
	private ListView list;
	/**
	 * Holds the entries currently shown; the click listeners read it by position when the click
	 * happens, so it must always match the adapter.
	 */
	private ArrayList<String> datalist;
	private String bus_method;
	/**
	 * Share-data key taken from the page extra; it is set only when a list is built, and until
	 * then it is null.
	 */
	private String page;
	/**
	 * Stays 0 until the user picks an entry; 1 keeps the lifecycle methods from replacing the
	 * stored choice with an empty string.
	 */
	private int clickif=0;
	private ProgressBar progressBar;
	int progress=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		baiduKey=this.getResources().getString(R.string.baidu_key);
		
		mBMapManager=new BMapManager(getApplication());
		mBMapManager.init(baiduKey, null);
		
		
		setContentView(R.layout.bus_huancheng_suggestion);
		
		input_search = (EditText) findViewById(R.id.input_search2);
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar_visib_gone);
		list = (ListView) findViewById(R.id.city_list2);
		list.setCacheColorHint(0); 
		Intent intent=getIntent();
		// A missing extra becomes "0", which selects the online suggestion path in the text
		// watcher.
		bus_method=intent.getStringExtra("bus_method") != null ? intent.getStringExtra("bus_method") : "0";

		mMapView = (MapView) findViewById(R.id.map_suggestion);

		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(15);
		mMapView.setTraffic(true);

		mMapView.setBuiltInZoomControls(true);
		// 设置启用内置的缩放控件
		MapController mMapController = mMapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		GeoPoint point = new GeoPoint(34827506, 113704983);
		mMapController.setCenter(point);
		// 设置地图中心点
	
		mSearch = new MKSearch();
		mSearch.init(mBMapManager, new MySearchListener());

		input_search.addTextChangedListener(textWatcher);
		justTest = (Button) findViewById(R.id.button_test);
		justTest.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// 获取传进来的 Intent
				Intent intent =getIntent();
				// The button always runs the online suggestion search, whatever bus_method is.
				city = intent.getStringExtra("bus_city") != null ? intent.getStringExtra("bus_city") : "";
				System.out.println("Button按钮中：inputtext =" + input_search.getText().toString() + "\nButton按钮中：city =" + city);
				mSearch.suggestionSearch(input_search.getText().toString(), city);

			}
		});

	}

	public class MySearchListener implements MKSearchListener {

		public void onGetRGCShareUrlResult(String s, int i) {

		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {

		}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

			int totalPoiNum = res.getNumPois();

			for (int i = 0; i < totalPoiNum; i++) {
				MKPoiInfo poi = res.getPoi(i);

				if (2 == poi.ePoiType) {

					break;
				}
			}

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult s, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

			// On an error code or a null result, only a toast is shown; the list keeps its
			// previous contents.
			if (error != 0 || res == null) {
				Toast.makeText(Suggestion.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			datalist = new ArrayList<String>();
			int nSize = res.getSuggestionNum();
			System.out.println("SuggestionNum =" + nSize);
			int i = 0;
			try {
				// Only entries with a non-null key are listed, so i can be less than nSize. If an
				// exception is thrown partway through, the entries collected so far are still
				// shown.
				for (MKSuggestionInfo info : res.getAllSuggestions()) {
					if (info.key != null) {
						datalist.add(info.key);
						i++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("i =" + i);
			
			ArrayAdapter<String>adapter = new ArrayAdapter<String>(Suggestion.this,
					R.layout.travel_listitem, R.id.name,datalist);
			list.setAdapter(adapter);
			Intent intent2 =getIntent();
			page=intent2.getStringExtra("page");
			
			 // The listener is installed again for each result; because it reads datalist at click
			 // time, the position refers to the newest list.
			 list.setOnItemClickListener(new AdapterView.OnItemClickListener()  
		{  
		    @Override  
		    public void onItemClick(AdapterView<?> parent,
		            View view, int position, long id)  
		    {
		        String result =datalist.get(position);
		        // clickif is set before finish because onPause and onDestroy still run after
		        // finish, and they would otherwise clear the value just stored.
		        BstUtil.setShareData("bstchuxingdata", page, result, Suggestion.this);
		        clickif=1;
		        finish();
		    }
		}); 
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Leaving without a pick stores an empty string, so the caller reads "" under page and not
		// a stale value.
		if(clickif==0){
			BstUtil.setShareData("bstchuxingdata", page, "", this);
		}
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
		if(clickif==0){
			BstUtil.setShareData("bstchuxingdata", page, "", this);
		}
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		// This clears the key each time the activity comes back to the front while no entry has
		// been picked.
		if(clickif==0){
			BstUtil.setShareData("bstchuxingdata", page, "", this);
		}
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		super.onResume();
	}
	

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke starts a network suggestion search; the list is refreshed later in
			// onGetSuggestionResult.
			if (bus_method.equals("0")) {
			//获取传进来的 Intent
				Intent intent =getIntent();
				city = intent.getStringExtra("bus_city") != null ? intent.getStringExtra("bus_city") : "";
				System.out.println("inputtext =" + input_search.getText().toString() + "\ncity =" + city);
				mSearch.suggestionSearch(input_search.getText().toString(), city);
			} else {

				String getname = input_search.getText().toString();
				Intent intent =getIntent();
				city = intent.getStringExtra("bus_city") != null ? intent.getStringExtra("bus_city") : "";
				// The database file name is the city plus ".db"; for example, bus_city "abc" opens
				// "abc.db". The lookup runs on every text change, and its result is bound to the
				// list at once.
				BusUtils busUtils = new BusUtils(Suggestion.this, city + ".db");
				datalist = busUtils.getCZList(getname);

				ArrayAdapter<String>adapter = new ArrayAdapter<String>(Suggestion.this,
						R.layout.travel_listitem, R.id.name,datalist);
				list.setAdapter(adapter);
				Intent intent2 =getIntent();
				page=intent2.getStringExtra("page");
				

				 list.setOnItemClickListener(new AdapterView.OnItemClickListener()  
			{  
			    @Override  
			    public void onItemClick(AdapterView<?> parent,
			            View view, int position, long id)  
			    {
			        // This uses the same pick-and-finish steps as the suggestion path, including
			        // setting clickif before finish.
			        String result =datalist.get(position);
			        BstUtil.setShareData("bstchuxingdata", page, result, Suggestion.this);
			        clickif=1;
			        finish();
			    }
			}); 
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

	};

}

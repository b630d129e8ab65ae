/*
 * Shows bus transfer plans between two stops passed in by the launching intent. onCreate prepares
 * a Baidu map and search, reads the city and lookup mode, and calls bindData. bindData runs a
 * worker thread that fills the shared result map: from a downloaded JSON reply via parseJson when
 * the mode is "0", or from the city's local database via BusUtils otherwise. It then posts to
 * bindHandler, which fills the list on the UI thread and lets a tapped plan open BusCheciResult
 * for one of its lines. MySearchListener turns a transit route result into one sentence per plan
 * that opens BusHuanchengMap, and onDestroy releases the search, the map view and the map manager
 * in that order.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class BusHuanChengResult extends Activity{
	private BMapManager mBMapManager = null;
	private MapView mMapView = null;
	private MKSearch mSearch = null;
	private String dbcity;
	private BusUtils busUtils;
	private ProgressDialog pDialog;
	/**
	 * Written by the worker thread and read by bindHandler; holds "result" (a list of plan maps),
	 * "subtitle" and, for online replies, "status".
	 */
	private HashMap<String, Object> result;
	private TextView subTitle;
	private ListView listviewResult;
	/**
	 * "0" selects the online query; any other value selects the local city database.
	 */
	private String bus_method;
	private String cityname;
	private String qidian;
  private String zhongdian;
  /**
   * Plan sentences built in onGetTransitRouteResult, one per plan, in the search's plan order.
   */
  String[] busPlan;
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     
	     String strKey = this.getResources().getString(R.string.baidu_key);
	     // The manager is created and initialised before setContentView inflates the layout that
	     // holds the map view.
	     mBMapManager=new BMapManager(getApplication());
	     mBMapManager.init(strKey, null);     
	     
	     setContentView(R.layout.bus_result_huancheng);
	     pDialog = new ProgressDialog(this);
	     listviewResult = (ListView) this.findViewById(R.id.listviewResult);
	     subTitle = (TextView)this.findViewById(R.id.subtitle2);
	     // Preferences file "gj" holds bus_method, which defaults to "0" (online) when absent.
	     SharedPreferences settings = getSharedPreferences("gj",
	   	       Activity.MODE_PRIVATE);
	     dbcity = BstUtil.getBusCity("db",BusHuanChengResult.this);
	     cityname = BstUtil.getBusCity("name",BusHuanChengResult.this);
       // Read once here; the worker thread in bindData checks this same value again to pick its
       // data source.
       bus_method = settings.getString("bus_method","0");
       TextView title = (TextView) this.findViewById(R.id.title2);
       title.setText(cityname + "公交");
       mMapView = (MapView)findViewById(R.id.map_View);		     
		   mMapView.setTraffic(true);
		   // 显示内置缩放控件
		   mMapView.setBuiltInZoomControls(true);
	     MapController mMapController=mMapView.getController();
	     GeoPoint point =new GeoPoint(34769518, 113705884);
	     mMapController.setCenter(point);//设置地图中心点
	     mMapController.setZoom(12);//设置地图zoom级别
	     
	     // Search results are delivered to MySearchListener through the manager initialised above.
	     mSearch = new MKSearch();
			 mSearch.init(mBMapManager, new MySearchListener());
	     
       if(bus_method.equals("0")){
      	 // A result of 0 from Networkif means no connection; bindData is then skipped, so the list
      	 // stays empty and no progress dialog appears.
      	 if(BstUtil.Networkif(BusHuanChengResult.this) == 0){
      		Toast.makeText(BusHuanChengResult.this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
      	 } else{
      		 bindData();
      	 }
       } else {
      	bindData();
       }
		}
	  
    /**
     * Reads the start and end stop names from the intent extras "qidian" and "zhongdian", then
     * does the lookup off the UI thread and signals bindHandler when result is filled.
     */
    private void bindData() {
   	 pDialog.setMessage("加载中");
   	 pDialog.show();
   	 Intent mIntent = this.getIntent();	 
   	 qidian = mIntent.getStringExtra("qidian");
   	 zhongdian = mIntent.getStringExtra("zhongdian");
   	 MKPlanNode start = new MKPlanNode();
   	 MKPlanNode end = new MKPlanNode();
   	 start.name = qidian;
   	 end.name = zhongdian;
   	 
   	 // Network download and database reads run here so the UI thread is not blocked; the handler
   	 // does the view updates.
   	 Thread downloadThread = new Thread() {
   		 public void run() {
   			 if(bus_method.equals("0")){
       		 // Stop names are URL-encoded with the platform default charset; dbcity is inserted
       		 // unencoded.
       		 String resultData = HttpDownloader.download("http://wap.transit-query.example/bus/huancheng.php?city="+dbcity+"&qidian="+URLEncoder.encode(qidian)+"&zhongdian="+URLEncoder.encode(zhongdian));
       		 // Must exist before parseJson, which only puts entries into this map.
       		 result = new HashMap<String, Object>();
       		 parseJson(resultData);
       		 Message msg = new Message();
       		 // The message carries no data; the handler reads the result field directly.
       		 bindHandler.sendMessage(msg);
       		 if (pDialog != null && pDialog.isShowing()) {
       			 pDialog.dismiss();
       		 }
   			 } else{
       		 // The database file is named after the city code; for example, dbcity "abc" opens
       		 // "abc.db".
       		 busUtils = new BusUtils(BusHuanChengResult.this,dbcity+".db");
       		 result = busUtils.getHuanChengResult(qidian, zhongdian);
       		 Message msg = new Message();
       		 bindHandler.sendMessage(msg);
       		 if (pDialog != null && pDialog.isShowing()) {
       			 pDialog.dismiss();
       		 } 
   			 }
   		 }
   	 };
   	 downloadThread.start();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
   	private void parseJson(String s){
    JsonReader reader = new JsonReader(new StringReader(s));
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
    try{
   	 reader.beginObject();
   	 while (reader.hasNext()) {
   		 String name = reader.nextName();
   		 if(name.equals("result")){
   			 reader.beginArray();
   			 while (reader.hasNext()) {
   				 Map<String, Object> map = new HashMap<String, Object>();
   				 reader.beginObject();
   				 while (reader.hasNext()) {
   					 String name2 = reader.nextName();
   					 if(name2.equals("bus1")){
   						 map.put("bus1", reader.nextString());
   					 } else if(name2.equals("bus2")){
   						 String bus2 = reader.nextString();
   						 // An empty second line is left out, so bindHandler's containsKey("bus2")
   						 // check offers only one line for that plan.
   						 if(!bus2.equals("")){
   							 map.put("bus2",bus2);
   						 }
   					 } else if (name2.equals("fangan")) {
   						map.put("fangan", reader.nextString()); 
   					 } else {
   						 reader.skipValue();
   					 }	 
   				 }
   				 reader.endObject();
   				 list.add(map);
   			 }
   			 reader.endArray();
   			 result.put("result",list);
   		 } else if(name.equals("status")){
   			 result.put("status",reader.nextString());
   		 } else if(name.equals("subtitle")){
   			 result.put("subtitle",reader.nextString());
   		 }	else {
   			reader.skipValue();
   		}
   	 }
   	 reader.endObject(); 
    } catch(Exception e){
   	 e.printStackTrace();
   	 result.put("subtitle","出错啦！请检查输入信息");
   	 result.put("result",list);
   	 result.put("status","error");
    }
   	}
    
    /**
     * Created during field initialisation on the UI thread, so handleMessage runs on the main
     * thread and may touch views.
     */
    private Handler bindHandler = new Handler(){
   	  public void handleMessage(Message msg) {
   			 List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("result");
   		   String subtitle = result.get("subtitle").toString();
   		   subTitle.setText(subtitle);   			 
   		   // Each row shows only the "fangan" text, bound to R.id.fangan1.
   		   SimpleAdapter adapter = new SimpleAdapter(BusHuanChengResult.this,
   					list, R.layout.bus_huancheng_result_1,
   					new String[] {"fangan"}, new int[] {
   							R.id.fangan1});
   			  listviewResult.setAdapter(adapter);
   		    // A zero (transparent) cache colour hint keeps the list background from being painted
   		    // over while scrolling.
   		    listviewResult.setCacheColorHint(0);
   			  listviewResult.setOnItemClickListener(new OnItemClickListener() {
   				public void onItemClick(AdapterView<?> parent, View view,
   						int position, long id) {   
   					// The position indexes the same list that backs the adapter, so the row and
   					// the map match.
   					Map<String, Object> map = list.get(position);
   					String bus1 = (String)map.get("bus1");
   					String buses[];
   					if(map.containsKey("bus2")){
   						String bus2 = (String)map.get("bus2");
   						buses = new String[]{bus1,bus2};
   					} else{
   						buses = new String[]{bus1};
   					}
   					// Final copy so the anonymous dialog listener can reach the array.
   					final String[] buses2 = buses;
   					new AlertDialog.Builder(BusHuanChengResult.this)
   			    .setTitle("选择线路")
   			    .setItems(buses, new DialogInterface.OnClickListener(){
   			    	 @Override
   			    	 public void onClick(DialogInterface dialog,int which){ 
   			    		 	Intent intent = new Intent(BusHuanChengResult.this,BusCheciResult.class);							
   							intent.putExtra("queryType", "checi");
   							// The tapped dialog item is the index into buses2, so the chosen line
   							// name is sent as "checi".
   							intent.putExtra("checi", buses2[which]);
   							startActivity(intent);
   			    	 }
   			   })
   			    .show();
   				}   				
   			});   			   			   			  
   	  }
    };
       
	/** 
     * 继承MKSearchListener ，实现自定义的搜索监听器
     *
     */
    public class MySearchListener implements MKSearchListener{
   		/**
   		 * 根据经纬度搜索地址信息结果
   		 * @param result 搜索结果
   		 * @param iError 错误号
   		 */
   		public void onGetAddrResult(MKAddrInfo result, int iError){
   		}
   		/**
   		 *  驾车路线搜索结果
   		 * @param result 搜索结果
   		 * @param iError 错误号
   		 */
   		public void onGetDrivingRouteResult(MKDrivingRouteResult result,
   				int iError){
   		}

   		/**
   		 * 获取POI搜索结果
   		 * @param res 搜索结果
   		 * @param type 返回结果类型
   		 * @param error 错误号
   		 */
   		public void onGetPoiResult(MKPoiResult res, int type, int error){
   			int totalPoiNum = res.getNumPois();	
   			for (int idx = 0; idx < totalPoiNum; idx++) {
   				if (2 == res.getPoi(idx).ePoiType)  					
   					break;
   			}
   		}

   		/**
   		 * POI详情搜索结果
   		 * @param type 返回结果类型
   		 * @param iError 错误号
   		 */
   		public void onGetPoiDetailSearchResult(int type, int iError){
   		}

   		/**
   		 * 获取在线建议搜索结果
   		 * @param res 搜索结果
   		 * @param arg1 错误号
   		 */
   		public void onGetSuggestionResult(MKSuggestionResult res, int arg1){
   		}

   		@Override
   		public void onGetTransitRouteResult(MKTransitRouteResult result,int iError) {
   			if(result!=null){
   			  subTitle.setText("公交换乘方案数："+result.getNumPlan());
   		    TransitOverlay routeOverlay = new TransitOverlay(BusHuanChengResult.this, mMapView);
   		    String temp = "";
            // One sentence per plan: the first line gives boarding stop, line, stop count and
            // alighting stop, and each later line appends "转…". For example, titles "5路" and "12路"
            // give "方案1:从A上车,坐5路,经过3站,到B下车转12路,经过2站,到C下车".
            for(int i=0;i<result.getNumPlan();i++){
         	  String temp2 = "";
         	  for(int j=0;j<result.getPlan(i).getNumLines();j++){
         		  MKLine line = result.getPlan(i).getLine(j);
         		  String title = line.getTitle();
         		  // Keeps the text before the first "路"; a title without "路" is kept whole.
         		  String title2 = title.split("路")[0];
         		  MKPoiInfo PoiInfo2 = line.getGetOnStop();
         		  MKPoiInfo PoiInfo3 = line.getGetOffStop();
         		  String ni = PoiInfo2.name;
         		  int vo = line.getNumViaStops();
         		  String li = PoiInfo3.name;
         		  if(j==0){
     					 temp2 = "方案"+(i+1)+":从"+ni+"上车,坐"+title2+"路,经过"+vo+"站"+",到"+li+"下车";
         		  } else{
     				   temp2 = temp2 + "转"+title2+"路,经过"+vo+"站"+",到"+li+"下车";
         		  }         		  
     			}
               temp = temp + temp2+";";
            }
            // Each plan ends with ";", and String.split drops the trailing empty string, so
            // busPlan has one entry per plan.
            busPlan = temp.split(";");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.listitem, R.id.titleitem, busPlan);  
    	      listviewResult.setAdapter(adapter);
    	      listviewResult.setCacheColorHint(0);
    	      listviewResult.setOnItemClickListener(new OnItemClickListener() {
      			public void onItemClick(AdapterView<?> arg0, View arg1,
      					int position, long id) {   					
      					// Passes the plan index and the original stop names to BusHuanchengMap.
      					Intent mIntent = getIntent();
      					Intent Intent = new Intent();
      					Intent.putExtra("position", position);
      					Intent.putExtra("qidian", mIntent.getStringExtra("qidian"));
      					Intent.putExtra("zhongdian", mIntent.getStringExtra("zhongdian"));
      					Intent.setClass(BusHuanChengResult.this, BusHuanchengMap.class);
      					startActivity(Intent);	
  	            }
      	      });
    	      if (pDialog != null && pDialog.isShowing()) {
        			 pDialog.dismiss();
        		} 
   		    }
   		}		
        public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
            
        }
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		public void onGetRGCShareUrlResult(String arg0, int arg1) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {
		}
	}
    
	@Override
	protected void onDestroy(){
		// Released in reverse order of creation: search, then map view, then the manager they
		// depend on. Each field is nulled afterwards.
		if (mSearch != null) {
			mSearch.destory();
			mSearch = null;
		}
		if(mMapView != null){
			mMapView.destroy();
			mMapView = null;
		}
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}		
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		// Restarts the map manager before the activity resumes.
		if (mBMapManager != null) {
			mBMapManager.start();
		}
		super.onResume();
	}	

	protected boolean isRouteDisplayed() {
		return false;
	}
  }

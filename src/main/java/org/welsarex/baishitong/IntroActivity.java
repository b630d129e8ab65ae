/*
 * Splash screen: shows a layout, prepares the local database on a background looper thread, waits
 * one second, then opens MainActivity. When a network is available, it also starts a Baidu
 * location request on the main thread. The listener saves the resulting province, city, address
 * and coordinates to SharedPreferences for later screens.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class IntroActivity extends Activity {
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.pic1);
				
		// waitThread is posted to this looper as a Runnable, so its run body executes on this
		// background thread and the Thread itself is never started.
		HandlerThread handlerThread = new HandlerThread("AppThread");
		handlerThread.start();		
		MyHandler myHandler = new MyHandler(handlerThread.getLooper());
		myHandler.post(waitThread);	
		
		// Location is only requested when BstUtil reports a network connection.
		if(BstUtil.ConnectNetwork(this)){
     	   Thread locationThread = new Thread() {
    		   public void run() {
    			   Message msg = new Message(); 
    			   lHandler.sendMessage(msg);
    	       }
    	   };
    	   locationThread.start();
        }
	}
	
	/**
	 * This handler is created during field setup on the main thread, so handleMessage runs there.
	 * The empty message only triggers the location client setup.
	 */
	private Handler lHandler = new Handler() {		
  		@SuppressWarnings("deprecation")
		@Override  		
  		public void handleMessage(Message msg) { 			  			  			
  			mLocClient = new LocationClient(IntroActivity.this);
			mLocClient.registerLocationListener(myListener);
			
			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");//返回的定位结果包含地址信息			
			option.setCoorType("bd09ll");//设置返回的定位结果坐标系
			mLocClient.setLocOption(option);
			mLocClient.start();		
			if (mLocClient != null && mLocClient.isStarted())
				mLocClient.requestLocation();
			  				
  		} 
   	};
   
   public class MyLocationListenner implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			if (location == null)	return;
			StringBuffer sb = new StringBuffer(256);
			
			String curprovince=location.getProvince();//省
		    String curcity=location.getCity();//地市			    
		    // Appending "" turns a null address into the text "null". Longitude and latitude
		    // become decimal strings the same way.
		    String curaddr=location.getAddrStr()+"";//地址			    
		    String lng = location.getLongitude()+"";//经度
		    String lat=location.getLatitude()+"";//纬度
		    		    
		    // Mode 0 is private mode. All five keys are written together by the single commit
		    // below.
		    SharedPreferences settings = getSharedPreferences("bstchuxingdata", 0);	
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("curaddr",curaddr);
	        editor.putString("lng",lng);
	        editor.putString("lat",lat);
	        
	        editor.putString("curprovince",BstUtil.getTruePro(curprovince));
	        editor.putString("curcity",BstUtil.getTrueCity(curcity));	        
	        editor.commit();
	        BstUtil.setShareData("location", "curdetailaddr", curaddr, IntroActivity.this);//代驾下单的地址
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	//准备数据库后等待1秒再进入主界面
	Thread waitThread = new Thread() {
    @Override
    public void run(){
    	//数据库新建放在这
    	DBManager dbManager = new DBManager(IntroActivity.this);
    	// The database is built from the raw resource before the delay, so MainActivity only
    	// starts after this call returns.
    	dbManager.createDatabase(IntroActivity.this, "newbst.db", R.raw.weather, true);
    	
    	//写回数据库版本号
    	updateVersion();
    	
    	//等待时间1s
    	try {
    		Thread.sleep(1000);
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    	Intent mainAct = new Intent();
    	mainAct.setClass(IntroActivity.this, MainActivity.class);
    	mainAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(mainAct);
    }};
    
    class MyHandler extends Handler {
        public MyHandler(Looper looper){super(looper);}
    }
    /**
     * Opens the copy under external storage and writes back its current version number unchanged,
     * inside a transaction. Exceptions are only printed.
     */
    public void updateVersion(){
		SQLiteDatabase checkDB=null;
		try{     
			 checkDB = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()+"/baishitong/"+"newbst.db", null,  SQLiteDatabase.OPEN_READWRITE);// 数据库路径
			 checkDB.beginTransaction();
			 checkDB.setVersion(checkDB.getVersion());
			 checkDB.setTransactionSuccessful();//这一句一定要加上。否则报错：This transaction already failed        	            
		}catch(Exception e){     
		    e.printStackTrace();   
		}finally{       
		    // Skipped when openDatabase failed, since checkDB is then still null.
		    if(checkDB != null){   		 
		    	checkDB.endTransaction();
		    	checkDB.close();   
		    }	 
		}
	}
}

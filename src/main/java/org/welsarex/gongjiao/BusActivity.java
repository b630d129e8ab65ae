/*
 * Serves as the bus-query home screen. It restores the current city and the query mode ("0", or
 * "1", which needs that city's local database) from the "gj" preferences, then shows a tips page,
 * a six-item menu and a province/city picker. Every city change goes through setBusCity, which
 * saves the city, its database name, the mode and the history list. When the mode is "1",
 * setBusCity calls choseDownif to check that the database exists. DownloadDB compares local and
 * server database versions and starts a DownloadTask. It also marks "gongjiao_db_status" in
 * "bstshezhi" as downloading, which the menu checks before opening any offline query.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.DownloadTask;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.LocationHandler;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.ShopDetail;
import org.welsarex.imgloader.AsynImageLoader;

public class BusActivity extends Activity {
	private TextView bus_cityshow;
	private TextView method_chose;
	public  DBManager dbManager;
	public LocationHandler lochandler;
	private WebView tips;
	/**
	 * Maps a city name to its database name through getCity; a null or empty result means the city
	 * has no downloadable database.
	 */
	private GongJiao chengshi = new GongJiao(); 
	private String city_name;
	/**
	 * Holds the mode as a string, "0" or "1"; setMethodShow indexes arrays with it, so no other
	 * value may be stored here.
	 */
	private String bus_method;
	private String tipsUrl="http://wap.busapp.example/bus/notice.php";
	private SharedPreferences settings;
	private String adresult="";
	/**
	 * Comma-separated list of chosen cities, newest first; it is loaded in setBusCity, and while
	 * it is empty menu item 5 shows only a toast.
	 */
	private String cityhis="";
	private BusUtils busUtils;
	private View ChangeCity;

	/**
	 * Passed to DownloadTask as the notification id for the download.
	 */
	private static final int NOTIFICATION_ID=18;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.bus);
        
        MobclickAgent.onEventBegin(this,"bus_html");
        
        // 初始化当前城市，公交查询方式，常用城市
        settings=getSharedPreferences("gj", MODE_PRIVATE);
        city_name=BstUtil.getBusCity("name",this);
		bus_method=settings.getString("bus_method","0");
		// Normalises the stored mode: "01" parses to 1 and is saved back as "1", while " 1" or "x"
		// throws and falls back to "0".
		try {
			int tempbusm=Integer.parseInt(bus_method);
			bus_method=tempbusm+"";
		}catch(Exception e){
			bus_method = "0";
		}
        bus_cityshow=(TextView)findViewById(R.id.bus_cityshow);//城市
        bus_cityshow.setText("当前城市："+city_name);
        
        method_chose=(TextView)findViewById(R.id.bus_method);
        
        tips=(WebView) findViewById(R.id.tips);
        if (BstUtil.ConnectNetwork(this)){
        	tips.loadUrl(tipsUrl);
        	
        }
        else{
        	tips.setVisibility(View.GONE);
        }
        
      //初始化公交对象，判断当前城市对应的数据库是否存在，若不存在，将查询方式设为0
		String dbcity=BstUtil.getBusCity("db", this);
		// This helper on "newbst.db" supplies the province and city lists and the dbExist checks
		// used throughout.
		busUtils = new BusUtils(this,"newbst.db");
		if(!busUtils.dbExist((dbcity))){
			bus_method = "0";
		}
        //保存当前城市及对应信息
        setBusCity();
        
        //设置方式
        setMethodShow(Integer.parseInt(bus_method),method_chose,this);
        method_chose.setOnTouchListener(new OnTouchListener(){
			// These fields live in the listener, so the down position survives until the matching
			// up event.
			int downX,upX; 
         @Override 
         public boolean onTouch(View v, MotionEvent event) { 
                 // Returning true on ACTION_DOWN is what makes the view receive the later
                 // ACTION_UP.
                 if (event.getAction() ==MotionEvent.ACTION_DOWN) { 
                        downX = (int) event.getX(); 
                        return true; 
                 } else if (event.getAction() == MotionEvent.ACTION_UP) { 
                        upX = (int) event.getX(); 
                        // A swipe right of more than 100 px picks "0" and a swipe left picks "1".
                        // Anything shorter counts as a tap and toggles the mode: "0" becomes 1-0=1
                        // and "1" becomes 0.
                        if (upX - downX > 100){
                            bus_method="0";
                        }else if (downX - upX > 100) {
                        	bus_method="1";
                        }else{
                        	bus_method=(1-Integer.parseInt(bus_method))+"";
                        }
                        SharedPreferences.Editor editor = settings.edit();
                        // choseDownif may set the mode back to "0" or open a download dialog, so
                        // the value put into the editor below is whatever it leaves.
                        if(bus_method.equals("1")){
                        	choseDownif();
                        }
                        editor.putString("bus_method", bus_method);
                        editor.commit();
                        setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
                        return true; 
                 } 
                 return false; 
         } 
		});
		
        //初始化主菜单
		GridView busgridview=(GridView)findViewById(R.id.busgridview);
		// Each map's position in this list is the position handled by the switch in
		// myItemClickListener, so reordering items means changing that switch too.
		ArrayList<HashMap<String, Object>> lstItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("img", R.drawable.bus_hc);
		map.put("txt", "换乘查询");
		lstItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.bus_cc);
		map.put("txt", "线路查询");
		lstItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.bus_cz);
		map.put("txt", "车站查询");
		lstItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.bus_update);
		map.put("txt", "更新数据");
		lstItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.bus_gps);
		map.put("txt", "候车查询");
		lstItem.add(map);
		
		
		map = new HashMap<String, Object>();
		map.put("img", R.drawable.bushis);
		map.put("txt", "常用城市");
		lstItem.add(map);
	
		
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstItem,// 数据来源
				R.layout.busgriditem,
				new String[] { "img", "txt" },
				new int[] { R.id.maingridimg, R.id.maingridtxt });
		// 添加并且显示
		busgridview.setAdapter(saImageItems);
		// A transparent cache hint and selector remove the default highlight behind grid cells.
		busgridview.setCacheColorHint(0);
		busgridview.setSelector(new ColorDrawable(0));
		// 添加消息处理
		busgridview.setOnItemClickListener(new myItemClickListener());
		
		// 选择城市功能
		ChangeCity = findViewById(R.id.changeCity_button);
		ChangeCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] province = busUtils.getProvince();
				// A null province list is taken to mean the database is still being written, so
				// the user is asked to retry.
				if(province==null){
					Toast.makeText(BusActivity.this, "正在写入数据，请稍后重试", Toast.LENGTH_LONG).show();
					return;
				}else{
					new AlertDialog.Builder(BusActivity.this).setTitle("选择省份").setItems(province,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String[] city = busUtils.getCity(province[which]);
							// When a province has a single entry, the province name itself becomes
							// the city and no second dialog is shown.
							if(city.length==1){
								city_name = province[which];
								bus_cityshow.setText("当前城市：" + city_name);
								setBusCity();
							}else{
								openCityDialog(city);
							}
						}
					}).show();
				}
			}			
		});
	   
    }
    
    private Handler adHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
        	String iid="";
			String title="";
			String pic="";
			String url="";
			String code="";
			try{
				JsonReader reader = new JsonReader(new StringReader(adresult));
				reader.beginObject();
				while(reader.hasNext()){
					String tagname =reader.nextName();
					if(tagname.equals("iid")){
						iid=reader.nextString();
					}else if(tagname.equals("title")){
						title=reader.nextString();
					}else if(tagname.equals("pic")) {
						pic=reader.nextString();
					}else if(tagname.equals("click_url")) {
						url=reader.nextString();
					}else if(tagname.equals("code")) {
						code=reader.nextString();
					}else{
						reader.skipValue();
					}	
				}
				reader.endObject();
				}catch(Exception e){
				 e.printStackTrace();
				}
			if(!title.equals("")){
    			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.admain,null);
                ImageView adimg=(ImageView)view.findViewById(R.id.adimg);
                AsynImageLoader asynImageLoader = new AsynImageLoader(); 	
                asynImageLoader.showImageAsyn(adimg, pic, R.drawable.nullpic);
                TextView adtitle=(TextView)view.findViewById(R.id.adtitle);
                adtitle.setText(title);
                final String clickurl=url;
                final String codenow=code;
                final String iidnow=iid;
                view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(!clickurl.equals("")){
							BstUtil.goAdPage(clickurl, iidnow, codenow, BusActivity.this);
						}
						
					}
                });
                RelativeLayout main=(RelativeLayout)findViewById(R.id.mainad);
            	RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(
            			LayoutParams.FILL_PARENT,BstUtil.dip2px(BusActivity.this, 60));
	    		oParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            main.addView(view,oParams);
    		}
            }
        };
    
    public void getAd(){
    	  new Thread(){
    		public void run(){	  
    	  String url="http://wap.busapp.example/tmall/getad.php";
          
   	      adresult = HttpDownloader.download(url);
   		 
          Message msg = adHandler.obtainMessage();
          adHandler.sendMessage(msg);
        }
      }.start();
    }
    
	/**
	 * Shared by other screens: it saves methodId, then takes the label and background from the
	 * GongJiao arrays at that index. Left gravity for 0 and right for 1 match the swipe directions
	 * in onCreate.
	 */
	public static void setMethodShow(int methodId,TextView method_chose,Activity activity){
		BstUtil.setShareData("gj", "bus_method",methodId+"",activity);
		method_chose.setText(GongJiao.busmethod[methodId]);
		method_chose.setBackgroundResource(GongJiao.busmethodimg[methodId]);
		if(methodId == 0){
			method_chose.setGravity(Gravity.LEFT);
		}else if(methodId == 1){
			method_chose.setGravity(Gravity.RIGHT);
		}
	}
	
	/**
	 * 打开城市对话框
	 * @param city
	 */
	private void openCityDialog(final String[] city){
		// 生成对话框
		 new AlertDialog.Builder(this).setTitle("选择城市").setItems(city, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				city_name = city[which];
				bus_cityshow.setText("当前城市："+city_name);
				setBusCity();
			}
		}).show();
	}
	
	/**
	 * 下载或更新指定城市的公交数据库。
	 */
    private void DownloadDB(String cityname,boolean alwaysdownload){
    	int down = 0;
    
    	String dbname=chengshi.getCity(cityname);
    	
    	// A missing database goes straight to download; the version check runs only for an
    	// existing file.
    	if (busUtils.dbExist(dbname)) {
    		down = 0;
    	} else {
    		down = 1;
    	}
    	if (down == 0) {
    		BusUtils newutil = new BusUtils(this,dbname+".db");
    		String verlocal = newutil.getBusDbVersion();
    		String verweb ="";
    		// With no network, verweb stays "" and down becomes -1. An empty local version still
    		// switches it to 1 at the next check.
    		if(BstUtil.Networkif(BusActivity.this)==0){
    			down=-1;
    		}else{
    			verweb = HttpDownloader
    					.download("http://wap.busapp.example/bus/checkdb.php?city="
    							+ dbname);
    		}
    
    		if (verweb.equalsIgnoreCase("web_wrong") || verlocal.equalsIgnoreCase("")) {
    			down = 1;
    		} else {
    			// Both versions are "yyyyMMddHHmmss" stamps compared as milliseconds; a local
    			// stamp older than the server's triggers a download. If either fails to parse,
    			// down stays as it was.
    			SimpleDateFormat sdf = new SimpleDateFormat(
    					"yyyyMMddHHmmss");

    			try {

    				Date d_local = sdf.parse(verlocal);
    				Date d_web = sdf.parse(verweb);
    				if (d_local.getTime() < d_web.getTime()) {
    					down = 1;
    				}

    			} catch (ParseException e) {
    				// do nothing
    			}
    		}
    	}

    	if (down == 1) {
    		if (alwaysdownload){
    			Toast.makeText(this, "开始下载" + cityname
   					+ "公交数据库", Toast.LENGTH_SHORT).show();
    		}
        	// The status is set to "downloading" before the task starts, so menu items 0 to 2
        	// refuse offline queries at once. The key name is passed to DownloadTask along with
        	// it.
        	SharedPreferences bstshezhi = getSharedPreferences(
    				"bstshezhi", MODE_PRIVATE);
    		SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
    		bstshezhieditor.putString("gongjiao_db_status", "downloading");
    		bstshezhieditor.commit();
    		DownloadTask newdownload = new DownloadTask(NOTIFICATION_ID, getApplicationContext(),cityname + "公交数据下载",
    				"gongjiao_db_status");
    		// The archive URL and the local file name are both built from the database name, for
    		// example "xyz.zip" for database "xyz".
    		newdownload.execute("http://wap.busapp.example/db/" + dbname + ".zip",
    				dbname + ".zip");
    	} else if(down==-1){
    		Toast.makeText(this,"下载数据库前请先联网。", Toast.LENGTH_SHORT).show();
    	}else{
    		Toast.makeText(this,"公交数据库已经是最新了，不需要下载。", Toast.LENGTH_SHORT)
					.show();
    	}
    	
    }
	
    
    /**
     * 将当前城市、查询方式写到sharedpreference，并记录常用城市。
     */
    private void setBusCity(){
        SharedPreferences.Editor editor = settings.edit();
		String city = "no city";
		if (chengshi.getCity(city_name) != null&& !chengshi.getCity(city_name).equalsIgnoreCase("")) {
			city = chengshi.getCity(city_name);
		}
		// choseDownif runs before the editor writes, so the stored mode reflects its outcome.
		// While its dialog is open, that stays "1".
		if(bus_method.equalsIgnoreCase("1")){
			choseDownif();
		}
		editor.putString("gjdb",city);
		editor.putString("gjdb_city",city_name);
		editor.putString("bus_method", bus_method);
		// Read from the same "gj" file as settings, so it also refreshes the field that menu item
		// 5 tests.
		cityhis=BstUtil.getShareData("gj", "bus_cityhis","",this);
		// Prepends only new cities: history "A" plus a choice of "B" gives "B,A", while choosing
		// "A" again leaves it unchanged.
		if(!BstUtil.hisExist(city_name, cityhis)){
			if(cityhis.equalsIgnoreCase("")){
				editor.putString("bus_cityhis", city_name);
			}else{
				editor.putString("bus_cityhis", city_name+","+cityhis);
			}
    	}	
		editor.commit();
    }
    
    /**
     * Has three outcomes. No database mapping forces "0". An existing file keeps "1". A missing
     * file opens a dialog: confirm keeps "1" and starts the download, cancel reverts to "0".
     */
    private void choseDownif(){
    	final String cityname = chengshi.getCity(city_name);
    	if(cityname!=null && !cityname.equalsIgnoreCase("")){
    		if(!busUtils.dbExist(cityname)){
    			new AlertDialog.Builder(this)
    			.setTitle("下载数据")
    			.setMessage("当前城市为"+city_name+"，请在使用离线查询模式前下载数据库（建议在wifi环境下下载，点击确定开始）。")
    			.setPositiveButton("确定",
    					new DialogInterface.OnClickListener() {
	    					// Runs later, after setBusCity has committed, so the mode is written
	    					// again here through setMethodShow.
	    					public void onClick(DialogInterface dialog, int id) {
	    						bus_method="1";
	    						setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
	    						DownloadDB(city_name,false);
	    					}
    				})
    				.setNegativeButton("取消",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int id) {
    								bus_method="0";
    								setMethodShow(Integer.parseInt(bus_method),method_chose,BusActivity.this);
    							}
    						})
    				.show();
    		}else{
    			bus_method="1";
		    }
    	}else{
    		bus_method="0";
    	}
    	// Runs right away, before any dialog answer, so the label shows "1" until the user
    	// decides.
    	setMethodShow(Integer.parseInt(bus_method),method_chose,this);
    }
    
    @Override
    public void onResume() {
         super.onResume();
         MobclickAgent.onResume(this);
    }
   
   @Override
    public void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
    }

   @Override
	protected void onDestroy() {
		// Closes the timed event begun in onCreate under the same key.
		MobclickAgent.onEventEnd(this,"bus_html");
		super.onDestroy();
	}
	
	/********主菜单点击事件监听器********/
	class myItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position,
				long id) {
			Intent i;
			
			SharedPreferences bstshezhi = getSharedPreferences("bstshezhi", MODE_PRIVATE);
			// A status that was never written counts as "ok", so on first use the queries open
			// even in offline mode.
			String status = bstshezhi.getString("gongjiao_db_status", "ok");
			
			switch (position) {
			case 0:
				// Online mode does not need the database, so it skips the download-status check.
				if(status.equals("ok")||bus_method.equals("0")){
					i = new Intent(BusActivity.this,BusHuanchengActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(BusActivity.this,"正在下载数据库，请稍后再查询。", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				if(status.equals("ok")||bus_method.equals("0")){
					i = new Intent(BusActivity.this,BusCheciActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(BusActivity.this,"正在下载数据库，请稍后再查询。", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if(status.equals("ok")||bus_method.equals("0")){
					i = new Intent(BusActivity.this,BusChezhanActivity.class);
					startActivity(i);
				}else{
					Toast.makeText(BusActivity.this,"正在下载数据库，请稍后再查询。", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				// Passes true so the user sees a toast when a download starts.
				DownloadDB(city_name,true);
				break;
			case 4:
				i = new Intent(BusActivity.this,ShopDetail.class);
				// The single-argument URLEncoder.encode uses the platform default charset for the
				// city name.
				i.putExtra("url", "http://wap.busapp.example/bus/gps.php?city="+URLEncoder.encode(city_name));
				i.putExtra("menupage", "2");
				i.putExtra("id", "GPS候车");
				startActivity(i);
				break;
			case 5:
				// cityhis is filled only by setBusCity, which onCreate always runs, so this
				// reflects the saved history.
				if(cityhis.equalsIgnoreCase("")){
					Toast.makeText(BusActivity.this, "暂无历史记录。", Toast.LENGTH_LONG).show();
				}else{
					i = new Intent(BusActivity.this,BusHistory.class);
					i.putExtra("commonCityFlag", "yes");
					startActivity(i);
					
					// This screen closes after opening the history list.
					finish();
				}
				break;
			default:
				break;
				
			}
		}
		
	}
    
    }

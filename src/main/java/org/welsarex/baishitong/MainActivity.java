/*
 * Builds and runs the app's main menu page. On creation it sets up the top buttons, sizes and
 * hides a banner image, and fills a three-column table of tiles from a comma-separated list of
 * menu indexes kept in shared preferences. Each tile routes its click by testing its url entry
 * against substrings in a fixed order. When the network check returns 1, a background thread
 * registers the device or refreshes the user's city and sends a once-a-day login ping. A second
 * thread may hand an update check to a Handler so it runs on the main thread. Horizontal flings
 * over the grid switch pages, and onRestart rebuilds the grid when a stored flag asks for it.
 */
package org.welsarex.baishitong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.welsarex.calender.CalendarActivity;
import org.welsarex.daijia.DaiJia;
import org.welsarex.gongjiao.BusActivity;
import org.welsarex.nearby.StartActivity;
import org.welsarex.scanner.CaptureActivity;
import org.welsarex.train.TrainActivity;
import org.welsarex.travel.Travel;
import org.welsarex.tuangou.TuangouNear;
import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;
import org.welsarex.weather.WeatherActivity;
import org.welsarex.weizhang.WeiZhang;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class MainActivity extends PathMenu {
	// Relative menu urls are appended to this prefix before they are opened in GuangDetail or
	// WebViewActivity.
	final String BASEURL = MenuList.BASEURL; 
	// Container that getMenu empties and refills with the tile table, so getMenu must not run
	// before this is assigned.
	private LinearLayout cateview;
	// One map per tile with keys img, txt, url and code; getMenu replaces the whole list on every
	// call.
	private ArrayList<HashMap<String, Object>> lstItem;
	// Day-only format: stored dates are yyyy-MM-dd strings, and parsing them back gives midnight
	// times, so date differences come out in whole days of milliseconds.
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	// Prefix for the registration, city update, login and banner requests.
	private String baseweburl = "http://wap.lifeservice.example/";
	private GestureDetector gestureDetector;
	
	public Animation animation1;
	public Animation animation2;
	public ImageView imageView;
	public ImageView imageView2;
	// The slide runnable reposts itself only while this is true; onPause sets it to true.
	public boolean juage = true;
	// Four entries, read through count%4, so the index stays in range however large count grows.
	public int[] images = {R.drawable.magick,R.drawable.magick,R.drawable.magick,R.drawable.magick};
	// Advanced once per run; reading images[count%4] before and after the increment gives the
	// outgoing and incoming pictures.
	public int count = 0;
	public Handler handler = new Handler();
	// Slides imageView out to the left while imageView2 slides in from the right, each over 2000
	// ms, then reposts itself after 6000 ms while juage holds. For example, with count 0 the first
	// run gives imageView images[0] and imageView2 images[1], and the next run gives them
	// images[1] and images[2].
	public Runnable runnable = new Runnable(){
		@Override
		public void run() {
			AnimationSet as1 = new AnimationSet(true);
			AnimationSet as2 = new AnimationSet(true);
			imageView2.setVisibility(View.VISIBLE);
			// Moves from 0 to -1 of the view's own width, which ends fully off to the left;
			// setFillAfter keeps it at that end position.
			TranslateAnimation ta1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
			ta1.setDuration(2000);
			as1.addAnimation(ta1);
			as1.setFillAfter(true);
			
			// Starts one own width to the right and ends in place, so the second image takes the
			// first one's spot.
			TranslateAnimation ta2 =  new TranslateAnimation(Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
			ta2.setDuration(2000);
			as2.addAnimation(ta2);
			as2.setFillAfter(true);
			
			imageView.startAnimation(as1);
			imageView2.startAnimation(as2);
			imageView.setBackgroundResource(images[count%4]);
			count++;
			imageView2.setBackgroundResource(images[count%4]);
			if(juage){
				handler.postDelayed(runnable, 6000);
			}
		}
	};
	
	
	
	/**
     * 用户主菜单 
     * 
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_PROGRESS); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		gestureDetector = new GestureDetector(this, new gestureListener());

		setContentView(R.layout.mainpage);
		AppManager.getAppManager().addActivity(this);		
		View userbtn = findViewById(R.id.user_top);
		userbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty bstuser_tid means no user record exists yet, so UserActivity opens. Any
				// other value, including the imei tid written by the registration thread below,
				// opens UserPage.
				SharedPreferences sp = getSharedPreferences("bstuserdata", Activity.MODE_PRIVATE);
				String bstuser_tid = sp.getString("bstuser_tid", "");
				if (bstuser_tid.equalsIgnoreCase("")){
					intent.setClass(MainActivity.this, UserActivity.class);
				}else{
					intent.setClass(MainActivity.this, UserPage.class);
				}
				startActivity(intent);
			}
		});

		View shezhibtn = findViewById(R.id.shezhi_top);
		shezhibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SheZhi.class);
				startActivity(intent);
			}
		});
		
		TextView maingridtitle = (TextView)findViewById(R.id.maingridtitle);
		maingridtitle.setText("生活百事通");
		
		//生成动态主菜单布局
		buildCustomLayout(MainActivity.this,R.id.maingrid,2,0);
		
		ImageView guang_m = (ImageView)findViewById(R.id.guang_m);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mwidth = dm.widthPixels;
		// Keeps a 480:100 width-to-height ratio with integer math: a 720 px wide screen gives 150
		// px, and 1080 gives 225.
		int mheight = mwidth*100/480;
		ViewGroup.LayoutParams para;
		para = guang_m.getLayoutParams();
		para.width = mwidth;
		para.height = mheight;
		guang_m.setLayoutParams(para);
		guang_m.setVisibility(View.GONE);
		
		guang_m.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String ad_url = "";
				if (ad_url.contains("bsthuodong")){
						Intent i = new Intent();
						i.setClass(MainActivity.this, WebViewActivity.class);
						ad_url = "http://wap.lifeservice.example/fanli/fanli_hd.php";
						i.putExtra("url", ad_url);
						i.putExtra("title", "抽奖活动");
						startActivity(i);
					
				}
			}
		}); 
		
		LinearLayout maingridbg = (LinearLayout)findViewById(R.id.maingridbg);
		// onDown returns false, so the view itself must claim the gesture. Being long-clickable
		// lets it consume ACTION_DOWN, so the later move and up events that onFling needs still
		// arrive here.
		maingridbg.setOnTouchListener(new TouchListener());
		maingridbg.setLongClickable(true);
		
		cateview = (LinearLayout)findViewById(R.id.guang_cate);
		// Called only after cateview is assigned, because getMenu adds the table to it.
		getMenu();
		
		// All network work below is skipped unless Networkif returns 1.
		if (BstUtil.Networkif(this) == 1){
			new Thread(){
				public void run(){
					try{
						String city_in = BstUtil.gettrueCurrentCity(MainActivity.this);
						
						String bstuser_tid = BstUtil.getShareData("bstuserdata", "bstuser_tid","",MainActivity.this);
						String bstuser_id = BstUtil.getShareData("bstuserdata", "bstuser_id","",MainActivity.this);
						// The date keys carry bstuser_id as a suffix, so each user id keeps its
						// own city and login dates. An empty id gives the bare keys "city_in_" and
						// "loginc_".
						String city_in_date = BstUtil.getShareData("bstshezhi", "city_in_" + bstuser_id, "",MainActivity.this);
						String loginc_date = BstUtil.getShareData("bstshezhi", "loginc_" + bstuser_id, "",MainActivity.this);
						
						Date currentTime = new Date();
						String currendate = sdf.format(currentTime);
						long jian = 0;
						long jian2 = 0;
						long factSeconds, currentSeconds, logincSeconds;
						// All three parses share one try. An empty or bad stored date therefore
						// leaves both jian and jian2 at 0, including when only the city date is
						// empty. The checks below handle empty dates on their own.
						try{
							factSeconds = sdf.parse(city_in_date).getTime();
							currentSeconds = sdf.parse(currendate).getTime();
							logincSeconds = sdf.parse(loginc_date).getTime();
							
							jian = currentSeconds - factSeconds;
							jian2 = currentSeconds - logincSeconds;
						}catch(Exception e){}
						
						String url = "";
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						String imei = "imei_" + tm.getDeviceId();
						// A registered user sends a city update only when the city is known and it
						// was never sent or was sent more than 7 days (604,800,000 ms) ago. With
						// no tid, the device registers using its imei and city.
						if (!bstuser_tid.equals("")){
							if (!city_in.equals("") && (city_in_date.equals("") || jian > 7*24*60*60*1000)){
								url = baseweburl + "fanli/update-user.php?uid=" + bstuser_id + "&city_in=" + URLEncoder.encode(city_in);
							}
						}else{
							//新用户注册，发送city_in,imei
							url = baseweburl + "fanli/youke.php?imei=" + imei + "&city_in=" + URLEncoder.encode(city_in);
						}
						if (!url.equals("")){
							// A reply of "youke_success_<id>" stores <id> as bstuser_id, the imei
							// string as the tid, and a type and display name. A reply of exactly
							// "success" records today as the city date for the id read earlier.
							String result = HttpDownloader.download(url);
							if (result.contains("youke_success_")){
								BstUtil.setShareData("bstuserdata", "bstuser_id", result.replace("youke_success_",""), MainActivity.this);
								BstUtil.setShareData("bstuserdata", "bstuser_tid", imei,MainActivity.this);
								BstUtil.setShareData("bstuserdata", "bstuser_type", "youke", MainActivity.this);
								BstUtil.setShareData("bstuserdata", "bstuser_name", "百事通用户", MainActivity.this);
							}else if (result.equals("success")){
								//更新city_in
								BstUtil.setShareData("bstshezhi", "city_in_" + bstuser_id, currendate,MainActivity.this);
							}
						}
						//每天登陆一次
						if (!bstuser_id.equals("") && (loginc_date.equals("") || jian2 >= 1*24*60*60*1000)){
							BstUtil.setShareData("bstshezhi", "loginc_" + bstuser_id, currendate,MainActivity.this);
							HttpDownloader.download(baseweburl + "fanli/loginc.php?uid=" + bstuser_id + "&city_in=" + city_in);
						}
						
					}catch(Exception e){}
				}}.start();//city_in,loginc
			// Update checks are on by default ("1"). The stored timestamp defaults to "0", so the
			// first run always passes. For example, a last check at 1,000 ms and now at 90,000,000
			// ms gives a difference above 86,400,000, so the check runs.
			String bstshezhi_softupdate = BstUtil.getShareData("bstshezhi", "bstshezhi_softupdate","1",this);
			long nowSeconds = System.currentTimeMillis();
			long lastupdate = Long.parseLong(BstUtil.getShareData("bstshezhi", "bstshezhi_upshowdate","0",this));
			if ("1".equals(bstshezhi_softupdate) && (nowSeconds - lastupdate > 24*60*60*1000)){
				new Thread(){
					public void run(){
						//超过1天再更新版本
						BstUtil.setShareData("bstshezhi", "bstshezhi_upshowdate",nowSeconds + "",MainActivity.this);
						Message msg = new Message();
						umengUpdateHandler.sendMessage(msg);
					}}.start();
			}
		}	
	};
	
	// Passes the action id to BstUtil.pathMenu_do along with the same 2 given to
	// buildCustomLayout.
	public void subMenuEvent(int actionid) {
		BstUtil.pathMenu_do(actionid,2,false,this);
    }
	
	// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause below.
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
		// Leaving juage true means a pending slide runnable keeps rescheduling itself while the
		// page is paused.
		juage = true;
	}
	
	// Back shows the exit dialog instead. super.onKeyDown is not called for this key, so the
	// default back handling does not start and the activity stays open.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       	if (keyCode == KeyEvent.KEYCODE_BACK) {
       		BstUtil.createExitDialog(MainActivity.this).show();
        	return false;
        } else {
        	return super.onKeyDown(keyCode, event);
        }
    }
	
// Runs on the main thread. It asks for an update check with the automatic popup turned off, and
// shows the update dialog itself only for status 0 or 2. Any other status does nothing, and any
// exception is swallowed.
private Handler umengUpdateHandler = new Handler(){
	    public void handleMessage(Message msg) {
	        try{
	        	MobclickAgent.update(MainActivity.this);
	        	MobclickAgent.updateAutoPopup = false;
	        	MobclickAgent.setUpdateListener(new UmengUpdateListener() {
		        	@Override
		        	public void onUpdateReturned(int updateStatus) {
		        		switch (updateStatus) {
		        		case 0:
		        			MobclickAgent.showUpdateDialog(MainActivity.this);
		        			break;
		        		case 2:
		        			MobclickAgent.showUpdateDialog(MainActivity.this);
		                    break;
		        			default:
		        			break;
		        		}
		        	}
	        	});
	        }catch(Exception e){}
	    }
	};
	
	// Expects msg.obj as an underscore-separated string whose first field is a point total. At
	// 3000 or more it shows a toast at most once per notice date. Because the test is strictly
	// greater than one day, a notice dated yesterday gives exactly 86,400,000 ms and does not
	// pass, so a repeat needs two days without a clock shift.
	private Handler jfnoticeHandler = new Handler(){
	    public void handleMessage(Message msg) {
	        try{
	        	String point = msg.obj.toString();
	        	// Empty text falls back to "0_0_0", so pointarr[0] parses as 0 and no toast is
	        	// shown.
	        	if (point == null || point.equals("")){point = "0_0_0";}
	        	String[] pointarr = point.split("_");
	        	
	        	String jfnotice_date = BstUtil.getShareData("bstshezhi", "jfnotice_date", "",MainActivity.this);
	    		Date currentTime = new Date();
	    		String currendate = sdf.format(currentTime);
	    		
	    		// A missing notice date counts as time 0, which makes jian larger than a day and
	    		// lets the first notice through.
	    		long jfnoticeTime = (jfnotice_date.equals("")) ? 0 : sdf.parse(jfnotice_date).getTime();
	    		long currentSeconds = sdf.parse(currendate).getTime();
	    		long jian = currentSeconds - jfnoticeTime;

	        	if (Integer.parseInt(pointarr[0]) >= 3000 && (jfnotice_date.equals("") || jian > 24*60*60*1000)){
	        		Toast.makeText(MainActivity.this, "亲～您的积分已达到3000，立刻点击左上角按钮进入用户中心兑换奖品吧。", Toast.LENGTH_LONG).show();// 显示字符串
	        		BstUtil.setShareData("bstshezhi", "jfnotice_date", currendate, MainActivity.this);
	        	}
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	    }
	};
	
	// Receives a new banner id and downloads its image on a worker thread only if the local file
	// is missing. The id is recorded as bst_mainpic right away, without waiting for the download
	// to finish.
	private Handler getHandler = new Handler(){
	    public void handleMessage(Message msg) {
	    	String updateif = (String) msg.obj;
			File file2 = new File(BstUtil.getDBPath(("mainpic_" + updateif + ".jpg")));
			if(!file2.exists()){
				new Thread(){
					public void run(){
						BstUtil.donloadDB(baseweburl + "mainpic/" + updateif + ".jpg","mainpic_" + updateif + ".jpg");
					}
				}.start();
			}
			BstUtil.setShareData("bstshezhi", "bst_mainpic", updateif,MainActivity.this);
	    }
	};

	
	// Fetches the current banner id off the main thread. A null or empty reply stops here, and the
	// handler is told only when the id differs from currentUpdate, ignoring case.
	private void getBanner(final String currentUpdate){
		new Thread(){
			public void run(){
				String updateif = HttpDownloader.download(baseweburl + "mainpic/imgupdate.php");
				if (updateif == null || updateif.equalsIgnoreCase("")){return;}
				if (!updateif.equalsIgnoreCase(currentUpdate)){
					Message msg = getHandler.obtainMessage();
					msg.obj = updateif;
					getHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	// If the detector throws, the touch is reported as not handled (false).
	public class TouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			// 将该touch事件交给GestureDetector处理
			boolean f = false;
			try{
				f = gestureDetector.onTouchEvent(event);
			}catch(Exception e){}
			return f;
		}
	}
	
	// Only onFling acts; the other callbacks either return false or do nothing.
	public class gestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {//触屏滑动事件，只在抬起时判断，不再记录实时动作"MotionEvent e1"：相对触屏的起始位置"MotionEvent e2"：抬起后的触屏位置"velocityX, velocityY"：x、y轴每秒移动像素
			float xc = Math.abs(e1.getRawX() - e2.getRawX());
			float yc = Math.abs(e1.getRawY() - e2.getRawY());
			// A swipe counts only when horizontal travel beats vertical travel, so mostly vertical
			// drags never switch pages.
			if (xc > yc){ //横向滑动
				// More than 100 raw pixels to the left opens ShopActivity, and more than 100 to
				// the right opens ChuXingActivity. For example, moving from x 400 to 250 is a 150
				// px leftward swipe. finish() drops this page from the back stack, and only one of
				// the two tests can hold.
				if(e1.getRawX() - e2.getRawX()>100){
					Intent i = new Intent(MainActivity.this, ShopActivity.class);
					startActivity(i);
					finish();
				}
				if(e2.getRawX() - e1.getRawX()>100){
					Intent i=new Intent(MainActivity.this, ChuXingActivity.class);
					startActivity(i);
					finish();
				}
			}
			// Returns true even for flings that trigger nothing.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
	
	private void getMenu(){
		lstItem = new ArrayList<HashMap<String, Object>>();
		//显示主菜单布局start
		String mdefaultlist = MenuList.defaultlist;
		// Uses the stored index list, falling back to MenuList.defaultlist when it is absent or
		// stored empty.
		String menulist = BstUtil.getShareData("bstshezhi", "menulistnew",mdefaultlist,this);
		if (menulist.equalsIgnoreCase("")){menulist = mdefaultlist;}
		
		String[] dlist = menulist.split(",");
		for (int i = 0, count = dlist.length; i < count; i++) {
			// Each entry must parse as an int and be a valid index into the MenuList arrays.
			// Otherwise the exception leaves getMenu.
			int n = Integer.parseInt(dlist[i]);
			// Indexes whose url is empty get no tile.
			if (MenuList.menu_url[n].equalsIgnoreCase("")){continue;}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", MenuList.menu_img[n]);
			map.put("txt", MenuList.menu_txt[n]);
			map.put("url", MenuList.menu_url[n]);//click事件id
			map.put("code", MenuList.menu_code[n]);//友盟标记id
			lstItem.add(map);
		}
		
		//加入自设按钮
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The add tile is always last and is routed through its "menuoperate" url.
		map.put("img", R.drawable.menuadd);
		map.put("txt", "添加");
		map.put("url", "menuoperate");
		map.put("code", "");
		lstItem.add(map);
		//显示主菜单布局end

		cateview.removeAllViews();
		final int pd = BstUtil.dip2px(this, 5);
		
		TableLayout tl = new TableLayout(this);  
		tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		tl.setPadding(0, pd, 0, pd*2);
		tl.setShrinkAllColumns(true);
		tl.setStretchAllColumns(true); 
		int d = 3;//每行3列数据
		int n;
		// Row count is the ceiling of tiles divided by 3. For example, 7 tiles give 7/3 = 2 with
		// remainder 1, so 3 rows. There is always at least one row, because the add tile is always
		// present.
		if (lstItem.size()%d == 0){
			n = lstItem.size()/d;
		}else{
			n = lstItem.size()/d + 1;
		}
		for (int x = 0; x < n; x++) {
			TableRow tr = new TableRow(this); 
			tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			tr.setPadding(0, pd, 0, 0);
			for (int y = 0; y < d; y++) {
				int j = x*d+y;
				// Slots past the last tile are skipped, so the final row may hold one or two
				// tiles.
				if (j >= lstItem.size()){continue;}
				HashMap<String, Object> item = lstItem.get(j);
				final String url = item.get("url").toString();
				final String title = item.get("txt").toString();
				final String code = item.get("code").toString();
				// The img value must be an Integer resource id, which every map built above holds.
				int img = (Integer) item.get("img");

				LayoutInflater factory = LayoutInflater.from(this);
				View category = factory.inflate(R.layout.maingriditem, null);
				
				TextView catetext = (TextView) category.findViewById(R.id.maingridtxt);
				catetext.setText(title);

				ImageView grid_img = (ImageView) category.findViewById(R.id.maingridimg);
				grid_img.setImageResource(img);
				
				category.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Reports the tile's code as an event before routing; the add tile reports
						// an empty code.
						MobclickAgent.onEvent(MainActivity.this, code);
						Intent intent = new Intent();
						// The branches are tested in order with contains, so the first match wins.
						// For example, an http url containing m.jd.com reaches MallDetail before
						// the generic http branch can see it.
						if (url.contains("menuoperate")){//菜单修改
							intent.setClass(MainActivity.this, MenuOperate.class);
							startActivity(intent);

						}else if(url.contains("bus.html")){//公交
							intent.setClass(MainActivity.this, BusActivity.class);
							startActivity(intent);
							
						}else if(url.contains("train.html")){//火车
							intent.setClass(MainActivity.this, TrainActivity.class);
							startActivity(intent);
							
						}else if(url.contains("weather.html")){//地区天气
							intent.setClass(MainActivity.this, WeatherActivity.class);
							startActivity(intent);
							
						}else if(url.contains("metro.html")){//地铁
							intent.setClass(MainActivity.this, Metro.class);
							startActivity(intent);
							
						}else if (url.contains("nearby.html")){//附近
							intent.setClass(MainActivity.this, StartActivity.class);
							startActivity(intent);
							
						}else if(url.contains("lvyou.html")){//旅游
							intent.setClass(MainActivity.this, Travel.class);
							startActivity(intent);
						
						}else if(url.contains("hotel.html")){//订房
							intent.setClass(MainActivity.this, CaiPiaoActivity.class);
							startActivity(intent);
							
						}else if(url.contains("zhekou.html") || url.contains("tmallbrand.html") || url.contains("jiukuaijiu.html") || url.contains("zhide.html")){//电商特卖，品牌，九块九，直接购买
							intent.putExtra("url", BASEURL+url);
							intent.setClass(MainActivity.this, GuangDetail.class);
							startActivity(intent);
							
						}else if(url.contains("zhekoutmall.html")) {//天猫特价页
							intent.setClass(MainActivity.this, ZheKouActivity.class);
							startActivity(intent);
							
						}else if(url.contains("caipiao.html")){//彩票	
							intent.putExtra("page", 0);
							intent.setClass(MainActivity.this, CaiPiaoActivity.class);
							startActivity(intent);
							
						}else if(url.contains("malldetail.html")){//百事商城
							intent.setClass(MainActivity.this, ShangCheng.class);
							startActivity(intent);
							
						}else if(url.contains("tuangou.html")){//百事团购
							intent.setClass(MainActivity.this, TuangouNear.class);
							startActivity(intent);
							
						}else if(url.contains("urlnav.html")){//网址大全
							intent.putExtra("url", "file:///android_asset/urlnav.html");
							intent.setClass(MainActivity.this, SiteNavi.class);
							startActivity(intent);
							
						}else if(url.contains("baike.html")){//优惠百科
							intent = new Intent(MainActivity.this,BaiKeActivity.class);
							startActivity(intent);
							
						}else if(url.contains("barcode.html")){//条码
							intent.putExtra("from","barcode");
							intent.setClass(MainActivity.this, CaptureActivity.class);
							startActivity(intent);
							
						}else if(url.contains("wnl.html")){//万年历
							intent.setClass(MainActivity.this,CalendarActivity.class);
							startActivity(intent);
							
						}else if(url.contains("weizhang.html")){//违章
							intent.setClass(MainActivity.this, WeiZhang.class);
							startActivity(intent);
							
						}else if(url.contains("m.jd.com")){//京东
							intent.putExtra("url", url);
							intent.putExtra("id", "none");
							intent.putExtra("menupage", "3");
							intent.setClass(MainActivity.this,MallDetail.class);
							startActivity(intent);
							
						}else if(url.contains("trip8080.com") || url.contains(MenuList.menu_url[25])
								|| url.contains(MenuList.menu_url[27]) || url.contains(MenuList.menu_url[28])
								|| url.contains(MenuList.menu_url[16]) || url.contains(MenuList.menu_url[17])  || url.contains(MenuList.menu_url[33])){
							String lng = BstUtil.getShareData("bstchuxingdata", "lng","116.407413",MainActivity.this);
							String lat = BstUtil.getShareData("bstchuxingdata", "lat","39.904214",MainActivity.this);
							String burl = (url.contains(MenuList.menu_url[17])) ? url + "lat=" + lat + "&lon=" + lng : url;
							intent.putExtra("url", burl);
							intent.putExtra("title", title);
							intent.setClass(MainActivity.this, WebViewActivity.class);
							startActivity(intent);
							
						}else if(url.contains("http://")){
							intent.putExtra("url", url);
							intent.putExtra("id","none");
							intent.putExtra("menupage", "0");
							intent.setClass(MainActivity.this, ShopDetail.class);
							startActivity(intent);
							
						}else if(url.contains("edaijia.html")){
							intent.setClass(MainActivity.this,DaiJia.class);
							startActivity(intent);
						}else{
							intent.putExtra("url", BASEURL+url);
							intent.putExtra("menupage", "0");
							intent.putExtra("title", title);
							intent.setClass(MainActivity.this, WebViewActivity.class);
							startActivity(intent);
						}
					}
				});
				
				tr.addView(category);
			}
			tl.addView(tr);
		}
		
		cateview.addView(tl);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onRestart(){
		super.onRestart();
		// The grid is rebuilt only when the flag reads "1". The flag is then reset to "0", so
		// later restarts skip the rebuild until it is set again.
		String menuchange = BstUtil.getShareData("bstshezhi", "menuchange","0",this);
		if (menuchange.equalsIgnoreCase("1")){
			getMenu();

			BstUtil.setShareData("bstshezhi", "menuchange","0",this);
		}
	}
}

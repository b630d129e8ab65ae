/*
 * Shows a grid of nine menu entries, taken from indices 9 through 17 of the MenuList arrays, and
 * sends each tap to a screen chosen by matching parts of the entry's url. Each cell is a HashMap:
 * its "img" and "txt" keys feed the SimpleAdapter, and its "url" and "txt" keys are read back by
 * the item click listener. Touches on the grid pass through TouchListener into a GestureDetector.
 * A leftward horizontal fling of more than 100 pixels opens ChuXingActivity and finishes this
 * screen. The back key opens an exit dialog, and resume and pause are reported to MobclickAgent.
 */
package org.welsarex.baishitong;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.calender.CalendarActivity;
import org.welsarex.daijia.DaiJia;
import org.welsarex.scanner.CaptureActivity;
import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;
import org.welsarex.weizhang.WeiZhang;

public class ShengHuoActivity extends PathMenu{
    final String BASEURL = "file:///android_asset/";
    /**
     * Created in onCreate before the grid's TouchListener is attached, because onTouch calls it on
     * every touch.
     */
    private GestureDetector gestureDetector;
	/**
	 * One map per grid cell, keyed img, txt, url and code, in the same order as the grid
	 * positions.
	 */
	private ArrayList<HashMap<String,Object>> lstItem;
	
    /** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_PROGRESS);// 显示进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
		
        // Create a GestureDetector instance
        gestureDetector = new GestureDetector(this, new gestureListener());
        
		setContentView(R.layout.maingrid);
		
        AppManager.getAppManager().addActivity(this);
        
		View userbtn =this.findViewById(R.id.user_top);
		userbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
//				跳转到登陆界面
				String USER_TID=getSharedPreferences("bstuserdata", Context.MODE_PRIVATE).getString("bstuser_tid", "");
				if (USER_TID.equalsIgnoreCase("")) {
					intent.setClass(ShengHuoActivity.this, UserActivity.class);
				}else {
					intent.setClass(ShengHuoActivity.this, UserPage.class);
				}
				startActivity(intent);
			}
		});

		View shezhibtn =this.findViewById(R.id.shezhi_top);
		shezhibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.setClass(ShengHuoActivity.this, SheZhi.class);
				startActivity(intent);
			}
		});
		
		TextView mgtitle = (TextView)findViewById(R.id.maingridtitle);
		mgtitle.setText("常用生活查询");

		GridView gridview = (GridView) findViewById(R.id.maingridview);
		    //设置手势事件
		    gridview.setOnTouchListener(new TouchListener());
		    gridview.setLongClickable(true);

			lstItem = new ArrayList<HashMap<String ,Object>>();
			// The bounds take indices 9 to 17, nine entries, so each MenuList array needs at least
			// 18 elements.
			for (int i = 9; i < 18; i++) {
			    HashMap<String,Object> map = new HashMap<String,Object>();
		    	map.put("img",MenuList.menu_img[i]);
		    	map.put("txt",MenuList.menu_txt[i]);
		    	map.put("url", MenuList.menu_url[i]);
		    	map.put("code", MenuList.menu_code[i]);
		    	lstItem.add(map);
			}

	    // The 0 here is the same value that subMenuEvent passes to BstUtil.pathMenu_do for this
	    // screen.
	    buildCustomLayout(this,R.id.maingrid,0,0);
		
		// The from and to arrays pair by position: "img" fills maingridimg and "txt" fills
		// maingridtxt, while url and code stay in the maps for the click listener.
		SimpleAdapter saImageItems = new SimpleAdapter(this,lstItem, 
					R.layout.maingriditem,
					new String[] { "img", "txt" }, 
					new int[] { R.id.maingridimg, R.id.maingridtxt });
		gridview.setAdapter(saImageItems);
        
		//--添加点击 
		gridview.setCacheColorHint(0);
		// Colour 0 is fully transparent, so tapped cells show no selection highlight.
		gridview.setSelector(new ColorDrawable(0)); 
		gridview.setOnItemClickListener(new myItemClickListener());
		
	}
	//添加菜单的点击事件
	public void subMenuEvent(int actionid){
		BstUtil.pathMenu_do(actionid, 0,false,ShengHuoActivity.this);
	}
//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is not forwarded to super.onKeyDown; instead the BstUtil exit dialog is
		// shown.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			BstUtil.createExitDialog(ShengHuoActivity.this).show();  
	        return false;  
		} else {

			return super.onKeyDown(keyCode, event);  

		}

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*******************************************************************************
	 * 菜单切换事件代码 各自不同(非通用代码)
	 ******************************************************************************* 
	 * 手势控制切换界面
	 ***************************************************************************** 
	 * 添加手势事件监听
	 */
	 public class TouchListener implements OnTouchListener {
	      @Override
	      public boolean onTouch(View view, MotionEvent motionEvent) {
	  	  	boolean rs = false;
	  			try{
	  				// If the detector throws, rs stays false and the touch is reported as not
	  				// consumed.
	  				rs = gestureDetector.onTouchEvent(motionEvent);
	  			}catch(Exception e){
	  			}
	     return rs;
	      }
	   }
	      

	/**
	 * 手势事件
	 */
	public class gestureListener implements OnGestureListener {
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false on the down event leaves the press unconsumed, so the GridView still
		// gets it and item taps keep working.
		return false;
	}
	/**
	 * e1第1个ACTION_DOWN MotionEvent e2 最后一个ACTION_MOVE MotionEvent velocityX X轴上的移动速度，像素/秒 velocityY Y轴上的移动速度，像素/秒
	 * 触屏时刻：e1和e2都不为null
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	    // Example: e1 at x=400 and e2 at x=250, with a y change of 30, gives xc=150 > yc=30, and
	    // 400-250=150 > 100, so ChuXingActivity opens; a rightward swipe does nothing here.
	    float xc = Math.abs(e1.getRawX() - e2.getRawX());
	    float yc = Math.abs(e1.getRawY() - e2.getRawY());
	    if(xc > yc){
		    if (e1.getRawX() - e2.getRawX() > 100) {
		    	//	下一个主页
		        Intent i = new Intent(ShengHuoActivity.this,ChuXingActivity.class);
		        startActivity(i);
		        // Finishing keeps this screen from staying on the back stack under
		        // ChuXingActivity.
		        finish();
		    }
		}
	// Returns true for every fling, including those that do not navigate.
	return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	    
	@Override  
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)  
		{  
		return false;  
		}  

	//触屏后未松开前
	@Override  
	public void onShowPress(MotionEvent e)  
		{  
		}
	//短时间触屏（点击）所触发
	@Override  
	public boolean onSingleTapUp(MotionEvent e)  
		{  
		return false;  
		}

	} 
	/**
	 * 点击事件
	 */
	class myItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position,
				long id) {
			// Items come from lstItem through the SimpleAdapter, so each one is one of the maps
			// built in onCreate.
			HashMap<String,Object> item=(HashMap<String, Object>) adapterView.getItemAtPosition(position);
			String url=item.get("url").toString();
			String title=item.get("txt").toString();
			// code 需要把"." 替换成 "_"
			MobclickAgent.onEvent(ShengHuoActivity.this,url.replace(".", "_"));
			
			Intent intent= new Intent();
			// Branches are tested in order and the first substring match wins, so a url containing
			// two keys goes to the earlier branch.
			if (url.contains("urlnav.html")) {
				intent.putExtra("url", BASEURL+"urlnav.html");
      			intent.setClass(ShengHuoActivity.this, SiteNavi.class);
      			startActivity(intent);
			}else if (url.contains("baike.html")) {
				intent= new Intent(ShengHuoActivity.this,BaiKeActivity.class);
				startActivity(intent);
			}else if (url.contains("barcode.html")) {
				intent.putExtra("from", "barcode");
				intent.setClass(ShengHuoActivity.this, CaptureActivity.class);
				startActivity(intent);
			}else if (url.contains("wnl.html")) {
				intent.setClass(ShengHuoActivity.this, CalendarActivity.class);
				startActivity(intent);
			}else if (url.contains("weizhang.html")) {
				intent.setClass(ShengHuoActivity.this, WeiZhang.class);
				startActivity(intent);
			}else if (url.contains("edaijia.html")) {
				intent.setClass(ShengHuoActivity.this, DaiJia.class);
				startActivity(intent);
			}else if (url.contains(MenuList.menu_url[17])||url.contains(MenuList.menu_url[16])) {
				// Coordinates saved under "bstchuxingdata", with fixed default strings used when
				// nothing is stored.
				String lng=BstUtil.getShareData("bstchuxingdata", "lng", "116.407413", ShengHuoActivity.this);
				String lat=BstUtil.getShareData("bstchuxingdata", "lat", "39.904214", ShengHuoActivity.this);
				if (url.contains(MenuList.menu_url[17])) {
					// The query is appended as is, with no separator, for example url +
					// "lat=39.904214&lon=116.407413" when only the defaults are stored.
					url=url+"lat="+lat+"&lon="+lng;
				}
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(ShengHuoActivity.this, WebViewActivity.class);
				startActivity(intent);
			}else {
				if (url.contains("http://")) {
					intent.putExtra("url", url);
					intent.putExtra("id", "none");
					intent.setClass(ShengHuoActivity.this, ShopDetail.class);
					startActivity(intent);
				}else {
					intent.putExtra("url", BASEURL+url);
					intent.putExtra("menupage", "1");
					intent.putExtra("title", title);
					intent.setClass(ShengHuoActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			}
				
			
		}
	}


}

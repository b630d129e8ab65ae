/*
 * Shows the shopping grid from indices 27 through 32 of the MenuList arrays, skipping entries
 * whose url is empty, so it holds at most six cells. Cell maps use the same keys as the other grid
 * screens: "img" and "txt" are bound by the SimpleAdapter, and "url", "code" and "txt" are read by
 * the click listener. Grid touches pass through TouchListener into a GestureDetector. A horizontal
 * fling of more than 100 pixels opens FinanceActivity when it moves left and MainActivity when it
 * moves right, finishing this screen either way. The click handler fills one Intent by matching
 * url substrings and starts it at the end.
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.tuangou.TuangouNear;
import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;

public class ShopActivity extends PathMenu{
    final String BASEURL = "file:///android_asset/";
    /**
     * Assigned in onCreate before the grid's touch listener, which calls it on every touch.
     */
    private GestureDetector gestureDetector;
	/**
	 * Holds only the entries with a non-empty url, so a grid position need not equal its MenuList
	 * index.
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

		ImageView userbtn =(ImageView)this.findViewById(R.id.user_top);
		userbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
//				跳转到登陆界面
				String USER_TID=getSharedPreferences("bstuserdata", Context.MODE_PRIVATE).getString("bstuser_tid", "");
				if (USER_TID.equalsIgnoreCase("")) {
					intent.setClass(ShopActivity.this, UserActivity.class);
				}else {
					intent.setClass(ShopActivity.this, UserPage.class);
				}
				startActivity(intent);
			}
		});
		
		ImageView shezhibtn =(ImageView)this.findViewById(R.id.shezhi_top);
		shezhibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent();
				intent.setClass(ShopActivity.this, SheZhi.class);
				startActivity(intent);
			}
		});
		
		TextView mgtitle = (TextView)findViewById(R.id.maingridtitle);
		mgtitle.setText("购物频道");

		GridView gridview = (GridView) findViewById(R.id.maingridview);
		    //设置手势事件
		    gridview.setOnTouchListener(new TouchListener());
		    gridview.setLongClickable(true);

			lstItem = new ArrayList<HashMap<String ,Object>>();
			// Indices 27 to 32 are read, so each MenuList array needs at least 33 elements.
			for (int i = 27; i < 33; i++) {
				//一些没有开通的不放在这里获取
				if (!MenuList.menu_url[i].equalsIgnoreCase("")) {
				    HashMap<String,Object> map = new HashMap<String,Object>();
			    	map.put("img",MenuList.menu_img[i]);
			    	map.put("txt",MenuList.menu_txt[i]);
			    	map.put("url", MenuList.menu_url[i]);
			    	map.put("code", MenuList.menu_code[i]);
			    	lstItem.add(map);
				}
			}
		//适配层－私有定制
		buildCustomLayout(this,R.id.maingrid,3,0);
		
		// Only "img" and "txt" are bound to views; url and code ride along in each map for the
		// click listener.
		SimpleAdapter saImageItems = new SimpleAdapter(this,lstItem, 
					R.layout.maingriditem,
					new String[] { "img", "txt" }, 
					new int[] { R.id.maingridimg, R.id.maingridtxt });
		gridview.setAdapter(saImageItems);
        
		//--添加点击 
		gridview.setCacheColorHint(0);
		// Colour 0 is transparent, so tapped cells get no visible selector.
		gridview.setSelector(new ColorDrawable(0)); 
		gridview.setOnItemClickListener(new myItemClickListener());
		
	}

	//添加菜单的点击事件
	public void subMenuEvent(int actionid){
		BstUtil.pathMenu_do(actionid, 3,false,ShopActivity.this);
	}
	
//////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause so the agent can time each visit.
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

		// The back key is not forwarded to super.onKeyDown; the BstUtil exit dialog is shown
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			BstUtil.createExitDialog(ShopActivity.this).show();  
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
	  				// An exception from the detector leaves rs false, so the touch counts as not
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
			// Leaving the down event unconsumed lets the GridView still receive it, so item clicks
			// work alongside flings.
			return false;
		}
		/**
		 * e1第1个ACTION_DOWN MotionEvent e2 最后一个ACTION_MOVE MotionEvent velocityX X轴上的移动速度，像素/秒 velocityY Y轴上的移动速度，像素/秒
		 * 触屏时刻：e1和e2都不为null
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
		    float xc = Math.abs(e1.getRawX() - e2.getRawX());
		    float yc = Math.abs(e1.getRawY() - e2.getRawY());
		    // Only mostly horizontal flings count; for example, dx=150 and dy=40 qualifies, but
		    // dx=80 and dy=120 is ignored.
		    if(xc > yc){
			    if (e1.getRawX() - e2.getRawX() > 100) {
			    	//	下一个主页
			        Intent i = new Intent(ShopActivity.this,FinanceActivity.class);
			        startActivity(i);
			        finish();
			    }
			    // Example: e1 at x=100 and e2 at x=260 gives 160 > 100, so MainActivity opens; the
			    // two checks cannot both hold for one fling.
			    if (e2.getRawX() - e1.getRawX() > 100) {
			    	//	上一个主页
			        Intent i = new Intent(ShopActivity.this,MainActivity.class);
			        startActivity(i);
			        finish();
			    }
			}
		// Every fling reports true, whether or not it navigated.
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
			// Items are the maps from lstItem, supplied through the SimpleAdapter.
			HashMap<String,Object> item=(HashMap<String, Object>) adapterView.getItemAtPosition(position);
			String url=item.get("url").toString();
			String code=item.get("code").toString();
			String title=item.get("txt").toString();
			// This screen reports the entry's code as the event id, where the other grid reports
			// its url with dots replaced.
			MobclickAgent.onEvent(ShopActivity.this,code);
			
			Intent intent= new Intent();
			// Branches only fill the intent and are tested in order, so the first substring match
			// decides the target.
			if (url.contains("zhekou.html")||url.contains("tmallbrand.html")||url.contains("jiukuaijiu.html")) {
				intent.putExtra("url", BASEURL+url);
      			intent.setClass(ShopActivity.this, GuangDetail.class);
			}else if (url.contains("zsplist.html")) {
				intent.putExtra("url", BASEURL+url);
				intent.putExtra("menupage", "0");
				intent.putExtra("title", title);
				intent.setClass(ShopActivity.this, WebViewActivity.class);
			}else if (url.contains("zhekoutmall.html")) {
				intent.setClass(ShopActivity.this, ZheKouActivity.class);
			}else if (url.contains("caipiao.html")) {
				// "page" is put as an int, not a String, so the receiver must read it as an
				// integer.
				intent.putExtra("page", 0);
				intent.setClass(ShopActivity.this, CaiPiaoActivity.class);
			}else if (url.contains("malldetail.html")) {
				intent.setClass(ShopActivity.this, ShangCheng.class);
			}else if (url.contains("tuangou.html")) {
				intent.setClass(ShopActivity.this, TuangouNear.class);
			}else if (url.contains("guang.html")) {
				intent.setClass(ShopActivity.this, GuangActivity.class);
			}else if (url.contains("m.jd.com")) {
				intent.putExtra("url", url);
				intent.putExtra("id", "none");
				intent.putExtra("menupage", "3");
				intent.setClass(ShopActivity.this, MallDetail.class);
			}else if (url.contains(MenuList.menu_url[27])||url.contains(MenuList.menu_url[28])) {
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.setClass(ShopActivity.this, WebViewActivity.class);
			}else if (url!="") {
				intent.putExtra("url", url);
				intent.putExtra("id", "none");
				intent.putExtra("menupage", "3");
				intent.setClass(ShopActivity.this, ShopDetail.class);
			}
			// The single startActivity call launches whichever intent the branches above filled.
			startActivity(intent);
		}
	}


}

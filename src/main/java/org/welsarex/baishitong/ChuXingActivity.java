/*
 * Shows the travel-lookup grid screen. onCreate builds nine menu entries from the parallel
 * MenuList arrays, binds their image and text to a GridView, and wires the header buttons. Taps on
 * an entry go to myItemClickListener, which matches substrings of the entry's url to pick a native
 * activity or a WebViewActivity. Touches on the grid pass through TouchListener into the shared
 * gestureDetector, whose gestureListener turns a long horizontal fling into a switch to
 * MainActivity or ShengHuoActivity and finishes this one.
 */
package org.welsarex.baishitong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.gongjiao.BusActivity;
import org.welsarex.nearby.StartActivity;
import org.welsarex.train.TrainActivity;
import org.welsarex.travel.Travel;
import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;
import org.welsarex.weather.WeatherActivity;

public class ChuXingActivity extends PathMenu{
	final String BASEURL = MenuList.BASEURL;
	private GestureDetector gestureDetector;
	/**
	 * Each map holds the keys img, txt, url and code; the adapter reads only img and txt, while
	 * the click listener reads url, txt and code.
	 */
	private ArrayList<HashMap<String, Object>> lstItem;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which Android otherwise
		// rejects.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		gestureDetector = new GestureDetector(this,new gestureListener());
		setContentView(R.layout.maingrid);
		
		AppManager.getAppManager().addActivity(this);
		
		View userbtn = this.findViewById(R.id.user_top);
		userbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
		  		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", 0);
				String bstuser_tid = bstuserdata.getString("bstuser_tid", "");
				// An empty or absent stored tid sends the user to UserActivity; any saved tid goes
				// to UserPage.
				if (bstuser_tid.equalsIgnoreCase("")) 
					intent.setClass(ChuXingActivity.this, UserActivity.class);
				else 					
					intent.setClass(ChuXingActivity.this, UserPage.class);
				startActivity(intent);
			}
		});

		View shezhibtn = this.findViewById(R.id.shezhi_top);
		shezhibtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChuXingActivity.this, SheZhi.class);
				startActivity(intent);
			}
		});
		
		TextView maingridtitle = (TextView) this.findViewById(R.id.maingridtitle);
		maingridtitle.setText("出行查询");

		GridView maingridview = (GridView) findViewById(R.id.maingridview);
		// Touches on the grid feed the gesture detector, so flings over the items can switch
		// screens.
		maingridview.setOnTouchListener(new TouchListener());
		maingridview.setLongClickable(true);

		lstItem = new ArrayList<HashMap<String, Object>>();
		// Reads indices 0 to 8, so each MenuList array needs at least nine entries.
		for (int i = 0; i < 9; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", MenuList.menu_img[i]);
			map.put("txt", MenuList.menu_txt[i]);
			map.put("url", MenuList.menu_url[i]);
			map.put("code", MenuList.menu_code[i]);
			lstItem.add(map);
		}
		this.buildCustomLayout(this, R.id.maingrid, 1, 0);
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstItem,
				R.layout.maingriditem, new String[] { "img", "txt" },
				new int[] { R.id.maingridimg, R.id.maingridtxt });
		maingridview.setAdapter(saImageItems);
		// A zero cache hint and a fully transparent selector drawable remove the default scrolling
		// background and the press highlight.
		maingridview.setCacheColorHint(0);
		maingridview.setSelector(new ColorDrawable(0));
		maingridview.setOnItemClickListener(new myItemClickListener());
	}

	public void subMenuEvent(int actionid) {
		BstUtil.pathMenu_do(actionid,1,false,this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns false without calling super, so the default back action does not run and
			// only the dialog is shown.
			BstUtil.createExitDialog(this).show();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
    }
    
    public class TouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			boolean result;
			// Any exception from the detector is swallowed and reported as an unhandled touch.
			try {
				result = gestureDetector.onTouchEvent(event);
			} catch (Exception e) {
				result = false;
			}
			return result;
		}
	}
	
	public class gestureListener implements GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
	        // Only a mostly horizontal fling counts. With raw start x 400, end x 250 and a y
	        // change of 20, xc is 150 > 20 and the start exceeds the end by 150 > 100, so
	        // MainActivity opens.
	        float xc = Math.abs(e1.getRawX() - e2.getRawX());
	        float yc = Math.abs(e1.getRawY() - e2.getRawY());
	        if (xc>yc) {
	        	if(e1.getRawX() - e2.getRawX() > 100) {
		            Intent i = new Intent(ChuXingActivity.this, MainActivity.class);
		            startActivity(i);
		            finish();
	        	}
		        // A rightward swipe of more than 100 pixels opens ShengHuoActivity instead; both
		        // branches call finish so this activity does not stay on the back stack.
		        if (e2.getRawX() - e1.getRawX() > 100) {
		            Intent i = new Intent(ChuXingActivity.this, ShengHuoActivity.class);
		            startActivity(i);
		            finish();
		        }
			}
	        // Returns true for every fling, including ones too short or too vertical to trigger
	        // navigation.
	        return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	  class myItemClickListener implements AdapterView.OnItemClickListener {
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
				String url = item.get("url").toString();
				String title = item.get("txt").toString();
				String code = item.get("code").toString();
				// The item's code is sent as an analytics event before navigating.
				MobclickAgent.onEvent(ChuXingActivity.this, code);
				Intent intent = new Intent();
				
				// The checks run in this order and the first substring match wins.
				if(url.contains("bus.html")){
					intent.setClass(ChuXingActivity.this, BusActivity.class);
					startActivity(intent);
				}else if(url.contains("train.html")){
					intent.setClass(ChuXingActivity.this, TrainActivity.class);
					startActivity(intent);
				}else if(url.contains("weather.html")){
					intent.setClass(ChuXingActivity.this, WeatherActivity.class);	
					startActivity(intent);
				}else if(url.contains("metro.html")){
					intent.setClass(ChuXingActivity.this, Metro.class);
					startActivity(intent);
				}else if(url.contains("nearby.html")){
					intent.setClass(ChuXingActivity.this, StartActivity.class);
					startActivity(intent);
				}else if(url.contains("lvyou.html")){
					intent.setClass(ChuXingActivity.this, Travel.class);
					startActivity(intent);
				}else if(url.contains("hotel.html")){
					intent.setClass(ChuXingActivity.this, CaiPiaoActivity.class);
					startActivity(intent);
				}else if(url.contains("m.changtu.com")){
					// These links are passed whole, without the BASEURL prefix.
					intent.putExtra("url", url);
					intent.setClass(ChuXingActivity.this, WebViewActivity.class);
					startActivity(intent);
				}else{
					// Any other url is treated as relative to BASEURL and opened with menupage 1
					// and the item's text as the title.
					intent.putExtra("url", BASEURL + url);
					intent.putExtra("menupage", "1");
					intent.putExtra("title", title);
					intent.setClass(ChuXingActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			}

		}
}

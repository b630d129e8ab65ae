/*
 * Shows a grid of nine menu entries taken from positions 18 to 26 of the shared MenuList arrays.
 * Tapping an entry logs its code as an analytics event and opens its address in WebViewActivity.
 * The top-bar buttons go to the login screen or the user page, depending on a stored user id, or
 * to settings. Touches on the grid are fed to a GestureDetector, so a rightward horizontal fling
 * replaces this screen with ShopActivity. The back key opens an exit dialog instead of closing the
 * activity.
 */
package org.welsarex.baishitong;

import android.content.Context;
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

import org.welsarex.user.UserActivity;
import org.welsarex.user.UserPage;

public class FinanceActivity extends PathMenu {
	private GestureDetector gestureDetector;
    private ArrayList<HashMap<String, Object>> lstItem;
    
    final String BASEURL = MenuList.BASEURL;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so both calls come ahead of it.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The detector is created before the grid's touch listener is attached, because
        // TouchListener reads this field on every touch.
        gestureDetector = new GestureDetector(this, new gestureListener());
        setContentView(R.layout.maingrid);

        AppManager.getAppManager().addActivity(this);
        
        View userbtn=this.findViewById(R.id.user_top);
        userbtn.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View arg0) { 
            	Intent intent = new Intent();

            	// A missing key returns the empty default, so a user who never stored an id goes
            	// to UserActivity; any non-empty id opens UserPage.
            	SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",Context.MODE_PRIVATE);
                String bstusertid = bstuserdata.getString("bstuser_tid","");
                if (bstusertid.equalsIgnoreCase("")) {
                	intent.setClass(FinanceActivity.this, UserActivity.class);
                }else{
                	intent.setClass(FinanceActivity.this, UserPage.class);
                }
                startActivity(intent);
            }
        });
        
        View shezhibtn=this.findViewById(R.id.shezhi_top);
        shezhibtn.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View arg0) { 
            	Intent intent = new Intent();
	            intent.setClass(FinanceActivity.this, SheZhi.class);
	            startActivity(intent);
            }
        });

        TextView title = (TextView) this.findViewById(R.id.maingridtitle);
        title.setText("计算");

        GridView maingridview = (GridView) this.findViewById(R.id.maingridview);
        // Forwarding grid touches to the gesture detector lets a fling be recognised while the
        // finger is over the grid.
        maingridview.setOnTouchListener(new TouchListener());
        maingridview.setLongClickable(true);

        lstItem = new ArrayList<HashMap<String, Object>>();
        // The upper bound is exclusive, so indices 18 through 26 give nine items. Each map carries
        // the icon and label shown by the adapter, plus the url and code read on click.
        for (int i=18; i<27; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("img", MenuList.menu_img[i]);
            map.put("txt", MenuList.menu_txt[i]);
            map.put("url", MenuList.menu_url[i]);
            map.put("code", MenuList.menu_code[i]);
            lstItem.add(map);
        }
        
        buildCustomLayout(this, R.id.maingrid, 4, 0);

        // Only "img" and "txt" are bound to views; "url" and "code" travel in the same maps for
        // myItemClickListener to read.
        SimpleAdapter saImageItems = new SimpleAdapter(
        		this,lstItem,R.layout.maingriditem,
        		new String[]{"img","txt"},        
        		new int[]{R.id.maingridimg,R.id.maingridtxt});

        maingridview.setAdapter(saImageItems);
        // A transparent cache hint and selector keep the grid from painting a background colour
        // while scrolling or when an item is pressed.
        maingridview.setCacheColorHint(0);
        maingridview.setSelector(new ColorDrawable(0));
        maingridview.setOnItemClickListener(new myItemClickListener());
	}
	/**
	 * 处理菜单项事件
	 */
	public void subMenuEvent(int actionid){
		// Passes this activity and the same value 4 that onCreate gives buildCustomLayout on to
		// the shared handler.
		BstUtil.pathMenu_do(actionid,4,false,this);
    }
    public class TouchListener implements View.OnTouchListener{
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            // If the detector throws, flag stays false and the touch is reported as not handled.
            boolean flag = false;
            try{
            	flag = gestureDetector.onTouchEvent(event);
                }
            catch(Exception e){
                    }
            return flag;
        }
    }
	class myItemClickListener implements AdapterView.OnItemClickListener{ 
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>)adapterView.getItemAtPosition(position);
        	String url = item.get("url").toString();
        	String title = item.get("txt").toString();
        	String code = item.get("code").toString();

        	// The menu code serves as the analytics event id, so each entry is counted separately.
        	MobclickAgent.onEvent(FinanceActivity.this, code);

			Intent intent = new Intent();
            if (url!="") {
            	// An address containing neither an http nor an https scheme is treated as
            	// relative, so "news/a.html" becomes BASEURL + "news/a.html".
            	if (!url.contains("http://") && !url.contains("https://")) {
            		url = BASEURL+url;
            	}
	            intent.putExtra("url", url);
	            intent.putExtra("menupage", "0");
	            intent.putExtra("title", title);
	            intent.setClass(FinanceActivity.this, WebViewActivity.class);
	            startActivity(intent);
            }
        }
    }
    public class gestureListener implements GestureDetector.OnGestureListener{
        @Override
        public boolean onDown(MotionEvent arg0){
                return false;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
                //velocityX横如果为正数表示从左向右，负是从右向左；velocityY纵向，上负下正
                float xc = Math.abs(e1.getRawX()-e2.getRawX());
                float yc = Math.abs(e1.getRawY()-e2.getRawY());
                if(xc > yc){
                	// Only a rightward move of more than 100 raw pixels counts. A move from x=50
                	// to x=200 (150) triggers the switch; a leftward move of any length does
                	// nothing.
                	if((e2.getRawX()-e1.getRawX()) > 100){
            			Intent i = new Intent(FinanceActivity.this, ShopActivity.class);
            			startActivity(i);
            			// Finishing here means ShopActivity replaces this screen instead of
            			// stacking on top of it.
            			FinanceActivity.this.finish();
                	}
                }
                // The fling is reported as handled whether or not it switched screens.
                return true;
        }
        @Override
        public void onLongPress(MotionEvent arg0){
        }
        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3){
                return false;
        }
        @Override
        public void onShowPress(MotionEvent arg0){
        }
        @Override
        public boolean onSingleTapUp(MotionEvent arg0){
                return false;
        }
    }
    @Override
	public void onResume() {
        super.onResume();
        // Each MobclickAgent.onResume here is paired with the onPause call below, marking when the
        // screen becomes visible and when it is left.
        MobclickAgent.onResume(this);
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
		boolean flag = true;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			// The key is not passed to super, so the default back action of finishing the
    			// activity does not run here; closing is left to the dialog.
    			BstUtil.createExitDialog(this).show();
    			flag=false;
    			break;
    		default:
    			flag=super.onKeyDown(keyCode, event);
    			break;
    	}
    	return flag;
    }
    @Override 
	protected void onDestroy() {
		super.onDestroy();
    }
}

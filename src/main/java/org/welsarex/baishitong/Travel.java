/*
 * Shows a travel menu for the current city as an icon grid and sends each choice to a web page, a
 * detail page or a group-buy search. onCreate reads the saved city, lays out the grid, and wires
 * the city picker, the grid clicks and the search button, all of which read citynow. onRestart
 * reloads the city after returning from another screen, so later grid clicks use the new value. A
 * time-span analytics event runs from onCreate to onDestroy. addPop builds a list popup whose size
 * comes from the screen metrics that onCreate records, so it must be called after onCreate.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.input.CityList;

public class Travel extends Activity {
	/**
	 * Prefix for pages bundled in the app's assets; grid entries and the search page are file
	 * names appended to it.
	 */
	final String BASEURL="file:///android_asset/";
	/**
	 * Screen size in pixels, filled in onCreate and used only by addPop to size the popup.
	 */
	private int heightPixels=0;
	private int widthPixels=0;
	private TextView tv_city=null;
	private LinearLayout tv_citych=null;
	/**
	 * City name used in page titles and group-buy searches; replaced on every onRestart.
	 */
	private String citynow="";
	private PopupWindow popwindow=null;
	private ListView listview=null;
	private LayoutInflater inflater;
	private View view;
	private GridView tv_grid=null;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.travel);
        
        MobclickAgent.onEventBegin(this,"lvyou_html");
        
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		// Falls back to the built-in default city when nothing is stored, then writes the value
		// back under the same key so the stored value matches the shown one.
		citynow=BstUtil.getShareData("bstshopdata", "travel_city", "北京", Travel.this);
		BstUtil.setTuangouData("travel_city", citynow, Travel.this);  
	    
	    
	    //bst_travel_topcity//
		tv_citych=(LinearLayout) findViewById(R.id.travel_citych);
	    tv_city=(TextView) findViewById(R.id.travel_city);
        tv_city.setText(citynow);
        // Opens the city list with page set to travel_city, which tells that screen which setting
        // is being chosen; the new city is picked up in onRestart.
        tv_citych.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		Intent intent=new Intent();
                intent.putExtra("page", "travel_city");
        		intent.setClass(Travel.this, CityList.class);
        		startActivity(intent);
        	}
        });
        //bst_travel_topcity//
        
        tv_grid=(GridView) findViewById(R.id.tv_grid);
        // Each entry holds an icon, a label and a page name. Only img and txt are bound to the
        // cell views; url is carried in the map so the click handler can route the tap.
        ArrayList<HashMap<String, Object>> lstItem=new ArrayList<HashMap<String, Object>>();
        
        HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("img", R.drawable.tv_city);
	    map.put("txt", "介绍");
	    map.put("url", "lv_intro.html");
	    lstItem.add(map);
	    
	    HashMap<String, Object> map1 = new HashMap<String, Object>();
	    map1.put("img", R.drawable.tv_guide);
	    map1.put("txt", "旅游攻略");
	    map1.put("url", "lv_guide.html");
	    lstItem.add(map1);
	    
	    HashMap<String, Object> map2 = new HashMap<String, Object>();
	    map2.put("img", R.drawable.tv_jingdian);
	    map2.put("txt", "旅游景点");
	    map2.put("url", "lv_spot.html");
	    lstItem.add(map2);
	    
	    HashMap<String, Object> map3 = new HashMap<String, Object>();
	    map3.put("img", R.drawable.tv_hotel);
	    map3.put("txt", "住宿");
	    map3.put("url", "lv_hotel.html");
	    lstItem.add(map3);
	    
	    HashMap<String, Object> map4 = new HashMap<String, Object>();
	    map4.put("img", R.drawable.tv_eat);
	    map4.put("txt", "餐饮");
	    map4.put("url", "lv_food.html");
	    lstItem.add(map4);
	    
	    HashMap<String, Object> map5 = new HashMap<String, Object>();
	    map5.put("img", R.drawable.tv_buy);
	    map5.put("txt", "旅游团购");
	    map5.put("url", "lv_buy.html");
	    lstItem.add(map5);
	    
	    HashMap<String, Object> map6 = new HashMap<String, Object>();
	    map6.put("img", R.drawable.tv_must);
	    map6.put("txt", "旅行必备");
	    map6.put("url", "lvmust.html");
	    lstItem.add(map6);
	    
	    HashMap<String, Object> map7 = new HashMap<String, Object>();
	    map7.put("img", R.drawable.tv_techan);
	    map7.put("txt", "本地特产");
	    map7.put("url", "lvtechan.html");
	    lstItem.add(map7);

	    
	    SimpleAdapter saImageItems=new SimpleAdapter(
	    		this,
        	    lstItem,    													//数据来源 
        	    R.layout.busgriditem,
        	    new String[]{"img","txt"},
        	    new int[] {
        		R.id.maingridimg,
        		R.id.maingridtxt
        	    }
        	);
        tv_grid.setAdapter(saImageItems);
        tv_grid.setCacheColorHint(0);
        // A transparent selector and a cache colour hint of zero keep the grid from drawing a
        // highlight or a solid background while tapped or scrolled.
        tv_grid.setSelector(new ColorDrawable(0));
        tv_grid.setOnItemClickListener(new OnItemClickListener() {
    			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
    				HashMap<String,Object> item = (HashMap<String,Object>)adapterView.getItemAtPosition(position);
    				String url=item.get("url").toString();
    				String txt=item.get("txt").toString();
    				
    				// The analytics event name is the page name without its extension, so
    				// lv_hotel.html is logged as lv_hotel.
    				MobclickAgent.onEvent(Travel.this,url.replace(".html", ""));
    				
    				Intent intent=new Intent();
    				// The checks run in order and the first match wins. Hotel, food and group-buy
    				// entries open a group-buy search for the city with a fixed category. The
    				// must-have and local-product pages open GuangDetail with only a URL. All
    				// other pages open a web view titled with the city name followed by the label,
    				// so with citynow 北京 the intro page is titled 北京介绍.
    				if(url.contains("lv_hotel.html")){
    					BstUtil.goTuangou(citynow,"酒店",Travel.this);
    				}else
    				if(url.contains("lv_food.html")){
    					BstUtil.goTuangou(citynow,"美食",Travel.this);
    				}else
    				if(url.contains("lv_buy.html")){
    					BstUtil.goTuangou(citynow,"旅游",Travel.this);
        			}else
        			if(url.contains("lvmust.html")||url.contains("lvtechan.html")){
    					intent.putExtra("url", BASEURL+url);
						intent.setClass(Travel.this, GuangDetail.class);
        	            startActivity(intent);
        			}else{
    					intent.putExtra("url", BASEURL+url);
        	            intent.putExtra("title", citynow+txt);  
        	            intent.setClass(Travel.this, WebViewActivity.class);
        	            startActivity(intent);
        			}
    				
    			}
    		});
        
      //------------search_txt------------
        View search_submit=(View) findViewById(R.id.travel_submit);
        search_submit.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		EditText search_txt=(EditText) findViewById(R.id.travel_search);
         		// The keyword is stored rather than passed in the intent; the search page is
         		// opened with only a fixed URL and title.
         		String key=(String) search_txt.getText().toString();
         		BstUtil.setTuangouData("travel_search",key, Travel.this);
         		Intent intent=new Intent();
         		intent.putExtra("url", "file:///android_asset/lv_search.html");
         		intent.putExtra("title","旅游景点");  
    	        intent.setClass(Travel.this, WebViewActivity.class);
    	        startActivity(intent);
        	}
        });
      //------------search_txt------------  
	}
    
    /**
     * Builds a focusable popup one third of the screen wide and stores it and its list in fields
     * without showing it.
     */
    public void addPop(String[] str,String type){
    	inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popuplist, null);
		listview=(ListView) view.findViewById(R.id.popup_list); 
		// Each row counts as 41 dip, capped at 287 dip, minus one. With 3 rows this gives 122 dip;
		// with 10 rows it gives 286 dip.
		int h=BstUtil.dip2px(this,Math.min(287,str.length*41)-1);
		if(type.equals("hotcity")||type.equals("prolist")||type.equals("citylist")){
		    // City and province lists are uncapped in dip and limited to two thirds of the screen
		    // height instead; on an 800 pixel screen that cap is 533 pixels.
		    h=Math.min(heightPixels*2/3,BstUtil.dip2px(this,str.length*41-1));
		}
		popwindow=new PopupWindow(view,(int)widthPixels/3,h,true);
		// Setting a background drawable lets the popup close on a touch outside it or on back.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		//数据位置滴加
        ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<str.length;i++){
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("str",str[i]);
    		// Every row starts with a blank icon. A hotcity list marks only its first row, and a
    		// prolist marks every row.
    		map.put("img",R.drawable.nullpic);
    		if(type.equals("hotcity")&&i==0){
    			map.put("img",R.drawable.gt);
    		}
    		if(type.equals("prolist")){
    			map.put("img",R.drawable.gt);
    		}
    		list.add(map);
        }
        SimpleAdapter adapter;
        // Province lists use a different row layout but bind the same two keys.
        if(type.equals("prolist")){
        	 adapter = new SimpleAdapter(
	           	this,
	           	list,													//数据来源 
	           	R.layout.tuangou_list_set2,
	           	new String[] {"str","img"},
	           	new int[] {R.id.tg_listview,R.id.tg_listimg}
			);
	    }else{
	    	 adapter = new SimpleAdapter(
	           	this,
	           	list,													//数据来源 
	           	R.layout.tuangou_list_set,
	           	new String[] {"str","img"},
	           	new int[] {R.id.tg_listview,R.id.tg_listimg}
			);
	    }
		//数据位置添加
		listview.setAdapter(adapter);
    }
    
    protected void onRestart(){
    	super.onRestart();
    	// The default here is empty rather than the default city used in onCreate, so a missing
    	// value shows a blank city name.
    	citynow=BstUtil.getShareData("bstshopdata", "travel_city", "", Travel.this);
	    tv_city.setText(citynow);
    }
    
    protected void onDestroy(){
    	// Closes the event opened in onCreate; the name must match exactly for the span to be
    	// recorded.
    	MobclickAgent.onEventEnd(this,"lvyou_html");
		super.onDestroy();
		
	 }
    
}

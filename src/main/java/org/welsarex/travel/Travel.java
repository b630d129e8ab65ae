/*
 * Shows a travel menu for one city: a city label, a nine-entry icon grid and a search box. The
 * city comes from shared data in onCreate and is reread in onRestart, and the citynow field holds
 * it for the grid's click handler and the screen titles. Each grid entry carries a url string that
 * the click handler matches by substring to choose where to go: a group-buying category, a ticket
 * or product page, another activity, or a bundled HTML page shown in WebViewActivity. addPop
 * separately builds a sized popup list from an array of strings, using the screen size measured in
 * onCreate.
 */
package org.welsarex.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.CtripActivity;
import org.welsarex.baishitong.GuangDetail;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.ShopDetail;
import org.welsarex.baishitong.WebViewActivity;
import org.welsarex.input.CityList;

public class Travel extends Activity {
	final String BASEURL = "file:///android_asset/";
	private LayoutInflater inflater;
	private View view;
	/**
	 * Measured once in onCreate; addPop needs these to size the popup, so it relies on onCreate
	 * having run first.
	 */
	private int heightPixels = 0,widthPixels = 0;
	private TextView tv_city = null;
	private LinearLayout tv_citych = null;
	/**
	 * Current city, used as the group-buying city, in the ticket page URL and as the start of web
	 * page titles.
	 */
	private String citynow = "";
	private PopupWindow popwindow = null;
	private ListView listview = null;
	private GridView tv_grid = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel);
		// Starts a timed analytics event that onDestroy ends under the same id.
		MobclickAgent.onEventBegin(this, "lvyou_html"); 
		
		DisplayMetrics dm = new DisplayMetrics();       
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		widthPixels= dm.widthPixels;
		heightPixels= dm.heightPixels;
		
		// Falls back to the given default when nothing is stored under travel_city, then passes
		// the result on under the same key through setTuangouData.
		citynow = BstUtil.getShareData("bstshopdata","travel_city","北京",this);
		BstUtil.setTuangouData("travel_city",citynow,this);
		
		tv_citych = (LinearLayout)findViewById(R.id.travel_citych);
		tv_city = (TextView)findViewById(R.id.travel_city);
		tv_city.setText(citynow);
		// Opens CityList tagged with page travel_city; onRestart rereads the stored city when this
		// screen returns to the front.
		tv_citych.setOnClickListener(new View.OnClickListener()             
        { 
              public void onClick(View v) 
              {
                  Intent intent = new Intent(); 
                  intent.putExtra("page","travel_city");
                  intent.setClass(Travel.this, CityList.class);
                  startActivity(intent);
              } 
            }); 
		
		
		tv_grid = (GridView) findViewById(R.id.tv_grid);
		
		// Each map holds img and txt for the adapter to show, and url, which only the click
		// handler reads; list order is the grid order.
		ArrayList<HashMap<String, Object>> lstItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String,Object> map;
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_city);
		map.put("txt", "介绍");
		map.put("url", "lv_intro.html");
		lstItem.add(map);
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_guide);
		map.put("txt", "旅游攻略");
		map.put("url", "lv_guide.html");
		lstItem.add(map);
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_jingdian);
		map.put("txt", "旅游景点");
		map.put("url", "lv_spot.html");
		lstItem.add(map);
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_hotel);
		map.put("txt", "住宿");
		map.put("url", "lv_hotel.html");
		lstItem.add(map);
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_eat);
		map.put("txt", "餐饮");
		map.put("url", "lv_food.html");
		lstItem.add(map);

		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_buy);
		map.put("txt", "旅游团购");
		map.put("url", "lv_buy.html");
		lstItem.add(map);

		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_ticket);
		map.put("txt", "景点门票");
		map.put("url", "menpiao.html");
		lstItem.add(map);
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.tv_techan);
		map.put("txt", "旅游年票");
		// Absolute URL rather than an asset name; the click handler catches it by the
		// nianpiao.html substring and never prefixes it with BASEURL.
		map.put("url", "http://wap.tripguide.example/lvyou/nianpiao.html");
		lstItem.add(map);
		
		map = new HashMap<String,Object>(); 
		map.put("img", R.drawable.yueban);
		map.put("txt", "结伴");
		map.put("url", "lvyueban.html");
		lstItem.add(map);
		
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstItem, R.layout.busgriditem,new String[] {"img","txt"}, new int[] {R.id.maingridimg,R.id.maingridtxt});

		tv_grid.setAdapter(saImageItems);
		// A transparent cache hint and selector, so the grid draws no highlight colour behind a
		// pressed cell.
		tv_grid.setCacheColorHint(0);
		tv_grid.setSelector(new ColorDrawable(0));
		
		tv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> adapterView, View v, int position,long id) {				
				// Returns the same map placed in lstItem, so its url and txt keys are always
				// present.
				HashMap<String, Object> item = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
				String url = item.get("url").toString();
				String txt = item.get("txt").toString();
				// The event id is the url without .html, e.g. lv_spot.html gives lv_spot.
				MobclickAgent.onEvent(Travel.this, url.replace(".html",""));
				Intent intent = new Intent();  
				// Branches test url with contains, and the first match wins; hotel, food and
				// group-tour entries go to BstUtil.goTuangou with a category string and the
				// current city.
				if(url.contains("lv_hotel.html")){
					BstUtil.goTuangou(citynow,"酒店",Travel.this);
					return;
				}else if(url.contains("lv_food.html")){
					BstUtil.goTuangou(citynow,"美食",Travel.this);
					return;
				}else if(url.contains("lv_buy.html")){
					BstUtil.goTuangou(citynow,"旅游",Travel.this);
					return;
				}else if(url.contains("menpiao.html")){
					// The ticket entry ignores its own url and builds a remote one with the
					// current city as the city parameter.
					intent.putExtra("url", "http://wap.tripguide.example/bsturl.php?type=menpiao&city="+citynow);
					intent.setClass(Travel.this, CtripActivity.class);
				    startActivity(intent);
					return;
				}else if(url.contains("nianpiao.html")){
					intent.putExtra("url", url);  
					intent.putExtra("id", "0"); 
					intent.putExtra("title", "锦绣江山旅游年票"); 
					intent.putExtra("pic", "http://wap.tripguide.example/images/lyw.jpg");
					intent.setClass(Travel.this, ShopDetail.class);
				    startActivity(intent);
					return;
				}else if(url.contains("lvmust.html") || url.contains("lvtechan.html")){
					intent.putExtra("url", BASEURL+url);
					intent.setClass(Travel.this, GuangDetail.class);
				    startActivity(intent);
					return;
				}else if(url.contains("lvyueban.html")){
					intent.setClass(Travel.this, YuebanActivity.class);
				    startActivity(intent);
				}
				else{
					// Fallback for plain asset pages: lv_guide.html opens BASEURL plus
					// lv_guide.html with the title citynow followed by the entry text.
					intent.putExtra("url",BASEURL+url);
					intent.putExtra("title",citynow+txt);
					intent.setClass(Travel.this, WebViewActivity.class);
			        startActivity(intent);
				}
			}
		});
		final View search_submit = findViewById(R.id.travel_submit);
		search_submit.setOnClickListener(new View.OnClickListener()             
        { 
              public void onClick(View v) 
              {
            	  // The field is read at click time, so the stored keyword is whatever was typed
            	  // when submit was pressed.
            	  EditText search_txt = (EditText)findViewById(R.id.travel_search);
            	  String key = search_txt.getText().toString();
            	  // the search page reads the keyword from shared data
            	  BstUtil.setTuangouData("travel_search",key,Travel.this);
            	  
      			  Intent intent = new Intent();
      			  intent.putExtra("url",BASEURL+"lv_search.html");
      			  intent.putExtra("title","旅游景点");
				  intent.setClass(Travel.this, WebViewActivity.class);
			      startActivity(intent);
              } 
            }); 
	}
	/**
	 * Builds a focusable popup holding a list and leaves it in popwindow and listview. The default
	 * height is min(n, 7) rows of 41 dp less 1 dp, so 3 items give 122 dp and 10 give 286 dp. For
	 * hotcity, prolist and citylist the height instead grows with every row but is capped at two
	 * thirds of the screen height. The width is always a third of the screen.
	 */
	public void addPop(String[] items,String type){
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		view = inflater.inflate(R.layout.popuplist, null);
		listview = (ListView) view.findViewById(R.id.popup_list);
		int h = BstUtil.dip2px(this, (Math.min(7*41, items.length*41))-1);
		if(type.equals("hotcity") || type.equals("prolist") || type.equals("citylist")){
			h = Math.min(heightPixels*2/3, BstUtil.dip2px(this, items.length*41-1));
		}
		popwindow = new PopupWindow(view, widthPixels/3, h, true);
		// The popup gets a background drawable before it is shown.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<items.length;i++){
			HashMap<String,Object> map = new HashMap<String,Object>(); 
			map.put("str", items[i]);  
			// Rows default to the nullpic image; hotcity marks only its first row with gt, and
			// prolist marks every row.
			map.put("img", R.drawable.nullpic);
			if(type.equals("hotcity") && i==0)map.put("img", R.drawable.gt);
			if(type.equals("prolist"))map.put("img", R.drawable.gt);
			list.add(map);
		}
		SimpleAdapter adapter = null;
		if(type.equals("prolist")){
		    adapter = new SimpleAdapter(this,list, R.layout.tuangou_list_set2,
		             new String[] { "str","img"},
		             new int[] { R.id.tg_listview,R.id.tg_listimg} );
		}else{
		    adapter = new SimpleAdapter(this,list, R.layout.tuangou_list_set,
		             new String[] { "str","img"},
		             new int[] { R.id.tg_listview,R.id.tg_listimg} );		
		}
		listview.setAdapter(adapter);
	 }
	protected void onRestart() {
		super.onRestart();

		// Unlike onCreate, the default here is empty, so the label goes blank if no city is
		// stored.
		citynow = BstUtil.getShareData("bstshopdata","travel_city","",this);
		tv_city.setText(citynow);
	}
	protected void onDestroy() { 
		  // Closes the event begun in onCreate before the activity is torn down.
		  MobclickAgent.onEventEnd(this, "lvyou_html");
		  super.onDestroy(); 
	}    
}

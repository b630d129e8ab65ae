/*
 * Lists items in a WebView loaded from tuangou.html and holds the current city, fenlei, wangzhan,
 * paixu and keyword in fields. Those fields start from the launching intent extras and the
 * "bstshopdata" preferences. Three dropdown buttons call addPop to build a popup list; choosing a
 * new entry updates the field and its label, saves it through BstUtil.setTuangouData and reloads
 * the page. getTuangouData returns the fields by key. tuangouHis appends entries to the history
 * that TuangouHistory shows, and onRestart picks up a city chosen in CityList.
 */
package org.welsarex.tuangou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.input.CityList;

public class TuangouNear extends TuangouMenu{
	
	private RelativeLayout linear = null;
	private LinearLayout tg_citych;
	private View img_map = null;
	private TextView txt_city;
	private TextView txt_fenlei = null;
	private TextView txt_wangzhan = null;
	private TextView txt_paixu = null;
	private LinearLayout btn_fenlei = null;
	private LinearLayout btn_wangzhan = null;
	private LinearLayout btn_paixu = null;
	private Button tg_btn_sea = null;
	private EditText tg_edt = null;
	private View img_search = null;
	
	private LayoutInflater inflater;
	private int widthPixels = 0;
	private int heightPixels = 0;
	private View view;
	private WebView webview;
	/**
	 * Counts taps on the search icon; even values show the search bar and odd values hide it.
	 */
	private int num = 0;
	
	private String citynow = "";
	private String flnow = "";
	private String flshow = "";
	private String wznow = "";
	private String pxnow = "";
	private String keynow = "";
	private String resultzone = "不限范围";
	
	/**
	 * Each addPop call replaces both fields, so handlers attach their item listener right after
	 * calling it, to reach the newest list.
	 */
	private PopupWindow popwindow = null;
	private ListView listview = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tuangounear);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AppManager.getAppManager().addActivity(this);
        buildCustomLayout(this,R.id.neargrid,0,0);
        
        //mbclick统计
	    MobclickAgent.onEventBegin(this, "tuangou");
	    
	    // The current position is requested only while a network connection is reported.
	    if(BstUtil.ConnectNetwork(this)){
	    	//获取当前位置
	    	BstUtil.getPostion(this);
	    }
	    
	    //清空关键字
	    BstUtil.setShareData("bstshopdata","tuangou_keynow","", this);
	    
	    //获取屏幕大小
	    DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        widthPixels = dm.widthPixels; 
        heightPixels = dm.heightPixels; 
        
        tg_citych = (LinearLayout) findViewById(R.id.tg_citych2);
        txt_city = (TextView) findViewById(R.id.tg_city2);
        
        Intent intent = getIntent();   
        // A "city" extra takes priority over the city from BstUtil.getTuangouCity.
        citynow = intent.getStringExtra("city") == null ? 
        		BstUtil.getTuangouCity(this) : intent.getStringExtra("city");
        // An empty city leaves the label with whatever text the layout gave it.
        if(!citynow.equalsIgnoreCase("")){
        	txt_city.setText(citynow);
        }
        //获取默认值
        SharedPreferences bstshopdata = getSharedPreferences("bstshopdata",
        		MODE_PRIVATE);
        // Without a "cate" extra the saved fenlei and its display text are used. With one, "酒店"
        // becomes "酒店/旅游", the extra is shown as is, and it also becomes the keyword when
        // BstUtil.inArray gives a negative index for it in TuangouCity.fenlei. These extra-based
        // values are not saved to preferences.
        if(intent.getStringExtra("cate") == null){
        	flnow = bstshopdata.getString("tuangou_fenlei", TuangouCity.fenlei[0]);
        	flshow = bstshopdata.getString("tuangou_fenleishow", TuangouCity.fenlei[0]);
        }
        else{
        	String extracate = intent.getStringExtra("cate");
        	//酒店分类对应团购的酒店/旅游分类
        	flnow = (extracate.equalsIgnoreCase("酒店")) ? "酒店/旅游" : extracate;
        	flshow = extracate;
        	keynow = (BstUtil.inArray(extracate, TuangouCity.fenlei) >= 0) ? "" : extracate;
        }
        // The defaults are TuangouCity.wangzhan[3] and TuangouCity.paixu[0] when nothing is saved.
        wznow = bstshopdata.getString("tuangou_wangzhan", TuangouCity.wangzhan[3]);
        pxnow = bstshopdata.getString("tuangou_paixu", TuangouCity.paixu[0]);
        
        webview = BstUtil.getWV("file:///android_asset/tuangou.html", this, null);
        
	    LinearLayout tg_view = (LinearLayout) findViewById(R.id.tg_view3);
	    tg_view.addView(webview);        
      
	    linear = (RelativeLayout) findViewById(R.id.linear2);
	    
	    tg_edt = (EditText) findViewById(R.id.tg_edt2);
	    tg_btn_sea = (Button) findViewById(R.id.tg_btn_sea2);
	    img_search = findViewById(R.id.tg_search2);
	    
	    img_search.setOnClickListener(new View.OnClickListener(){
	    	//显示关键字搜索窗口
	    	@Override
			public void onClick(View v) {
				// e.g. the first tap (num 0) shows the bar; the second (num 1) hides it and clears
				// the keyword in the field, the preference and the edit box.
				if(num % 2 == 0){
					linear.setVisibility(View.VISIBLE);
				}
				else{
					linear.setVisibility(View.GONE); 
					keynow = "";
					BstUtil.setShareData("bstshopdata","tuangou_keynow","", TuangouNear.this);
					tg_edt.setText("");
				}
				num++;		
			}
	    	
	    });
        
	    //搜索按钮事件处理
        tg_btn_sea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The keyword is saved before the reload, so the shared preference and the field
            	// agree when the page loads again.
            	keynow = tg_edt.getText().toString();
            	BstUtil.setShareData("bstshopdata","tuangou_keynow",keynow, TuangouNear.this);
            	webview.loadUrl("file:///android_asset/tuangou.html");
            }
        });
        
        btn_fenlei = (LinearLayout) findViewById(R.id.tg_fenlei2);
        //取按钮的文字控件
        txt_fenlei = (TextView)btn_fenlei.getChildAt(1);
 
        btn_wangzhan = (LinearLayout) findViewById(R.id.tg_wangzhan);
        txt_wangzhan = (TextView)btn_wangzhan.getChildAt(1);
        
        btn_paixu = (LinearLayout) findViewById(R.id.tg_paixu2);
        txt_paixu = (TextView)btn_paixu.getChildAt(1);
        
        txt_fenlei.setText(flshow);
        txt_wangzhan.setText(wznow);
        txt_paixu.setText(pxnow);
        
        tg_citych.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
	        	Intent intent = new Intent();
	        	intent.putExtra("page", "tuangou_city");
	    		intent.setClass(TuangouNear.this,CityList.class);
	    		TuangouNear.this.startActivity(intent);				
			}
	    });
       
        btn_fenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	// addPop overwrites popwindow, so popold keeps the first-level popup, because a
            	// submenu opened below replaces the field.
            	addPop(TuangouCity.fenlei,"fenlei");
        		popwindow.showAsDropDown(v);
        		final PopupWindow popold = popwindow ;
        		
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0,
                    		View arg1, int arg2, long arg3) {
    	                // The button's screen position is read on each selection and used to place
    	                // a submenu.
    	                int[] location = new int[2];
    	                v.getLocationOnScreen(location);                	
                    	final String mcate = TuangouCity.fenlei[arg2];
                    	// An empty fl_d entry means the choice has no submenu. Picking the value
                    	// already current only closes the popup, with no reload, and the check
                    	// ignores case.
                    	if(TuangouCity.fl_d[arg2].equals("")){
                    		if(!flnow.equalsIgnoreCase(mcate)){
                    			flnow = mcate;
                    			flshow = mcate;
                    			txt_fenlei.setText(flshow);
                    			BstUtil.setTuangouData("tuangou_fenlei",flnow, TuangouNear.this);
                    			BstUtil.setTuangouData("tuangou_fenleishow",flshow,TuangouNear.this);
                    			webview.loadUrl("file:///android_asset/tuangou.html");
                    		}
                    		popold.dismiss();
                    	}
                    	else{
                    		// The submenu entries come from splitting the fl_d string on commas,
                    		// and index 0 stands for the whole parent entry.
                    		final String[] fl_dnow = TuangouCity.fl_d[arg2].split(",");
                       		addPop(fl_dnow,"fl_d");
                    		// The submenu opens one row width right of the button's left edge and
                    		// one button height below its top, beside the first-level list.
                    		popwindow.showAtLocation(v, Gravity.NO_GRAVITY, 
                    				//右移一个列表项的宽度
                    				location[0] + arg1.getWidth(), 
                    				//下移一个按钮的高度
                    				location[1] + v.getHeight()); 
                    		
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> arg0,
                                		View arg1, int arg2, long arg3) {
                                	// e.g. mcate "A" and fl_dnow ["x","B"]: tapping index 1 gives
                                	// flnow "A - B" and flshow "B"; tapping index 0 gives "A" for
                                	// both.
                                	String dcate = (arg2 == 0) ? mcate : mcate + " - " + fl_dnow[arg2];
                                	if(!flnow.equalsIgnoreCase(dcate)){
                                		flnow = dcate;
                                		flshow = (arg2 == 0) ? mcate : fl_dnow[arg2];
                                		txt_fenlei.setText(flshow);
                                		BstUtil.setTuangouData("tuangou_fenlei",flnow, TuangouNear.this);
                                		BstUtil.setTuangouData("tuangou_fenleishow",flshow,TuangouNear.this);
                                    	webview.loadUrl("file:///android_asset/tuangou.html");
                                	}
                                	// Both the submenu and the first-level popup are closed,
                                	// whether or not the value changed.
                                	popwindow.dismiss();
                            		popold.dismiss();
                                }
                            });                    		
                    	}
    				}
               });                	
            }
        });	
        
        btn_wangzhan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	addPop(TuangouCity.wangzhan,"");
        		popwindow.showAsDropDown(v);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0,
                    		View arg1, int arg2, long arg3) {
                    	// The popup rows are built from TuangouCity.wangzhan, so arg2 indexes that
                    	// array directly.
                    	if(!wznow.equalsIgnoreCase(TuangouCity.wangzhan[arg2])){
                    		wznow = TuangouCity.wangzhan[arg2];
                    		txt_wangzhan.setText(wznow);
                			BstUtil.setTuangouData("tuangou_wangzhan",wznow, TuangouNear.this);
                			webview.loadUrl("file:///android_asset/tuangou.html");
                    	}
                    	popwindow.dismiss();
    				}
                });
            }
        });
        
        btn_paixu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            	addPop(TuangouCity.paixu,"");
        		popwindow.showAsDropDown(v);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0,
                    		View arg1, int arg2, long arg3) {
                    	if(!pxnow.equalsIgnoreCase(TuangouCity.paixu[arg2])){
                    		pxnow = TuangouCity.paixu[arg2];
                    		txt_paixu.setText(pxnow);
                			BstUtil.setTuangouData("tuangou_paixu",pxnow, TuangouNear.this);
                			webview.loadUrl("file:///android_asset/tuangou.html");
                    	}
                    	popwindow.dismiss();
    				}
                });
            }
        });
    }
    
	public void addPop(String[] str,String type) {
        //构建layoutInflater  
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popuplist, null);
        listview = (ListView) view.findViewById(R.id.popup_list);
        
        // Each row counts as 41dp, with the list capped at 287dp, minus 1dp; e.g. 3 entries give
        // 122dp and 10 entries give 286dp, converted to pixels.
        int h = BstUtil.dip2px(this,Math.min(287,(41 * str.length)) -1);
        // These list types skip the 287dp cap and are instead limited to two thirds of the screen
        // height in pixels.
        if(type.equals("hotcity") || type.equals("prolist") || type.equals("citylist")){
        	h = Math.min(heightPixels * 2 / 3,
        			BstUtil.dip2px(this, (41 * str.length) -1));
        }
        // The popup is a third of the screen wide and focusable, so it takes touch and key input
        // while it is shown.
        popwindow = new PopupWindow(view, widthPixels/3, h,true); 
 
        // A background drawable is set because on older Android versions PopupWindow relies on it
        // to close on outside touches and on the back key.
        popwindow.setBackgroundDrawable(new BitmapDrawable());
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i=0; i<str.length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("str", str[i]);
            map.put("img", R.drawable.nullpic);
            // For "fenlei" the rows are matched to TuangouCity.fl_d by position, so str must line
            // up with TuangouCity.fenlei; rows with a submenu get the gt icon.
            if(type.equals("fenlei") && !TuangouCity.fl_d[i].equals("")){
                map.put("img", R.drawable.gt);
            }
            //区域有二级选择
            if(type.equals("hotcity") && i == 0){
                map.put("img", R.drawable.gt);
            }
            //省列表有二级选择
            if(type.equals("prolist")){
                map.put("img", R.drawable.gt);
            }
            list.add(map);
        }
        
        //填充数据和视图的映射器
        SimpleAdapter adapter = null;
        // Submenu and province lists use the second row layout, and all other lists use the first.
        if(type.equals("fl_d") || type.equals("prolist")){
	        adapter = new SimpleAdapter(this, list, R.layout.tuangou_list_set2,
	                new String[]{"str", "img"}, new int[]{R.id.tg_listview, R.id.tg_listimg});
        }
        else{
	        adapter = new SimpleAdapter(this, list, R.layout.tuangou_list_set,
	                new String[]{"str", "img"}, new int[]{R.id.tg_listview, R.id.tg_listimg});
        }
        
        //下拉列表的显示有数据的映射
        listview.setAdapter(adapter);     
	}   
	
	/**
	 * Returns the field for city, fenlei, wangzhan, fanwei, paixu or key; "lng" and "lat" come
	 * from the "bstchuxingdata" preferences, and any other key gives "". Key matching is
	 * case-sensitive.
	 */
	public String getTuangouData(String key){
		SharedPreferences bstchuxingdata = getSharedPreferences("bstchuxingdata",
				MODE_PRIVATE);
        String lng = bstchuxingdata.getString("lng", "");
        String lat = bstchuxingdata.getString("lat", "");
        
        if(key.equals("city")){
        	lng = citynow;
        }
        else if(key.equals("fenlei")){
        	lng = flnow;
        }
        else if(key.equals("wangzhan")){
        	lng = wznow;
        }
        else if(key.equals("fanwei")){
        	lng = wznow;
        }
        else if(key.equals("paixu")){
        	lng = pxnow;
        }
        else if(key.equals("key")){
        	lng = keynow;
        }        
        else if(key.equals("lng")){
        	
        }
        else if(key.equals("lat")){
        	lng = lat;
        }
        else{
        	lng = "";
        }
        
		return lng;
	}
	
    //获取用户详细资料
	public String getUserDetail(String type){
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",MODE_PRIVATE);
		String s = (type.equalsIgnoreCase("id")) ? "0" : "";
		String backinfo = bstuserdata.getString("bstuser_" + type,s);
		return backinfo;
	}
	
	public void pageGo(String url,String id) {
		BstUtil.pageGo(url,id,this);
	}
	
	/**
	 * Appends an entry only when BstUtil.hisExist does not report its id in idlist. Items are
	 * joined with "|" and ids with ",", and the first entry has no separator; e.g. adding
	 * ("a","1") and then ("b","2") to an empty history stores "a|b" and "1,2", keeping both lists
	 * in the same order.
	 */
	public void tuangouHis(String item,String id){
		SharedPreferences tuangouhis = getSharedPreferences("bsttuangouhis",
				MODE_PRIVATE);
		String itemlist = tuangouhis.getString("itemlist", "");
		String idlist = tuangouhis.getString("idlist", "");	
		SharedPreferences.Editor hiseditor;
		if(!BstUtil.hisExist(id, idlist)){
			hiseditor = tuangouhis.edit();
			
			if(itemlist.equalsIgnoreCase("")){
				hiseditor.putString("itemlist", item);
			}
			else{
				hiseditor.putString("itemlist", itemlist+"|"+item);
			}
			
			if(idlist.equalsIgnoreCase("")){
				hiseditor.putString("idlist", id);
			}
			else{
				hiseditor.putString("idlist", idlist+","+id);
			}			
			hiseditor.commit();
		}
	}	
	
    @Override
    public void onResume() {
        super.onResume();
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
    protected void onDestroy() {
    	//mbclick统计
	    MobclickAgent.onEventEnd(this, "tuangou");        
	    super.onDestroy();
    }
    
    @Override
	protected void onRestart() {
    	super.onRestart();

    	// This runs on return from CityList. The label always shows the stored city, but the page
    	// is reloaded only when the city has changed.
    	String city = BstUtil.getTuangouCity(this);
    	txt_city.setText(city);
    	if(!citynow.equals(city)){
	    	citynow = city;
	    	webview.loadUrl("file:///android_asset/tuangou.html");
    	}
	}    
}

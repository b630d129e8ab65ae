/*
 * Runs the main deal-browsing screen: a web view showing the local tuangou.html page, topped by
 * bars for city, zone, category and sort order plus a toggled keyword bar. Each choice updates a
 * field, and most are also saved to preferences through BstUtil; the page is then reloaded, and
 * getTuangouData exposes the current values by key. Choices are offered in popup lists that addPop
 * rebuilds on every call, replacing the shared popwindow and listview fields. Zones are downloaded
 * on a worker thread and shown through bindHandler. The city picker is a separate activity, and
 * its result is picked up in onRestart.
 */
package org.welsarex.tuangou;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class Tuangou extends TuangouMenu {
	private WebView webview;
	private LayoutInflater inflater;
	private TextView histitle;
	private View view,img_search,img_map;
	/**
	 * num counts taps on the search icon, and its parity decides whether the keyword bar opens or
	 * closes. widthPixels and heightPixels are the screen size used to size the popups.
	 */
	private int num=0,widthPixels=0,heightPixels=0;
	private RelativeLayout linear=null;
	private EditText tg_edt=null;
	private Button tg_btn_sea=null;
	private TextView txt_city=null,txt_zone=null;
	private LinearLayout tg_citych=null,btn_fenlei=null,btn_paixu=null;
	private LinearLayout tg_zone1=null;
	private TextView txt_fenlei=null,txt_paixu=null;
	private PopupWindow popwindow=null;
	private ListView listview=null;
	/**
	 * flnow is the category value that is stored and exposed, while flshow is the label on the
	 * button. resultzone holds the last downloaded comma-separated zone list. savedcity is the
	 * city last read from storage, which onRestart compares against.
	 */
	private String citynow="",zonenow="",flnow="",flshow="",wznow="",pxnow="",keynow="",resultzone="不限范围",savedcity="";
	/**
	 * Created without a looper argument while the activity is constructed, so it runs on the UI
	 * thread after bindZone's download finishes. Picking a different zone saves it and reloads the
	 * page; picking the current zone only closes the popup.
	 */
	private Handler bindHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty response splits into a single empty entry, so the popup still shows one
			// row.
			final String[] zonelist=resultzone.split(",");
			addPop(zonelist,"");
			popwindow.showAsDropDown(tg_zone1);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(!zonenow.equalsIgnoreCase(zonelist[arg2])){
						zonenow=zonelist[arg2];
						txt_zone.setText(zonenow);
						BstUtil.setTuangouData("tuangou_zone",zonenow, Tuangou.this);
						webview.loadUrl("file:///android_asset/tuangou.html");
					}
					popwindow.dismiss();
				}
			});
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window features are requested before setContentView, because Android rejects
		// feature requests once content has been set.
		super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_PROGRESS);requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangou);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AppManager.getAppManager().addActivity(this);
		this.buildCustomLayout(Tuangou.this, R.id.tuangougrid, 1, 0);
		
		MobclickAgent.onEventBegin(this,"tuangou");
        histitle=(TextView) findViewById(R.id.histitle);
        histitle.setVisibility(View.GONE);
        
        if(BstUtil.ConnectNetwork(this))BstUtil.getPostion(this);
        
        // The stored keyword is cleared on every start, although keynow itself may still be set
        // from a cate extra below.
        BstUtil.setShareData("bstshopdata","tuangou_keynow","", this);
        
        DisplayMetrics dm = new DisplayMetrics();       
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels=dm.widthPixels;heightPixels=dm.heightPixels;
        
        tg_citych=(LinearLayout) this.findViewById(R.id.tg_citych);
        txt_city=(TextView) this.findViewById(R.id.tg_city);
        Intent intent = this.getIntent();
        citynow = (intent.getStringExtra("city") == null) ? BstUtil.getTuangouCity(this) : intent.getStringExtra("city");
        // savedcity is always the stored city, while citynow may come from the intent. onRestart
        // therefore reacts only to a change in storage, not to a difference from what is shown.
        savedcity = BstUtil.getTuangouCity(this);
        if(!citynow.equalsIgnoreCase(""))txt_city.setText(citynow);
        
        SharedPreferences app3 = getSharedPreferences("bstshopdata", 0);
		
		String cate = intent.getStringExtra("cate");
		// Without a cate extra, the saved category and its label are restored, defaulting to
		// fenlei[0]. With one, "酒店" becomes "酒店/旅游", and a cate for which inArray returns a
		// negative value, such as "火锅", also becomes the keyword.
		if(cate==null){
			flnow=app3.getString("tuangou_fenlei", TuangouCity.fenlei[0]);
		    flshow=app3.getString("tuangou_fenleishow", TuangouCity.fenlei[0]);
		}else{
			flnow=(cate.equalsIgnoreCase("酒店"))?"酒店/旅游":cate;
			flshow = cate;
			keynow=(BstUtil.inArray(cate, TuangouCity.fenlei) >=0 )?"":cate;
		}
		pxnow=app3.getString("tuangou_paixu", TuangouCity.paixu[0]);
		zonenow=app3.getString("tuangou_zone", "不限地区");
		
				
		webview=BstUtil.getWV("file:///android_asset/tuangou.html",Tuangou.this,null);
		
		LinearLayout tg_view=(LinearLayout) findViewById(R.id.tg_view);
		tg_view.addView(webview);
        
        linear=(RelativeLayout) findViewById(R.id.linear);
		tg_edt=(EditText) findViewById(R.id.tg_edt);
		tg_btn_sea=(Button) findViewById(R.id.tg_btn_sea);
        img_search=(View) this.findViewById(R.id.tg_search);
        img_search.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Even counts open the bar. Odd counts hide it and clear the keyword in the field,
				// the preference and the text box, without reloading the page.
				if(num%2==0){
					linear.setVisibility(View.VISIBLE);
				}else{
					linear.setVisibility(View.GONE);keynow="";
					BstUtil.setShareData("bstshopdata","tuangou_keynow","", Tuangou.this);
					tg_edt.setText("");
				}
				num++;
			}
        });
        
        tg_btn_sea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				keynow=tg_edt.getText().toString();
				// The keyword is saved before the reload, so the stored value matches keynow.
				BstUtil.setShareData("bstshopdata","tuangou_keynow",keynow, Tuangou.this);
				webview.loadUrl("file:///android_asset/tuangou.html");
			}
		});
		
		btn_fenlei=(LinearLayout) this.findViewById(R.id.tg_fenlei);
		// The label must be each bar's second child, or the cast fails.
		txt_fenlei=(TextView) btn_fenlei.getChildAt(1);
		btn_paixu=(LinearLayout) this.findViewById(R.id.tg_paixu);
		txt_paixu=(TextView) btn_paixu.getChildAt(1);
		
		txt_fenlei.setText(flshow);
		txt_paixu.setText(pxnow);
		
		txt_zone=(TextView) this.findViewById(R.id.tg_zone);
		txt_zone.setText(zonenow);
		tg_zone1=(LinearLayout) this.findViewById(R.id.tg_zone1);
		
		tg_citych.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent();
	        	intent.putExtra("page", "tuangou_city");
	        	// The shown city is recorded first, so onRestart reloads only if the stored city
	        	// differs when this screen returns.
	        	savedcity=citynow;
            	intent.setClass(Tuangou.this,org.welsarex.input.CityList.class);
            	startActivity(intent);
            }
        });
        
        txt_zone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
            	bindZone();
            }
        });
		
		btn_fenlei.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View v) {
				// addPop replaces popwindow and listview, so the item listener is attached after
				// it is called. popold keeps the first popup so it can still be closed after a
				// second addPop call overwrites the field.
				addPop(TuangouCity.fenlei,"fenlei");
				popwindow.showAsDropDown(v);
				final PopupWindow popold=popwindow;
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, long arg3) {
						int[] location={0,0};v.getLocationOnScreen(location);
						final String mcate=TuangouCity.fenlei[arg2];
						// Rows whose fl_d entry is empty, here "全部分类" and "购物", are applied
						// directly. Any other row opens a second list.
						if(TuangouCity.fl_d[arg2].equals("")){
							if(!flnow.equalsIgnoreCase(mcate)){
								flnow=mcate;flshow=mcate;txt_fenlei.setText(flshow);
								BstUtil.setTuangouData("tuangou_fenlei",flnow, Tuangou.this);
								BstUtil.setTuangouData("tuangou_fenleishow",flshow, Tuangou.this);
								webview.loadUrl("file:///android_asset/tuangou.html");	
							}
							popold.dismiss();
						}else{
							// open a second popup with the sub-categories next to the first one
							final String[] fl_dnow=TuangouCity.fl_d[arg2].split(",");
							addPop(fl_dnow,"fl_d");
							// The sub-list is placed at the category bar's screen x plus the row
							// width, just below the bar, so it sits beside the first list.
							popwindow.showAtLocation(v, Gravity.NO_GRAVITY,location[0]+arg1.getWidth(),location[1]+v.getHeight());
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// Row 0 ("全选" or "全部") stands for the whole main category. For
									// example, picking "火锅" under "美食" stores "美食 - 火锅" and shows
									// "火锅".
									String dcate=(arg2==0)?mcate:mcate+" - "+fl_dnow[arg2];
									if(!flnow.equalsIgnoreCase(dcate)){
										flnow=dcate;
										flshow=(arg2==0)?mcate:fl_dnow[arg2];
										txt_fenlei.setText(flshow);
										BstUtil.setTuangouData("tuangou_fenlei",flnow, Tuangou.this);
										BstUtil.setTuangouData("tuangou_fenleishow",flshow, Tuangou.this);
										webview.loadUrl("file:///android_asset/tuangou.html");
									}
									// Both popups are closed, since the first one stays open while
									// the sub-list is in use.
									popwindow.dismiss();popold.dismiss();
								}
								
							});
						}
					}
				});
			}
		});
		
		btn_paixu.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				addPop(TuangouCity.paixu,"");
				popwindow.showAsDropDown(v);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if(!pxnow.equalsIgnoreCase(TuangouCity.paixu[arg2])){
							pxnow=TuangouCity.paixu[arg2];
							txt_paixu.setText(pxnow);
							BstUtil.setTuangouData("tuangou_paixu",pxnow, Tuangou.this);
							webview.loadUrl("file:///android_asset/tuangou.html");
						}
						popwindow.dismiss();
					}
				});
			}
		});
		
	}
	
	/**
	 * The download runs off the UI thread, and its result is handed over through the resultzone
	 * field; the message carries no data. The city is URL-encoded with the platform default
	 * charset.
	 */
	private void bindZone(){
		new Thread(){
			public void run(){
				resultzone=HttpDownloader.download("http://wap.shopguide.example/tuangou/zonelist.php?city="+URLEncoder.encode(citynow));
				Message msg=bindHandler.obtainMessage();bindHandler.sendMessage(msg);
			}
		}.start();	
	}
	/**
	 * The popup is a third of the screen wide. Its height is 41 dp per row, capped at 287 dp,
	 * minus 1 dp: 4 sort options give 163 dp, and 7 categories give 286 dp. For "hotcity",
	 * "prolist" and "citylist" the cap is instead two thirds of the screen height.
	 */
	public  void addPop(String[] str, String fl) {
    	inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    	view = inflater.inflate(R.layout.popuplist, null);
    	listview=(ListView) view.findViewById(R.id.popup_list);int h=BstUtil.dip2px(this, Math.min(287,str.length*41)-1);
    	if(fl.equals("hotcity")||fl.equals("prolist")||fl.equals("citylist"))
    		h=Math.min(heightPixels*2/3, BstUtil.dip2px(this,str.length*41-1));
    	popwindow = new PopupWindow(view,widthPixels/3,h,true);
    	popwindow.setBackgroundDrawable(new BitmapDrawable()); 
    	ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
    	HashMap<String,Object> map=null;
    	for (int i=0;i<str.length; i++) {
			map=new HashMap<String,Object>();
			map.put("str",  str[i]);
			map.put("img", R.drawable.nullpic);
			// fl_d is indexed by row here, so this relies on fenlei and fl_d having the same
			// length. A row with a non-empty entry gets the arrow image.
			if(fl.equals("fenlei")&&!TuangouCity.fl_d[i].equals("")){
				map.put("img", R.drawable.gt);
			}
			if(fl.equals("hotcity")&&i==0){
			    map.put("img", R.drawable.gt);
			}
			if(fl.equals("prolist")){
			    map.put("img", R.drawable.gt);
			}
			list.add(map);
		}
		SimpleAdapter adapter=null;
		// The sub-category and "prolist" lists use the second row layout; all other lists use the
		// first.
		if(fl.equals("fl_d")||fl.equals("prolist"))adapter = new SimpleAdapter(this, list, R.layout.tuangou_list_set2, new String[] { "str", "img" }, new int[] { R.id.tg_listview, R.id.tg_listimg });
		else adapter = new SimpleAdapter(this, list, R.layout.tuangou_list_set, new String[] { "str", "img" }, new int[] { R.id.tg_listview, R.id.tg_listimg });
		listview.setAdapter(adapter);
    }
    /**
     * Works the same as the key lookup in SearchActivity, but over this screen's fields.
     */
    public String getTuangouData(String datatype){
		SharedPreferences app2 = getSharedPreferences("bstchuxingdata", 0);
		String re=app2.getString("lng", ""),lat=app2.getString("lat", "");
		if(datatype.equals("city"))re=citynow;
		else if(datatype.equals("zone"))re=zonenow;
		else if(datatype.equals("fenlei"))re=flnow;
		else if(datatype.equals("wangzhan"))re=wznow;
		else if(datatype.equals("fanwei"))re=wznow;
		else if(datatype.equals("paixu"))re=pxnow;
		else if(datatype.equals("key"))re=keynow;
		else if(datatype.equals("lng"))re=re;
		else if(datatype.equals("lat"))re=lat;
		else re="";
		return re;
	}
    public String getUserDetail(String id){
		SharedPreferences share=getSharedPreferences("bstuserdata", 0);
	    String defaultv=(id.equalsIgnoreCase("id"))?"0":"";
	    String backinfo=share.getString("bstuser_"+id, defaultv);
	    return backinfo;
	}
	public void pageGo(String page,String currentPage){
		BstUtil.pageGo(page,currentPage,Tuangou.this);
    }
	/**
	 * A pair is added only when hisExist reports the id as absent. Items are joined with "|" and
	 * ids with ",", so the nth item matches the nth id. For example, ("A","1") followed by
	 * ("B","2") gives "A|B" and "1,2".
	 */
	public void tuangouHis(String item,String id){
		SharedPreferences hisdata=getSharedPreferences("bsttuangouhis", MODE_PRIVATE);
		String histitem=hisdata.getString("itemlist", "");String hisid=hisdata.getString("idlist", "");
		if(!BstUtil.hisExist(id, hisid)){
			SharedPreferences.Editor hiseditor=hisdata.edit();
			if(histitem.equalsIgnoreCase(""))hiseditor.putString("itemlist", item);
			else hiseditor.putString("itemlist", histitem+"|"+item);
			if(hisid.equalsIgnoreCase(""))hiseditor.putString("idlist", id);
			else hiseditor.putString("idlist", hisid+","+id);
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
	protected void onDestroy() {
		// Closes the "tuangou" event that was opened in onCreate.
		MobclickAgent.onEventEnd(this,"tuangou");
		super.onDestroy();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back reads the saved city. Only when it differs from the city last read (from the
		// city picker, the city shown) is the zone reset to "不限地区" and the page reloaded.
		String city=BstUtil.getTuangouCity(this);
		if(!savedcity.equals(city)){
			savedcity=city;
			txt_city.setText(city);
			citynow=city;
			zonenow="不限地区";txt_zone.setText(zonenow);
			BstUtil.setTuangouData("tuangou_zone", zonenow, Tuangou.this);
			webview.loadUrl("file:///android_asset/tuangou.html");
		}
	}
}

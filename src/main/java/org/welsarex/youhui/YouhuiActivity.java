/*
 * Shows a coupon listing in a WebView loaded from a bundled HTML asset, with header controls to
 * pick a city, a category, a site filter and a search keyword. onCreate restores the last choices
 * from the "bstyouhuidata" preferences, wires each control, and on every real change stores the
 * value through BstUtil.setYouhuiData and reloads the page. getYouhuiData answers lookups of the
 * current choices by key, and goYouhuiDetail opens a detail screen for an id. addPop rebuilds the
 * shared popwindow and listview fields on each call, so every caller attaches its item listener to
 * listview right after calling it.
 */
package org.welsarex.youhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.tuangou.TuangouCity;

public class YouhuiActivity extends Activity {
    private WebView webview;
	private LinearLayout youhui_fenlei=null;
	private LinearLayout youhui_wangzhan=null;
	private TextView fenlei_txt,wangzhan_txt;
	private PopupWindow popwindow=null;
	private LayoutInflater inflater;
	private ListView listview=null;
	private View view;
	private String cityname=null;
	private LinearLayout youhui_citych;
	private TextView youhui_city;
	private EditText youhui_edit;
    private Button youhui_sea;
    private RelativeLayout youhui_linear;
    /**
     * Tap counter for the search icon: an even count shows the search bar, an odd count hides it.
     */
    private int num=0;
    private ImageView youhui_search;
    /**
     * Screen size in pixels, read once in onCreate and used by addPop to size popups.
     */
    private int widthPixels=0;
    private int heightPixels=0;
    /**
     * Current category, site and sort choices; pxnow is restored from preferences but no control
     * in this activity changes it.
     */
    private String flnow="";
    private String wznow="";
    private String pxnow="";
    private String keyword="";
    /**
     * City name to code, filled in onCreate from the fields after the underscore in citystr.
     */
    private HashMap<String, String> yhcidycode=new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhuiquan);
		
		youhui_fenlei=(LinearLayout)findViewById(R.id.youhui_fenlei);
		youhui_city=(TextView)findViewById(R.id.youhui_city);
		fenlei_txt=(TextView)findViewById(R.id.fenlei_txt);
		wangzhan_txt=(TextView)findViewById(R.id.wangzhan_txt);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		
		// The defaults apply on first run: Beijing and the first entry of each TuangouCity list.
		SharedPreferences youhuidata=getSharedPreferences("bstyouhuidata",0);
		cityname=youhuidata.getString("youhuicity_name", "北京");
		flnow=youhuidata.getString("youhui_fenlei", TuangouCity.fenlei_youhui[0]);
		wznow=youhuidata.getString("youhui_wangzhan", TuangouCity.wangzhan[0]);
		pxnow=youhuidata.getString("youhui_paixu", TuangouCity.paixu[0]);
		youhui_city.setText(cityname);
		fenlei_txt.setText(flnow);
		wangzhan_txt.setText(wznow);
		
		webview=BstUtil.getWV("file:///android_asset/youhui.html", this, null);
		LinearLayout tg_view=(LinearLayout)findViewById(R.id.youhui_view);
		tg_view.addView(webview);
		
		// Each entry has the form "name_code".
		String citystr="上海_21,北京_10,重庆_23,成都_28,长沙_731,长春_431,大连_411,福州_591,广州_20,杭州_571,哈尔滨_451,合肥_551,海口_898,济南_531,兰州_931,南京_25,宁波_574,南昌_791,青岛_532,深圳_755,苏州_512,沈阳_24,石家庄_311,天津_22,太原_351,武汉_27,无锡_510,西安_29,厦门_592,珠海_756,郑州_371,昆明_871,烟台_535,常州_519,贵阳_851,南宁_771,扬州_514,温州_577";
		final String[] citylist=citystr.split(",");
		// A second split gives a separate array, so overwriting entries with bare names leaves
		// citylist untouched.
		final String[] selection=citystr.split(",");
		for(int i=0;i<citylist.length;i++){
			// The greedy groups split at the last underscore, so "上海_21" yields name 上海 and code
			// 21; an entry without an underscore would stay whole in selection.
			Pattern p=Pattern.compile("(.*)_(.*)");
			Matcher m=p.matcher(citylist[i]);
	        if(m.find())
	        {
	        	yhcidycode.put(m.group(1), m.group(2));
	        	selection[i]=m.group(1);
	        }
		}
		
		youhui_citych=(LinearLayout)findViewById(R.id.yh_citych);
		youhui_citych.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					new AlertDialog.Builder(YouhuiActivity.this)
			        .setTitle("选择城市")
			        .setItems(selection, new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			        		// Picking the city already shown does nothing, which avoids a needless
			        		// reload.
			        		if(!cityname.equalsIgnoreCase(selection[which])){
			        			cityname=selection[which];
			        			youhui_city.setText(cityname);
				        		BstUtil.setYouhuiData("youhuicity_name", selection[which], YouhuiActivity.this);
				            	webview.loadUrl("file:///android_asset/youhui.html");
			        		}
			            }
			        }).show();
				} catch (Exception e) {
				   e.printStackTrace();
				}
			}
		});
		
		youhui_search=(ImageView)findViewById(R.id.youhui_search);
		youhui_linear=(RelativeLayout)findViewById(R.id.youhui_linear);
		youhui_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First tap (num 0) shows the bar; second tap (num 1) hides it and clears the
				// keyword, so lookups fall back to the category.
				if(num%2==0){
					youhui_linear.setVisibility(View.VISIBLE);
				}else{
					youhui_linear.setVisibility(View.GONE);
					youhui_edit.setText("");
					keyword="";
				}
				num++;
			}
		});
		youhui_sea=(Button)findViewById(R.id.youhui_btn_sea);
		youhui_edit=(EditText)findViewById(R.id.youhui_edt);
		youhui_sea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword=youhui_edit.getText().toString();
				// keyword is overwritten before this check, so an empty submit also clears any
				// earlier search text, though only a non-empty one reloads the page.
				if(keyword!=null&&!keyword.equalsIgnoreCase("")){
					webview.loadUrl("file:///android_asset/youhui.html");
				}
				else{
					Toast.makeText(YouhuiActivity.this, "请输入搜索关键词", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		youhui_fenlei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				addPop(TuangouCity.fenlei_youhui,"fenlei");
				popwindow.showAsDropDown(v);
				// Keeps the first popup, because opening a subcategory list through addPop
				// replaces popwindow.
				final PopupWindow popold=popwindow;
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
						int[] location=new int[2];
						v.getLocationOnScreen(location);
						final String mcate=TuangouCity.fenlei_youhui[position];
						// An empty entry in fl_d_youhui means the category has no subcategories,
						// so it is chosen directly.
						if(TuangouCity.fl_d_youhui[position].equals("")){
							if(!flnow.equalsIgnoreCase(mcate)){
								flnow=mcate;
								fenlei_txt.setText(flnow);
								BstUtil.setYouhuiData("youhui_fenlei", flnow, YouhuiActivity.this);
								webview.loadUrl("file:///android_asset/youhui.html");
							}
							popold.dismiss();
						}else{
							// category has subcategories: show them in a second popup beside the first
							final String[] fl_dnow=TuangouCity.fl_d_youhui[position].split(",");
							addPop(fl_dnow,"fl_d");
							// Places the second list level with the bottom of the header control,
							// shifted right by the width of the tapped row.
							popwindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+itemView.getWidth(), location[1]+v.getHeight());
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> subParent, View subView, int subPosition, long subId) {
									// The first sub-item stands for the parent category, so it
									// selects mcate rather than its own text.
									if(subPosition==0&&!flnow.equalsIgnoreCase(mcate)){
										flnow=mcate;
										fenlei_txt.setText(flnow);
										BstUtil.setYouhuiData("youhui_fenlei", flnow, YouhuiActivity.this);
										webview.loadUrl("file:///android_asset/youhui.html");
									}
									else if(!flnow.equalsIgnoreCase(fl_dnow[subPosition])){
										flnow=fl_dnow[subPosition];
										fenlei_txt.setText(flnow);
										BstUtil.setYouhuiData("youhui_fenlei", flnow, YouhuiActivity.this);
										webview.loadUrl("file:///android_asset/youhui.html");
									}
									// Both levels close after any choice, even when it matches the
									// current one.
									popwindow.dismiss();
									popold.dismiss();
		                        }
		                    });
						}
					}
				});
			}
		});
		
		youhui_wangzhan=(LinearLayout)findViewById(R.id.youhui_wangzhan);
		youhui_wangzhan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// An empty type gives blank icons and the default row layout.
				addPop(TuangouCity.wangzhan,"");
				popwindow.showAsDropDown(v);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						if(!wznow.equalsIgnoreCase(TuangouCity.wangzhan[position])){
							wznow=TuangouCity.wangzhan[position];
							wangzhan_txt.setText(wznow);
							BstUtil.setYouhuiData("youhui_wangzhan", wznow, YouhuiActivity.this);
							webview.loadUrl("file:///android_asset/youhui.html");
						}
						popwindow.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Every unknown key yields "". For "keyword" the search text wins; with no text the category
	 * is used, except "全部分类", which gives "". "lng" and "lat" come from the "bstchuxingdata"
	 * preferences only when the chosen city equals BstUtil.getCurrentCity, so coordinates from
	 * another city are never returned.
	 */
	public String getYouhuiData(String key){
		SharedPreferences bstchuxingdata=getSharedPreferences("bstchuxingdata",0);
		String lng=bstchuxingdata.getString("lng", "");
		String lat=bstchuxingdata.getString("lat", "");
		String curcity=BstUtil.getCurrentCity(this);
		return key.equals("city")?cityname
				:key.equals("fanwei")?wznow
				:key.equals("paixu")?pxnow
				:key.equals("keyword")?(keyword!=null&&!keyword.equalsIgnoreCase("")?keyword:(flnow.equalsIgnoreCase("全部分类")?"":flnow))
				:(key.equals("lng")&&cityname.equalsIgnoreCase(curcity))?lng
				:(key.equals("lat")&&cityname.equalsIgnoreCase(curcity))?lat
				:"";
	}
	
	/**
	 * YouhuiDetail receives the id under the extra "id".
	 */
	public void goYouhuiDetail(String id){
		Intent intent = new Intent();
		intent.setClass(this, YouhuiDetail.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
	
	/**
	 * Builds a new focusable popup holding a list of items and stores it, with its list view, in
	 * the shared fields, replacing the previous ones.
	 */
	public void addPop(String[] items,String type){
		inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popuplist, null);
		listview=(ListView)view.findViewById(R.id.popup_list);
		// Rows are 41dp with 1dp removed, capped at seven rows: 3 items give 122dp and 10 items
		// give 286dp, converted to pixels.
		int h=BstUtil.dip2px(this, (Math.min(41*7-1, 41*items.length-1)));
		// These types are capped at two thirds of the screen height instead of seven rows.
		if(type.equals("hotcity")||type.equals("prolist")||type.equals("citylist")){
			h=Math.min(heightPixels*2/3,BstUtil.dip2px(this,(41*items.length-1)));
		}
		// Width is two fifths of the screen, dividing first, so 1080 pixels gives 216*2 = 432.
		popwindow=new PopupWindow(view, widthPixels/5*2, h, true);
		// A background drawable lets the focusable popup close on an outside touch or the back
		// key.
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<items.length;i++){
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("str", items[i]);
			map.put("img", R.drawable.nullpic);
			// Indexes fl_d_youhui by row, so for "fenlei" the items must line up with
			// TuangouCity.fenlei_youhui; an arrow marks rows that have subcategories.
			if(type.equals("fenlei")&&!TuangouCity.fl_d_youhui[i].equals("")){
				map.put("img",R.drawable.gt);
			}
			if(type.equals("hotcity")&&i==0){
				map.put("img", R.drawable.gt);
			}
			if(type.equals("prolist")){
				map.put("img", R.drawable.gt);
			}
			list.add(map);
		}
		SimpleAdapter adapter;
		// Subcategory and "prolist" popups use the second row layout; all others share the first.
		if(type.equals("fl_d")||type.equals("prolist")){
			 adapter = new SimpleAdapter(this, list, R.layout.tuangou_list_set2, new String[]{"str","img"},
					new int[]{R.id.tg_listview,R.id.tg_listimg});
		}
		else{
		 adapter = new SimpleAdapter(this, list, R.layout.tuangou_list_set, new String[]{"str","img"},
				new int[]{R.id.tg_listview,R.id.tg_listimg});
		}
		listview.setAdapter(adapter);
	}
}

/*
 * Shows one product's detail screen, starting from the values passed in the launching Intent and
 * filling in more once a background download returns. onCreate reads the extras, sizes the main
 * image, wires the buttons and calls bindData. bindData fetches JSON on a worker thread and hands
 * off to bindHandler, whose bindData_do parses it on the UI thread into shared fields and the
 * comlist grid data. The buttons and grid taps open ShopDetail with a URL tagged with the stored
 * user id. ImgDetailShow, exposed to page script as "myjs", toggles a full-screen WebView of
 * imgdetail, and the back key closes that overlay before it closes the activity.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.imgloader.AsynImageLoader;

public class ShopDetailPage extends Activity {
	
	/**
	 * Most of these are copied from the Intent in onCreate; imgdetail, shopurl, shopnick, shoppic
	 * and the three scores stay null until bindData_do parses resultData.
	 */
	private String url,id,pic,dprice,price,zhekou,name,shoppic,shopnick,shopurl,imgdetail,credit;
	private String  item_score,service_score,delivery_score,resultData,bstuser_id;
	private ImageView mainimg;
	private AsynImageLoader asynImageLoader=new AsynImageLoader();
	private WebView webView,bigimgview,backview;
	private RelativeLayout shop_d_main;
	private LinearLayout shop_d_default;
	private int widthPixels;
	/**
	 * Overlay state for bigimgview: 0 means it is not attached to shop_d_main, 1 means it is;
	 * every add or remove flips it with 1-bigshow.
	 */
	private int bigshow=0;
	private GridView shop_d_com;
	/**
	 * One map per "comitem" entry, filled by bindData_do; the grid adapter and the item click
	 * handler both index into it by position.
	 */
	private ArrayList<HashMap<String, Object>> comlist=new ArrayList<HashMap<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls have to stay
        // above it.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shopdetailpage);
        MobclickAgent.onEvent(this,"shop_detail");
        Intent intent = this.getIntent();
    	url=intent.getStringExtra("url"); //得到通过Intent传递过来的值并解析
    	id=intent.getStringExtra("id"); //得到通过Intent传递过来的值并解析
    	// The "pic" extra must be present, since replace is called on it directly; for example
    	// "abc_m.jpg" or "abc_160x160.jpg" both become "abc_400x400.jpg".
    	pic=intent.getStringExtra("pic").replace("_m.jpg", "_400x400.jpg").replace("_160x160.jpg", "_400x400.jpg"); //得到通过Intent传递过来的值并解析
    	name=intent.getStringExtra("title");
    	dprice=intent.getStringExtra("dprice");
    	zhekou=intent.getStringExtra("zhekou");
    	price=intent.getStringExtra("price");
    	credit=intent.getStringExtra("credit");
    	
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		shop_d_main=(RelativeLayout) findViewById(R.id.shop_d_main);
		shop_d_default=(LinearLayout) findViewById(R.id.shop_d_default);
		//WebView_Img//
		webView=(WebView) findViewById(R.id.shop_d_imgdetail);
		webView.getSettings().setJavaScriptEnabled(true);
		// Registering the activity under "myjs" lets script in the detail page call its public
		// methods such as ImgDetailShow; bigimgview gets the same binding so its page can call it
		// to close the overlay.
		webView.addJavascriptInterface(this, "myjs");
		//WebView_Img//
		//-------bigimg------//
		bigimgview=new WebView(this);
		bigimgview.getSettings().setJavaScriptEnabled(true);
		bigimgview.addJavascriptInterface(this, "myjs");
		bigimgview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		//-------bigimg------//
		
		//-------back------//
		if(url.contains("s.click.taobao.com")){
			RelativeLayout backshow=(RelativeLayout) findViewById(R.id.shop_d_num);
			ProgressDialog pDialog_back=new ProgressDialog(this);
			// Only for URLs containing that substring, a WebView built by BstUtil.getWV for this
			// item id is placed inside the shop_d_num layout.
			backview=BstUtil.getWV("http://wap.shopserver.example/tmall/getcrate.php?id="+id,this,pDialog_back);
			backshow.addView(backview);
		}
		//-------back------//
		
        //-------main_img------//
        mainimg=(ImageView) findViewById(R.id.shop_d_mainimg);
    	LayoutParams para = mainimg.getLayoutParams();
	    // Makes the main image a square that spans the screen width minus 10 pixels, e.g. 470x470
	    // on a 480-pixel-wide screen.
	    para.width = widthPixels-10;
	    para.height = widthPixels-10;
	    mainimg.setLayoutParams(para);
	    asynImageLoader.showImageAsyn(mainimg,pic, R.drawable.imgloading);
	    //-------main_img------//
	    
	  //-------bstuser_id------//
	    SharedPreferences settings = getSharedPreferences("bstuserdata", 0);
	    // Falls back to "0" when no user id has been saved, so the URLs built below always carry
	    // some unid value.
	    bstuser_id=settings.getString("bstuser_id","0");
	  //-------bstuser_id------//
	    
	    //-------back_btn------//
        Button backBut=(Button) findViewById(R.id.shop_d_back);
        backBut.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
    			finish();
    		}
    	});
        //-------back_btn------//
        
        //-------buy_btn------//
        Button buyBut=(Button) findViewById(R.id.shop_d_buy);
        buyBut.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        Intent intent=new Intent();
    	intent.putExtra("url",url+"&unid="+bstuser_id+"&ttid=TTID_PLACEHOLDER");	//向ShopDetail传递url串
    	intent.putExtra("id",id);
    	intent.setClass(ShopDetailPage.this, ShopDetail.class);//指定intent要启动的类
    	startActivity(intent);//启动Activity
    		}
    	});
        //-------buy_btn------//
        
        //-------shopgo_btn------//
        LinearLayout shopbtn=(LinearLayout) findViewById(R.id.shop_d_goshop);
        shopbtn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        Intent intent=new Intent();
    	// shopurl is only assigned once bindData_do has parsed the response, so this handler
    	// depends on the download having finished.
    	intent.putExtra("url",shopurl+"&unid="+bstuser_id+"&ttid=TTID_PLACEHOLDER");	//向ShopDetail传递url串
    	intent.putExtra("id",id);
    	intent.setClass(ShopDetailPage.this, ShopDetail.class);//指定intent要启动的类
    	startActivity(intent);//启动Activity
    		}
    	});
        //-------shopgo_btn------//
        
        //-------comment_grid------//
        shop_d_com=(GridView) findViewById(R.id.shop_d_comgrid);
        //-------comment_grid------//
        //connect_网络连接
        BstUtil.connectNetwork(this);
        bindData();
    }
    
  //--------------绑定数据----------------------
    /**
     * 绑定数据的方法
     */
    private void bindData() {
	// The download runs off the UI thread; resultData is written here first and the message is
	// sent only afterwards, so the handler reads the finished string.
	new Thread() {
	public void run() {
    resultData=HttpDownloader.download("http://wap.shopserver.example/tmall/itemget.php?id="+id);
	Message msg = bindHandler.obtainMessage();
	bindHandler.sendMessage(msg); // 向Handler发送消息,更新UI
		}
	}.start();
    }

    /**
     * Handler对象，用来接收消息～
     */
    private Handler bindHandler = new Handler() {
        // Created on the main thread with the activity, so this runs on the UI thread, where
        // bindData_do can touch views.
        public void handleMessage(Message msg) {
    	    bindData_do();
        }
    };

    public void bindData_do(){
    	//-------main_name------//
        TextView nametext=(TextView) findViewById(R.id.shop_d_name);
        nametext.setText(name);
        //-------main_name------//
        
        //-------main_dprice------//
        TextView dpricetext=(TextView) findViewById(R.id.shop_d_dprice);
        dpricetext.setText("￥ "+dprice);
        //-------main_dprice------//
        
        //-------main_zhekou------//
        TextView zhekoutext=(TextView) findViewById(R.id.shop_d_zhekou);
        zhekoutext.setText(" ("+zhekou+"折)");
        //-------main_zhekou------//
        
        //-------main_credit------//
        int imageratearr[]=new int[]{
        		R.drawable.credit_1,
        		R.drawable.credit_2,
        		R.drawable.credit_3,
        		R.drawable.credit_4
        };
        
        // credit must parse as an integer; parseInt runs before the try block, so non-numeric text
        // throws out of bindData_do. Levels of 0 or below draw no icons.
        int level=Integer.parseInt(credit);
	    if(level>0){
		    int x;
		    // Splits the level into an icon kind x and a count y from 1 to 5. For level 7: 7%5 is
		    // 2, so x=1 and y=2, giving two credit_2 icons. For level 10: x=1 and y=5, giving five
		    // credit_2 icons. With four drawables, x stays in range for levels 1 to 20.
		    if(level%5==0){
		    	x=(level/5)-1;
		    }else{
		    	 x=(int) Math.floor(level/5);
		    }
		    int y; 
		    if(level%5==0){
		    	y=5;
		    }else{
		    	 y=level%5;
		    }
		    LinearLayout shop_d_credit=(LinearLayout) findViewById(R.id.shop_d_credit);
		    for (int i = 0; i < y; i++)
			{
				ImageView imgViewnow = new ImageView(this);
				imgViewnow.setImageResource(imageratearr[x]);
				imgViewnow.setScaleType(ScaleType.CENTER);
				imgViewnow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				shop_d_credit.addView(imgViewnow);
			}

	    }
        //-------main_credit------//
        
        try{
			// Reads the top-level object key by key; keys not listed are skipped with skipValue so
			// the reader stays aligned with the stream.
			JsonReader reader=new JsonReader(new StringReader(resultData));
			reader.beginObject();
				while(reader.hasNext()){
					String tagname=reader.nextName();
					if(tagname.equals("imgdetail")){
						imgdetail=reader.nextString();
					}else if(tagname.equals("shopurl")){
						shopurl=reader.nextString();
					}else if(tagname.equals("shopnick")){
						shopnick=reader.nextString();
					}else if(tagname.equals("shoppic")){
						shoppic=reader.nextString();
						 //------商家头像-----
				        ImageView shopimg=(ImageView) findViewById(R.id.shop_d_shopimg);
				        // The shop avatar starts loading as soon as its key is read, before the
				        // rest of the object is parsed.
				        asynImageLoader.showImageAsyn(shopimg,shoppic, R.drawable.imgloading);
				        //------商家头像-----
					}else if(tagname.equals("item_score")){
						item_score=reader.nextString();
					}else if(tagname.equals("service_score")){
						service_score=reader.nextString();
					}else if(tagname.equals("delivery_score")){
						delivery_score=reader.nextString();
					}else if(tagname.equals("comitem")){
						// Each element of the "comitem" array becomes one map; fields other than
						// the five listed are skipped, so a map may lack some keys.
						reader.beginArray();
						while (reader.hasNext()){
			    			HashMap<String,Object> map = new HashMap<String,Object>();
			    			reader.beginObject();
							while(reader.hasNext()){
			    				String name=reader.nextName();
			                    if(name.equals("track_iid")){
			                    	map.put("track_iid",reader.nextString());
					            }else if(name.equals("item_pictrue")){
					            	// The stored picture URL gets "_b.jpg" appended, and price and
					            	// count are stored as ready-to-show text, since the adapter
					            	// binds these strings directly.
					            	map.put("item_pictrue",reader.nextString().toString()+"_b.jpg");
					            }else if(name.equals("item_price")){
					            	map.put("item_price"," ￥"+reader.nextString().toString()+" ");
					            }else if(name.equals("sell_count")){
					            	map.put("sell_count","已售:"+reader.nextString().toString());
					            }else if(name.equals("item_url")){
					            	map.put("item_url",reader.nextString());
					            }
			                    else {
					            	reader.skipValue();
					            }
			                 }
			                reader.endObject();
			                comlist.add(map);
			    		}
			    		reader.endArray();		
					}else {
						reader.skipValue();
					}
				}
			reader.endObject();	
			
			//-------shop------//
	        TextView shop_d_shop=(TextView) findViewById(R.id.shop_d_shop);
	        // The text fields are filled only after the whole object has been read; if parsing
	        // throws, none of them are set and the default layout stays visible.
	        shop_d_shop.setText(shopnick);
	        //-------shop------//
	        
	        //-------tpisc------//
	        TextView shop_d_item_s=(TextView) findViewById(R.id.shop_d_item_s);
	        shop_d_item_s.setText(item_score);
	        //-------tpisc------//
	        
	        //-------tservice------//
	        TextView shop_d_service_s=(TextView) findViewById(R.id.shop_d_service_s);
	        shop_d_service_s.setText(service_score);
	        //-------tservice------//
	        
	        //-------tdelivery------//
	        TextView shop_d_delivery_s=(TextView) findViewById(R.id.shop_d_delivery_s);
	        shop_d_delivery_s.setText(delivery_score);
	        //-------tdelivery------//
	        
	        //-------img_detail------//
	        webView.loadData(imgdetail, "text/html", "UTF-8");
	        //-------img_detail------//
	        
	        //-------comlist------//
	        shop_d_com=(GridView) findViewById(R.id.shop_d_comgrid);
	        SimpleAdapter adapter= new SimpleAdapter(ShopDetailPage.this,
	        	    comlist,    													//数据来源 
	        	    R.layout.shopcomitem,
	        	    new String[]{"item_pictrue","item_price","sell_count"},
	        	    new int[] {
	        		R.id.shop_com_img,
	        		R.id.shop_com_price,
	        		R.id.shop_com_txt
	        	    }
	        	);
	        adapter.setViewBinder(new ViewBinder(){
            		public boolean setViewValue(View view, Object data, String textRepresentation){
            			// Only image views with String data are handled here; returning false lets
            			// SimpleAdapter apply its own text binding to the price and count views.
            			if( (view instanceof ImageView) & (data instanceof String) ){
            	            ImageView iv = (ImageView) view;
            	            
            	            LayoutParams para = iv.getLayoutParams();
            	    	    // Sizes each thumbnail as a square a third of the screen width less 42
            	    	    // pixels; on a 480-pixel screen that is 438/3, or 146 pixels.
            	    	    para.width = (int)(Math.floor(widthPixels-42)/3);
            	    	    para.height = (int)(Math.floor(widthPixels-42)/3);
            	    	    iv.setLayoutParams(para);
            	    	    
            	            asynImageLoader=new AsynImageLoader();
            	            
            	            String uri = data.toString();
            	            asynImageLoader.showImageAsyn(iv,uri, R.drawable.imgloading);
            	            return true;
            			}else{
            	            return false;
            			}    
            		} 
	        	 });
	        shop_d_com.setAdapter(adapter);
	        shop_d_com.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long idnow) {
						// Relies on comlist keeping the same order as the adapter rows, since
						// position indexes it directly.
						String urlnow=(String) comlist.get(position).get("item_url");
						Intent intent=new Intent();
				    	intent.putExtra("url",urlnow+"&unid="+bstuser_id+"&ttid=TTID_PLACEHOLDER");	//向ShopDetail传递url串
				    	intent.putExtra("id",id);
				    	intent.setClass(ShopDetailPage.this, ShopDetail.class);//指定intent要启动的类
				    	startActivity(intent);
					}
				});
	        //-------comlist------//
	        
	      //-------invisible default_img------//
	        shop_d_default.setVisibility(View.INVISIBLE);
	        // GONE also frees the layout space of the placeholder, not just hiding it.
	        shop_d_default.setVisibility(View.GONE);
	        //-------invisible default_img------//
	    }catch(Exception e1){
	    	e1.printStackTrace();
        }
        
        
    }
  //--------------绑定数据----------------------
    
  //--------------大图显示----------------------
    /**
     * ImgDetailShow的方法
     */
    public void ImgDetailShow() {
    	// Calls from page script do not arrive on the UI thread, so the change is posted through
    	// imgHandler instead of touching views here.
    	Message msg = new Message();
    	imgHandler.sendMessage(msg); // 向Handler发送消息,更新UI
    }
    /**
     * Handler对象，用来接收消息～
     */
    private Handler imgHandler = new Handler() {
        public void handleMessage(Message msg) {
        	try{
        		 // When hidden, loads imgdetail into bigimgview and attaches it full-size at the
        		 // top of shop_d_main; otherwise detaches it. Either way bigshow is flipped
        		 // afterwards.
        		 if(bigshow==0){
        			RelativeLayout.LayoutParams oParams = new RelativeLayout.LayoutParams(
             				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        			oParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        			bigimgview.loadData(imgdetail, "text/html", "UTF-8");
        			shop_d_main.addView(bigimgview, oParams);
        		}else{
        			shop_d_main.removeView(bigimgview);
        		}
        		bigshow=1-bigshow;
           	}catch (Exception e) {
               	e.printStackTrace();
           	}
        }
    };
  //--------------大图显示----------------------
    public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back first closes an open overlay and keeps the activity; only when no overlay is
			// showing does it finish the activity.
			if(bigshow==1){
				shop_d_main.removeView(bigimgview);
        		bigshow=1-bigshow;
			}else{
				finish();
			}
		}else{
			// Other keys keep the default handling and its return value.
			flag=super.onKeyDown(keyCode, event);	
		}
		return flag;
	}
    
    public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Both WebViews drop their caches whenever the activity comes to the foreground, and again
		// in onPause when it leaves.
		webView.clearCache(true);
		bigimgview.clearCache(true);
		System.gc();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		bigimgview.clearCache(true);
		System.gc();
	}
	
	protected void onDestroy(){
		super.onDestroy();
	 }
}

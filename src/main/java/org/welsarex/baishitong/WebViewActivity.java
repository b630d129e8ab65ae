/*
 * Shows one page in a WebView, chosen by the launching Intent's "url" extra, and serves as the
 * native side for that page. onCreate builds the view through BstUtil.getWV and sets up the header
 * button according to the URL. back_do maps the current page to a finish, a page-script call,
 * history back, or a parent page. The public methods take and return plain strings and send
 * results back by loading "javascript:" URLs that set innerHTML or call page functions. History
 * and favourites are kept in SharedPreferences as comma-joined lists, newest first. Dialog picks
 * and background threads reach the UI through Handler fields whose messages carry delimited
 * strings.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.gongjiao.BusUtils;
import org.welsarex.gongjiao.GongJiao;
import org.welsarex.nearby.MapResult;
import org.welsarex.scanner.CaptureActivity;

/**
 * Every field is per instance; urlnavigation is filled once in the constructor and only read after
 * that.
 */
public class WebViewActivity extends PathMenu {
	
	 private BusUtils busUtils;
	 /**
	  * A digit string read in onCreate from "bstshezhi"/"zsp_order" (default "0"), replaced by
	  * zsp_order_do and returned as is by getZsporder.
	  */
	 private String zsp_order;
	 
	private static final int NOTIFICATION_ID = 18;
	
	 //Progress 进度条
    private ProgressBar Pbar;
	
	/**
	 * These three are copied from Intent extras in onCreate and become "" when the extra is
	 * missing, so the later equalsIgnoreCase and contains calls never see null.
	 */
	private String baikecate;
	private String shopkeyword;
	private String title;
	/**
     * 定义返回按钮和头部按钮
     */
    private TextView backbtn,topbtn;
    private TextView maintitle;
    private RelativeLayout shop_dbg;

    /**
     * Prefix for bundled asset pages; back_do and the header buttons append bare page names such
     * as "haomasearch.html" to it.
     */
    final private String BASEURL = "file:///android_asset/";
    /**
     * 定义相应的 要显示的 url
     */
    private String urlnow = "";	
    /**
     * Maps a page's base name (the file name without ".html") to the base name of its parent page;
     * back_do reads it when no earlier rule matches the current URL.
     */
    private HashMap<String,String> urlnavigation = new HashMap<String,String>();
	/**
     * SharedPreferences 的读写模式
     */
    private static final int SHARE_MODE = Context.MODE_PRIVATE;
  //取得WebView的对象
    private WebView webView;
    /**
     * Handed to BstUtil.getWV together with the start URL; this class never shows or dismisses it
     * directly.
     */
    private ProgressDialog pDialog; // 进度条
    
    /**
     * Some entries form chains: lv_comment leads back to lv_singlespot, which leads back to
     * lv_spot. tuangoucity_d leads to tuangoucity, which leads to tuangou.
     */
    public WebViewActivity() { 
   	   urlnavigation.put("identity","chinfo"); //身份证办理
   	   urlnavigation.put("phone","chinfo"); //电话
   	   urlnavigation.put("postcode","chinfo"); //邮编
    	
   	   urlnavigation.put("lv_singlespot","lv_spot"); //单个景点
   	   urlnavigation.put("lv_comment","lv_singlespot");
   	   
   	   urlnavigation.put("hotellist","hotel"); //酒店列表
   	   urlnavigation.put("hotelorder","hotelinfo"); //酒店预订
   	   urlnavigation.put("grouphotel","hotel"); //团购酒店
   	   urlnavigation.put("grouphotellist","hotel"); //团购酒店
   	   urlnavigation.put("grouphotelinfo","grouphotellist"); //团购酒店详情
   	   urlnavigation.put("planelist","plane"); 
   	   urlnavigation.put("planeinfo","planenews");
   	   urlnavigation.put("outplanelist","outplane");
   	   urlnavigation.put("changtulist","changtu");

   	   urlnavigation.put("baikeinfo","baikecate"); //百科详细列表
   	   urlnavigation.put("baikesearchinfo","baikesearch"); //百科搜索详细
   	   urlnavigation.put("baikefavinfo","baikefav"); //百科收藏详细
   	   urlnavigation.put("haomasearch","haoma"); //号码搜索
   	   urlnavigation.put("tuangoucate","tuangou");
   	   urlnavigation.put("tuangoucity","tuangou");
   	   urlnavigation.put("tuangoucity_d","tuangoucity");
   		    
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        
    	// Android requires window features to be requested before setContentView, so these two
    	// calls must stay ahead of it.
    	requestWindowFeature(Window.FEATURE_PROGRESS);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
               
        setContentView(R.layout.shop);   
  
          AppManager.getAppManager().addActivity(this);
          RelativeLayout shopView = (RelativeLayout) findViewById(R.id.shopView);    
          // The int has a zero alpha byte, so the colour drawn is fully transparent and not opaque
          // white.
          shopView.setBackgroundColor(0xffffff);
          backbtn = (TextView) findViewById(R.id.shopback);
          topbtn = (TextView) findViewById(R.id.myshop);
          maintitle = (TextView) findViewById(R.id.title);
          shop_dbg = (RelativeLayout) findViewById(R.id.shop_dbg);
          
          //获取 Intent 传过来的参数
          Intent intent = getIntent();        
          //通过键取出 相应的值
          urlnow = intent.getStringExtra("url") == null ? "" : intent.getStringExtra("url");        
          baikecate = intent.getStringExtra("baikecate") == null ? "" : intent.getStringExtra("baikecate");
          shopkeyword = intent.getStringExtra("shopkeyword") == null ? "" : intent.getStringExtra("shopkeyword");
          //由菜单决定使用何种头部及底部
          title = intent.getStringExtra("title")==null ? "" : intent.getStringExtra("title");
          maintitle.setText(title);
          
          // Loaded here so getZsporder has a value before the page first asks for it.
          zsp_order = BstUtil.getShareData("bstshezhi","zsp_order","0",this);	
          
          pDialog = new ProgressDialog(this);
          // The WebView is created in code with the start URL and added to shopView, not inflated
          // from the layout.
          webView = BstUtil.getWV(urlnow,this,pDialog);
          shopView.addView(webView);   
        
          //获取ProgressBar的实例
          Pbar = (ProgressBar)findViewById(R.id.webviewbar);   
          if (!urlnow.contains("http://") && !urlnow.contains("https://")){
        	  Pbar.setVisibility(View.GONE);
          }else{   
        	  webView.setWebChromeClient(new WebChromeClient(){  
        	      public void onProgressChanged(WebView view, int newProgress) {  
        	        
        	    	 // Shows the bar again when a new load reports under 100 after an earlier load
        	    	 // hid it. At exactly 100 it is hidden again.
        	    	 if ( newProgress < 100&&   Pbar.getVisibility() == View.GONE)      
        	    	 {      
        	    	      Pbar.setVisibility(View.VISIBLE);  
        	    	 }      
        	    	      Pbar.setProgress(newProgress);  
        	    	      if (newProgress == 100) {  
        	    	    	  Pbar.setVisibility(View.GONE);  
        	    	      }       
        	    }});  	
          
          }
          
          backbtn.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				// For a fixed set of titles (menu labels picked by index from MenuList.menu_txt,
  				// plus one literal), the header back button finishes at once. It skips back_do's
  				// URL rules, which the hardware back key still follows.
  				if(title.equalsIgnoreCase(MenuList.menu_txt[33]) || title.equalsIgnoreCase(MenuList.menu_txt[17]) || title.equalsIgnoreCase(MenuList.menu_txt[16]) || title.equalsIgnoreCase(MenuList.menu_txt[28]) ||  title.equalsIgnoreCase(MenuList.menu_txt[27]) || title.equalsIgnoreCase("精品小说") || title.equalsIgnoreCase(MenuList.menu_txt[25])){
  					finish();
  				}else{
  					back_do();								
  				}
  			}
  		   });  
          
          if (urlnow.contains("http://")){
        	  // Listed titles keep the shop_dbg bar but lose the top button. Any other http page
        	  // hides the whole shop_dbg bar.
        	  if(title.equalsIgnoreCase("抽奖活动") || title.equalsIgnoreCase("机票订单") || title.equalsIgnoreCase(MenuList.menu_txt[33]) || title.equalsIgnoreCase("精品小说") || title.equalsIgnoreCase(MenuList.menu_txt[17]) || title.equalsIgnoreCase(MenuList.menu_txt[27]) || title.equalsIgnoreCase(MenuList.menu_txt[16]) || title.equalsIgnoreCase(MenuList.menu_txt[28]) ){
	       		  topbtn.setVisibility(View.GONE);
		       }else{
		    	  shop_dbg.setVisibility(View.GONE);
		       }
          }else if (urlnow.contains("baike")){
        	  shop_dbg.setVisibility(View.GONE);
          }else if (urlnow.contains("kuaidi.html")){
        	  // The scanner's result comes back through onActivityResult with request code 0,
        	  // which fills the page's tracking-number field.
        	  topbtn.setOnClickListener(new OnClickListener() {
      			public void onClick(View v) {
      				scanCode();
      			}
      		   });
          }else if (urlnow.contains("myfav.html")){
        	  topbtn.setText("删除");
        	  topbtn.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			// The arguments are a preferences file and key, which DeleteHistory receives
        			// as its historyType and historyName extras.
        			deleteHis("youhushopfav","tbfav_idlist");
        		}
         });
          }else if (urlnow.contains("huilv.html")){
        	  topbtn.setText("更新");
        	  topbtn.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			// HttpDownloader.download returning "" counts as failure. Any other response
        			// is stored whole under "huilv" in "bstfinancedata", where getHuilv reads it.
        			String datastr = HttpDownloader.download("http://wap.appserver.example/huilv_json.php");   
        			if(datastr.equalsIgnoreCase("")){
        				outMessage("更新失败，请检查网络连接后重试。");     				
        			}else{
        				setHuilv("huilv",datastr);  
        				outMessage("汇率数据更新成功。");
        			}
        		}
         });
          }else  if (urlnow.contains("haoma.html") || urlnow.contains("haomadetail.html")){
        	  
        	  topbtn.setText("搜索");
        	  topbtn.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			// Loads the search page into the same WebView, so back_do later sees
        			// "haomasearch" and uses urlnavigation to return to haoma.html.
        			webView.loadUrl(BASEURL+"haomasearch.html");
        		}
         });
        	  
          }
        	  else if (urlnow.contains("hotelinfo.html")){
            	  topbtn.setText("订单");
            	  topbtn.setOnClickListener(new OnClickListener() {
            		public void onClick(View v) {
            			webView.loadUrl(BASEURL+"vieworder.html");
            		}
             });
              }
        		else if (urlnow.contains("plane.html")){
              	  topbtn.setText("订单");
              	  topbtn.setOnClickListener(new OnClickListener() {
              		public void onClick(View v) {
                        Intent intent = new Intent(); 
           				// Opens the booking site's order page in ShopDetail; the id extra is the
           				// literal "none".
           				intent.putExtra("url", "http://m.ctrip.com/webapp/myctrip/?allianceid=YOUR_ALLIANCE_ID&sid=YOUR_SID&ouid=");
           				intent.putExtra("id", "none");
           				intent.setClass(WebViewActivity.this, ShopDetail.class);
           				startActivity(intent);
              		}
               });
                }  
              else if (urlnow.contains("planenews.html")){
              	  topbtn.setText("切换");
              	  topbtn.setOnClickListener(new OnClickListener() {
              		public void onClick(View v) {
              			// The id "ch_planetime" makes inHandler pass the chosen date to the page
              			// function ch_time_do.
              			DateInput("ch_planetime");
              		}
               });
                } 
              else if(urlnow.contains("yuebao.html")) {
            	  topbtn.setVisibility(View.GONE);
            	  // BstUtil.Networkif returning 0 is treated as no connection; the page still
            	  // loads either way.
            	  if(BstUtil.Networkif(this) == 0){
            		  outMessage("联网失败！");
            	  }
              } 
              else{
            	  // Any page not matched above gets no top button.
            	  topbtn.setVisibility(View.GONE);
              }
           
    }

    
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {   	
		super.onCreateContextMenu(menu, v, menuInfo);
	}

       
 
	@Override
      public void onResume(){
    	  super.onResume();
    	  
    	  if(urlnow.contains("kuaidi.html")){
    		  kuaidiHis_show("kdhis_sel");
    	  }
    	  
          MobclickAgent.onResume(this);   
          //resume的时候清除缓存
    	  webView.clearCache(true);
    	  System.gc();
      }
	     
      @Override
      public void onPause(){

          super.onPause();  
          MobclickAgent.onPause(this);
          webView.clearCache(true);
          System.gc();
    }
      
    //监听返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back key presses always go through back_do and are consumed. Other keys keep their
    	// default handling.
    	if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
         back_do();    
         return true;
        } else{
        	return super.onKeyDown(keyCode , event) ;
        }
    }
    
    /**
     * Chooses one of five actions from the current URL: finish, call the page's own menu_goback,
     * reload a fixed page, step back in WebView history, or load the parent page from
     * urlnavigation.
     */
    public void back_do(){
    	String wvurl = "";
        try{
        	// If getUrl throws, finish() is called but the method keeps running with wvurl still
        	// "". That value matches none of the tests, so the final branch calls goBack.
        	wvurl = webView.getUrl();
        } catch (Exception e) {          
     	   finish();  
        }
        
        //返回到首页
        if(wvurl == null || (wvurl.contains("lvyou.html") || wvurl.contains("plane.html") || wvurl.contains("planenews.html") || wvurl.contains("outplane.html") || wvurl.contains("hotel.html") || wvurl.contains("hotelinfo.html")|| wvurl.contains("cunkuan.html")|| wvurl.contains("daikuan.html")|| wvurl.contains("daxie.html")|| wvurl.contains("tax.html")|| wvurl.contains("huilv.html")|| wvurl.contains("buycar.html")|| wvurl.contains("chinfo.html")|| wvurl.contains("changtu.html")|| wvurl.contains("chepai.html") || wvurl.contains("haoma.html")  || wvurl.contains("baikesearch.html") || wvurl.contains("baikefav.html") || wvurl.contains("dlh.html") || wvurl.contains("shopcate.html") || wvurl.contains("tmallbrand.html") || wvurl.contains("tuangou.html") || wvurl.contains("jiukuaijiu.html") || wvurl.contains("zhekou.html") || wvurl.contains("lv_intro.html") || wvurl.contains("lv_guide.html") ||  wvurl.contains("lv_spot.html") ||  wvurl.contains("lv_search.html") || wvurl.contains("myfav.html") || wvurl.contains("yuebao.html")  || wvurl.contains("zsplist.html")  || wvurl.contains("fund.html"))){
        		finish();       		        		        					
        	}else if(wvurl!= null && (wvurl.contains("lv_singlespot.html") || wvurl.contains("baikecate.html") || wvurl.contains("fangdai.html") || wvurl.contains("kuaidi.html") || wvurl.contains("planeinfo.html") || wvurl.contains("htmlinput.html") || wvurl.contains("hotelchose.html") || wvurl.contains("tiqian.html") || wvurl.contains("weizhang.html"))){
        		// These pages keep in-page step state, so the page's menu_goback script decides
        		// what back means.
        		webView.loadUrl("javascript:menu_goback();");
        	}else if(wvurl!= null && wvurl.contains("lv_singlespot.html#")){
        		webView.loadUrl("file:///android_asset/lv_singlespot.html");
        	}
        	else if(wvurl!= null && (wvurl.contains("http://") || wvurl.contains("https://") || wvurl.contains("vieworder.html"))){
        		if (webView.canGoBack() ==false)
        		{
        			finish();
        		
        	      }
                else{
                  webView.goBack();
                }
        	}else{
        		Pattern patn = Pattern.compile("/((\\w)+).(html|php)");				  
        		Matcher matcher = patn.matcher(wvurl);
        		if(matcher.find()){
        			String keystr = matcher.group(1);
        			// Detail, tmalllist and brandlist pages, and names with no mapping (or one
        			// stored as the text "null"), step back in history instead.
        			if(keystr.contains("detail") || keystr.contains("tmalllist") || keystr.contains("brandlist") || urlnavigation.get(keystr)==null || urlnavigation.get(keystr).equalsIgnoreCase("null")){
        				webView.goBack();    
        			}else{
        				// The parent page is loaded fresh instead of restored from history, so its
        				// scripts start over.
        				String upurl = BASEURL + (String)urlnavigation.get(keystr)+".html";
        				webView.loadUrl(upurl); 
        			}
        		}else{
        		 webView.goBack();    
        		}    
        	}
        	
    }

    
    public void outMessage(String string){
    	BstUtil.outMessage(string,this);
    }
   
    
    public int Networkif(){
    	return BstUtil.Networkif(this);
    }
    
    /**
     * Request code 0 is the only code onActivityResult handles; the "from" extra tells
     * CaptureActivity that the courier page is the caller.
     */
    public void scanCode(){
           Intent intent = new Intent(this,CaptureActivity.class);
           intent.putExtra("from", "kuaidi");
           startActivityForResult(intent, 0); 
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
       if(requestCode == 0){
         if(resultCode == Activity.RESULT_OK){
           String contents = intent.getStringExtra("SCAN_RESULT");
           intent.getStringExtra("SCAN_RESULT_FORMAT");
           //转义扫描结果，避免其内容被当作脚本执行
           String jsContents = contents == null ? null : contents.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
           webView.loadUrl("javascript:document.getElementById('kdnumber').value='"+jsContents+"';");
           
           // The toast shows the unescaped scan text, while the page receives the escaped form.
           Toast.makeText(getApplicationContext(), contents, Toast.LENGTH_SHORT).show();
         }else if(resultCode == Activity.RESULT_CANCELED){
        	   // Cancelling the scan clears the page field.
        	   webView.loadUrl("javascript:document.getElementById('kdnumber').value='';");
         }
      }
    }
    
    
    /**
     * Prepends v_his to the comma list "kdhis_data" unless BstUtil.hisExist reports it is already
     * there. Saving "A" and then "B" gives "B,A".
     */
    public void kuaidiHis(String v_his){
   	 SharedPreferences youhukdhis = getSharedPreferences("youhukdhis", SHARE_MODE);
   	 String hisold = youhukdhis.getString("kdhis_data", "");
   	 
   	if(!BstUtil.hisExist(v_his,hisold)){
	   	 Editor youhukdhiseditor = youhukdhis.edit();
	   	 if(hisold.equalsIgnoreCase("")){
	   		youhukdhiseditor.putString("kdhis_data", v_his); 
	   	 }else{
	   		youhukdhiseditor.putString("kdhis_data", v_his+","+hisold); 
	   	 }
	   	 youhukdhiseditor.commit();
   	}
   }

    
    /**
     * Fills a select element with stored courier history. Only entries shaped "x - y - z" become
     * options, and each is labelled with its first two parts.
     */
    public void kuaidiHis_show(String id){
       	 SharedPreferences youhukdhis = getSharedPreferences("youhukdhis", SHARE_MODE);
       	 String hisold = youhukdhis.getString("kdhis_data", "");
       	 
       	 String[] kdhisarr = hisold.split(",");
       	 // The first option has an empty value so that nothing is chosen by default.
       	 String option = "<option value=''>请选择</option>";
       	 
       	 for (int i=0; i < kdhisarr.length; i++) {  
       		 Pattern p =Pattern.compile("(.*) - (.*) - (.*)");
		     Matcher m=p.matcher(kdhisarr[i]);
		     // The break keeps only the first match. The groups are greedy, so "a - b - c - d" is
		     // labelled "a - b - c".
		     while(m.find()){ 	        
		        option = option+"<option value='"+kdhisarr[i]+"'>"+m.group(1)+" - "+m.group(2)+"</option>";      
		        break;        
			 }
        } 
       	 
       	// The options use single quotes, so they do not end the double-quoted script string around
       	// them.
       	webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+option+"\"");
    }
    
    
    /**
     * Entries hold fields joined by "---". A new entry whose fields 2 and 3 (counting from 0)
     * match a stored entry, ignoring case, replaces it in place. Otherwise the new entry is
     * prepended. Both v_his and every stored entry need at least four fields, or the indexing
     * throws.
     */
    public void wzHis(String v_his){
      	 SharedPreferences youhukdhis = getSharedPreferences("youhuwzhis", SHARE_MODE);
      	 String hisold = youhukdhis.getString("wzhis_data", "");
      	 Editor youhukdhiseditor = youhukdhis.edit();
      	 if(!hisold.equalsIgnoreCase("")){
      	  int n = -1;
      	  String[] hisarr = hisold.split(",");  
      	  for (int i=0; i < hisarr.length; i++) {     
      		  //过滤重复项
      		  String[] inarr = v_his.split("---");
			  String[] nowarr = hisarr[i].split("---");
			  if(inarr[2].equalsIgnoreCase(nowarr[2]) && inarr[3].equalsIgnoreCase(nowarr[3])){
				 n = i;  
				 //如果有重复项，则替换。
				 hisarr[i] = v_his;
				 break;
			  }
      	  }
      	 // With a replacement, the list keeps its order and the changed entry stays where it was;
      	 // n stays -1 only when nothing matched.
      	 String hisnew = BstUtil.ArraytoStr(hisarr,",");
      	 if(n<0){
      		hisnew = v_his+","+hisnew;
      	 }
      	 youhukdhiseditor.putString("wzhis_data",hisnew);
      	}else{
      		youhukdhiseditor.putString("wzhis_data", v_his);
      	}
      	youhukdhiseditor.commit();
    }
    
    
    /**
     * Only entries with at least six "---" fields match. Each is labelled with groups 3 and 4, the
     * same fields wzHis uses to find duplicates.
     */
    public void wzHis_show(String id){
      	 SharedPreferences youhukdhis = getSharedPreferences("youhuwzhis", SHARE_MODE);
      	 String hisold = youhukdhis.getString("wzhis_data", "");      	
      	 String[] kdhisarr = hisold.split(",");
      	 String option = "<option value=''>请选择</option>";
      	 
      	 for (int i=0; i < kdhisarr.length; i++) {  
      		 Pattern p =Pattern.compile("(.*)---(.*)---(.*)---(.*)---(.*)---(.*)");
		     Matcher m=p.matcher(kdhisarr[i]);
		     while(m.find()){ 	        
		        option = option+"<option value='"+kdhisarr[i]+"'>"+m.group(3)+" "+m.group(4)+"</option>";
		        break;        
			 }
       } 
      	 
      webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+option+"\"");
   }
    
    /**
     * Latitude and longitude go to MapResult as float extras, alongside the name.
     */
    public void getHotelLocation(String name,float lng,float lat){
    	Intent intent = new Intent();
    	intent.putExtra("lat", lat);
    	intent.putExtra("lng", lng);
    	intent.putExtra("name", name);    	
    	intent.setClass(getApplicationContext(), MapResult.class);         	            
    	startActivity(intent);
    	
    } 
 
    
    public void jdTelOrder(){
    	//打电话
    		Intent intent = new Intent(); 
    		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
    		// place the call.
    		Uri uri = Uri.parse("tel:4007777777"); 
    		intent.setAction("android.intent.action.DIAL");
    		intent.setData(uri);
    		startActivity(intent);
    }
    
    /**
     *  团购
     */
    public void goTuangou(String city,String cate){
    	// Passes the city and category through, with this activity as context.
    	BstUtil.goTuangou(city, cate, this);
    }
     
     private Handler mHandler = new Handler() {
         public void handleMessage(Message msg) { 
             Toast.makeText(WebViewActivity.this, "下载成功。", Toast.LENGTH_SHORT).show();
         }
     };
     
      //下载完以后，处理消息的事件
      private Handler mHandler1 = new Handler(){ 
       // Runs on the thread that built the activity, so the dialog from downloadDB is dismissed
       // there. what == 1 means the database file exists after the download.
       public void handleMessage(Message msg ){ 
          ((ProgressDialog) msg.obj).dismiss();
          Toast.makeText(WebViewActivity.this, msg.what == 1 ? "下载成功。" : "下载失败。", Toast.LENGTH_SHORT).show();
       }
     }; 
     
    /**
     * msg.obj is "id__date" from DateInput. The greedy first group splits at the last "__", and
     * the id decides whether a page function gets the date or elements are filled directly.
     */
    private Handler inHandler = new Handler(){
      	 public void handleMessage(Message msg) {      		 
      		 String id_datein = (String)msg.obj;
      		 String id = "";
      		 String datein = "";
  		     Pattern p =Pattern.compile("(.*)__(.*)");
		     Matcher m=p.matcher(id_datein);
		     while(m.find()){ 	        
		        id = m.group(1);
		        datein = m.group(2);
		        break;        
			 }
		     if(id.equalsIgnoreCase("ch_planetime")){
			     webView.loadUrl("javascript:ch_time_do(\""+datein+"\")");			    
		     }else if(id.equalsIgnoreCase("yue_date")){
		    	 webView.loadUrl("javascript:date_ch(\""+datein+"\")");	
		     }else{		    	 
		    	 // Writes the full date into the element, then a short form into id+"_show" and
		    	 // id+"_plshow". Those elements must exist on the page for the writes to show.
		    	 webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+datein+"\"");
		    	 String[] dayNames = { "星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		    	 SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
			     Calendar calendar = Calendar.getInstance();
			
				 Date date = new Date();
				 try {
					// If parsing fails, date keeps the current time, so the weekday shown is
					// today's.
					date = sdfInput.parse(datein);
				} catch (ParseException e) {				
					e.printStackTrace();
				}			
				calendar.setTime(date);				
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
				// dayNames directly; Sunday gives 0.
				int dayOfWeek = Math.max(0, calendar.get(Calendar.DAY_OF_WEEK)-1);
		    	 webView.loadUrl("javascript:document.getElementById('"+id+"_show').innerHTML=\""+datein.substring(5)+"<br>"+dayNames[dayOfWeek]+"\"");
		    	 // Assumes a yyyy-MM-dd value: characters 5 to 7 are the month, parsed to drop a
		    	 // leading zero ("03" becomes 3), and from 8 on is the day.
		    	 webView.loadUrl("javascript:document.getElementById('"+id+"_plshow').innerHTML=\""+Integer.parseInt(datein.substring(5, 7))+"月"+datein.substring(8)+"日　"+dayNames[dayOfWeek]+"\"");
		    	 
		     }		
      	 }
         };
	
	/*时间事件处理器*/
    public void DateInput(final String id){
        // Opens a date picker set to today. The picked date is padded to yyyy-MM-dd and sent to
        // inHandler as "id__date".
        Calendar calendar = Calendar.getInstance();
		// The pattern pads to two digits, so 7 becomes "07".
		final String pattern = "00"; //设置数字输出的模式为00 
		final DecimalFormat df = new DecimalFormat(pattern); 
		//数据输出的控制，保证输出的日期中每位为两位数
		if(!isFinishing()){
			DatePickerDialog dpickerforget = new DatePickerDialog(this,
	                new OnDateSetListener() {
	                    public void onDateSet(DatePicker view,
	                            int year, int monthOfYear, int dayOfMonth) {    
	                    	// monthOfYear starts at 0, so January arrives as 0 and becomes "01".
	                    	String datein = year+"-"+df.format(monthOfYear+1)+"-"+df.format(dayOfMonth);
	                    	Message msg = new Message();
	                    	msg.obj = id+"__"+datein;
	              		    inHandler.sendMessage(msg);	
	                    	
	                    }
	            }
	    ,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			dpickerforget.show();	 
		}
      }
	
    public String getDate(int n){
    	// Returns BstUtil.getDate with offset n and an empty second argument.
    	return BstUtil.getDate(n, "");
    }
    
    public void saveJdorder(String hotel,String room,String orderid,String time){
    	// Joins the fields with "_". showJdorder splits them with greedy groups, so any extra
    	// underscores end up in the hotel part: "A_B_C_D_E" reads back as hotel "A_B", room "C",
    	// order "D", time "E".
    	String orderdatain = hotel+"_"+room+"_"+orderid+"_"+time;
     	 SharedPreferences bstjdorderdata = getSharedPreferences("bstjdorderdata", SHARE_MODE);
     	 String bstjdorder = bstjdorderdata.getString("bstjdorder", "");
     	 // Orders already stored are ignored; new ones go to the front, so the newest is listed
     	 // first.
     	 if(!BstUtil.hisExist(orderdatain,bstjdorder)){
	     	 Editor bstjdordereditor = bstjdorderdata.edit();
	     	 if(bstjdorder.equalsIgnoreCase("")){
	     		bstjdordereditor.putString("bstjdorder", orderdatain); 
	     	 }else{
	     		bstjdordereditor.putString("bstjdorder", orderdatain+","+bstjdorder); 
	     	 }
	     	 bstjdordereditor.commit();
     	}
    }
    
    public String getHuanKuanInfo(double benjinY,int yueshuY,double nianlilv,int huankuantimeYearF,int huankuantimeMonthF,int huankuantimeYearT,int huankuantimeMonthT,int huankuanfangshi,int chulifangshi,double huankuaneT){
    	return BstUtil.getHuanKuanInfo(benjinY,yueshuY, nianlilv,huankuantimeYearF,huankuantimeMonthF,huankuantimeYearT,huankuantimeMonthT,huankuanfangshi,chulifangshi,huankuaneT);
    }
    
    /**
     * 保存手机号码
     */
    public void saveMobile(String mobile){
    	// Only the first mobile number is saved. Once a value is stored, later calls do nothing,
    	// and the server update is sent only with that first save.
    	String mold = BstUtil.getShareData("bstuserdata","bstuser_mobile","",this);
    	String bstuser_id = BstUtil.getShareData("bstuserdata","bstuser_id","",this);
    	if(mold.equalsIgnoreCase("") || mold==null){
    		BstUtil.setShareData("bstuserdata","bstuser_mobile",mobile,this);
			
			//更改手机号码
     		String url = "http://wap.appserver.example/fanli/update-user.php?uid="+bstuser_id+"&mobile="+mobile;	     			
 			HttpDownloader.download(url);
    	}
    }
    
    /**
     * 显示酒店订单
     */
    public void showJdorder(){
    	// Builds an HTML list of saved hotel orders, or a placeholder line when there are none,
    	// and writes it into the page's 'jdorder' element.
    	String bstjdorder = "";
    	String h = "";
     	SharedPreferences bstjdorderdata = getSharedPreferences("bstjdorderdata", SHARE_MODE);
     	bstjdorder = bstjdorderdata.getString("bstjdorder", "");
     	if(bstjdorder.equalsIgnoreCase("")){
     		h = h+"暂无订单信息。";
     	}else{
     		String[] bstjdorderarr = bstjdorder.split(",");
     		int n = 1;
     		for(int i=0; i < bstjdorderarr.length; i++){
     			 Pattern p =Pattern.compile("(.*)_(.*)_(.*)_(.*)");
				 Matcher m=p.matcher(bstjdorderarr[i]);	
				 
				 String hotel = "";
				 String room = "";
				 String orderid = "";
				 String time = "";
				 while(m.find()){ 	    		    	                   
				                hotel = m.group(1);
				                room = m.group(2);
				                orderid = m.group(3);
				                time = m.group(4);
				            	break;    	            
				 }
				 // n starts at 1, so odd rows have no class and even rows get 'bgdiff'.
				 String s = (n%2==1) ? "" : " class='bgdiff'";
				 // The Java text \\\" becomes \" inside the double-quoted script string, so the
				 // page ends up with getordershow("orderid") in the link.
				 h = h+"<dl"+s+"><dt>订单号:"+orderid+" <span>["+time+"]</span><div>酒店房间："+hotel+"　"+room+"</div></dt><dd id='d_"+orderid+"'><a href='#' onclick='getordershow(\\\""+orderid+"\\\");return false;'>查看详细</a></dd></dl>";
				 n++;
     		}
     	}

 		webView.loadUrl("javascript:document.getElementById('jdorder').innerHTML=\""+h+"\"");

     	 
    }
    
    
    public String getCurrentCity(){
    	return BstUtil.getCurrentCity(this);
    }
    
    /**
     * These wrappers pass this activity as the Context, so callers only need the preferences file,
     * key and value.
     */
    public String getShareData(String sharedpreferences,String key,String default_v){
    	return BstUtil.getShareData(sharedpreferences,key,default_v,this);
    }
    
    public void setShareData(String sharedpreferences,String key,String value){
    	BstUtil.setShareData(sharedpreferences,key,value,this);
    }
    
    
    public void getAirOutCity(String leave,String arrive){
    	// Each lookup returns "" or a comma list of entries whose "_"-separated fields are name,
    	// second label and code. Index 2 is the code sent to airout_go.
    	busUtils = new BusUtils(getBaseContext(),"newbst.db");
        String leavestr = busUtils.getAirout(leave);
        String arrivestr = busUtils.getAirout(arrive);
        
        String leavecode = "";
        String arrivecode = "";
        
        //如果没有对应城市，以空代码跳转
    	if(leavestr.equalsIgnoreCase("") || arrivestr.equalsIgnoreCase("")){
    		 webView.loadUrl("javascript:airout_go(\""+leavecode+"\",\""+arrivecode+"\")");
    	}else{
        
           String[] leavearr = leavestr.split(",");
           String[] arrivearr = arrivestr.split(",");
        
           // One match for each city goes straight to the page. Otherwise a chooser opens for
           // whichever side has several matches, starting with the departure when both do.
           if(leavearr.length==1 && arrivearr.length==1){
        	   leavecode = leavearr[0].split("_")[2];
        	   arrivecode = arrivearr[0].split("_")[2];
        	   webView.loadUrl("javascript:airout_go(\""+leavecode+"\",\""+arrivecode+"\")");
        	   
           }else if(leavearr.length > 1 && arrivearr.length > 1){
        	    String[] leavecityarr=new String[leavearr.length];
			    final String[] leavecodearr=new String[leavearr.length];
			   
				for(int i=0;i<leavearr.length;i++){
					     String[] leavenow = leavearr[i].split("_");
				         // Labels read "name(label)"; the parallel code array at the same index
				         // supplies the value once a row is picked.
				         leavecityarr[i] = leavenow[0]+"("+leavenow[1]+")";
				         leavecodearr[i] = leavenow[2];
				}
				
				 if(!isFinishing()){
					 new AlertDialog.Builder(this)
					   .setTitle("选择起点")
					   .setItems(leavecityarr, 
					        new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialoginterface, int i){
						        Message msg = new Message();
						    	// "[]" joins the picked departure code to the raw arrival list, so
						    	// the list's commas reach airoutHandler intact for the second
						    	// chooser.
						    	msg.obj = leavecodearr[i]+"[]"+arrivestr;
								airoutHandler.sendMessage(msg);	
					     	} 
                    }).show();	
				 }
           }else if(leavearr.length == 1){
        	   final String leavecodennow = leavearr[0].split("_")[2];
        	   
        	   String[] arrivecityarr=new String[arrivearr.length];
			   final String[] arrivecodearr=new String[arrivearr.length];
			   
				for(int i=0;i<arrivearr.length;i++){
					     String[] arrivenow = arrivearr[i].split("_");
				         arrivecityarr[i] = arrivenow[0]+"("+arrivenow[1]+")";
				         arrivecodearr[i] = arrivenow[2];
				}
			  	if(!isFinishing()){
				   new AlertDialog.Builder(this)
				   .setTitle("选择终点")
				   .setItems(arrivecityarr, 
				        new DialogInterface.OnClickListener(){
					    public void onClick(DialogInterface dialoginterface, int i){
						   Message msg = new Message();
					       msg.obj = leavecodennow+"-"+arrivecodearr[i];
					       airoutHandler_do.sendMessage(msg);	
				     	} 
                    }).show();
			   }
           }else if(arrivearr.length == 1){
        	   final String arrivecodennow = arrivearr[0].split("_")[2];
        	   
        	   String[] leavecityarr=new String[leavearr.length];
			   final String[] leavecodearr=new String[leavearr.length];
			   
				for(int i=0;i<leavearr.length;i++){
					     String[] leavenow = leavearr[i].split("_");
				         leavecityarr[i] = leavenow[0]+"("+leavenow[1]+")";
				         leavecodearr[i] = leavenow[2];
				}
			  	if(!isFinishing()){
				   new AlertDialog.Builder(this)
				   .setTitle("选择起点")
				   .setItems(leavecityarr, 
				        new DialogInterface.OnClickListener(){
					    public void onClick(DialogInterface dialoginterface, int i){
					    	Message msg = new Message();
					    	msg.obj = leavecodearr[i]+"-"+arrivecodennow;
				              airoutHandler_do.sendMessage(msg);	
				     	} 
                    }).show();
			   }
           }
    	}
        
    }

    private Handler airoutHandler = new Handler(){
    	 public void handleMessage(Message msg) {
    		 // Splits at the literal "[]" (escaped because split takes a regex), then rebuilds the
    		 // arrival chooser the same way getAirOutCity does.
    		 String id_datein = (String)msg.obj;
    		 final String leavecodennow = id_datein.split("\\[\\]")[0];
    		 final String[] arrivearr = id_datein.split("\\[\\]")[1].split(",");
			 final String[] arrivecityarr=new String[arrivearr.length];
			 final String[] arrivecodearr=new String[arrivearr.length];
			   
				for(int i=0;i<arrivearr.length;i++){
					     String[] arrivenow = arrivearr[i].split("_");
				         arrivecityarr[i] = arrivenow[0]+"("+arrivenow[1]+")";
				         arrivecodearr[i] = arrivenow[2];
				}
			   if(!isFinishing()){	     
			          new AlertDialog.Builder(WebViewActivity.this)
					   .setTitle("选择终点")
					   .setItems(arrivecityarr, 
					        new DialogInterface.OnClickListener(){
						    public void onClick(DialogInterface dialoginterface, int i){
						    	Message msg = new Message();
						    	msg.obj = leavecodennow+"-"+arrivecodearr[i];
					            airoutHandler_do.sendMessage(msg);	
					     	} 
	                    }).show();
			   }
    	 }
    		    
    };
    
    /**
     * Every chooser path ends here with "leave-arrive". A split at "-" takes pieces 0 and 1, so a
     * code containing a hyphen would be cut short.
     */
    private Handler airoutHandler_do = new Handler(){
    	 public void handleMessage(Message msg) {
    		 String id_datein = (String)msg.obj;
    		 String leavecodennow = id_datein.split("-")[0];
    		 String arrivecodenow = id_datein.split("-")[1];
    		 webView.loadUrl("javascript:airout_go(\""+leavecodennow+"\",\""+arrivecodenow+"\")");
    	 }
    };
    
    public String getChangtuUrl(String leave,String arrive){
    	busUtils = new BusUtils(getBaseContext(),"newbst.db");
        // The codes come from the same local database and go into the query string without
        // encoding.
        String leavecode = busUtils.getChcitycode(leave);
        String arrivecode = busUtils.getChcitycode(arrive);
        
        String changtuurl = "http://wap.appserver.example/getchangtu.php?chufa="+leavecode+"&dest="+arrivecode;
        return changtuurl;
    }
    
    
    public void changtuHis(String v_his){
    	 // Uses the same prepend-unless-present rule as kuaidiHis, but in its own file and key.
    	 SharedPreferences youhuchhis = getSharedPreferences("welsarex_changtuhis", SHARE_MODE);
 	     String hisold = youhuchhis.getString("changtuhis_data", "");  	     
 	     if(!BstUtil.hisExist(v_his,hisold)){
	         Editor youhuchhiseditor = youhuchhis.edit();	   	 
	   	     if(hisold.equalsIgnoreCase("")){
	   		    youhuchhiseditor.putString("changtuhis_data", v_his); 
	   	     }else{
	   		    youhuchhiseditor.putString("changtuhis_data", v_his+","+hisold); 
	   	     }
	   	     youhuchhiseditor.commit();
 	     }
    }
    
    
    public void changtuHis_show(String id){
    	
 	   SharedPreferences youhuchhis = getSharedPreferences("welsarex_changtuhis", SHARE_MODE);
 	   String changtuhis = youhuchhis.getString("changtuhis_data", "");
 	   // The first option carries the value 'delete_his', so the page can treat picking it as a
 	   // request to clear the history.
 	   String option = "<option value='delete_his'>= 删除历史 =</option>";  
 	   if(changtuhis!=""){
 		   String[] changtuhisarr = changtuhis.split(",");
 	  
 		   for (int i=0; i < changtuhisarr.length; i++) {  	   	        
 	   	        // Each stored entry is used as both the option value and its label.
 	   	        option = option+"<option value='"+changtuhisarr[i]+"'>"+changtuhisarr[i]+"</option>";      
 	        } 
 	   }
 	   
 	   
        webView.loadUrl("javascript:document.getElementById('"+id+"').innerHTML=\""+option+"\"");
    }
    
    /**
     * 删除历史信息
     */
    public void deleteHis(String type,String name){
    	// type is a preferences file name and name a key in it, as in the myfav.html button's
    	// call.
    	Intent intent = new Intent(); 
        intent.putExtra("historyType", type); 
        intent.putExtra("historyName", name);
    	intent.setClass(this, DeleteHistory.class);         	            
    	startActivity(intent);
    }
    
    public void hotelTelephone(String tel){
    	
	    // Turns a full-width comma into an ASCII one, so "A，B" splits into two numbers and opens a
	    // chooser.
	    tel = tel.replace("，", ",");
	 	 final String[] telarr = tel.split(",");
	 	  
	 	  final Intent intent = new Intent(); 
	 	   
	 	  // A single number opens the dialer directly. Several numbers first show a list, and the
	 	  // shared intent is filled with the chosen one.
	 	  if(telarr.length==1){    	 
			 final Uri uri = Uri.parse("tel:"+telarr[0]); 
			 intent.setAction("android.intent.action.DIAL");
		     intent.setData(uri);
		     startActivity(intent);
	 	  }else{
	 		 if(!isFinishing()){
		 		new AlertDialog.Builder(this)
				   .setTitle("选择要拨打的电话")
				   .setItems(telarr, 
				        new DialogInterface.OnClickListener(){
					    public void onClick(DialogInterface dialoginterface, int i){
					    	 final Uri uri = Uri.parse("tel:"+telarr[i]); 
					    	 intent.setAction("android.intent.action.DIAL");
						     intent.setData(uri);
						     startActivity(intent);
					     	} 
               }).show();
	 		}
	 	  }
    }


    
    public void planeOrder() {
    
    	try{	
		  final String[] selection ={"携程 4008206666","艺龙 4006661166","吉祥 4007006000","黄金假日 4006109990","芒果网 4006640066"};	 
		  if(!isFinishing()){     
			            new AlertDialog.Builder(WebViewActivity.this)
						   .setTitle("选择订票电话")
			               .setItems(selection, 
			                   new DialogInterface.OnClickListener(){
			                       public void onClick(DialogInterface dialoginterface, int i){
			                    	   // Each entry is "label number", so the piece at index 1
			                    	   // after splitting on a space is what gets dialed.
			                    	   String[] numnow = selection[i].split(" ");
			                    	   Intent intent = new Intent(); 
			                    	   final Uri uri = Uri.parse("tel:"+numnow[1]); 
			                    	   intent.setAction("android.intent.action.DIAL");
			                    	   intent.setData(uri);
			                    	   startActivity(intent);
			                       	} 
			                    }).show();	
		  }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void setPlaneStype() {
    	
    	try{
			  final String[] selection ={"预订查询","普通查询"};
			  // The stored choice index preselects a row. A stored value that is not a number
			  // throws, the catch swallows it, and no dialog appears.
			  final int typenow = Integer.parseInt(getShareData("bstchuxingdata","plane_stype","0"));
			    
			  if(!isFinishing()){	     
		            new AlertDialog.Builder(WebViewActivity.this)
					   .setTitle("选择查询方式")
		               .setSingleChoiceItems(selection, typenow,
		                   new DialogInterface.OnClickListener(){
		                       public void onClick(DialogInterface dialoginterface, int i){
		                    	   // Saves the picked index, sends its label to PlaneStype_do for
		                    	   // the 'ptype_show' element, then closes the dialog.
		                    	   setShareData("bstchuxingdata","plane_stype",i+""); 
		                    	   Message msg = new Message();
		                    	   msg.obj = selection[i];
					              	PlaneStype_do.sendMessage(msg);	
					               dialoginterface.dismiss();
		                       	} 
		                    }).show();	
			  }
	    	}catch(Exception e){
	    		
	    	}
     
    }
    
    private Handler PlaneStype_do = new Handler(){
   	 public void handleMessage(Message msg) {
   		 String data = (String)msg.obj;
   		 webView.loadUrl("javascript:document.getElementById('ptype_show').innerHTML=\""+data+"\"");
   	 }
   		    
   };
    
    public String getCurrentBaikecate(){
    	// The value comes from the Intent; it is "" when the extra was missing.
    	return baikecate;
    }
    
    public String getCurrentShopkeyword(){
    	return shopkeyword;
    }
    
    public void exitWebView(){
    	// Calls super.finish() directly, bypassing any finish override.
    	super.finish();
    }

    
    public String baikeFavList(){
 	     // Builds table rows from the id list "bkfav_idlist" and the titles stored as
 	     // "bkfav_t_<id>". An id with no stored title gives a link with empty text.
 	     String h = "";
 	    
 	     SharedPreferences youhubaikefav = getSharedPreferences("youhubaikefav", SHARE_MODE);
	         String bkfav_idlist = youhubaikefav.getString("bkfav_idlist", "");     
		    
	   	     if(bkfav_idlist!=""){
	   	    	 
	   		    String[] bkfav_idarr = bkfav_idlist.split(",");
	            for (int i=0; i < bkfav_idarr.length; i++) {
	        	   String title = youhubaikefav.getString("bkfav_t_"+bkfav_idarr[i], ""); 
		           h = h+"<tr><td><a href='' onclick=\"goinfo('"+bkfav_idarr[i]+"');return false;\" >"+title+"</a></td></tr>";
	            }
	            return h;
	   	    }else{
	   	    	h = h + "<tr><td class='favnone'>您还没有收藏任何文章。</td></tr>";
	   	    	return h;
	   	    } 

    }
    
    public int baikeFavPos(String id){
    	int idpos = -1;
   	  	 SharedPreferences youhubaikefav = getSharedPreferences("youhubaikefav", SHARE_MODE);
      	 String bkfav_idlist = youhubaikefav.getString("bkfav_idlist", "");  	 
      	 String[] bkfav_idarr = bkfav_idlist.split(",");
      	 // The result comes straight from BstUtil.inArray; the -1 start value is always
      	 // overwritten.
      	 idpos = BstUtil.inArray(id,bkfav_idarr);
      	
      	 return idpos;
    
    }
    
    public void goBaikeInfo (String id,String cate,String type){
    	Intent intent = new Intent();
 	    intent.putExtra("id", id); 
        intent.putExtra("cate", cate); 
    	intent.putExtra("type", type);    	
    	intent.setClass(this, BaikeDetail.class);         	            
     	startActivity(intent);
    }
                    
    public void pageGo (String url,String id){
    	BstUtil.pageGo(url, id,this);
    }
    
    public void pageGoGuang (String itemid,String price){
    	Intent intent = new Intent();
    	intent.putExtra("id", itemid); 
        intent.putExtra("dprice", price);     	
    	intent.setClass(this, GuangDetailPage.class);         	            
     	startActivity(intent);
    }
    
    public void goPlane(String url){
    	Intent intent = new Intent();
    	intent.putExtra("url",url);
        intent.setClass(WebViewActivity.this, CtripActivity.class);
        startActivity(intent);
    }
    
    public void goWebPage(String url,String id,String title){
    	Intent intent = new Intent();
    	if(!url.contains("http://")){
    		url = "file:///android_asset/"+url;
    	}
      	intent.putExtra("url", url); 
      	intent.putExtra("menupage", id);
      	intent.putExtra("title", title);
      	intent.setClass(this, WebViewActivity.class);         	            
       	startActivity(intent);
    }
    
    public void lv_MoreInfo(String name){
    	Intent intent = new Intent();
    	// The place name plus a fixed suffix is URL-encoded into the search query, which SiteNavi
    	// then loads.
    	String bdurl = "http://m1.baidu.com/s?from=YOUR_BAIDU_FROM_ID&word="+URLEncoder.encode(name+"旅游");
    	intent.putExtra("url",bdurl);
        intent.setClass(WebViewActivity.this, SiteNavi.class);
        startActivity(intent);
    }
    
    public String getTaobaoFav(){
    	// Returns one "id,title,pic,url" record per saved favourite, with records joined by "---".
    	// Two favourites give "id1,t1,p1,u1---id2,t2,p2,u2", and an empty list gives "".
    	String back = "";
    	String favhis = BstUtil.getShareData("youhushopfav","tbfav_idlist","",this);
        String[] favarr = favhis.split(",");   
        if(favarr.length > 0 && !favhis.equalsIgnoreCase("")){
             	for(int i=0; i<favarr.length; i++){	            		
	            	String item = favarr[i];
	            	//标题
	            	item = item+","+BstUtil.getShareData("youhushopfav","tbfav_t_"+favarr[i],"",this);
	            	//图片
	            	item = item+","+BstUtil.getShareData("youhushopfav","tbfav_p_"+favarr[i],"",this);	            	
	            	
	            	//url
	            	item = item+","+BstUtil.getShareData("youhushopfav","tbfav_u_"+favarr[i],"",this);
	            	
	            	back = back+(back.equalsIgnoreCase("") ? "" : "---") + item;
	            }
        }
    	return back;
    }
    
    private Handler zanHandler = new Handler(){
  	 public void handleMessage(Message msg) {
  		 // msg.obj is "result---count---id" from zsp_Zan. A result of "1" is success, "2" means
  		 // the item was already liked, and anything else is failure.
  		 String[] result = msg.obj.toString().split("---");
  		 if(result[0].equalsIgnoreCase("1")){
  			 // The shown count is the page's old count plus one. "4" becomes "赞 5", and an empty
  			 // count becomes "1".
  			 String s = (result[1].equalsIgnoreCase("")) ? "1" : (Integer.parseInt(result[1])+1)+"";     
  			 webView.loadUrl("javascript:document.getElementById('zsp_zan_"+result[2]+"').innerHTML=\"赞 "+s+"\"");  			 
  			 Toast.makeText(WebViewActivity.this, "操作成功。", Toast.LENGTH_SHORT).show();
  		 }else if(result[0].equalsIgnoreCase("2")){
  			 Toast.makeText(WebViewActivity.this, "请勿重复点赞。", Toast.LENGTH_SHORT).show();
  		 }else{
  			 Toast.makeText(WebViewActivity.this, "操作失败。", Toast.LENGTH_SHORT).show();
  		 }
  	 }
  };
    
   /**
    * 点赞
    */
    public void zsp_Zan(final String id,final String zanc){   	
    	// The request runs on a new thread, and zanHandler applies the answer on the UI thread.
    	new Thread() {
    		@Override
    		public void run() {
    			String bstuser_id = BstUtil.getShareData("bstuserdata","bstuser_id","",WebViewActivity.this);
    			String result = HttpDownloader.download("http://wap.appserver.example/zsp/zan.php?uid="+bstuser_id+"&pid="+id);
    			Message msg =  zanHandler.obtainMessage();
    			// "---" joins the server reply, the old count and the item id, which zanHandler
    			// splits again in that order.
    			msg.obj = result+"---"+zanc+"---"+id;
    			zanHandler.sendMessage(msg);
    		}
    	}.start();
    	
    }
    
    /**
     * 查看详细
     */
    public void go_Zsp(String id){
    	Intent intent = new Intent();
    	intent.putExtra("id", id);    	
    	intent.setClass(WebViewActivity.this, GuangDetailPage.class);
    	startActivity(intent);
    }
    
    public void zsp_Fav(String id,String title,String pic){
    	
    	String shareurl = "http://wap.appserver.example/shareurl.php?type=zsp&id="+id;
    	// Favourites share "youhushopfav" with getTaobaoFav and the myfav.html delete button. The
    	// "zsp_" prefix keeps these ids apart in that shared list.
    	String shareid = "zsp_"+id;
    	String bstuser_id = BstUtil.getShareData("bstuserdata","bstuser_id","",WebViewActivity.this);
    	
     	SharedPreferences youhushopfav = getSharedPreferences("youhushopfav", SHARE_MODE);
        String hisold = youhushopfav.getString("tbfav_idlist", "");
        
        // Acts as a toggle. A new id is prepended, its title, picture and share URL are stored,
        // and the server is told. An existing id is only removed from the id list, while its
        // tbfav_t_, tbfav_p_ and tbfav_u_ keys stay.
        if(!BstUtil.hisExist(shareid,hisold)){
        	Editor youhushopfaveditor = youhushopfav.edit();
	     	if(hisold.equalsIgnoreCase("")){
	     		youhushopfaveditor.putString("tbfav_idlist", shareid);
	     	}else{
	     		youhushopfaveditor.putString("tbfav_idlist", shareid+","+hisold);	
	     	}
	     	youhushopfaveditor.putString("tbfav_t_"+shareid, title);  
	     	youhushopfaveditor.putString("tbfav_p_"+shareid, pic);  
	     	youhushopfaveditor.putString("tbfav_u_"+shareid, shareurl);  
	     	youhushopfaveditor.commit();		       
		    Toast.makeText(WebViewActivity.this, "收藏成功。", Toast.LENGTH_SHORT).show();
		    HttpDownloader.download("http://wap.appserver.example/zsp/sharedata.php?uid="+bstuser_id+"&item="+shareid);	//收藏信息分享
        }else{        	
        	String[] hisarr = hisold.split(",");
			BstUtil.setShareData("youhushopfav","tbfav_idlist",BstUtil.ArraytoStr(BstUtil.delArray(shareid,hisarr),","),WebViewActivity.this);						
			Toast.makeText(WebViewActivity.this, "已取消收藏。", Toast.LENGTH_SHORT).show();
        }
    }

    
    public void zsp_order_do(String m){
    	zsp_order = m;
    	// m must be a whole-number string that is a valid index into GongJiao.zsporder and
    	// GongJiao.busmethodimg. Index 0 aligns the button left, 1 aligns it right, and any other
    	// value hides it.
    	int n = Integer.parseInt(m);
    	BstUtil.setShareData("bstshezhi","zsp_order",m,WebViewActivity.this);
    	topbtn.setText(GongJiao.zsporder[n]);  
 		topbtn.setBackgroundResource(GongJiao.busmethodimg[n]);
 		if(n==0){
 			topbtn.setGravity(Gravity.LEFT);
 		}else if(n==1){
 			topbtn.setGravity(Gravity.RIGHT);
 		}else{
 			topbtn.setVisibility(View.GONE);
 		}
    }
  
    
    public String getZsporder(){
    	return zsp_order;
    }
    
    public void go_Share(String url,String id,String title,String pic){
    	Intent intent = new Intent();
    	intent.putExtra("url", url);
    	intent.putExtra("id", id); 
    	intent.putExtra("pic", pic); 
    	intent.putExtra("title", title); 
    	intent.setClass(WebViewActivity.this, ShopDetail.class);
    	startActivity(intent);
    }
    
    public void goWeizhang(){
    	Uri uri = Uri.parse("http://mobile.auto.sohu.com/wzcx/baidu.at");
    	// ACTION_VIEW passes the page to whatever app handles web links, outside this WebView.
    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	startActivity(intent);
    }
    
    //更新用户信息
    public void updateUserPoints(String type,String point){
    	  SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",SHARE_MODE);
     	  // Reads the stored user id ("" when absent) and passes it with type and point to
     	  // BstUtil.updateBstUserPoints.
     	  String bstuser_id =  bstuserdata.getString("bstuser_id", "");  
     	  BstUtil.updateBstUserPoints(WebViewActivity.this, type, bstuser_id, point);
    }
    
    //用户信息
    public String getUserDetail(String type){
    	  SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",SHARE_MODE);
    	  // Reads key "bstuser_"+type, so "mobile" reads "bstuser_mobile". The default is "0" for
    	  // "id" and "" for every other type.
    	  String s = (type.equalsIgnoreCase("id")) ? "0" : "";
     	  String backinfo =  bstuserdata.getString("bstuser_"+type, s);
    	  return backinfo;
    }
    
    //MD5
    public String getMd5(String str){
    	
    	// Returns whatever BstUtil.ecodeByMD5 produces for str.
    	return BstUtil.ecodeByMD5(str);
    }
    
    public void setHuilv(String key,String str){
   	 // Stores any string under key in "bstfinancedata". getHuilv reads it back with "" as default,
   	 // and the huilv.html update button uses the key "huilv".
   	 SharedPreferences bstfinancedata = getSharedPreferences("bstfinancedata",SHARE_MODE);
   	 Editor bstfinancedataditor = bstfinancedata.edit();
   	 bstfinancedataditor.putString(key, str);    	 
   	 bstfinancedataditor.commit();
    }
    
    public String getHuilv(String key){
    	  SharedPreferences bstfinancedata = getSharedPreferences("bstfinancedata",SHARE_MODE);
     	  String backinfo =  bstfinancedata.getString(key, "");
    	  return backinfo;
    }
    
    public void downloadDB(final String url,final String db){
    	
    	  final ProgressDialog pDownloadDlg = new ProgressDialog(this); //下载进度条
    	
	      Thread downloadThread = new Thread() { 
	         public void run() {  
	        	 // The download blocks this background thread. Success is judged afterwards only
	        	 // by whether a file exists at BstUtil.getDBPath(db).
	        	 BstUtil.donloadDB(url,db); 
	        	 Message msg = new Message();  
	        	 // 对话框交给界面线程关闭（那时已 show 过）；下载失败时 donloadDB 已删掉文件
	        	 msg.obj = pDownloadDlg;
	        	 msg.what = new File(BstUtil.getDBPath(db)).exists() ? 1 : 0;
	        	 mHandler1.sendMessage(msg);
	         }
	      };   
	      downloadThread.start();
	      // The dialog is shown after the thread starts, and mHandler1 later dismisses it on the
	      // UI thread.
	      pDownloadDlg.setMessage("正在下载");
	      pDownloadDlg.show();
    }
    
    public void sendStatistics(String str){
    	//友盟自定义事件
    	MobclickAgent.onEvent(this,str);
    }
 
 
	  @Override
	  protected void onDestroy() {
	    super.onDestroy();
	  
	  }
	  
	    
	    @Override
		protected void onRestart() {
			// A "refresh" flag of "1" in "bstshezhi" reloads the page once on restart. The flag is
			// then reset to "0", so the next restart does not reload unless it is set again.
			String refresh = BstUtil.getShareData("bstshezhi","refresh","0",this);
			if(refresh.equalsIgnoreCase("1")){
				webView.reload();
				BstUtil.setShareData("bstshezhi","refresh","0",this);
			}
			super.onRestart();
		}
	    
	    
	//百度定位回调
	public class MyLocationListenner implements BDLocationListener {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is ignored. Otherwise latitude and longitude go to the
				// reverse-geocoding service, and the raw reply is saved as "curaddr" in
				// "bstchuxingdata"; mode 0 is the same as MODE_PRIVATE.
				if (location == null)
					return;

				new StringBuffer(256);
						
				String urlStr = "http://api.map.baidu.com/geocoder?output=json&location="+location.getLatitude()+","+location.getLongitude()+"&key=YOUR_BAIDU_MAP_KEY";
				String resultData=HttpDownloader.download(urlStr);
               //把获取的json地址信息存入bstchuxingdata
				SharedPreferences settings = getSharedPreferences("bstchuxingdata", 0);
				Editor editor = settings.edit();
				editor.putString("curaddr", resultData);		
				editor.commit();
				
			}

			/**
			 * POI callbacks are accepted and ignored.
			 */
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
	    
	    }
}

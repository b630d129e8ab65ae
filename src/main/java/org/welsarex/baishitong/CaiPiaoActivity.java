/*
 * Shows one of three hotel brands' mobile search sites in a WebView, with a popup list under the
 * top button for switching brands. The arrays cp_title, cp_page and ann_code run in parallel, so
 * one position picks a brand's title, start page and analytics event id. That position is read
 * from the "bstshezhi" preferences when the activity is created, and written back whenever the
 * user picks a different brand. A progress bar follows each page load. The back key and the back
 * button both step through WebView history before leaving.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CaiPiaoActivity extends Activity{
	private TextView	backbtn;
	private TextView	topbtn;
	private TextView	maintitle;
	/**
	 * Index into the three brand arrays; it always matches the position last saved to preferences.
	 */
	private int			hotel_chose;
	private WebView		webView;
	private String		cp_pagenow;
	private String		cp_titlenow;
	private String		ann_codenow;
	private	ProgressDialog	pDialog;
	private	ProgressBar	Pbar;
	private LayoutInflater inflater;
	private SharedPreferences bstshezhi;
	final  String BASEURL = "file:///android_asset/";
	private	PopupWindow popwindow = null;
	/**
	 * Position i in each of these three arrays describes the same brand, so adding a brand means
	 * extending all three; back_do checks only the pages at indexes 0 to 2.
	 */
	private	String[]	cp_title = new String[]{"如家", "汉庭", "锦江之星"};
	private	String[]	cp_page	 = new String[]{"http://m.homeinns.com/hotels/search","http://m.huazhu.com/Hotel","http://m.jinjiang.com/hotel/toHotelSearch"};
	private	String[]	ann_code = new String[]{"hotel_rujia","hotel_hanting","hotel_jinjiang"};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop);
        MobclickAgent.onEventBegin(this, "hotel_html");
		RelativeLayout shopView = (RelativeLayout)findViewById(R.id.shopView);
		shopView.setBackgroundColor(0x00FFFFFF);
		this.backbtn = (TextView) findViewById(R.id.shopback);
		this.topbtn = (TextView) findViewById(R.id.myshop);
		this.maintitle = (TextView) findViewById(R.id.title);
		this.topbtn.setText("品牌");
		bstshezhi = this.getSharedPreferences("bstshezhi", 0);
		// The choice is stored as a string, so "1" selects cp_page[1] and cp_title[1]; a stored
		// value outside 0–2 makes the array reads below throw.
		hotel_chose = BstUtil.parseInt(bstshezhi.getString("bstshezhi_hotel_chose","0"));
		cp_pagenow = cp_page[hotel_chose];
		cp_titlenow = cp_title[hotel_chose];
		ann_codenow = ann_code[(hotel_chose)];
		this.maintitle.setTextSize(22);
		this.maintitle.setText("酒店查询 - " + cp_titlenow);
		pDialog = new ProgressDialog(this);
		Pbar = (ProgressBar)findViewById(R.id.webviewbar);
		
		webView = BstUtil.getWV(cp_pagenow, this, pDialog);
		MobclickAgent.onEvent(this, ann_codenow);
		webView.setWebChromeClient(new WebChromeClient(){   
 		    public void onProgressChanged(WebView view, int newProgress) {
 		        // The bar reappears only when a new load starts after it was hidden, tracks the
 		        // percentage, and hides again at exactly 100.
 		        if (newProgress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {  
 		            Pbar.setVisibility(ProgressBar.VISIBLE);  
 		        }
 		 		Pbar.setProgress(newProgress);
 		        if(newProgress == 100){
 		        	Pbar.setVisibility(ProgressBar.GONE);
 		        }
 		     }  
 		 });   
		
		shopView.addView(this.webView);
    	BstUtil.connectNetwork(this);
    	this.backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back_do();
			}
		});
    	
    	this.topbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup and its list are rebuilt on every tap, so the check image always
				// follows the current hotel_chose.
				inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popuplist, null);
				final ListView popupLstView = (ListView)layout.findViewById(R.id.popup_list);
				
				popwindow = new PopupWindow(layout,BstUtil.dip2px(CaiPiaoActivity.this,150),LayoutParams.WRAP_CONTENT,true);
				popwindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
				popwindow.showAsDropDown(v);

				final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();	
				for(int i = 0;i<cp_title.length;i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Only the current brand gets the gt image; every other row gets nullpic.
					if(i == hotel_chose)  map.put("image", R.drawable.gt);
					else				  map.put("image", R.drawable.nullpic);
					map.put("title", cp_title[i]);
					map.put("title", cp_title[i]);
					map.put("page", cp_page[i]);
					map.put("code", ann_code[i]);
					list.add(map);
				}
				// Only the image and title keys are bound to the row views; page and code stay in
				// each map for the click handler.
				SimpleAdapter sAdapter = new SimpleAdapter(CaiPiaoActivity.this, list,R.layout.caipiao_item, new String[]{"image","title"}, new int[]{R.id.caipiao_i_img,R.id.caipiao_i_txt});
				popupLstView.setAdapter(sAdapter);
				popupLstView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> adapter,View view, int position, long id) {
						HashMap<String, Object> item = list.get(position);
							String pagenow= (String)item.get("page");
							String titlenow =(String)item.get("title");
							String codenow =(String)item.get("code");
						// Both strings are elements of cp_title, so identity comparison is true
						// exactly when the current brand is tapped again; in that case the popup
						// is only dismissed.
						if((Object)titlenow!=(Object)cp_titlenow){	
							hotel_chose = position;
							cp_titlenow = titlenow;
							webView.loadUrl(pagenow);
							maintitle.setText("酒店查询 - " + titlenow);
							MobclickAgent.onEvent(CaiPiaoActivity.this, codenow);
							SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
							// The position is saved in the same decimal-string form that onCreate
							// parses, so the choice survives a restart.
							bstshezhieditor.putString("bstshezhi_hotel_chose", ""+position);
							bstshezhieditor.commit();
						}
						popwindow.dismiss();
						
					}
				});
		}
    	});
    	
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_do();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void back_do(){
		String	wvurl = "";
		// If getUrl throws, finish is called and wvurl stays empty, so none of the later contains
		// checks match.
		try {wvurl = webView.getUrl();}  catch (Exception e) {finish();}
		if (wvurl == null) { finish(); return; }
		if(wvurl.contains(this.cp_page[0]) || wvurl.contains(this.cp_page[1]) || wvurl.contains(this.cp_page[2])) 
			finish();
		else if(wvurl.contains("http://") || wvurl.contains("https://")){
			if (!webView.canGoBack())	finish();
			else				webView.goBack();
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// clearCache(true) also deletes disk-cached files; it runs on every resume and pause.
		webView.clearCache(true);
		System.gc();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		System.gc();
	}
	
	protected void onDestroy() {
		// Closes the timed "hotel_html" event begun in onCreate.
		MobclickAgent.onEventEnd(this, "hotel_html");
		super.onDestroy();
	}

	
	
}

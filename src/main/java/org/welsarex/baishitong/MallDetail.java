/*
 * Shows a shop page in a WebView and offers a price-comparison popup for the page currently
 * loaded. onCreate reads the "url" and "code" intent extras, loads the url with a progress bar
 * driven by a WebChromeClient, and logs the code as an analytics event. The bijia button sends the
 * WebView's current URL to a comparison service and stores the raw reply in bijiaresult. It then
 * posts a message so that bijiaHandler parses the JSON into list rows and shows them in a
 * PopupWindow. Tapping a row that has a link opens ShopDetail. The timed "malldetail" event begins
 * in onCreate and ends in onDestroy.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({ "unchecked" })
public class MallDetail extends Activity{
	private WebView webview;
	private ProgressDialog pDialog;
	private ProgressBar Pbar;
	private Button bijia_show;
	private LayoutInflater inflater;
	// Raw JSON reply: the button handler writes it before posting, and bijiaHandler reads it.
	private String bijiaresult;
	// Stays null until the first comparison result is shown; the row click listener dismisses it.
	private android.widget.PopupWindow popwindow = null;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		setContentView(R.layout.malldetail);
		MobclickAgent.onEventBegin(this,"malldetail");
		Button backBut=(Button)findViewById(R.id.shop_d_back);
		backBut.setOnClickListener(new Button.OnClickListener() {
	  	  	public void onClick(View v) {
	  	  		MallDetail.this.finish();
	  	  	}
		});
		String furl=intent.getStringExtra("url");
		String fcode = intent.getStringExtra("code");
		webview=BstUtil.getWV(furl,this,pDialog);
    	Pbar = (ProgressBar)findViewById(R.id.bar);
        webview.setWebChromeClient(new WebChromeClient() {
        	public void onProgressChanged(WebView view, int newProgress) {
                // A later page load starts below 100 after the bar was hidden, so the bar is made
                // visible again; it is hidden once progress reaches 100.
                if (newProgress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {
                	Pbar.setVisibility(ProgressBar.VISIBLE);
                }
                Pbar.setProgress(newProgress);
                if (newProgress == 100) {
                	Pbar.setVisibility(ProgressBar.GONE);
                }
        	}
        });
		LinearLayout guang_main = (LinearLayout)findViewById(R.id.guang_d_scroll);
		guang_main.addView(webview);
		webview.loadUrl(furl);
		MobclickAgent.onEvent(this, fcode);
		bijia_show = (Button)findViewById(R.id.bijia_show);
		bijia_show.setOnClickListener(new Button.OnClickListener() {
	  	  	public void onClick(View v) {
	  	  		// Disabling the button and showing "获取中" blocks repeat taps until bijiaHandler, or
	  	  		// the empty-URL branch below, restores it.
	  	  		bijia_show.setText("获取中");
	  	  		bijia_show.setEnabled(false);
	  	  		String wvurl = "";
	  	  		try {
	  	  			wvurl=webview.getUrl();
	  	  		}catch (Exception e) {
	  	  			
	  	  		}
	  	  		// With no page loaded there is nothing to compare, so the button is restored and
	  	  		// no request is made.
	  	  		if(wvurl == null || wvurl.equalsIgnoreCase("")) {
	  	  			bijia_show.setText("比价");
	  	  			bijia_show.setEnabled(true);
	  	  		}else {
	  	  			// The page URL is URL-encoded so that its own query string stays inside the
	  	  			// single url parameter.
	  	  			bijiaresult = HttpDownloader.download("http://wap.shopguide.example/bijia/link_search.php?url="+URLEncoder.encode(wvurl)+"");			
	  	  			// Parsing and showing the popup happen in bijiaHandler once this message is
	  	  			// handled.
	  	  			Message msg = bijiaHandler.obtainMessage();
	  	  			bijiaHandler.sendMessage(msg);
	  	  		}
	  	  	}
		});
	}
	private Handler bijiaHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The reply is read as one object. "Items" is an array of objects with SiteName,
			// SiteLogo, Price and ClickUrl, and "Product" is an object with a Title. Any other
			// key, at either level, is skipped.
			ArrayList<HashMap<String, Object>> lstItem=new ArrayList<HashMap<String,Object>>();
	        // 解析比价结果
			try {
		        JsonReader jsonReader = new JsonReader(new StringReader(bijiaresult));
		        String tagname;
		        jsonReader.beginObject();
		        while (jsonReader.hasNext()) {
		        	tagname = jsonReader.nextName();
		        	if (tagname.equals("Items")) {
		        		jsonReader.beginArray();
		        		while (jsonReader.hasNext()) {
		                	HashMap<String, Object> map=new HashMap<String, Object>();
		                    // The placeholder stays if no SiteLogo key comes. If the logo download
		                    // throws, bit is still null and "image" is overwritten with null.
		                    map.put("image", R.drawable.nullpic);
		                    String shop = "";
		                    String price = "";
		                    Bitmap bit = null;
		                    jsonReader.beginObject();
		                    while(jsonReader.hasNext()) {
		                    	String name = jsonReader.nextName();
		                    	if (name.equals("SiteName")) {
		                    		shop = jsonReader.nextString();
		                    	}else if (name.equals("SiteLogo")) {
		                    		// Each logo is downloaded and decoded one after another while
		                    		// the reply is parsed.
		                    		try {
		                    		    URL url=new URL(jsonReader.nextString());
		                    		    HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		                    		    conn.setDoInput(true);
		                    		    conn.connect();
		                    		    bit = BitmapFactory.decodeStream(conn.getInputStream());
		                            } catch (Exception e) {
		                                e.printStackTrace();
		                            }
		                    		map.put("image", bit);
		                    	}else if (name.equals("Price")) {
		                    		price = jsonReader.nextString();
		                    	}else if (name.equals("ClickUrl")) {
		                    		map.put("page", jsonReader.nextString());
		                    	}else {
		                    		jsonReader.skipValue();
		                    	}
		                    }
		                    jsonReader.endObject();
		                    // The title is shop and price joined by a full-width colon, e.g. "A"
		                    // and "99" give "A：99"; a missing field leaves an empty string on its
		                    // side.
		                    map.put("title", shop+"："+price);
		                    lstItem.add(map);
		        		}
		        		jsonReader.endArray();
		        	}else if (tagname.equals("Product")) {
		        		HashMap<String, Object> map=new HashMap<String, Object>();
	                    map.put("image", R.drawable.nullpic);
	                    // An empty page makes a tap on this row only close the popup.
	                    map.put("page", "");
		        		jsonReader.beginObject();
	                    while(jsonReader.hasNext()) {
	                    	String name = jsonReader.nextName();
	                    	if (name.equals("Title")) {
	                    		map.put("title", jsonReader.nextString());
	                    	}else {
	                    		jsonReader.skipValue();
	                    	}
	                    }
	                    jsonReader.endObject();
	                    lstItem.add(map);
		        	}else {
		        		jsonReader.skipValue();
		        	}
		        }
		        jsonReader.endObject();
			}catch (Exception e) {
				e.printStackTrace();
			}
	        bijia_show.setText("比价");
	        bijia_show.setEnabled(true);
	        //新的数组颠倒过来
	        ArrayList<HashMap<String, Object>> listnew = new ArrayList<HashMap<String, Object>>();
	        // The order is reversed, so the last parsed entry comes first: Items A, B and then
	        // Product P show as P, B, A.
	        for (int i=lstItem.size()-1;i>=0;i--) {
	        	HashMap<String, Object> tmplist=lstItem.get(i);
	        	listnew.add(tmplist);
	        }
    		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    		View layout = inflater.inflate(R.layout.popuplist, null);
    		ListView listView = (ListView)layout.findViewById(R.id.popup_list);
    		listView.setBackgroundColor(Color.WHITE);
    		// 配置适配器
        	SimpleAdapter sAdapter = new SimpleAdapter(MallDetail.this, listnew,
        			R.layout.bijia_item, new String[] { "image", "title" }, new int[] { R.id.caipiao_i_img, R.id.caipiao_i_txt});
        	// SimpleAdapter has no built-in binding for Bitmap values, so Bitmaps are set here.
        	// Returning false leaves resource ids and text to the adapter's default binding.
        	sAdapter.setViewBinder(new ViewBinder() {
        		public boolean setViewValue(View view, Object data, String textRepresentation) {
        			if ( (view instanceof ImageView) && (data instanceof Bitmap)) 
        			{
        				ImageView iv = (ImageView)view; 
        				Bitmap bmp = (Bitmap)data; 
        				iv.setImageBitmap(bmp); 
        				return true; 
        			} 
        			return false; 
        		} 
        	});
        	listView.setAdapter(sAdapter);
        	listView.setOnItemClickListener(new OnItemClickListener() {
        		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) { 
        			// page is null for an item without ClickUrl and empty for the Product row;
        			// both cases skip opening a page.
        			String pagenow=(String)listnew.get(position).get("page");
        			if (pagenow != null && !pagenow.equals("")) {
						Intent nIndent = new Intent();
						nIndent.putExtra("url",pagenow);
						// A link containing the checked string gets id "0" and any other link gets
						// "none". Both set menupage "3" for ShopDetail.
						if (pagenow.contains("taobao")) {
							nIndent.putExtra("id","0");
						}else {
							nIndent.putExtra("id","none");
						}
						nIndent.putExtra("menupage", "3");
						nIndent.setClass(MallDetail.this, ShopDetail.class);
						startActivity(nIndent);
        			}
        			// The popup closes after every tap, whether or not a page was opened.
        			popwindow.dismiss();
        		}
        	});
        	// The last argument makes the popup focusable, so it takes touch and key input while
        	// it is shown.
        	popwindow = new PopupWindow(layout,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        	popwindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int phonewidth = dm.widthPixels;
			int viewwidth = listView.getLayoutParams().width;
			// The x offset is worked from screen width and list width, e.g. 480 and 400 give 5 -
			// 40 = -35. The y offset lifts the popup 56dp above the bottom.
			int s = 5 - (phonewidth - viewwidth)/2;
			LinearLayout parent=(LinearLayout)findViewById(R.id.bijia);
	        popwindow.showAtLocation(parent, Gravity.BOTTOM,s,BstUtil.dip2px(MallDetail.this, 56));
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String wvurl="";
        if(keyCode==KeyEvent.KEYCODE_BACK){  
        	try {
        		wvurl=webview.getUrl();
        	}catch (Exception e) {
        		AlertDialog dialog = BstUtil.createExitDialog(this);
				dialog.show();
				return false;
        	}
        	if (wvurl == null) {
        		this.finish();
        	}else if(webview.canGoBack()){  
        		webview.goBack();  // goBack()表示返回webView的上一页面  
        	}else{
        		this.finish();          	
        	}
        	return true;  
        }  
        return super.onKeyDown(keyCode, event);  
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The WebView cache is cleared on both resume and pause.
		webview.clearCache(true);
		System.gc();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webview.clearCache(true);
		System.gc();
	}	
	@Override
	protected void onDestroy() {
		// This ends the timed event that onCreate began.
		MobclickAgent.onEventEnd(this, "malldetail");
		super.onDestroy();
	}
}

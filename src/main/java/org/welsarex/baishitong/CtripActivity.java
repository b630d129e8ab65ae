/*
 * Opens the URL from the "url" intent extra in a JavaScript-enabled WebView and exposes this
 * activity to page scripts. At each page start it records whether the page's host equals the
 * starting URL's host. Every bridge method except openInBrowser checks that flag before reading
 * the "bstuserdata" preferences or writing into the page. Link handling dials tel: links, closes
 * the activity on a few fixed landing URLs, and loads all other links in place. The back key walks
 * history until it reaches one of the listed exit pages.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mobclick.android.MobclickAgent;

public class CtripActivity extends Activity{
	/**
	 * Counts links taken by the finish or in-place load branches of shouldOverrideUrlLoading; tel:
	 * links return before it is incremented.
	 */
	private int n = 0;
	private ProgressBar Pbar;
	private WebView webView;
	private String trustedHost;
	/**
	 * Written in onPageStarted and read by the bridge methods, which WebView calls on its own
	 * background thread, hence volatile.
	 */
	private volatile boolean bridgeAllowed = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ctrip);
		String url = getIntent().getStringExtra("url");
		System.out.println(url);
		// With no extra the host is null, so every page start sets bridgeAllowed to false.
		trustedHost = url == null ? null : Uri.parse(url).getHost();
		this.Pbar =(ProgressBar)findViewById(R.id.bar);
		this.webView = (WebView) this.findViewById(R.id.ctripview);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings wSet = webView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setDomStorageEnabled(true);
		wSet.setUseWideViewPort(true);
		wSet.setLightTouchEnabled(true);
		// page scripts call the public methods below through "myjs"
		webView.addJavascriptInterface(this, "myjs");
		wSet.setJavaScriptCanOpenWindowsAutomatically(true); 
		wSet.setGeolocationDatabasePath("/data/data/"); 
		this.webView.setWebChromeClient(new WebChromeClient(){   
 		    public void onProgressChanged(WebView view, int newProgress) {
 		        if (newProgress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {  
 		            Pbar.setVisibility(ProgressBar.VISIBLE);  
 		        }
 		 		Pbar.setProgress(newProgress);
 		        if(newProgress == 100){
 		        	Pbar.setVisibility(ProgressBar.GONE);
 		        	// Once loading reaches 100, an injected script hides the page element with id
 		        	// dl_app.
 		        	webView.loadUrl("javascript:document.getElementById('dl_app').style.display='none';");
 		        }
 		     }  
 		 }); 
		
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				bridgeAllowed = trustedHost != null && url != null && trustedHost.equalsIgnoreCase(Uri.parse(url).getHost());
				super.onPageStarted(view, url, favicon);
			}
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matches "tel:" anywhere in the URL and hands it to the dialer; returning false
				// skips the counter and the analytics event.
				if(url.contains("tel:")){
					 Intent intent = new Intent();
					 Uri data = Uri.parse(url);
				     intent.setAction("android.intent.action.DIAL");
				     intent.setData(data);
				     startActivity(intent);
				     return false;
				}
				else if(url.equalsIgnoreCase("http://m.ctrip.com/html5/")||url.equalsIgnoreCase("http://m.ctrip.com/webapp/flight/#index")||url.equalsIgnoreCase("http://m.tieyou.com/")){
					finish();
				}
				else view.loadUrl(url);
				n++;
				// The full URL serves as the analytics event id, so each distinct URL is recorded
				// separately.
				MobclickAgent.onEvent(CtripActivity.this, url);
			return true;
			}
		});
		webView.loadUrl(url);
		RelativeLayout title = (RelativeLayout)findViewById(R.id.ctriptitle);
		View back = title.getChildAt(0);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String wvurl;
			// If getUrl throws, the activity finishes and the key is reported as not handled.
			try {wvurl = webView.getUrl();}  catch (Exception e) {finish();return false;}
			// Exits when there is no history, on a bsturl.php redirect page, on the flight list,
			// or on entry 8 of MenuList.menu_url; in every case the key is consumed.
			if(wvurl==null || !webView.canGoBack() 
				|| wvurl.contains("http://wap.youhubst.com/bsturl.php?type=") || wvurl.contains("http://m.ctrip.com/webapp/flight/#list") || wvurl.equalsIgnoreCase(MenuList.menu_url[8]))
				finish();
			else webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	public void setUserName()
	{
		if (!bridgeAllowed) return;
		SharedPreferences bstuserdata = this.getSharedPreferences("bstuserdata", 0);
		String bstuser_email = bstuserdata.getString("bstuser_email", "");
		// escape so the value stays inside the JavaScript string literal
		String escaped = String.valueOf(bstuser_email).replace("\\", "\\\\").replace("\"", "\\\"");
		webView.loadUrl("javascript:document.getElementById('email').value=\""+escaped+"\"");
		return;
	}
	public void updateUserPoints(String type,String point)
	{
		if (!bridgeAllowed) return;
		SharedPreferences bstuserdata = this.getSharedPreferences("bstuserdata", 0);
	    String bstuser_id = bstuserdata.getString("bstuser_id", "");
		BstUtil.updateBstUserPoints(this,type,bstuser_id, point);
	}
	
	public String getUserDetail(String type)
	{
		// When blocked it returns "", the same as a missing key. Otherwise getUserDetail("email")
		// reads "bstuser_email", and a missing "id" falls back to "0".
		if (!bridgeAllowed) return "";
		SharedPreferences bstuserdata = this.getSharedPreferences("bstuserdata", 0);
		String s = "";
		if (type.equalsIgnoreCase("id")) s = "0";
		String backinfo = bstuserdata.getString("bstuser_"+type, s);
		return backinfo;
	}
	
	public void openInBrowser(String url) {
		// The activity is closed right after the URL is handed to BstUtil.openInBrowser.
		BstUtil.openInBrowser(url, this);
		finish();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Disk-cached files are removed as well, on every resume and pause.
		webView.clearCache(true);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
	}
	
}

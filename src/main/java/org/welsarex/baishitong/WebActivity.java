/*
 * Shows a web page in a WebView with a progress bar that follows loading. The URL comes from the
 * intent's url extra, or from the gengxinUrl string resource when that extra is absent. The public
 * methods fill an email field in the loaded page, pass point updates to BstUtil and read stored
 * user details from bstuserdata.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mobclick.android.MobclickAgent;

public class WebActivity extends Activity {
	private WebView webView;
	private ProgressDialog pDialog;
	private ProgressBar Pbar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		String url=getIntent().getStringExtra("url");
		// Without a url extra, the page falls back to the gengxinUrl string resource.
		if (url==null){
			url = getResources().getString(R.string.gengxinUrl);
		}
		LinearLayout mLinearLayout = (LinearLayout) this.findViewById(R.id.helpView);		
	    Pbar = (ProgressBar) this.findViewById(R.id.bar);//初始化进度条    
	    webView =  BstUtil.getWV(url, WebActivity.this,pDialog);
	    // Same progress handling as the shop page: shown below 100 and hidden at 100.
	    webView.setWebChromeClient(new WebChromeClient() { 
		     public void onProgressChanged(WebView view, int newProgress) {
		        if (newProgress < 100 && Pbar.getVisibility() == View.GONE) {
		       	 	Pbar.setVisibility(View.VISIBLE);
		       	}
		       	Pbar.setProgress(newProgress);
		       	if (newProgress == 100) {
		       	 	Pbar.setVisibility(View.GONE);
		        }
		     }
		});
	    mLinearLayout.addView(webView);	    
	}
	
	public void setUserName(){//为需要自动转入用户名的网页提供支持
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", MODE_PRIVATE);			
		String bstuser_email = bstuserdata.getString("bstuser_email", "");
		// 转义后再写入脚本字符串
		bstuser_email = bstuser_email.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
		// Writes into the page element with id email, so it only has an effect on a page that has
		// such an element.
		webView.loadUrl("javascript:document.getElementById('email').value=\""+ bstuser_email +"\"");
	}

	public void updateUserPoints(String type,String point){
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",MODE_PRIVATE);
		// A missing id is passed on as "" here, while getUserDetail("id") returns "0".
		String bstuser_id = bstuserdata.getString("bstuser_id","");
		BstUtil.updateBstUserPoints(WebActivity.this,type,bstuser_id,point);
	}
	
	public String getUserDetail(String type){
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", MODE_PRIVATE);
		String s = type.equalsIgnoreCase("id") ? "0" : "";
		String backinfo = bstuserdata.getString("bstuser_"+type,s);
		return backinfo;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The cache is cleared on every resume and every pause.
		webView.clearCache(true);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
	}
}

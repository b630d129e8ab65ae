/*
 * Shows the page whose address arrives in the intent's "url" extra inside a WebView added to the
 * URLNav layout, with a toolbar for home, back, forward and refresh and a progress bar fed by the
 * WebView's chrome client. The shared field method ("0" opens links in the app, "1" hands them to
 * an external browser) is stored under "bstshezhi"/"urlnav_method". It is read at start, changed
 * by the method button's dialog and checked by the WebViewClient on every link click. The back key
 * walks back through the last WebView in URLNav before closing the activity.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

public class SiteNavi extends Activity {
	private WebView navwv;
	private ProgressBar Pbar;
	private WebView webView;
	private ProgressDialog pDialog;
	private ImageButton homeButton;
	private ImageButton forwardButton;
	private ImageButton backwardButton;
	private ImageButton refreshButton;
	private ImageButton methodButton;
	private String method="";
	private String url="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);   //可以显示进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setProgressBarVisibility(true);    //显示进度栏
		setContentView(R.layout.sitenavi);	
		
        Intent intent = this.getIntent();
        url=intent.getStringExtra("url");
		addNavTab(url);
		BstUtil.connectNetwork(SiteNavi.this);
		// The progress callback in addNavTab reads Pbar, so it must be assigned before the first
		// progress report, which comes only after onCreate returns.
		Pbar = (ProgressBar) this.findViewById(R.id.bar);//初始化进度条 		
	}
	
	private void addNavTab(String urlnow){
		final LinearLayout urlNav = (LinearLayout)this.findViewById(R.id.URLNav);
		navwv = getWebView(urlnow);
	    navwv.setWebChromeClient(new WebChromeClient() { 
	     public void onProgressChanged(WebView view, int newProgress) {
	        // Makes the bar visible again when a new load starts after a finished one hid it at
	        // 100.
	        if (newProgress < 100 && Pbar.getVisibility() == View.GONE) {
	       	 	Pbar.setVisibility(View.VISIBLE);
	       	}
	       	Pbar.setProgress(newProgress);
	       	if (newProgress == 100) {
	       	 	Pbar.setVisibility(View.GONE);
	        }
	     }
	});
	    urlNav.addView(navwv);
		homeButton = (ImageButton) this.findViewById(R.id.homeButton);		
		backwardButton = (ImageButton) this.findViewById(R.id.backwardButton);
		forwardButton = (ImageButton) this.findViewById(R.id.forwardButton);
		refreshButton = (ImageButton) this.findViewById(R.id.refreshButton);
		homeButton.setOnClickListener(new myButtonListener());
		forwardButton.setOnClickListener(new myButtonListener());
		backwardButton.setOnClickListener(new myButtonListener());
		refreshButton.setOnClickListener(new myButtonListener());
		methodButton = (ImageButton) this.findViewById(R.id.methodButton);
		
		// Falls back to "0" (in-app) when nothing is stored. Any value other than "0" or "1"
		// leaves the button's image as the layout set it.
		method = BstUtil.getShareData("bstshezhi", "urlnav_method", "0", this);
		if(method.equalsIgnoreCase("0")){
			methodButton.setImageResource(R.drawable.nav_app);
		}else if(method.equalsIgnoreCase("1")){
			methodButton.setImageResource(R.drawable.nav_web);
		}

		methodButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(final View v) {

				// Reread so the dialog's checked item matches what is stored. The string is used
				// as the index into selection, so "1" checks the browser entry.
				method = BstUtil.getShareData("bstshezhi", "urlnav_method", "0", SiteNavi.this);
	    		final String[] selection = {"软件内打开","手机浏览器打开"};
	    		new AlertDialog.Builder(SiteNavi.this)
	    		.setTitle("请选择链接打开方式")
	    		.setIcon(android.R.drawable.ic_dialog_info)                
	    		.setSingleChoiceItems(selection, Integer.parseInt(method), 
	    			new DialogInterface.OnClickListener() {    		
	    		public void onClick(DialogInterface dialog, int i) {
	    			// The choice is matched by label text, so i=0 stores "0" and i=1 stores "1".
	    			// The value is saved at once and also kept in the field for the link handler.
	    			if(selection[i].equalsIgnoreCase("软件内打开")){
	    				method = "0";
	    				methodButton.setImageResource(R.drawable.nav_app);
	    			}else if(selection[i].equalsIgnoreCase("手机浏览器打开")){
	    				method = "1";
	    				methodButton.setImageResource(R.drawable.nav_web);
	    			}
	    			BstUtil.setShareData("bstshezhi", "urlnav_method", method, SiteNavi.this);
					dialog.dismiss();
	    			Toast toast = Toast.makeText(SiteNavi.this,"设置成功。", Toast.LENGTH_SHORT);
	    			toast.show();
				}
	    		}).setNegativeButton("取消", null).show();
			}
		});
	}
	   
	   //导航键时浏览器返回前一个页面
	   public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean b = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	final LinearLayout urlNav = (LinearLayout)this.findViewById(R.id.URLNav);
	    	// addNavTab appends its WebView to URLNav, so the last child is the one currently
	    	// shown.
	    	WebView wv = (WebView)urlNav.getChildAt(urlNav.getChildCount() - 1);//获取最后一个TAB
	    	String wvurl;
			try{
				wvurl = wv.getUrl();
			}catch(Exception e){
				// If reading the URL throws, the exit dialog is shown and the key is reported as
				// not handled.
				BstUtil.createExitDialog(SiteNavi.this).show();
				return false;
			}
			// A null URL or the navigation page itself closes the activity instead of stepping
			// back in history.
			if(wvurl == null || wvurl.contains("urlnav.html")){
				finish();
			}else{
				if (wv.canGoBack() ) {
					wv.goBack();			
				}else{
					this.finish();//跳出
				}	
			}
			// Returning true consumes the back key so the system does not also close the activity.
			b = true;	
		} else {
			b = super.onKeyDown(keyCode, event);	
		}
	    return b;
	   }
	   
	   @Override
	   public void onResume(){
			super.onResume();
			// Pairs with onPause so the analytics agent can track this screen's session.
			MobclickAgent.onResume(this);
		}
		@Override
		public void onPause(){
			super.onPause();
			MobclickAgent.onPause(this);
		}
	   
	   public WebView getWebView(String url){
			//按设置在软件内或手机浏览器中打开链接
			webView =  BstUtil.getWV(url, SiteNavi.this,pDialog);
			// 导航页不用 myjs，它打开的别的站点也不该拿到
			webView.removeJavascriptInterface("myjs");
			webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view,String url){
					// method is read at click time, so a change made in the dialog applies to the
					// next link without a reload. Returning true stops the WebView from loading
					// the link on its own, which is why mode "0" loads it explicitly.
					if(method.equalsIgnoreCase("0")){
						view.loadUrl(url);
					}else{
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
						startActivity(intent);
					}
					return true;
				}
			});
			return webView;
	   }
	   
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Every item goes to MainMenu and is always reported as handled.
			MainMenu.onMenuItemSelected(SiteNavi.this, item);
			return true;
		}

	   /**
	    * Each button gets its own instance. The clicked view is identified by comparing it with
	    * the button fields, and home reloads the address from the intent.
	    */
	   public class myButtonListener implements OnClickListener{
			public void onClick(View v){
				if(v == homeButton){
					navwv.loadUrl(url);
				}
				if(v == backwardButton){
					navwv.goBack();
				}
				if(v == forwardButton){
					navwv.goForward();
				}
				if(v == refreshButton){
					navwv.reload();
				}

			}
		}
	   
	   @Override  
		protected void onDestroy() { 
			super.onDestroy();

		}
}

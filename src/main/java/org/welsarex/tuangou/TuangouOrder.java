/*
 * Shows the group-buy order management page by loading a bundled HTML page into a WebView inside
 * the shared group-buy layout. The layout's other controls are hidden. The Back key walks the
 * WebView history until the order page is reached. On each resume and pause the WebView cache is
 * cleared.
 */
package org.welsarex.tuangou;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class TuangouOrder extends TuangouMenu{
	private WebView webView;
	
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangou);
		AppManager.getAppManager().addActivity(this);
		
		// Inherited helper from TuangouMenu; its arguments are passed as they stand.
		buildCustomLayout(this,R.id.tuangougrid,4,0);
		MobclickAgent.onEventBegin(this,  "tuangou" ); 
		
		TextView title=(TextView)findViewById(R.id.histitle);
		title.setText("订单管理");
		
		TextView clear=(TextView)findViewById(R.id.clear);
		// The layout is shared with other group-buy screens, so the clear button, city chooser, tg
		// bar and search icon are hidden here.
		clear.setVisibility(View.GONE);
		
		LinearLayout tg_citych=(LinearLayout)findViewById(R.id.tg_citych);	
		tg_citych.setVisibility(View.GONE);
		
		
		LinearLayout tg=(LinearLayout)findViewById(R.id.tg);	
		tg.setVisibility(View.GONE);
		
		
		ImageView tg_search=(ImageView)findViewById(R.id.tg_search);	
		tg_search.setVisibility(View.GONE);
		
		LinearLayout shopView=(LinearLayout)findViewById(R.id.tg_view);
		String localUrl="file:///android_asset/tuangouorder.html";
		// A null third argument means no progress dialog is supplied for this WebView.
		webView=BstUtil.getWV(localUrl,this,null);
		shopView.addView(webView);	
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Passing true also clears the cache files on disk, so pages are fetched again after the
		// activity comes back.
		webView.clearCache(true);
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		webView.clearCache(true);
		System.gc();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String wvurl="";
			try{
				wvurl=webView.getUrl();
			}catch(Exception ee){
				this.finish();
				return false;
			}
			
			if (null != wvurl && webView.canGoBack()){
				// The order page itself closes the activity even when history exists; any deeper
				// page steps back instead.
				if(wvurl.contains("tuangouorder.html")){
					finish();
				}else{
					webView.goBack();
				}
				
			}else{				
				this.finish();				
			}			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Forwards navigation to BstUtil with this activity as the context.
	 */
	public void pageGo(String url,String title){
    	BstUtil.pageGo(url, title, TuangouOrder.this);
    }
	
	

}

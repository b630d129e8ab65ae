/*
 * Shows one image, given as a file path in the imgurl extra, inside a zoomable WebView added to
 * the help layout. The image is wrapped in a single img tag and loaded as HTML, so the WebView
 * handles scaling and zoom controls. The cache is cleared on resume and pause, and the back key
 * always closes the screen.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mobclick.android.MobclickAgent;

public class BigImageShow extends Activity {
	//成员变量                    
	private WebView webView;//用于显示图片
	private ProgressBar Pbar;
	//生命周期和事件绑定
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);						//设置显示界面
		
		//进度条设置
		Pbar=(ProgressBar) findViewById(R.id.bar);
		Pbar.setVisibility(View.GONE);      	//隐藏进度条
		
		//获取图片路径
		Intent intent = this.getIntent();
		String imgurl = intent.getStringExtra("imgurl");
		
		LinearLayout helpView=(LinearLayout)findViewById(R.id.helpView);
	    webView = new WebView(this);				//获取WebView视图
	    
		webView.setVerticalScrollBarEnabled(true);  // 设置  垂直滚动条  是否有
		WebSettings setting = webView.getSettings(); 
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Starts at 50 percent scale with a wide viewport, so large images open zoomed out.
		webView.setInitialScale(50);
		setting.setUseWideViewPort(true); 
		//设置webView为自适应大小
		android.widget.RelativeLayout.LayoutParams p = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT
			);
		webView.setLayoutParams(p);
        webView.loadDataWithBaseURL (null, "<img src=\"file://"+imgurl+"\" />","text/html","utf-8",null);   // 添加内容到webView. 
        helpView.addView(webView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
	
	// 获取回退键的事件来决策是否回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//back键回退			
		if (keyCode == KeyEvent.KEYCODE_BACK ) {	//判断是否是back键						
				// Back always finishes and consumes the event; other keys fall through to the
				// default handling.
				finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Shows a full-screen WebView with the bundled weizhang.html page inside the carinfo container.
 * The title and the car string come from intent extras. The public methods wrap BstUtil storage
 * and MD5 helpers and expose the car string. Both the back key and the back view go through
 * back_do, which decides between page navigation and closing the activity.
 */
package org.welsarex.weizhang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class AddCar extends Activity{
	private View back;
	private TextView title_addcar;
	private android.app.ProgressDialog pDialog;
	private WebView wz;
	private String vnow="";
	private String url = "file:///android_asset/weizhang.html";
	private RelativeLayout carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weizhang_addcar);
		Intent intent = getIntent();
		// Holds whatever "car" extra was sent: empty from WeiZhang's add button, a saved record
		// string from a list item, or null when the extra is absent.
		vnow = intent.getStringExtra("car");
		String cartitle = intent.getStringExtra("cartitle");
		title_addcar = (TextView) findViewById(R.id.title_addcar);
		title_addcar.setText(cartitle);
		back = (View) findViewById(R.id.back_ll_addcar);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_do();
			}
		});
		pDialog = new ProgressDialog(this);
		carInfo = (RelativeLayout) findViewById(R.id.carinfo_weizhang_addcar);
		// BstUtil.getWV builds the WebView from the asset URL and the progress dialog, and the
		// result is then added to the layout.
		wz = BstUtil.getWV(url, this, pDialog);
		carInfo.addView(wz);
	}
	
/**
 * 商圈、历史足迹入库
 * 在BstUtil中封装，代码相同
 */
	public void his_In(String v_his,String hisname,String sharename){
		BstUtil.his_In(v_his, hisname, sharename, this);
	}
	public void setShareData(String sharedpreferences,String key,String value){
		BstUtil.setShareData(sharedpreferences, key, value, this);
	}
	public String getShareData(String sharedpreferences,String key,String default_v){
		return BstUtil.getShareData(sharedpreferences, key, default_v, this);		
	}
	public void setCarUpdate(String car){
		long snow =System.currentTimeMillis();
		// Stores the current time in milliseconds as a string under the car plus "_update" in
		// "wzdata".
		setShareData("wzdata", car+"_update", snow+"");
	}
	public String checkCarUpdate(String car){
		// Returns "1" when more than 86,400,000 ms (24 h) have passed since setCarUpdate, else
		// "0". A car never stored reads 0, so it gives "1"; a stored 1000 with now at 86,401,001
		// differs by 86,400,001 and also gives "1".
		long sold = Long.parseLong(getShareData("wzdata", car+"_update", "0"));
		long snow = System.currentTimeMillis(); 
		return ((snow-sold)>(24*60*60*1000))?"1":"0";
	}
	public String getCar(){
		return vnow;
	}
	public String getMd5(String str){
		// The pub_pass string resource is appended before hashing, so equal inputs always hash the
		// same way.
		return BstUtil.ecodeByMD5(str+getResources().getString(R.string.pub_pass));
	}
	/**
	 * 	KeyEvent.KEYCODE_BACK
	 * 捕获后退键的方法：
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_do();
			// Returning true consumes the back key, so the system does not close the activity by
			// itself.
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	public void back_do(){
		String wvurl = "";
		// If getUrl throws, finish runs and wvurl stays "", which matches no branch below.
		try{
			wvurl = wz.getUrl();
		}catch(Exception e){
			finish();
		}
		if(wvurl==null){
			finish();
		}else if(wvurl.contains("weizhang.html")){
			// On the local page, back navigation is handed to the page's menu_goback script
			// function.
			wz.loadUrl("javascript:menu_goback();");
		}else if(wvurl.contains("http://")){
			// On http pages this steps back through the WebView history and closes the activity
			// once none is left; a URL matching neither branch does nothing.
			if(!wz.canGoBack()){
				finish();
			}else{
				wz.goBack();
			}
		}
	}
	public void exitWebView(){
		AddCar.super.finish(); 
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

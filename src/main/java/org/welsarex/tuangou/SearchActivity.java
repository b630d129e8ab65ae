/*
 * Shows a keyword search over the bundled tuangou.html page in a web view. The city comes from the
 * launching intent or the saved tuangou city, and the button stores the typed keyword and reloads
 * the page. getTuangouData, getUserDetail and pageGo hand state and navigation to callers by
 * string key.
 */
package org.welsarex.tuangou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class SearchActivity extends TuangouMenu {
	private WebView webview;
	/**
	 * These fields are read back by getTuangouData. Only citynow and keynow are assigned here;
	 * zonenow, flnow, wznow and pxnow stay empty strings.
	 */
	private String keynow="",citynow="",zonenow="",flnow="",wznow="",pxnow="";
	private EditText tg_edt;
	private Button tg_btn_sea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_PROGRESS);requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AppManager.getAppManager().addActivity(this);
		
		this.buildCustomLayout(SearchActivity.this, R.id.searchgrid, 2, 0);
		
		Intent intent = getIntent();
		SharedPreferences app = getSharedPreferences("bstshopdata", 0);
		String cate = intent.getStringExtra("cate");
		// A missing city extra falls back to the saved tuangou city. An extra that is present,
		// even an empty one, is used as it is.
		citynow = (intent.getStringExtra("city") == null) ? BstUtil.getTuangouCity(this) : intent.getStringExtra("city");
		
		webview=BstUtil.getWV("file:///android_asset/tuangou.html",SearchActivity.this,null);
		
		LinearLayout tg_view=(LinearLayout) findViewById(R.id.tg_view2);
		tg_view.addView(webview);
		
		tg_btn_sea=(Button) findViewById(R.id.tg_btn_sea);
		tg_edt=(EditText) findViewById(R.id.tg_edt);
		tg_btn_sea.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The keyword is read when the button is clicked, so getTuangouData("key") returns
				// the typed text from then on.
				keynow=tg_edt.getText().toString();
				webview.loadUrl("file:///android_asset/tuangou.html");
			}
		});
	}
	/**
	 * Keys "lng" and "lat" come from the "bstchuxingdata" preferences, empty if unset; the other
	 * keys come from fields. "fanwei" returns the same field as "wangzhan", and any unknown key,
	 * such as "foo", gives "".
	 */
	public String getTuangouData(String datatype){
		SharedPreferences app2 = getSharedPreferences("bstchuxingdata", 0);
		String re=app2.getString("lng", ""),lat=app2.getString("lat", "");
		if(datatype.equals("city"))re=citynow;
		else if(datatype.equals("zone"))re=zonenow;
		else if(datatype.equals("fenlei"))re=flnow;
		else if(datatype.equals("wangzhan"))re=wznow;
		else if(datatype.equals("fanwei"))re=wznow;
		else if(datatype.equals("paixu"))re=pxnow;
		else if(datatype.equals("key"))re=keynow;
		else if(datatype.equals("lng"))re=re;
		else if(datatype.equals("lat"))re=lat;
		else re="";
		return re;
	}
	public String getUserDetail(String id){
		SharedPreferences share=getSharedPreferences("bstuserdata", 0);
	    // Only the key "id" (any case) defaults to "0"; every other missing user value comes back
	    // as "".
	    String defaultv=(id.equalsIgnoreCase("id"))?"0":"";
	    String backinfo=share.getString("bstuser_"+id, defaultv);
	    return backinfo;
	}
	public void pageGo(String page,String currentPage){
		BstUtil.pageGo(page,currentPage,SearchActivity.this);
    }
}

/*
 * Shows a login screen in a WebView, or sends an already logged-in user on to the next screen.
 * Login state is the "bstuser_tid" entry in the private "bstuserdata" preferences. onCreate reads
 * this entry, and saveData writes it along with the user's id, type and name. Both paths end in
 * startUserPage, which picks the next activity from the "backpage" extra and finishes this one.
 * The Back key steps through WebView history until the user or login page is reached.
 */
package org.welsarex.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebViewActivity;

public class UserActivity extends Activity{
	private ProgressDialog pDialog;
	private HashMap<String,String> urlnavigation=new HashMap<String,String>();
	/**
	 * Prefix for pages bundled in the app's assets folder.
	 */
	final String 		BASEURL="file:///android_asset/";
	private String backpage;
	private WebView webView;
	private ProgressBar Pbar;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		urlnavigation.put("help", "user");
		urlnavigation.put("useredit", "user");
		urlnavigation.put("register", "login");
		urlnavigation.put("resetpass", "login");
		
		Intent intent=this.getIntent();
		// Defaults to "user" when the launching intent carries no "backpage" extra.
		backpage= intent.getStringExtra("backpage")!=null? intent.getStringExtra("backpage"):"user";
		
		// Reuses the shop detail layout, hiding its menu and "myshop" button and replacing its
		// background and padding.
		setContentView(R.layout.shopdetail);	
		View menuView = this.findViewById(R.id.shop_menu);
		menuView.setVisibility(View.GONE);	
		LinearLayout mainView = (LinearLayout)findViewById(R.id.shop_main);
		RelativeLayout dbgView = (RelativeLayout)findViewById(R.id.shop_dbg);
		mainView.setPadding(0, 0, 0, 0);
		dbgView.setBackgroundResource(R.drawable.tbg1);
		
		TextView t=(TextView)findViewById(R.id.title);
		t.setText("用户登录");
		ImageView shopback = (ImageView)findViewById(R.id.shopback);
        shopback.setImageResource(R.drawable.tomanage3);
        shopback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				UserActivity.this.finish();
			}        	
        });
        
        Button myshop = (Button)findViewById(R.id.myshop);
        myshop.setVisibility(View.GONE);
        
        LinearLayout shopView=(LinearLayout)this.findViewById(R.id.shopView);
        
        SharedPreferences userdata=this.getSharedPreferences("bstuserdata", Activity.MODE_PRIVATE);
        String  bstuser_tid=userdata.getString("bstuser_tid", "");
        //-----------判断是否登录
    	String localUrl="";
        // An empty stored tid, which is also the default, means no saved login. Any other value
        // calls startUserPage, which launches the next activity and finishes this one; the rest of
        // onCreate still runs.
        if(bstuser_tid.equalsIgnoreCase("")){
        	localUrl=BASEURL+"login.html";
        }else{
        	startUserPage();
        }
        
        BstUtil.connectNetwork(this);		
    	pDialog = new ProgressDialog(this);
    	webView=BstUtil.getWV(localUrl,this,pDialog);    	
		shopView.addView(webView);
		
		Pbar=(ProgressBar)findViewById(R.id.bar);
		// Keeps the progress bar in step with page loading. For example, progress 30 while the bar
		// is hidden shows it and sets it to 30; progress 100 sets it, then hides it.
		webView.setWebChromeClient(new WebChromeClient() {  			
            public void onProgressChanged(WebView view, int progress) {  
            	if(progress<100&&Pbar.getVisibility()==View.GONE){
            		Pbar.setVisibility(View.VISIBLE);
            	} 
            	Pbar.setProgress(progress);
            	
                if(progress==100)  
                {  
                	Pbar.setVisibility(View.GONE);
                }  
            }  
       });	
        
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String wvurl="";
			try{
				wvurl=webView.getUrl();
			}catch(Exception ee){
				// If the URL cannot be read, an exit dialog is shown and false is returned, so the
				// key is not reported as handled.
				BstUtil.createExitDialog(this).show();
				return false;
			}
			
			// Pages other than user.html and login.html step back in history. Those two pages, or
			// a null URL, close the activity.
			if (null != wvurl 
					&& wvurl.contains("user.html")==false&& wvurl.contains("login.html")==false) {
				webView.goBack();
			} else {
				finish();
				return true;
			}
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Writes all four values to the same preferences that onCreate checks. A non-empty tid
	 * therefore skips the login page on later launches. commit() writes synchronously before the
	 * toast and the page switch.
	 */
	public void saveData(String bstuser_id,String bstuser_type,String bstuser_tid,String bstuser_name){
		SharedPreferences userdata=this.getSharedPreferences("bstuserdata", MODE_PRIVATE);
		SharedPreferences.Editor bstuserdataeditor= userdata.edit();
		bstuserdataeditor.putString("bstuser_id", bstuser_id);
		bstuserdataeditor.putString("bstuser_type", bstuser_type);
		bstuserdataeditor.putString("bstuser_tid", bstuser_tid);
		bstuserdataeditor.putString("bstuser_name", bstuser_name);
		bstuserdataeditor.commit();
		Toast.makeText(this,"登录成功！",Toast.LENGTH_SHORT).show();//登录成功提示
		
		startUserPage();
	}
	
	public void startUserPage(){
		Intent intent = new Intent();	
		// The comparisons ignore case. "user" opens UserPage; "choujiang" opens WebViewActivity
		// with a fixed url and title as extras.
		if(backpage.equalsIgnoreCase("user")){
			intent.setClass(this, UserPage.class);
		}else if(backpage.equalsIgnoreCase("choujiang")){
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url","http://wap.portal.example/mainpic/huodong.php");
			intent.putExtra("title","抽将活动");
		}
        startActivity(intent); 
		// Finishing removes this login screen from the back stack, so Back from the next screen
		// does not return to it.
		this.finish();
	}
	
	/**
	 * Returns the TelephonyManager device id with "imei_" prepended.
	 */
	public String  YouKeLogin(){
		TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String imei="imei_"+tm.getDeviceId(); 
        return imei;
	}
	
	
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
}

/*
 * Shows one shop item page in a WebView built from the launching intent's url, id, title and pic
 * extras, with a toolbar for closing, page history, sharing, favorites and the user page. onCreate
 * first derives the share fields and a type from the id, then wires each button to those fields.
 * The favorite button keeps a comma-separated id list in the youhushopfav preferences, and the
 * user button branches on the stored bstuser_tid. The back key walks WebView history except on
 * some pages, where it closes the activity instead. The public helpers read or write bstuser_
 * entries in bstuserdata, or open other pages.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import org.welsarex.user.UserActivity;

public class ShopDetail extends Activity {
	private WebView webView;
	private ProgressDialog pDialog;
	private ProgressBar Pbar;
	private String url;
	private String id;
	private String shareid;
	private String sharetxt;
	private String sharepic;
	private String shareurl;
	/**
	 * The share service is created once per activity instance, and the share button sets media and
	 * content on it before each openShare call.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("shop_share",RequestType.SOCIAL);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window features must be requested before setContentView, which comes next.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);   //可以显示进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopdetail);

		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",MODE_PRIVATE);
		// Both user values are read once here, so the listeners below still use them if the stored
		// values change while this page is open.
		final String bstuser_tid = bstuserdata.getString("bstuser_tid","");
		final String bstuser_id = bstuserdata.getString("bstuser_id","");
		final LinearLayout shopView = (LinearLayout) this.findViewById(R.id.shopView);
		Intent intent = this.getIntent();	        	
        url=intent.getStringExtra("url");
        // A missing id becomes "0", which later makes shareurl fall back to the page url.
        id = intent.getStringExtra("id") != null? intent.getStringExtra("id") : "0";
        // shareid keeps the full id (for example "mall_123") and is the key for favorites and the
        // server call, while id may be cut down below.
        shareid = id;
        sharetxt = intent.getStringExtra("title") != null? intent.getStringExtra("title") : "";
        sharepic = intent.getStringExtra("pic") != null? intent.getStringExtra("pic") : "";
        // Removes the thumbnail size suffix to get the larger image, e.g. "…/a.jpg_148x148.jpg"
        // becomes "…/a.jpg"; other hosts keep the URL unchanged.
        if(sharepic.contains("juancdn")){
        	sharepic = sharepic.replace("_148x148.jpg", "");
        }else if(sharepic.contains("taobao")){
        	sharepic = sharepic.replace("_160x160.jpg", "");
        }
        String type = "tb";
        // An id such as "mall_123" gives type "mall" and id "123"; for "a_b_c" only the first two
        // parts are used; without an underscore type stays "tb".
        if(id.contains("_")){
        	String[] idarr = id.split("_");
        	type = idarr[0];
        	id = idarr[1];
        }
        shareurl = id.equalsIgnoreCase("0")? url : "http://wap.shophub.example/shareurl.php?type="+type+"&id="+id;
		
	    webView = BstUtil.getWV2(url, ShopDetail.this,pDialog);
	    Pbar = (ProgressBar) this.findViewById(R.id.bar);
	    // Shows the bar when a load starts below 100, updates it on each step, and hides it at
	    // 100, so reloads show it again.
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
	    shopView.addView(webView);
	    BstUtil.connectNetwork(ShopDetail.this);
	    
	    //返回
	    ImageView shopback = (ImageView) this.findViewById(R.id.shopback);
	    shopback.setOnClickListener(new OnClickListener() {   		
    		public void onClick(View view) {
    			ShopDetail.this.finish();
    		}
	    });
	    
	    //我的淘宝
	    Button myshop = (Button) this.findViewById(R.id.myshop);
	    // The fixed-page button is hidden for the "mall" type only; it is hidden again below for
	    // some special ids.
	    if(type.equalsIgnoreCase("mall")){
			myshop.setVisibility(View.GONE);
		}
	    myshop.setOnClickListener(new OnClickListener() {   		
    		public void onClick(View view) {
    			webView.loadUrl("http://h5.m.taobao.com/my/index.htm?sid=YOUR_SID&sprefer=p23590#!myTaobao");
    		}
	    });
	    ImageView pageback = (ImageView) this.findViewById(R.id.pageback);
	    pageback.setOnClickListener(new OnClickListener() {   		
    		public void onClick(View view) {
    			// Toasts instead of navigating when there is no history in that direction.
    			if(webView.canGoBack()) {
    				webView.goBack(); 
    			}else{
    				Toast.makeText(ShopDetail.this,"已经是第一页。", Toast.LENGTH_SHORT).show();
    			}  			
    		}
	    });
	    
	    ImageView pageforward = (ImageView) this.findViewById(R.id.pageforward);
	    pageforward.setOnClickListener(new OnClickListener() {   		
    		public void onClick(View view) {
    			if(webView.canGoForward()) {
    				webView.goForward(); 
    			}else{
    				Toast.makeText(ShopDetail.this,"已经是最后一页。", Toast.LENGTH_SHORT).show();
    			}
    		}
	    });
	    
	    ImageView pageshare  = (ImageView) this.findViewById(R.id.pageshare);
	    pageshare.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			//增加图片分享
    			if(!sharepic.equalsIgnoreCase("")){
    				UMImage shareImage = new UMImage(ShopDetail.this, sharepic);//网络图片
    				mController.setShareMedia(shareImage);
    			}
    			mController.setShareContent("分享自 @生活百事通　"+ sharetxt+"　"+shareurl);
    			mController.openShare(ShopDetail.this, false);
    		}
		});
	    
	    //收藏
		ImageView pagefav = (ImageView) this.findViewById(R.id.pagefav);
		// The initial icon comes from whether shareid is already in the stored id list.
		String favhis = BstUtil.getShareData("youhushopfav", "tbfav_idlist", "", this);
		if(BstUtil.hisExist(shareid, favhis)){
			pagefav.setImageResource(R.drawable.like);
		}else{
			pagefav.setImageResource(R.drawable.unlike);
		}
		pagefav.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			// Adding puts the id at the front, so "a,b" becomes "c,a,b", and stores title,
    			// picture and share URL under tbfav_t_, tbfav_p_ and tbfav_u_ keys; removing
    			// rewrites only the id list, and those per-item keys remain.
    			final SharedPreferences youhushopfav = getSharedPreferences("youhushopfav",MODE_PRIVATE);
				String hisold = youhushopfav.getString("tbfav_idlist", "");
				if(!BstUtil.hisExist(shareid, hisold)){
					SharedPreferences.Editor youhushopfaveditor = youhushopfav.edit();
					if(hisold.equalsIgnoreCase("")){
						youhushopfaveditor.putString("tbfav_idlist", shareid);
					}else{
						youhushopfaveditor.putString("tbfav_idlist", shareid + "," + hisold);
					}
					youhushopfaveditor.putString("tbfav_t_" + shareid, sharetxt);
					youhushopfaveditor.putString("tbfav_p_" + shareid, sharepic);
					youhushopfaveditor.putString("tbfav_u_" + shareid, shareurl);
					youhushopfaveditor.commit();
					Toast.makeText(ShopDetail.this,"收藏成功，你可以在用户中心里查看收藏列表。", Toast.LENGTH_SHORT).show();
					((ImageView)v).setImageResource(R.drawable.like);
					//向服务器提交收藏项目
					HttpDownloader.download("http://wap.shophub.example/taobao/sharedata.php?uid="+bstuser_id+"&item="+shareid);
				}else{
					String[] hisarr = hisold.split(",");
					// The list is split on commas, shareid is removed, and the rest is joined
					// again through BstUtil.
					BstUtil.setShareData("youhushopfav", "tbfav_idlist", BstUtil.ArraytoStr(BstUtil.delArray(shareid, hisarr),","), ShopDetail.this);
					Toast.makeText(ShopDetail.this,"已取消收藏。", Toast.LENGTH_SHORT).show();
					((ImageView)v).setImageResource(R.drawable.unlike);
				}
    		}
		});
		
		ImageView pageuser  = (ImageView) this.findViewById(R.id.pageuser);
		pageuser.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			Intent intent = new Intent();
    			// With no stored tid the user page opens; otherwise the favorites web page opens
    			// with its title.
    			if(bstuser_tid.equalsIgnoreCase("")){
    				intent.setClass(ShopDetail.this, UserActivity.class);
    			}else{
    				intent.setClass(ShopDetail.this, WebViewActivity.class);
    	        	intent.putExtra("url", MenuList.BASEURL+"myfav.html");
    	        	intent.putExtra("title", "我的收藏");
    			}
    			startActivity(intent);
			}
		});
		
		// This check uses id after the underscore split, so only the part after the first
		// underscore is compared.
		if(id != null){
			if(id.equals("GPS候车") || id.contains("bkword_")){
				TextView title = (TextView)this.findViewById(R.id.title);//动态标题
				title.setText(id.contains("bkword_") ? id.replace("bkword_", "") : id);
				myshop.setVisibility(View.GONE);//隐藏我的淘宝按钮
				View shop_menu = (View)findViewById(R.id.shop_menu);
				shop_menu.setVisibility(View.GONE);//隐藏菜单按钮
				View shop_main = (View)findViewById(R.id.shop_main);
				shop_main.setPadding(0, 0, 0, 0);				
			}else if(id.equals("none")){
				myshop.setVisibility(View.GONE);//隐藏我的淘宝按钮
				View shop_menu = (View)findViewById(R.id.shop_menu);
				shop_menu.setVisibility(View.GONE);//隐藏菜单按钮
				View shop_main = (View)findViewById(R.id.shop_main);
				shop_main.setPadding(0, 0, 0, 0);
				
				TextView title = (TextView)this.findViewById(R.id.title);//动态标题
				// The first matching URL sets the title; if none matches, the layout's title
				// stays.
				if(url.contains("http://m.ctrip.com/webapp/myctrip")){
					title.setText("订单查询");
				}else if(url.contains(MenuList.menu_url[34])){
					title.setText(MenuList.menu_txt[34]);
				}else if(url.contains(MenuList.menu_url[11])){
					title.setText(MenuList.menu_txt[11]);
				}
			}
		}
	}/*end oncreate*/

	/**
	 * Reads "bstuser_" plus type from bstuserdata; a missing "id" returns "0", and any other
	 * missing key returns "".
	 */
	public String getUserDetail(String type){
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata", MODE_PRIVATE);
		String s = type.equalsIgnoreCase("id") ? "0" : "";
		String backinfo = bstuserdata.getString("bstuser_"+type,s);
		return backinfo;
	}

	/**
	 * Writes under the same "bstuser_" prefix, so getUserDetail with the same type reads the value
	 * back.
	 */
	public void updateUser(String type,String value){
		BstUtil.setShareData("bstuserdata","bstuser_"+type,value,this);
	}
	
	public void pageGo(String url,String id){
		BstUtil.pageGo(url, id, this);
	}
	/**
	 * Opens a new ShopDetail with the four extras that onCreate reads, so all the share and
	 * favorite logic above runs again for that item.
	 */
	public void go_Share(String url, String id, String title, String pic){
    	Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        intent.putExtra("pic", pic);
        intent.putExtra("title", title);
        intent.setClass(this, ShopDetail.class);
        startActivity(intent);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		// The WebView cache is cleared every time the page is resumed or paused.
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// With no URL, or if reading it throws, the activity closes. With history, the page goes
		// back unless its URL contains either of the two listed words, in which case the activity
		// closes. Without history it also closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String wvurl;
			try{
				wvurl = webView.getUrl();
			}catch(Exception e){
				this.finish();
				// This path returns false, unlike the others, which return true to mark the key as
				// handled.
				return false;
			}
			if(wvurl==null){
				this.finish();//跳出
			}else{
				if (webView.canGoBack() ) {
					if(wvurl.contains("taobao") || wvurl.contains("tmall")){
						this.finish();
					}else{
						webView.goBack();
					}
				}else{
					this.finish();
				}
			}
			b = true;	
		} else {
			b = super.onKeyDown(keyCode, event);	
		}
		return b;
	}
	
	@Override  
	protected void onDestroy() { 
		super.onDestroy();
	}  
}

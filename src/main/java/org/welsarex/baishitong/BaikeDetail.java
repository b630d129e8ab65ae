/*
 * Shows one encyclopedia article in a WebView loaded from an asset page chosen by the type extra,
 * with buttons for back, favourite, previous, next, share and the favourites page. Article state
 * lives in the youhubaikefav shared preferences. The keys titlenow, contentnow, sharenow, prevnow
 * and nextnow are read when buttons are pressed. Favourites are kept as a comma-separated
 * bkfav_idlist plus per-id bkfav_t_, bkfav_c_ and bkfav_s_ entries. pageGo moves to another
 * article by changing id and the share link and reloading the same asset url. Public getters,
 * baikeFavInfo and setShareData expose this state.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

@SuppressWarnings("unused")
public class BaikeDetail extends Activity {
	//成员变量
	private ProgressDialog pDialog;//进度条
	private ProgressBar Pbar;
	private WebView webView;
	private String url;
	private String id;
	private String shareurl;
	private String type;
	private String cate;
	private String idlist = "";
	/**
	 * Share service created once per activity instance; the share button sets its content each
	 * time before opening it.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("baike_share", RequestType.SOCIAL);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);		 
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		// 获取界面
		setContentView(R.layout.shopdetail);
		RelativeLayout shop_dbg = (RelativeLayout)findViewById(R.id.shop_dbg);
		shop_dbg.setBackgroundResource(R.drawable.tbg1);
		LinearLayout shopView = (LinearLayout) findViewById(R.id.shopView);
		//获取传递值
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		cate = intent.getStringExtra("cate");
		idlist = intent.getStringExtra("cate");//保存作为返回用，$cate会有处理所以需要响应此情况。
		type = intent.getStringExtra("type");
		// A search-result article shows a fixed "search results" title instead of the category
		// passed in.
		if(type.equalsIgnoreCase("baikesearchinfo")){
			cate = "搜索结果";
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(cate);		
		// Link appended to shared text; pageGo rebuilds it whenever id changes, e.g. id 12 gives a
		// link ending in ?id=12.
		shareurl = "http://info.portal.example/baikeinfo.php?id="+id;
		url = "file:///android_asset/" + type + ".html";
		webView = BstUtil.getWV(url, BaikeDetail.this, pDialog);
		// 进度条设置
		Pbar=(ProgressBar) findViewById(R.id.bar);
		Pbar.setVisibility(View.GONE); //隐藏进度条
		shopView.addView(webView);
		//判断网络状态，并做处理
		BstUtil.connectNetwork(BaikeDetail.this);
		//事件		
		//后退事件
		ImageView shopback = (ImageView)findViewById(R.id.shopback);
		shopback.setImageResource(R.drawable.back_top);
		shopback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//我的收藏事件
		Button myshop = (Button)findViewById(R.id.myshop);		
		// In the favourites view the favourite button is hidden. Otherwise it is set to 35 dp
		// converted to pixels, and shown filled or empty depending on whether id is already in
		// bkfav_idlist.
		if(type.equalsIgnoreCase("baikefavinfo")){
			myshop.setVisibility(View.GONE);
		}else{
			ViewGroup.LayoutParams para = myshop.getLayoutParams();
			int widthnow = BstUtil.dip2px(this, 35);
			para.width = widthnow;
			myshop.setLayoutParams(para);
			myshop.setText("收藏");			
			//判断id是否被收藏过，是否已经是收藏
			if(baikeFavPos(id) < 0){
				myshop.setBackgroundResource(R.drawable.fav);
			}else{
				myshop.setBackgroundResource(R.drawable.favh);
			}
		}
		// The click always switches to the filled icon, whether baikeFav stored the article or
		// reported it as already saved. Title, content and share text come from the titlenow,
		// contentnow and sharenow keys.
		myshop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				baikeFav(id,BstUtil.getShareData("youhubaikefav","titlenow","",BaikeDetail.this),BstUtil.getShareData("youhubaikefav","contentnow","",BaikeDetail.this),BstUtil.getShareData("youhubaikefav","sharenow","",BaikeDetail.this));
				v.setBackgroundResource(R.drawable.favh);
			}
		});		
		//上页
		ImageView pageback = (ImageView)findViewById(R.id.pageback);
		pageback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// prevnow and nextnow hold the neighbouring article ids. The default 0, also
				// returned when the key is missing, only shows a toast.
				String prev = BstUtil.getShareData("youhubaikefav","prevnow","0",BaikeDetail.this);
				if(prev.equalsIgnoreCase("0")){
					Toast.makeText(BaikeDetail.this, "已经是第一篇。", Toast.LENGTH_SHORT).show();
				}else{
					pageGo(prev);
				}
			}
		});
		//下页
		ImageView pageforward = (ImageView)findViewById(R.id.pageforward);
		pageforward.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				String next = BstUtil.getShareData("youhubaikefav","nextnow","0",BaikeDetail.this);
				if(next.equalsIgnoreCase("0")){
					Toast.makeText(BaikeDetail.this, "已经是最后一篇。", Toast.LENGTH_SHORT).show();
				}else{
					pageGo(next);
				}				
			}
		});
		//分享
		ImageView pageshare = (ImageView)findViewById(R.id.pageshare);
		pageshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {				
				// The share text is the fixed prefix, the sharenow snippet, an ellipsis and
				// shareurl; with an empty snippet it still ends in the link.
				String share = "分享自 @生活百事通\u3000"+BstUtil.getShareData("youhubaikefav","sharenow","",BaikeDetail.this)+"... "+ shareurl;
				mController.setShareContent(share);
				mController.openShare(BaikeDetail.this, false);
			}
		});
		//收藏夹
		ImageView pagefav = (ImageView)findViewById(R.id.pagefav);
		pagefav.setVisibility(View.GONE);
		//用户中心
		ImageView pageuser = (ImageView)findViewById(R.id.pageuser);
		pageuser.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(BaikeDetail.this, WebViewActivity.class);		//URL在跳转时传递
				// Uses MenuList.BASEURL as the prefix and sends no menupage or baikecate extras.
				intent.putExtra("url",MenuList.BASEURL+"baikefav.html");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Splits bkfav_idlist on commas and returns BstUtil.inArray's position for id; callers treat
	 * any value below 0 as not favourited. An empty list splits into a single empty string.
	 */
	public int baikeFavPos(String id){
		SharedPreferences youhubaikefav =  getSharedPreferences("youhubaikefav", 0);
		//prepary the array, split by ","
		String bkfav_idlist = youhubaikefav.getString("bkfav_idlist","");
		String[] bkfav_idarr = bkfav_idlist.split(",");		
		//check exist
		int idpos = BstUtil.inArray(id, bkfav_idarr);		
		//return the result
		return idpos;
	}
	
	/**
	 * When BstUtil.hisExist reports the id absent, the id is prepended so the newest favourite
	 * comes first, e.g. list 5,3 and id 8 give 8,5,3. An empty list becomes just the id, with no
	 * stray comma. Title, content and share text go under keys suffixed with the id, and all four
	 * writes land in one commit.
	 */
	public void baikeFav(String id, String title, String content, String share){
		SharedPreferences youhubaikefav =  getSharedPreferences("youhubaikefav", 0);
		//prepary the array, split by ","
		String hisold = youhubaikefav.getString("bkfav_idlist", "");	//note the defaulte value.
		if(!BstUtil.hisExist(id, hisold))
		{
			SharedPreferences.Editor youhubaikefaveditor = youhubaikefav.edit();	
			if(hisold.equalsIgnoreCase("")){
				youhubaikefaveditor.putString("bkfav_idlist", id);
			}else{
				youhubaikefaveditor.putString("bkfav_idlist", id+","+hisold);
			}
			youhubaikefaveditor.putString("bkfav_t_"+id, title);
			youhubaikefaveditor.putString("bkfav_c_"+id, content);
			youhubaikefaveditor.putString("bkfav_s_"+id, share);
			youhubaikefaveditor.commit();
			Toast.makeText(BaikeDetail.this, "收藏成功。", Toast.LENGTH_SHORT).show();
		}else{
			//echo (返回相关信息)
			Toast.makeText(BaikeDetail.this, "文章已收藏，请勿重复操作。", Toast.LENGTH_SHORT).show();	
		}
		
	}	
	
	/**
	 * Returns the stored content for typenow "content" and the share text for "share", matched
	 * ignoring case. Any other typenow, or an id with nothing stored, gives an empty string.
	 */
	public String baikeFavInfo(String id, String typenow){
		SharedPreferences youhubaikefav =  getSharedPreferences("youhubaikefav", 0);
		String bkfav_info = youhubaikefav.getString("bkfav_c_"+id, "");
		String bkfav_share = youhubaikefav.getString("bkfav_s_"+id, "");		
		//return the result
		String back = "";
		if(typenow.equalsIgnoreCase("content")){
			back = bkfav_info;
		}else if(typenow.equalsIgnoreCase("share")){
			back = bkfav_share;
		}
		return back;
	}
	
	/**
	 * Switches article inside this activity: updates id and shareurl, reloads the same asset url,
	 * then refreshes the favourite icon for the new id.
	 */
	public void pageGo(String idnow){
		//处理内容
		id = idnow;
		shareurl = "http://info.portal.example/baikeinfo.php?id="+id;
		webView.loadUrl(url);		
		//处理收藏状态
		Button myshop = (Button)findViewById(R.id.myshop);
		if(baikeFavPos(idnow) < 0){
			myshop.setBackgroundResource(R.drawable.fav);
		}else{
			myshop.setBackgroundResource(R.drawable.favh);
		}
	}
	
	public String getBaikeId(){
		return id;
	}	

	/**
	 * Returns the cate extra as received, before the search branch in onCreate may replace cate
	 * with its fixed title.
	 */
	public String getBaikeIdlist(){
		return idlist;
	}
	
	public String getBaikeFavlist(){
		String Favlist = BstUtil.getShareData("youhubaikefav","bkfav_idlist","",this);
		return Favlist;
	}
		
	/**
	 * Public pass-through that writes one key into the named preferences file using this activity
	 * as context.
	 */
	public void setShareData(String sharedpreferences,String key, String value){
		//调用某个setShareData
		BstUtil.setShareData(sharedpreferences,key, value, BaikeDetail.this);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Clears the WebView cache, including disk files, on both resume and pause.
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
}

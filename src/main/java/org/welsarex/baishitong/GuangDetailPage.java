/*
 * Shows the detail page for one item named by the "id" intent extra. bindData downloads the item's
 * JSON on a worker thread and posts to bindHandler, and bindData_do then parses it on the UI
 * thread into fields and a comment list and fills the views. Likes go through sendMesage's thread
 * and zanHandler, which raises the shown count locally. A posted comment calls bindData(0), which
 * rebuilds only the comment list, while bindData(1) at startup also lays out the header. Share,
 * favourite and jump actions read the parsed title, pic and url fields, so they see empty strings
 * until the first bind finishes.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.welsarex.imgloader.AsynImageLoader;
import org.welsarex.travel.ImageLoader;

public class GuangDetailPage extends Activity {
	/**
	 * Loads the main picture and the author avatar; comment avatars go through imgLoader instead.
	 */
	private AsynImageLoader asynImageLoader=new AsynImageLoader();

	private ImageLoader imgLoader;//异步加载图片并缓存到sdcard中
	
	/**
	 * Written by the download thread and read by bindData_do on the UI thread; the message is sent
	 * only after the assignment, so the handler sees the new text.
	 */
	private String resultData="";
	private String id="",uid="",title="",price="",url="";
	/**
	 * The picture's width and height from the JSON, combined with widthPixels to scale the main
	 * image to the screen width while keeping its aspect ratio.
	 */
	private int pwidth=0,pheight=0,widthPixels;
	/**
	 * The like count is held as text because the JSON sends it as a string; zanHandler adds one to
	 * it after a successful like.
	 */
	private String zanc="0"; 
	private String uname="",uimg="" ;
	/**
	 * Index into MenuList.user_img, used only when the author has no avatar URL.
	 */
	private int sex=0;
	private String pic="",timeshow="";
	private String shareurl="";
	/**
	 * Each map holds the keys username2, img, pid, uid, content2 and addtime2 for one comment; a
	 * fresh list is built on every bind.
	 */
	private ArrayList<Map<String, Object>> comlist=new ArrayList<Map<String, Object>>();
	
	private ImageView mainimg ;
	private LinearLayout detail_comlist,shop_d_default;
	
	private Button com_submit;
    private WebView webView ;
    /**
     * An empty value means no logged-in user; it blocks commenting, but likes still send it as is.
     */
    private String bstuser_id;
    
    private RelativeLayout zsp_menu;
    
    /**
     * Created in a field initializer, so it is bound to the UI thread's looper and handleMessage
     * runs there; the mode travels as a boxed Integer and is turned back into an int through its
     * text.
     */
    private Handler bindHandler = new Handler() {		
  		@Override  		
  		public void handleMessage(Message msg) { 			  			
  			int n=Integer.parseInt(msg.obj.toString());  			
  			bindData_do(n);    				
  		} 
   	};
   	/**
   	 * Server reply "1" means the like counted, "2" means this user already liked it, and anything
   	 * else is a failure. For example, zanc "12" becomes "13", and an empty count becomes "1".
   	 */
   	private Handler zanHandler = new Handler() {		
  		@Override  		
  		public void handleMessage(Message msg) { 			  			
  			String result=msg.obj.toString();	
  			if (result.equalsIgnoreCase("1")) {
  				zanc=zanc.equalsIgnoreCase("")?"1":(Integer.parseInt(zanc)+1)+"";
  				TextView shop_d_zanc = (TextView)GuangDetailPage.this.findViewById(R.id.shop_d_zanc);
  				shop_d_zanc.setText(zanc);
  				webView.loadUrl("http://wap.lifeapp.example/zsp/zan_d.php?id="+id);
  				Toast.makeText(GuangDetailPage.this, "操作成功。" , Toast.LENGTH_SHORT).show();
  			} else if (result.equalsIgnoreCase("2")) {
  				Toast.makeText(GuangDetailPage.this, "请勿重复点赞。" , Toast.LENGTH_SHORT).show();
  			}else {
  				Toast.makeText(GuangDetailPage.this, "操作失败。" , Toast.LENGTH_SHORT).show();
  			}  			
  		} 
   	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.shopdetailpage);
		MobclickAgent.onEvent(this,"shop_detail");
		
		Intent intent = getIntent();     
		id = intent.getStringExtra("id");
		
		// Built once here and reused in the share text and the stored favourite record.
		shareurl="http://wap.lifeapp.example/shareurl.php?type=zsp&id="+id;
		
		zsp_menu=(RelativeLayout)findViewById(R.id.zsp_menu);
		
		shop_d_default=(LinearLayout)findViewById(R.id.shop_d_default);
		detail_comlist=(LinearLayout) findViewById(R.id.lv_detail_comlist);
		imgLoader=new ImageLoader(GuangDetailPage.this);//异步加载图片并缓存到sdcard中		
		// Cleared on every open, so comment avatars are fetched again instead of read from the SD
		// card cache.
		imgLoader.clearCache();
		
		webView = (WebView)findViewById(R.id.shop_d_zand);
		// JavaScript is needed by the like page that the WebView loads after each header bind.
		webView.getSettings().setJavaScriptEnabled(true);	
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	
		SharedPreferences bstuserdata = getSharedPreferences("bstuserdata",0);
		bstuser_id=bstuserdata.getString("bstuser_id", "");
		
		//返回
        Button back=(Button)findViewById(R.id.shop_d_back);
        back.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();								
			}
		});
		
		//评论
        View pagecom=(View)findViewById(R.id.zsp_pinglun);
		pagecom.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Giving focus to the comment box from a touch is what brings up the soft
				// keyboard.
				View zsp_comfocus=(View)findViewById(R.id.zsp_comfocus);
				zsp_comfocus.setFocusable(true);
				zsp_comfocus.setFocusableInTouchMode(true);
				zsp_comfocus.requestFocus();					
				zsp_comfocus.requestFocusFromTouch();	//弹出键盘
			}
		});
        
		//提交评论
		com_submit=(Button)findViewById(R.id.shop_d_submit);
		com_submit.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					EditText zsp_com=(EditText)findViewById(R.id.shop_d_com);
					String txt=zsp_com.getText().toString();						
					
					// The login check comes first. The box is cleared only in the logged-in
					// branch, and that happens whatever the server replies.
					if(bstuser_id.equalsIgnoreCase("")){
						Toast.makeText(GuangDetailPage.this, "发表评论前请先登录" , Toast.LENGTH_LONG).show();
					}else{						
						if(!txt.equalsIgnoreCase("")){//不为空								
							// The text is URL-encoded so that spaces and Chinese characters
							// survive in the query string.
							String url="http://wap.lifeapp.example/zsp/com.php?pid="+id+"&uid="+bstuser_id+"&content="+URLEncoder.encode(txt);
													
							String detail_result=HttpDownloader.download(url);
							// Reply "1" is success, "2" means the user is posting too often (less
							// than 30 seconds apart), and anything else is a failure.
							if(detail_result.equalsIgnoreCase("1")){	
								// The button stays disabled and shows 提交中 until bindData_do sets
								// it back to 提交 after the reparse.
								com_submit.setText("提交中");
								com_submit.setEnabled(false);
								// Mode 0 skips the header part of bindData_do, so only the comment
								// list is rebuilt.
								bindData(0);//评论成功，重新绑定回复
							}else if(detail_result.equals("2")){
								Toast.makeText(GuangDetailPage.this, "评论隔需大于30秒，请不要频繁提交。" , Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(GuangDetailPage.this, "评论失败" , Toast.LENGTH_LONG).show();
							}
						}else{						
							Toast.makeText(GuangDetailPage.this, "评论不能为空" , Toast.LENGTH_LONG).show();												
						}				
						zsp_com.setText("");   
					}
				}
			});
			
        //分享
        View pageshare=(View)findViewById(R.id.zsp_share);
		pageshare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An image is attached only when the item has a picture URL; the text always
				// carries the title and the share link.
				UMSocialService controller = UMServiceFactory.getUMSocialService("zsp_share", RequestType.SOCIAL);
				if(!pic.equalsIgnoreCase("")){
					UMImage shareImage=new UMImage(GuangDetailPage.this, pic);				
					controller.setShareMedia(shareImage);//为用户分享设置图片
				}			
				//设置分享内容	
				controller.setShareContent("分享自 @示例应用　"+title+"　"+shareurl);
				// 是否只有已登录用户才能打开分享选择页
				controller.openShare(GuangDetailPage.this,false);
			}
		});
         
        //赞	
        LinearLayout pagezan=(LinearLayout)findViewById(R.id.zsp_zan);
		pagezan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// This like area and the one on the picture both call sendMesage.
				sendMesage();
			}
		});
		LinearLayout pictureZan=(LinearLayout)findViewById(R.id.shop_d_dianzan);
		pictureZan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				sendMesage();
			}
		});
		
		//收藏		
		LinearLayout pagefav=(LinearLayout)findViewById(R.id.zsp_fav);			
		// Sets the starting heart icon from the locally stored favourites list.
		String favhis=BstUtil.getShareData("youhushopfav", "tbfav_idlist", "", GuangDetailPage.this);
		ImageView favimg=(ImageView)pagefav.getChildAt(0);
		if(BstUtil.hisExist("zsp_"+id, favhis)){				
			favimg.setImageResource(R.drawable.like);
		}else{				
			favimg.setImageResource(R.drawable.unlike_fff);
		}
		pagefav.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				SharedPreferences youhushopfav=getSharedPreferences("youhushopfav",0);
				String hisold=youhushopfav.getString("tbfav_idlist", "");
				String shareid="zsp_"+id;
				// Toggles the favourite. When absent, the key is put at the front of the list, so
				// adding id 9 to "zsp_5" gives "zsp_9,zsp_5", and the title, picture and share URL
				// are stored under the tbfav_t_, tbfav_p_ and tbfav_u_ keys.
				if(!BstUtil.hisExist(shareid,hisold)){	
					SharedPreferences.Editor youhushopfaveditor = youhushopfav.edit();
					if(hisold.equalsIgnoreCase("")){
						youhushopfaveditor.putString("tbfav_idlist", shareid);
					}else{	
						youhushopfaveditor.putString("tbfav_idlist", shareid+","+hisold);				
					}		
					youhushopfaveditor.putString("tbfav_t_"+shareid, title);
					youhushopfaveditor.putString("tbfav_p_"+shareid, pic);	
					youhushopfaveditor.putString("tbfav_u_"+shareid, shareurl);
					youhushopfaveditor.commit();
					Toast.makeText(GuangDetailPage.this, "收藏成功。" , Toast.LENGTH_SHORT).show();
					ImageView favimg=(ImageView)((LinearLayout)v).getChildAt(0);
					favimg.setImageResource(R.drawable.like);	
					
					// The server is told about the new favourite on a background thread, and its
					// reply is ignored.
					new Thread() {
						public void run() {
							HttpDownloader.download("http://wap.lifeapp.example/zsp/sharedata.php?uid="+bstuser_id+"&item="+shareid);
						}
					}.start();
				}else{//已存在
					// Removal rewrites only the id list; the tbfav_t_, tbfav_p_ and tbfav_u_
					// entries for the item stay in preferences.
					String[] hisarr=hisold.split(",");				
					BstUtil.setShareData("youhushopfav", "tbfav_idlist", BstUtil.ArraytoStr(BstUtil.delArray(shareid, hisarr), ","), GuangDetailPage.this);
					Toast.makeText(GuangDetailPage.this, "已取消收藏。" , Toast.LENGTH_SHORT).show();
					ImageView favimg=(ImageView)((LinearLayout)v).getChildAt(0);			
					favimg.setImageResource(R.drawable.unlike_fff);
				}
			}					
		});
        
        //转向
        View pagego=(View)findViewById(R.id.zsp_go);		
		// The jump button and the main picture both open ShopDetail through tiaoZhuan.
		pagego.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				tiaoZhuan();
			}
		});
		
		mainimg=(ImageView)findViewById(R.id.shop_d_mainimg);
		mainimg.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				tiaoZhuan();				
			}
		});
		
		BstUtil.connectNetwork(GuangDetailPage.this);
		// Mode 1 runs the first full bind, which fills the header as well as the comments.
		bindData(1);
	}
	   
	/**
	 * Each call starts its own thread, and mode is passed through the message so bindData_do knows
	 * how much to redraw.
	 */
	private void bindData(final int mode) {			
		Thread thread= new Thread() {
			public void run() {
				resultData=HttpDownloader.download("http://wap.lifeapp.example/zsp/detail.php?id="+id);	
				
				Message msg = bindHandler.obtainMessage();
				msg.obj=mode;
				bindHandler.sendMessage(msg);																
			}
		};	
		thread.start();
	}   
	
	/**
	 * Reads the JSON in one streaming pass; keys it does not know are skipped, so the server can
	 * add fields. A mode above zero also lays out the header.
	 */
	public void bindData_do(final int mode) {		
		String username="",usersex="0",userimg="";		
		// A new list on every call keeps a rebind from duplicating the comments already shown.
		comlist=new ArrayList<Map<String, Object>>();
		try {	
			JsonReader reader = new JsonReader(new StringReader(resultData));
			
			reader.beginObject();
			while (reader.hasNext()) {
				String tagname = reader.nextName();
				if (tagname.equals("uid")) {
					uid=reader.nextString();
		        }else if (tagname.equals("title")) {
					title=reader.nextString();
				}else if (tagname.equals("price")) {
					price=reader.nextString();
				}	
				else if (tagname.equals("url")) {
					url=reader.nextString();
		        }else if (tagname.equals("pwidth")) {
		        	pwidth=reader.nextInt();
				}else if (tagname.equals("pheight")) {
					pheight=reader.nextInt();
				}					
				else if (tagname.equals("uname")) {
					uname=reader.nextString();
		        }
				else if (tagname.equals("uimg")) {
					uimg=reader.nextString();
		        }
				else if (tagname.equals("sex")) {
					sex=reader.nextInt();
		        }
				else if (tagname.equals("pic")) {
					pic=reader.nextString();
		        }
				else if (tagname.equals("timeshow")) {
					timeshow=reader.nextString();
		        }
				else if (tagname.equals("zanc")) {
					zanc=reader.nextString();
		        }
				else if (tagname.equals("comlist")) {					
					reader.beginArray();
					while(reader.hasNext()){
						Map<String, Object> map=new HashMap<String, Object>();
						reader.beginObject();//json 单条评论
						while (reader.hasNext()) {
							String name = reader.nextName();
							if (name.equals("name")) {
								username=reader.nextString();
								// An empty name, or the literal text "null", is shown as the
								// default user label.
								if(username.equalsIgnoreCase("")||username==null||username.equalsIgnoreCase("null")){
									username="百事通用户";
								}
								map.put("username2", username);
						    } else if (name.equals("sex")) {
						    	// The comment's sex value is read only to keep the reader in step.
						    	// usersex is never updated, so a missing image always becomes
						    	// "bstuserdefault_0".
						    	reader.nextString();
						    } else if (name.equals("img")) {
						    	userimg=reader.nextString();
						    	// A missing image is replaced by a marker string that the
						    	// rendering loop below recognises and maps to a built-in avatar.
						    	if(userimg==null||"".equals(userimg)){
			    		    		userimg="bstuserdefault_"+usersex;
			    		    	}
						    	map.put("img", userimg);
						    } else if (name.equals("pid")) {
						    	map.put("pid", reader.nextString());
						    } else if (name.equals("uid")) {
						    	map.put("uid", reader.nextString());
						    } else if (name.equals("content")) {
						    	map.put("content2", reader.nextString());
						    } else if (name.equals("addtime")) {
						    	map.put("addtime2", reader.nextString());
						    } else {
						    	// Skipping the value of an unknown key keeps the reader at the
						    	// next name.
						    	reader.skipValue();
						    }
						}
						reader.endObject();
						comlist.add(map);
					}
					reader.endArray();
				}
				else {
					reader.skipValue();						
				}
		    }
			reader.endObject();
			
			if(mode>0){
				DisplayMetrics dm= new DisplayMetrics(); 
				getWindowManager().getDefaultDisplay().getMetrics(dm); 
				widthPixels=dm.widthPixels;
				
				mainimg=(ImageView)findViewById(R.id.shop_d_mainimg);      	
		    	ViewGroup.LayoutParams para;
		    	para=mainimg.getLayoutParams();
		    	para.width=widthPixels;
		    	// Integer math with the multiply done first, e.g. screen 1080, pheight 600, pwidth
		    	// 800 gives 1080*600/800 = 810 pixels high.
		    	para.height=widthPixels*pheight/pwidth;
		    	mainimg.setLayoutParams(para);
		    		    	
		    	asynImageLoader.showImageAsyn(mainimg, pic, R.drawable.imgloading);
		    	
		    	ImageView shop_d_uimg=(ImageView)findViewById(R.id.shop_d_uimg); 
		    	if(uimg.equalsIgnoreCase("")){	    		
		    		// With no avatar URL, the built-in image chosen by the author's sex is shown.
		    		shop_d_uimg.setImageResource(MenuList.user_img[sex]);	    		
		    	}else{
		    		asynImageLoader.showImageAsyn(shop_d_uimg, uimg, R.drawable.nullpic);
		    	}	    	
		    	TextView nametext=(TextView)findViewById(R.id.shop_d_name);
		    	nametext.setText(title);
		    	TextView unametxt=(TextView)findViewById(R.id.shop_d_uname);
		    	unametxt.setText(uname);
		    	TextView timetext=(TextView)findViewById(R.id.shop_d_timeshow);
		    	timetext.setText(timeshow);
		    	TextView shop_d_zanc=(TextView)findViewById(R.id.shop_d_zanc);
		    	shop_d_zanc.setText(zanc);
		    	// Reloads the like page so it matches the count just shown.
		    	webView.loadUrl("http://wap.lifeapp.example/zsp/zan_d.php?id="+id);	    	
			}
    		    		    
		    //------------------------------绑定回复--------------------------------
			detail_comlist.removeAllViews();  				
			int count=comlist.size();	
			for (int i = 0; i < count; i++) {	
				Map<String, Object> item=comlist.get(i);	
					
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	            View view = inflater.inflate(R.layout.lv_detail_huifu,null);  	            
  	            ImageView lv_detail_huifuimg=(ImageView)view.findViewById(R.id.lv_detail_huifuimage);
  		    	TextView lv_detail_huifuname=(TextView)view.findViewById(R.id.lv_detail_huifuname);  		    	 
  		    	TextView lv_detail_huifucontent=(TextView)view.findViewById(R.id.lv_detail_huifucontent);
  		    	TextView lv_detail_huifutime=(TextView)view.findViewById(R.id.lv_detail_huifutime);
  		    	 		    	 		    	 		    	 
				// A marker such as "bstuserdefault_1" is split on "_" to get index 1 into
				// MenuList.user_img; if parsing fails, the index stays 0.
				String imgnow= item.get("img").toString();
			    if(imgnow.contains("bstuserdefault_")){
			    	int sex2=0;
			    	try{
			    		sex2=Integer.parseInt(imgnow.split("_")[1]);
			    	}catch (Exception e) {
			    	}			    	
			    	lv_detail_huifuimg.setImageResource(MenuList.user_img[sex2]);
			    }else{
					// Any other image value is a path relative to the site root, so the host is
					// put in front of it.
					imgLoader.DisplayImage("http://wap.lifeapp.example/"+imgnow, GuangDetailPage.this, lv_detail_huifuimg, R.drawable.userdefault0);
			    }  		    	  		 
  		    	lv_detail_huifuname.setText(item.get("username2").toString()+":");  		    	
  		    	lv_detail_huifucontent.setText(item.get("content2").toString());
  		    	lv_detail_huifutime.setText("回复于"+item.get("addtime2").toString());
  	  		    
  			   detail_comlist.addView(view);
			}
			//-------------------------------------------------------------------------------------	
			
			com_submit.setText("提交");
			com_submit.setEnabled(true);
			
			// The loading placeholder is hidden and the bottom menu shown only after a parse and
			// bind that got this far.
			shop_d_default.setVisibility(View.INVISIBLE);
			shop_d_default.setVisibility(View.GONE);
			zsp_menu.setVisibility(View.VISIBLE);
							
		} catch (final Exception e) {
			e.printStackTrace();			
			Toast.makeText(GuangDetailPage.this, "加载失败", Toast.LENGTH_LONG).show();
		}
	}	

	public void goUzdetail(final String id) {
	}	
	
	@Override
	public void onResume() {
		super.onResume();		
		MobclickAgent.onResume(this);
		// Clearing the WebView cache on resume and pause means the next load of the like page is
		// not served from cache.
		webView.clearCache(true);
        //进行垃圾收集，释放资源
        System.gc();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);		
		webView.clearCache(true);
        //进行垃圾收集，释放资源
        System.gc();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Opens ShopDetail with the item's url, title and picture, and with its id prefixed "zsp_" as
	 * in the favourites keys.
	 */
	protected void tiaoZhuan() {
		Intent intent = new Intent();		
		intent.putExtra("url", url);
		intent.putExtra("id", "zsp_"+id);
		intent.putExtra("title", title);
		intent.putExtra("pic", pic);
		// 指定intent要启动的类
		intent.setClass(GuangDetailPage.this, ShopDetail.class);
		// 启动一个新的Activity	    	
		startActivity(intent);		
	}
	
	/**
	 * Sends the like request off the UI thread and hands the raw reply to zanHandler; bstuser_id
	 * is sent even when it is empty.
	 */
	protected void sendMesage() {
		Thread thread= new Thread() {
			public void run() {
				String result=HttpDownloader.download("http://wap.lifeapp.example/zsp/zan.php?uid="
						+bstuser_id+"&pid="+id);		
										
				Message msg = zanHandler.obtainMessage();
				msg.obj=result;
				zanHandler.sendMessage(msg);
			}
		};	
		thread.start();	
	}	
}

/*
 * Shows one trip post, chosen by the "id" Intent extra, with its replies, and lets a logged-in
 * user add a reply. onCreate binds the views and listeners, then calls bindData. bindData
 * downloads the post JSON on a worker thread and parses it with parseJson into the post fields and
 * the reply list. It then posts a message to bindHandler, which fills the views on the UI thread.
 * The parsed fields are shared state that the handler reads. A reply the server accepts reruns
 * bindData to refresh the page.
 */
package org.welsarex.travel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.MenuList;
import org.welsarex.baishitong.R;

/*
 * 帖子详情页面
 */
public class FatieDetail extends Activity{
	/**
	 * One map per reply, rebuilt on every parse, with keys username2, id2, img, pid, uid, content2
	 * and addtime2, each present only if the reply object carried the matching JSON key.
	 */
	List<Map<String,Object>>list;
	/**
	 * Empty string means no logged-in user; it is re-read from shared data just before a reply is
	 * sent.
	 */
	private String bstuser_id;
	private ImageLoader imgLoader;
	private ProgressDialog pDialog;
	/**
	 * Post id from the launching Intent, sent to both the detail and the comment endpoints.
	 */
	private String pid;
	/**
	 * Either a path appended to the site root or a "bstuserdefault_N" token naming a built-in
	 * avatar.
	 */
	private String puserphoto;
	private String id2;
	private String username;
	private String username2;
	private HashMap<String, Object> result;
	private String from;
	private String to;
	private String date;
	private String day;
	private String cost;
	private String content;
	/**
	 * Reply text typed by the user, separate from content, which holds the post body.
	 */
	private String content3;
	private String qq;
	private String mobile;
	private String addtime;
	private ImageView lv_user_photo;
	private TextView lv_detail_name;
	private TextView lv_detail_title;
	private TextView lv_detail_day;
	private TextView lv_detail_cost;
	private TextView lv_detail_qq;
	private TextView lv_detail_tel;
	private TextView lv_detail_content;
	private TextView lv_detail_fabutime;
	private EditText lv_detail_huifu;
	private LinearLayout lv_detail_comlist;
	private Button lv_detail_pinglun;
	private TextView lv_detail_back;
		 @Override
		 protected void onCreate(Bundle savedInstanceState)  {
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.travel_yueban_detail);
		  //禁止输入框跳动
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		  // Read once at creation for the login check in the reply button.
		  bstuser_id=BstUtil.getShareData("bstuserdata", "bstuser_id", "", this);
		  pDialog = new ProgressDialog(this);
		  imgLoader=new ImageLoader(this);
		  imgLoader.clearCache();
		  Intent mIntent = getIntent();
		  pid=mIntent.getStringExtra("id");
		  puserphoto=mIntent.getStringExtra("userphoto");

		  lv_user_photo=(ImageView)findViewById(R.id.lv_user_photo);
		  lv_detail_name=(TextView)findViewById(R.id.lv_detail_name);
		  lv_detail_title=(TextView)findViewById(R.id.lv_detail_title);
		  lv_detail_day=(TextView)findViewById(R.id.lv_detail_day);
		  lv_detail_cost=(TextView)findViewById(R.id.lv_detail_cost);
		  lv_detail_qq=(TextView)findViewById(R.id.lv_detail_qq);
		  lv_detail_tel=(TextView)findViewById(R.id.lv_detail_tel);
		  lv_detail_content=(TextView)findViewById(R.id.lv_detail_content);
		  lv_detail_fabutime=(TextView)findViewById(R.id.lv_detail_fabutime);
		  lv_detail_back=(TextView)findViewById(R.id.lv_detail_back);
		  lv_detail_huifu=(EditText)findViewById(R.id.lv_detail_huifu);
		  lv_detail_comlist=(LinearLayout)findViewById(R.id.lv_detail_comlist);
		  lv_detail_pinglun=(Button)findViewById(R.id.lv_detail_pinglun);
		  lv_detail_pinglun.setOnClickListener(new OnClickListener(){
		   public void onClick(View v){
		   	if(bstuser_id.equalsIgnoreCase("")){
		   		Toast.makeText(FatieDetail.this, "发表评论前请先登录", Toast.LENGTH_LONG).show();
		   	}else{
		   		content3=lv_detail_huifu.getText().toString();
		   		// An empty reply is rejected locally without any request.
		   		if(!content3.equalsIgnoreCase("")){
		   			bstuser_id=BstUtil.getShareData("bstuserdata", "bstuser_id", "", FatieDetail.this);
		    		// Only the reply text is URL-encoded, using the single-argument
		    		// URLEncoder.encode with the platform default charset; pid and uid go in as
		    		// they are.
		    		String url="http://wap.travel.example/lvyou/yueban/com.php?pid="+pid+"&uid="+bstuser_id+"&content="+URLEncoder.encode(content3);
		    		String detail_result = HttpDownloader.download(url);
		    		// A response of "1" means the reply was stored, so the whole page reloads and
		    		// shows it; "2" gets the too-frequent-posting message, and any other response
		    		// reports failure.
		    		if(detail_result.equalsIgnoreCase("1")){
		    			bindData();
		    		}else if(detail_result.equals("2")){
		    			Toast.makeText(FatieDetail.this, "评论隔需大于30秒，请不要频繁提交。",Toast.LENGTH_LONG).show();
		    		}else{
		    			Toast.makeText(FatieDetail.this, "评论失败",Toast.LENGTH_LONG).show();
		    		}
		   		}else{
		   			Toast.makeText(FatieDetail.this, "评论不能为空", Toast.LENGTH_LONG).show();
		   		}
		   		// Runs after every attempt by a logged-in user, so the text is also cleared when
		   		// it was rejected or failed.
		   		lv_detail_huifu.setText("");
		   		
		   	}
		   }
		  });
			lv_detail_back.setOnClickListener(new OnClickListener(){
				   public void onClick(View v){
				   	finish();
				   }
				  }); 
		  bindData(); 

		 }
		 
		//刷新调用方法
	    private void bindData(){
	    	pDialog.setMessage("加载中");
			pDialog.show();
	    	// The download and parse run off the UI thread. The views are only touched from
	    	// bindHandler, which handles messages on the main thread because it is created with
	    	// the activity.
	    	Thread downloadThread = new Thread(){
	    		public void run(){
	    			String resultData = null;
	    			resultData = HttpDownloader.download("http://wap.travel.example/lvyou/yueban/detail.php?pid="+URLEncoder.encode(pid));
	    			parseJson(resultData); //解析JSON
		    		Message msg = new Message();
		    		// The message carries no data; the handler reads the fields parseJson just
		    		// filled.
		    		bindHandler.sendMessage(msg);
		    		if (pDialog != null && pDialog.isShowing()) { 
		    			pDialog.dismiss(); 
		    		}   
	    		}
	    	};
	    	downloadThread.start();
	    } 
	    
		//json解析方法
		  private void parseJson(String str) {
		   JsonReader reader = new JsonReader(new StringReader(str));
		   list=new ArrayList<Map<String,Object>>();
		   try {
		    reader.beginObject();
		    while (reader.hasNext()) {
		     String name = reader.nextName();
		     if (name.equals("name")) {
		    	 	username = reader.nextString();
					// An empty name or the literal text "null" is replaced with the default
					// display name.
					if(username.equalsIgnoreCase("") || username==null || username.equalsIgnoreCase("null"))
							username = "百事通用户";
		     } else if (name.equals("id")) {
		     	 // The post id in the response is read and discarded, since pid already holds it.
		     	 reader.nextString();
		     } else if (name.equals("from")) {
		    	 	from = reader.nextString();
		     } else if (name.equals("to")) {
		    	 	to   = reader.nextString();
		     } else if (name.equals("date")) {
		    	 	date = reader.nextString();
		     } else if (name.equals("day")) {
		    	 	day  = reader.nextString();
		     } else if (name.equals("cost")) {
		    	 	cost = reader.nextString();
		     } else if (name.equals("content")) {
		    	 	content = reader.nextString();
		     } else if (name.equals("qq")) {
		    	 	qq = reader.nextString();
		     } else if (name.equals("mobile")) {
		    	 	mobile = reader.nextString();
		     } else if (name.equals("addtime")) {
		    	 	addtime= reader.nextString();
		     } else if (name.equals("list")) {
		    	 reader.beginArray();
		         while (reader.hasNext()) {
		          Map<String, Object> map = new HashMap<String, Object>();
		          reader.beginObject();
		          // Defaults to "0" and is used only for the default avatar. Keys are read in
		          // order, so sex must come before img to count: {"img":"","sex":"1"} yields
		          // "bstuserdefault_0".
		          String sexnow = "0";
		          while (reader.hasNext()) {
		           String name2 = reader.nextName();
		           if (name2.equals("name")) {
		                  username2 = reader.nextString();
							if(username2.equalsIgnoreCase("") || username2==null || username2.equalsIgnoreCase("null"))
								username2="百事通用户";
		                  map.put("username2", username2);
		           } else if (name2.equals("id")) {
		            	   id2=reader.nextString();
		                  map.put("id2", id2);
		           } else if (name2.equals("sex")) {
		        	   	sexnow = reader.nextString();
		           } else if (name2.equals("img")) {
		            	   String img = reader.nextString();
		                  if(img!=null && !"".equals(img)){
		                	  map.put("img", img); //头像并没有必要进行URL编码
		                  }else{
		                	  // The token's suffix is later split on "_" and used as an index into
		                	  // MenuList.user_img.
		                	  map.put("img", "bstuserdefault_"+sexnow);//使用默认头像
		                  }
		           } else if (name2.equals("pid")) {
		                  map.put("pid", reader.nextString());
		           } else if (name2.equals("uid")) {
		        	   		map.put("uid", reader.nextString());
		           } else if (name2.equals("content")) {
		                  map.put("content2",reader.nextString());
		           } else if (name2.equals("addtime")) {
		              map.put("addtime2",reader.nextString());
		           } else {
		                  reader.skipValue();
		           }
		          }
		          reader.endObject();
		          list.add(map);
		         }
		         reader.endArray();
		     } else {
		          reader.skipValue();
		     }
		    }
		    reader.endObject();

		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		  }

		//数据Handle
			private Handler bindHandler = new Handler(){
			    @Override
			    public void handleMessage(Message msg)
			    {
					// A null date is the signal that the download or parse failed, because date is
					// only set once its key is read.
					if(date==null){
						Toast.makeText(FatieDetail.this, "加载失败", Toast.LENGTH_LONG).show();
						return;
					}
					// For example, "bstuserdefault_1" splits to "1", giving user_img[1]; a suffix
					// that fails to parse leaves n at 0.
					if(puserphoto.contains("bstuserdefault_")){
		                  int n=0;
		                  try{
		                	  n=Integer.parseInt(puserphoto.split("_")[1]);
		                  }catch(Exception ex){}
		                  lv_user_photo.setImageResource(MenuList.user_img[n]);
					}else{
						imgLoader.DisplayImage("http://wap.travel.example/"+puserphoto, FatieDetail.this, lv_user_photo,R.drawable.userdefault0);
						}
					lv_detail_name.setText(username);
					// The date must have at least two hyphens; part 1 is shown as the month and
					// part 2 as the day, followed by the start and end places.
					lv_detail_title.setText("["+date.split("-")[1]+"月"+date.split("-")[2]+"日  "+from+"出发]  "+to);
					lv_detail_day.setText(day+"天");
					lv_detail_cost.setText(cost+"元");
					// Only one contact is filled. A non-empty mobile is shown and opens the dialer
					// when tapped; otherwise the QQ value is shown.
					if(mobile!=null && !"".equals(mobile)){
						lv_detail_tel.setText(mobile);
						lv_detail_tel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(); 
								Uri uri = Uri.parse("tel:"+mobile); 
								intent.setAction(Intent.ACTION_DIAL); 
								intent.setData(uri);
								startActivity(intent);
							}
						});
					}else{
						lv_detail_qq.setText(qq);
					}
					lv_detail_content.setText(content);
					// Keeps the text before the first space, the date part of a "date time" value.
					lv_detail_fabutime.setText("发布于"+addtime.split(" ")[0]);
					
	               // Cleared first so that the reload after a reply does not duplicate existing
	               // rows.
	               lv_detail_comlist.removeAllViews();
	               int m=list.size();
	               for(int i=0;i<m;i++){
	            	   Map<String, Object> item=list.get(i);
                       // A fresh row is inflated for each reply and added in list order.
                       View view2 =((LayoutInflater)FatieDetail.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lv_detail_huifu,null);
                       ImageView lv_detail_huifuimg = (ImageView) view2.findViewById(R.id.lv_detail_huifuimage);
                       TextView  lv_detail_huifuname= (TextView) view2.findViewById(R.id.lv_detail_huifuname);
                       TextView  lv_detail_huifucontent= (TextView) view2.findViewById(R.id.lv_detail_huifucontent);
                       TextView  lv_detail_huifutime= (TextView) view2.findViewById(R.id.lv_detail_huifutime);
                       
                       // Each reply map needs img, username2, content2 and addtime2 entries here,
                       // since each one is converted with toString.
                       String imgnow=item.get("img").toString();
	                  if(imgnow.contains("bstuserdefault_")){
	                      int n=0;
	                      try{
	                    	  n=Integer.parseInt(imgnow.split("_")[1]);
	                      }catch(Exception ex){}
	                      	lv_detail_huifuimg.setImageResource(MenuList.user_img[n]);
	                  }else{
	                	    // Real avatar paths load through the image loader, with the default
	                	    // drawable as placeholder.
	                	    imgLoader.DisplayImage("http://wap.travel.example/"+imgnow, FatieDetail.this, lv_detail_huifuimg,R.drawable.userdefault0);
	                  }
	                  lv_detail_huifuname.setText(item.get("username2").toString()+":");
	                  lv_detail_huifucontent.setText(item.get("content2").toString());
	                  lv_detail_huifutime.setText("回复于"+item.get("addtime2").toString());
	                  lv_detail_comlist.addView(view2);
	               
	               }
			    }
			};
}

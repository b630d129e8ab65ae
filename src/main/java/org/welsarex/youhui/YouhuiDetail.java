/*
 * Shows one coupon's details and lets the user have it sent by SMS. onCreate takes the coupon id
 * from the launching intent, fetches the detail JSON, and passes it to parseJson, which fills the
 * title, the HTML description, the check code and a list of merchant maps, and starts loading the
 * coupon image. onCreate then fills the views and adds two text rows per merchant. The send button
 * opens a phone-number dialog; on confirm it calls the SMS service with the id and check code, and
 * sendMsg turns the reply into a toast.
 */
package org.welsarex.youhui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.imgloader.AsynImageLoader;

public class YouhuiDetail extends Activity{

	private WebView content;
	private ImageView quanImg;
	private TextView titletxt;
	private Button sendmsg;
	private ImageView youhui_back;
	
	/**
	 * Used by parseJson when it meets "citypic", so quanImg must already be looked up before
	 * parsing starts.
	 */
	private AsynImageLoader asynImageLoader = new AsynImageLoader();
	
	//优惠券详情页面地址
	private String detailUrl = "http://coupon.api.ddmap.com/couponDetailsService.do";
	//短信接口地址 checkcode mobileno
	private String msgUrl = "http://coupon.api.ddmap.com/sendSmsService.do";
	private String apikey = "YOUR_API_KEY";
	
	private HttpDownloader httpdownloader = new HttpDownloader();
	private String detailJson = null;	
	private String msgJson = null;
	
	/**
	 * One map per merchant, keyed "namef" and "addrf" as parseJson stores them; onCreate calls
	 * toString on both keys, so each merchant is expected to carry both fields.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Set from the intent extra and reused in the SMS query.
	 */
	private String id = null;
	/**
	 * title, detail and checkcode stay null when the detail JSON lacks their keys.
	 */
	private String title = null;
	private String detail = null;
	private String checkcode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhui_detail);
		
		titletxt = (TextView)findViewById(R.id.name);
		content = (WebView)findViewById(R.id.content);
		// Looked up before parseJson runs because the "citypic" branch loads the image straight
		// into this view.
		quanImg = (ImageView)findViewById(R.id.quanImg);
		
		//接收列表传过来的id
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		
		// The query is appended to the field itself; for id "42" the result ends in
		// "?id=42&apikey=" plus the key.
		detailUrl = detailUrl+"?id="+id+"&apikey="+apikey;		
		
		//得到网站发回的json
		detailJson = httpdownloader.getJsonStr(detailUrl);
		//解析对应网站的json并赋值
		parseJson(detailJson);
		
		MobclickAgent.onEvent(YouhuiDetail.this, "youhui_detail");
		
		titletxt.setText(title);
		// The description is treated as an HTML fragment with an empty base URL, so it renders as
		// markup rather than plain text.
		content.loadDataWithBaseURL("", this.detail, "text/html", "UTF-8","");
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.shangjia_list);
		
		// Runs after parseJson, so the list already holds every merchant; an empty list adds no
		// rows.
		for(int i=0; i<list.size(); i++){
			HashMap<String, Object> item = list.get(i);
			
			TextView shopname = new TextView(YouhuiDetail.this);
			shopname.setText(item.get("namef").toString());
			shopname.setTextColor(Color.rgb(50, 50, 50));
			shopname.setPadding(5, 10, 5, 0);
			shopname.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView shopaddr = new TextView(YouhuiDetail.this);
			shopaddr.setText(item.get("addrf").toString());
			shopaddr.setTextColor(Color.rgb(120, 120, 120));
			shopaddr.setPadding(5, 0, 5, 10);
			shopaddr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Rows with odd index (1, 3, ...) get a light grey background on both their name and
			// address views, striping the list; row 0 keeps the default.
			if(i%2 != 0){
				shopname.setBackgroundColor(Color.rgb(240, 240, 240));
				shopaddr.setBackgroundColor(Color.rgb(240, 240, 240));
			}
			
			linearLayout.addView(shopname);
			linearLayout.addView(shopaddr);
		}
		
		youhui_back = (ImageView)findViewById(R.id.youhuiback);
		youhui_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to whatever started it.
				YouhuiDetail.this.finish();;
			}
		});
		
		sendmsg = (Button)findViewById(R.id.sendmsg);
		sendmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(YouhuiDetail.this);
	            final View textEntryView = factory.inflate(R.layout.alertedit,null);
	            final EditText mobileeditor = (EditText)textEntryView.findViewById(R.id.alertedit);
	            
	            AlertDialog.Builder builder = new AlertDialog.Builder(YouhuiDetail.this);
				
	            builder.setTitle("请输入手机号码"); 
	            builder.setIcon(android.R.drawable.ic_dialog_info); 
	            builder.setView(textEntryView);
				
	            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {
	                	String mobilenum = mobileeditor.getText().toString();
	                	
	                	// Only a completely empty entry is rejected; any other text goes into the
	                	// query as typed.
	                	if(mobilenum.equalsIgnoreCase("")){
	                		Toast.makeText(YouhuiDetail.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
	                	}else{
		                	// Needs checkcode from parseJson; if the detail JSON had no check code
		                	// the query carries the text "null".
		                	String sendUrl = msgUrl+"?couponid="+id+"&checkcode="+checkcode+"&mobileno="+mobilenum+"&apikey="+apikey;	
		        			
		        			//得到网站发回的json	发送短信	
		        			msgJson = httpdownloader.getJsonStr(sendUrl);
		        			
		        			MobclickAgent.onEvent(YouhuiDetail.this, "youhui_msg_all");
		        			//提示发送结果
		        			sendMsg(msgJson);
	                	}
	                }  
	            }); 
	            
	            builder.setNegativeButton("取消", null);
				
				AlertDialog dialog = builder.create();
				
	            dialog.show();
			}
		});
		
	}
	
	//解析json数据
	public void parseJson(String json){
		// Walks the top-level object key by key, so field order does not matter and unknown keys
		// are skipped with skipValue. Any parse error is caught and printed, keeping whatever
		// fields and merchants were read before it.
		JsonReader reader = new JsonReader(new StringReader(json));
		
		try {
			reader.beginObject();
			while(reader.hasNext()){
				String tagName = reader.nextName();
				
				if(tagName.equals("dis_desc")){
					detail = reader.nextString();
				}else if(tagName.equals("dis_place")){
					title = reader.nextString();
				}else if(tagName.equals("dis_checkcode")){
					checkcode = reader.nextString();
				}else if(tagName.equals("citypic")){
					String citypic = reader.nextString();
					asynImageLoader.showImageAsyn(quanImg, citypic, R.drawable.imgloading);
				}else if(tagName.equals("merchants")){
					// Each array element is an object; keys other than address and place are
					// skipped, and the map is added even if neither was present.
					reader.beginArray();
					while(reader.hasNext()){
						reader.beginObject();
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						
						while(reader.hasNext()){
							
							String name = reader.nextName();
							
							if(name.equals("ca_address")){
								String addr = reader.nextString();
								map.put("addrf", addr);
							}else if(name.equals("ca_place")){
								String namef = reader.nextString();
								map.put("namef", namef);
							}else{
								reader.skipValue();
							}
						}
						
						reader.endObject();
						
						list.add(map);
					}
					reader.endArray();
				}else{
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void sendMsg(String json){
		
		JsonReader reader = new JsonReader(new StringReader(json));
		
		// Stays empty when the reply has no "code" key, which falls through to the failure
		// message.
		String backcode = "";
		
		try {
			String backmsg = "";
			reader.beginObject();
			while(reader.hasNext()){
				
				String tagName = reader.nextName();
				
				if(tagName.equals("code")){
					backcode = reader.nextString();
				}else if(tagName.equals("msg")){
					backmsg = reader.nextString();
				}else{
					reader.skipValue();
				}
				
			}
			reader.endObject();
			
			String showtxt = "";
			// Only the string "1" counts as success; for example code "0" with msg "busy" shows
			// the failure text with "busy" inserted.
			if(backcode.equalsIgnoreCase("1")){
				showtxt = "短信发送成功，请您稍后注意查收。";
				MobclickAgent.onEvent(YouhuiDetail.this, "youhui_msg_success");
			}else{
				showtxt = "短信发送失败！原因可能为"+backmsg+"，您可以稍后重试。";
			}
			
			Toast.makeText(YouhuiDetail.this, showtxt, Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
    	MobclickAgent.onResume(this);
    	// Only asks the runtime to collect garbage; the runtime may ignore it.
    	System.gc();
	}
    
	@Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    	System.gc();
    }
}

/*
 * Loads one hotel's reviews and shows them under three tabs. onCreate reads "hotel_id" from the
 * shared store and calls bindData, which downloads the review JSON on a worker thread. parseJson
 * fills the counts total, t1, t2 and t3, and sorts each review into list1, list2 or list3 by its
 * df_haoping value. The worker then messages bindHandler, which runs on the main thread and draws
 * the percentage bar, the tab counts and the three list adapters. comShow switches which list is
 * visible.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class HotelComment extends Activity{
	
	private TextView com1,com2,com3,point,combg,comline;
			
	private ListView comlist1,comlist2,comlist3;
	
	/**
	 * The hotel id is appended to this base unchanged to build the request address.
	 */
	private String baseUrl="http://wap.hotelguide.example/zhuna/comlist.php?hid=";
	
	/**
	 * Counts from the response. The download thread writes them, and bindHandler reads them only
	 * after it is messaged.
	 */
	private int total=0;
	private int t1=0;
	private int t2=0;
	private int t3=0;
	
	/**
	 * Review rows keyed by "username", "content" and "timeshow", the keys the adapters in
	 * bindHandler map to the item views.
	 */
	List<Map<String,Object>> list1=new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> list2=new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> list3=new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotelcom);
		
		point=(TextView)findViewById(R.id.hotel_compoint);
		combg=(TextView)findViewById(R.id.hotel_combg);
		comline=(TextView)findViewById(R.id.hotel_comline);
		com1=(TextView)findViewById(R.id.hotel_com1);
		com2=(TextView)findViewById(R.id.hotel_com2);
		com3=(TextView)findViewById(R.id.hotel_com3);
		
		comlist1=(ListView)findViewById(R.id.hotel_com_l1);
		comlist2=(ListView)findViewById(R.id.hotel_com_l2);
		comlist3=(ListView)findViewById(R.id.hotel_com_l3);
		
		com1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				comShow(1);
			}
		});
		
		com2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				comShow(2);
			}
		});
		
		com3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				comShow(3);
			}
		});
		
		View toBack = findViewById(R.id.to_back);
		toBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		String hid=BstUtil.getShareData("bstchuxingdata","hotel_id","",this);
		//绑定数据
		bindData(hid);
	}
	
	/**
	 * 评价切换
	 */
	private void comShow(int n)
	{
		// All tabs and lists are reset first so only the chosen one shows; an n outside 1 to 3
		// leaves every list hidden.
		com1.setBackgroundResource(R.drawable.hotelbtn1);
		com2.setBackgroundResource(R.drawable.hotelbtn1);
		com3.setBackgroundResource(R.drawable.hotelbtn1);
		comlist1.setVisibility(View.GONE);
		comlist2.setVisibility(View.GONE);
		comlist3.setVisibility(View.GONE);
		
		if(n==1)
		{
			com1.setBackgroundResource(R.drawable.hotelbtn2);
			comlist1.setVisibility(View.VISIBLE);
		}else if(n==2)
		{
			com2.setBackgroundResource(R.drawable.hotelbtn2);
			comlist2.setVisibility(View.VISIBLE);
		}else if(n==3)
		{
			com3.setBackgroundResource(R.drawable.hotelbtn2);
			comlist3.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 数据绑定
	 */
	private void bindData(final String hid)
	{
		Thread downloadThread=new Thread()
		{
			public void run()
			{
				// Runs off the main thread because the download blocks; no views are touched here.
				String url=baseUrl+hid;
      			String resultData = HttpDownloader.download(url);
      			parseJson(resultData);
    			// The empty message only signals completion and the data travels through the
    			// fields, so parsing must finish before it is sent.
    			Message msg = new Message();
    			bindHandler.sendMessage(msg);
			}
		};
		downloadThread.start();
	}
	
	/**
	 * 解析JSON
	 */
	private void parseJson(String json)
	{
		JsonReader reader = new JsonReader(new StringReader(json));
		try
		{
        	// Unknown top-level and review fields are skipped with skipValue, so extra keys in the
        	// response do not stop the read.
        	reader.beginObject();
        	while (reader.hasNext()) 
        	{  
        		String name = reader.nextName();  
        		if(name.equals("total"))
        		{
        			total=reader.nextInt();
        		}else if(name.equals("t1"))
        		{
        			t1=reader.nextInt();
        		}else if(name.equals("t2"))
        		{
        			t2=reader.nextInt();
        		}else if(name.equals("t3"))
        		{
        			t3=reader.nextInt();
        		}else if(name.equals("list"))
        		{
        			reader.beginArray();
    	        	while (reader.hasNext()) 
    	        	{  
    	            	reader.beginObject();
    	            	// A review without df_haoping counts as good, since type starts at 1.
    	            	int type=1;
    	            	Map<String,Object> map=new HashMap<String,Object>();
    	            	while (reader.hasNext())
    	            	{  
    	                	String field = reader.nextName();  
    	                	if(field.equals("username"))
    	        			{
    	                		String username=reader.nextString();
    	                		map.put("username",username);
    	        			}else if(field.equals("content"))
    	        			{
    	        				String content=reader.nextString();
    	        				map.put("content",content);
    	        			}else if(field.equals("df_haoping"))
    	        			{
    	        				type=reader.nextInt();
    	        			}else if(field.equals("timeshow"))
    	        			{
    	        				String timeshow=reader.nextString();
    	        				map.put("timeshow",timeshow);
    	        			}else
    	        			{
    	        				reader.skipValue();
    	        			}
    	            	}
    	        		reader.endObject();
    	        		
    	        		// 1 goes to the good list, 0 to the middle list and -1 to the bad list; a
    	        		// review with any other value is dropped.
    	        		if(type==1)
    	        		{
    	        			list1.add(map);
    	        		}else if(type==0)
    	        		{
    	        			list2.add(map);
    	        		}else if(type==-1)
    	        		{
    	        			list3.add(map);
    	        		}
    	            }
    	        	reader.endArray();
        		}else
        		{
        			reader.skipValue();
        		}
        	}
        	reader.endObject();
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * update the views.
	 */
	private Handler bindHandler=new Handler() 
	{
        public void handleMessage(Message msg) 
        {
        	try
        	{
        		//整个点评
        		int point_now=total>0?(t1+t2)*100/total:0;
    			// point_now is the share of good plus middle reviews as a whole percent, and 0
    			// when total is 0; t1=30, t2=10 and total=50 give 80%.
    			point.setText(point_now+"%");
    			
    			int widthbg=combg.getMeasuredWidth();
    			// The line bar gets the same fraction of the background bar's measured width; a
    			// 300 px background at 80% gives 240 px.
    			int widthpoint=widthbg*point_now/100;

    			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) comline.getLayoutParams();
    			lp.width=widthpoint;
    			comline.setLayoutParams(lp);
	        		
    			// Tab labels show the counts from the response, which need not equal the number of
    			// reviews placed in each list.
    			com1.setText("好评（"+t1+"）");
    			com2.setText("中评（"+t2+"）");
    			com3.setText("差评（"+t3+"）");
	        		
	        	//好评列表
	        	SimpleAdapter hlist=new SimpleAdapter(HotelComment.this, list1,R.layout.hotelcomitem,
	        			new String[]{"username","content","timeshow"},
	        			new int[]{R.id.hotel_com_name,R.id.hotel_com_content,R.id.hotel_com_date});
	        	comlist1.setAdapter(hlist);
	        	// A zero cache colour hint keeps the list background transparent while it scrolls.
	        	comlist1.setCacheColorHint(0);
	        		
	        	//中评列表
	        	SimpleAdapter zlist=new SimpleAdapter(HotelComment.this, list2,R.layout.hotelcomitem,
	        			new String[]{"username","content","timeshow"},
	        			new int[]{R.id.hotel_com_name,R.id.hotel_com_content,R.id.hotel_com_date});
	        	comlist2.setAdapter(zlist);
	        	comlist2.setCacheColorHint(0);
	        		
	        	//差评列表
	        	SimpleAdapter clist=new SimpleAdapter(HotelComment.this, list3,R.layout.hotelcomitem,
	        			new String[]{"username","content","timeshow"},
	        			new int[]{R.id.hotel_com_name,R.id.hotel_com_content,R.id.hotel_com_date});
	        	comlist3.setAdapter(clist);
	        	comlist3.setCacheColorHint(0);
	    		
				//加载效果隐藏
				View pro = findViewById(R.id.loading);
				// The loading view is hidden last, after all three adapters are set.
				pro.setVisibility(View.GONE);
				
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
	};
}

/*
 * Shows a paged list of coupons fetched as JSON from a remote service, ten per page. bindData
 * builds the request URL from the launching intent's extras, shows a progress dialog and starts a
 * worker thread that downloads and parses the JSON into list and couponCount. The thread then
 * posts a message to DownloadHandler, which binds list to the ListView on the main thread and
 * loads images asynchronously. The previous and next buttons change page and call bindData again,
 * and tapping a row opens YouhuiDetail with that coupon's id.
 */
package org.welsarex.youhui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.imgloader.AsynImageLoader;

@SuppressLint("HandlerLeak")
public class YouhuiList extends Activity {
	private ProgressDialog pDialog;
	private AsynImageLoader asynImageLoader = new AsynImageLoader();
	//选项变量
	private ListView listView;
	/**
	 * Current page, counted from 1; bindData puts this field, not its argument, into the request
	 * URL.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Last page number, recomputed from couponCount on each next-button press rather than after
	 * each download.
	 */
	private int pageNum = 0;
	private Button lastBut;
	private Button nextBut;
	
	//网络相关
	private String apikey = "YOUR_API_KEY";
	private String couponListUrly = "http://coupon.api.ddmap.com/couponListService.do";
	private String couponListUrl = null;
	private HttpDownloader httpdownloader = new HttpDownloader();
	private String couponJson = null;
	
	//ListView相关
	private ArrayList<HashMap<String,Object>> list=null;
	/**
	 * Entry being filled by ParseJson; replaced for each element of the JSON array.
	 */
	private HashMap<String,Object> map=null;
	private DownloadHandler downloadhandler = new DownloadHandler();
	
	//统计相关
	private int couponCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhui_list);
		
		pDialog = new ProgressDialog(this);
		bindData(page);
		
		listView = (ListView)findViewById(R.id.youhui_list);
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId) {
				   // The row's id is the coupon's dis_id string, taken from the current list,
				   // which matches the adapter's rows.
				   String id = list.get(position).get("id").toString();
				   Intent intent = new Intent();
				   intent.setClass(YouhuiList.this, YouhuiDetail.class);
				   intent.putExtra("id", id);
				   startActivity(intent);
			}
		});
		
		this.lastBut = (Button)this.findViewById(R.id.lastbut);
		this.lastBut.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (page > 1) {
					page--;
					bindData(page);
				}else if(page == 1){
					Toast.makeText(YouhuiList.this, "已经是第一页!", Toast.LENGTH_SHORT).show();
				}
			}
		});
			
		this.nextBut = (Button)this.findViewById(R.id.nextbut);
		this.nextBut.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// For example, couponCount 23 and pagesize 10 give ceil(2.3) = 3 pages. If
						// couponCount is 0, pageNum is 0, so neither branch runs and the press
						// does nothing.
						pageNum = (int) Math.ceil((double)couponCount/pagesize);
						if (page < pageNum) {
							page++;
							bindData(page);
						}else if(page == pageNum){
							Toast.makeText(YouhuiList.this, "已经是最后一页!", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
		
	private void bindData(int pageNo){
		Intent intent=getIntent();
		String cityNo=intent.getStringExtra("cityNo");
		String keyword=intent.getStringExtra("keyword");
		String dfid=intent.getStringExtra("dfid");
		// An empty dfid means a keyword search; otherwise the request filters by dfid and sends no
		// keyword. The launching intent must carry a dfid extra, even an empty one.
		if(dfid.equalsIgnoreCase(""))
		{
			couponListUrl = couponListUrly+"?cityNo="+cityNo+"&keyword="+keyword+"&order="+8+"&page="+page+"&pagesize="+pagesize+"&apikey="+apikey;
		}
		else
		{
			couponListUrl = couponListUrly+"?cityNo="+cityNo+"&dfid="+dfid+"&order="+8+"&page="+page+"&pagesize="+pagesize+"&apikey="+apikey;	
		}

		// Download and parsing run off the main thread. The list is only bound once the handler
		// receives the message on the main thread.
		Thread downloadThread = new Thread(){
			public void run(){
				couponJson = httpdownloader.getJsonStr(couponListUrl);
				ParseJson(couponJson);
				MobclickAgent.onEvent(YouhuiList.this, "youhui_list");
				Message msg = new Message();
				downloadhandler.sendMessage(msg);
				if(pDialog!=null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
		};
		// The dialog is shown before the thread starts, so the thread always finds it
		// showing when it is done.
		pDialog.setMessage("加载中");
		pDialog.show();
		downloadThread.start();
	}
	
	/**
	 * Expects a top-level array of objects. Objects holding coupon and merchants fields become one
	 * map each. An object holding couponCount sets the total instead and is not added. For
	 * example, [{coupon:{...},merchants:[...]},{couponCount:23}] yields one row and a total of 23.
	 * On any parse error, rows added so far stay in list.
	 */
	public void ParseJson(String json)
    {
		String couponTitle=null;
		String couponUseNum=null;
		String couponCity=null;
		String couponID=null;
		String PicURL=null;
		Boolean dataStatus=true;
		// A fresh list is built on every call, so the previous page's rows are dropped.
		list=new ArrayList<HashMap<String,Object>>();
		JsonReader reader=new JsonReader(new StringReader(json));
		//解析数据
		try{
			reader.beginArray();
			while(reader.hasNext())
			{
				map=new HashMap<String,Object>();
				dataStatus=true;
				reader.beginObject();
				while(reader.hasNext())
				{
					String name = reader.nextName();
					if (name.equals("coupon"))
					{
						dataStatus=true;
						reader.beginObject();
						while(reader.hasNext())
						{
							String tagName=reader.nextName();
							if(tagName.equals("dis_clicks"))
							{
								// Builds the usage text from dis_clicks with the suffix 人使用, so
								// "15" becomes "15人使用".
								couponUseNum = new StringBuilder(String.valueOf(reader.nextString())).append("人使用").toString();
								map.put("usernum", couponUseNum);
							}
							else if(tagName.equals("dis_id"))
							{
								couponID = reader.nextString();
								map.put("id", couponID);
							}
							else if(tagName.equals("dis_imgsrc100"))
							{
								PicURL = reader.nextString();
								map.put("picurl", PicURL);
							}
							else if(tagName.equals("dis_place"))
							{
								couponCity=reader.nextString();
								// The map keys follow the adapter's bindings, not the JSON names:
								// dis_place is shown in the title view.
								map.put("title", couponCity);
							}
							else if(tagName.equals("dis_title"))
							{
								couponTitle=reader.nextString();
								map.put("content", couponTitle);	
							}
							else
							{
								reader.skipValue();	
							}
						}
						reader.endObject();
					}
					else if(name.equals("merchants"))
					{	
						reader.beginArray();
						while (reader.hasNext()) {
							reader.beginObject();	
							while (reader.hasNext()) {
								name = reader.nextName();
								if (name.equals("ca_address")) {
									String addr = reader.nextString();
									// Each merchant's address overwrites the same key, so the row
									// shows the last merchant's address.
									map.put("addr", addr);
								}
								else
								{
									reader.skipValue();	
								}
							}
							reader.endObject();
						}
						reader.endArray();
					}
					else if(name.equals("couponCount"))
					{
						// Clearing dataStatus here keeps the object out of list, even when a
						// coupon field came before couponCount in the same object.
						dataStatus=false;
						couponCount = reader.nextInt();
					}
					else
					{
						reader.skipValue();
					}
				}
				reader.endObject();
				if(dataStatus)
				{
					list.add(map);
				}
			}
			reader.endArray();				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
    }
	
	/**
	 * Created with the activity during field setup, so handleMessage runs on the main thread.
	 */
	public class DownloadHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SimpleAdapter adapter = new SimpleAdapter(YouhuiList.this,
					list, R.layout.youhui_list_item, new String[] { "title",
							"content", "picurl","addr","usernum" }, new int[] { R.id.title,R.id.content, R.id.image,R.id.addr,R.id.usernum});
			listView.setAdapter(adapter);
			adapter.setViewBinder(new ViewBinder() {
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					// String data bound to an ImageView is the picture URL. It loads
					// asynchronously with a loading placeholder, and returning true stops
					// SimpleAdapter's default binding. Other views get their default text binding.
					if (view instanceof ImageView && data instanceof String) {
						ImageView iv = (ImageView) view;
						asynImageLoader = new AsynImageLoader();
						asynImageLoader.showImageAsyn(iv, data.toString(),
								R.drawable.imgloading);
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		System.gc();
	}
}

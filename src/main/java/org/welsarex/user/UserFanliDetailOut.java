/*
 * Shows a paged list of point-spending records for the stored user, built like the purchase screen
 * but with a different heading and row format. onCreate reads the user id, sets up the list with a
 * loading footer, changes the heading and calls bindData, whose thread downloads the first page
 * into jsondata and signals downloadhandler to parse it, bind a SpecialAdapter and drop the footer
 * when no pages remain. MyOnScrollListener fetches further pages when the list is scrolled to its
 * end and appends them. parseJson assembles each row's item name, points, add date and status text
 * before adding it to the shared list.
 */
package org.welsarex.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.train.SpecialAdapter;

public class UserFanliDetailOut extends Activity {
	private SpecialAdapter adapter;
	private ProgressDialog pDialog;
	private List<Map<String,Object>> list;
	private ListView listviewResult;
	private View footer;
	private String jsondata;
	private String bstuser_id;
	/**
	 * curpage and totalpage come from each response; paging requests curpage + 1 only while it
	 * does not exceed totalpage, so nothing pages before the first response.
	 */
	private int total = 0, curpage = 1, totalpage = 0;
	private String baseurl = "http://wap.fanli-portal.example/";
	/**
	 * Indexed by a row's numeric status: 0 and 2 add a suffix, 1 adds nothing because the edit
	 * date is shown instead.
	 */
	private String[] statusarr={"（未处理）","","（已关闭）"};
	/**
	 * Built on the main thread, so handleMessage runs on the UI thread; the empty message only
	 * signals that jsondata is ready.
	 */
	private Handler downloadhandler = new Handler(){
		public void handleMessage(Message msg) {
			parseJson(jsondata);   
			// Keys and view ids pair by position, e.g. "point" is shown in userfl_out_fanli.
			adapter = new SpecialAdapter(UserFanliDetailOut.this, list, R.layout.userfl_out_item, new String[] { "itemname","adddate","point","status" }, new int[] { R.id.userfl_out_title,R.id.userfl_out_adddate,R.id.userfl_out_fanli,R.id.userfl_out_status });
			listviewResult.setAdapter(adapter);
			// When the response's curpage reaches totalpage the footer is removed; the count check
			// avoids a second removal.
			if(totalpage<=curpage && listviewResult.getFooterViewsCount()>0){
				listviewResult.removeFooterView(footer);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userfl_detail);
		SharedPreferences sharedPreferences = getSharedPreferences("bstuserdata",MODE_PRIVATE);
        bstuser_id = sharedPreferences.getString("bstuser_id","");
		pDialog = new ProgressDialog(this);
		list = new ArrayList<Map<String,Object>>();
		footer = getLayoutInflater().inflate(R.layout.listfooter, null);
		// The same layout and list id as the purchase screen are reused, so only the heading text
		// set below differs.
		listviewResult = (ListView) findViewById(R.id.userfl_in_list);
		listviewResult.setCacheColorHint(0);
		listviewResult.addFooterView(footer);
		listviewResult.setOnScrollListener(new MyOnScrollListener());
		((TextView) findViewById(R.id.userfl_title)).setText("积分消费详情");
		BstUtil.connectNetwork(this);
		bindData();
	}
	public void bindData() {
		Thread downloadThread = new Thread() {
			public void run() {
				// Stores the raw response for the handler, which reads it after the message
				// arrives.
				jsondata = HttpDownloader.download(baseurl+"fanli/get-detail.php?uid="+ bstuser_id+"&type=out");
				Message msg = new Message();
				downloadhandler.sendMessage(msg);
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		downloadThread.start();
		pDialog.setMessage("加载中");
		pDialog.show();
	}
    /**
     * Appends one map per element of "list" to the shared list without clearing it, so pages
     * accumulate, and updates total, curpage and totalpage from keys matched case-insensitively.
     * Unknown keys are skipped; on a parse error the trace is printed and rows already added
     * remain.
     */
    public void parseJson(String jsonText) {
    	JsonReader reader = new JsonReader(new StringReader(jsonText));
    	try {
    		reader.beginObject();
    		while (reader.hasNext()) {
    			String tagName = reader.nextName();
    			if (tagName.equals("list")) {
    				reader.beginArray();
    				while(reader.hasNext()){
    					Map<String,Object> map = new HashMap<String,Object>();
    					// Per-row accumulators written to the map only after the object closes, so
    					// status and the dates may arrive in any order; itemname joins attr, item
    					// and memo in arrival order, e.g. "Red", "Cup", "gift" gives
    					// "RedCup(gift)".
    					String itemname="";
    					int status=0;
    					String adddate="";
    					String editdate="";
    					reader.beginObject();
    					while (reader.hasNext()) {
    						tagName = reader.nextName();
    						if (tagName.equals("id")){
    							map.put("id",reader.nextString());
    						}else if (tagName.equals("attr")) {
    							itemname=itemname+reader.nextString();
    						}else if (tagName.equals("item")) {
    							itemname=itemname+reader.nextString();
    						}else if (tagName.equals("memo")) {
    							itemname=itemname+"("+reader.nextString()+")";
    						}else if (tagName.equals("point")) {
								// Stored with a label but, unlike the purchase screen, not scaled.
								map.put("point","消耗积分："+reader.nextString());
    						}else if (tagName.equals("status")) {
    							status=reader.nextInt();
    						}else if (tagName.equals("adddate")) {
    							adddate=reader.nextString();
    						}else if (tagName.equals("editdate")) {
    							editdate=reader.nextString();
    						}else {
    							reader.skipValue();
    						}
    					}
    					reader.endObject();
    					// Status 1 shows the edit date with no suffix; status 0 gives the prefix
    					// then "（未处理）", status 2 the prefix then "（已关闭）". Missing dates stay
    					// empty.
    					map.put("status","处理时间："+(status==1?editdate:"")+statusarr[status]);
    					map.put("adddate","添加时间："+adddate);
    					map.put("itemname",itemname);
    					list.add(map);
    				}
    				reader.endArray();
    			}else if (tagName.equalsIgnoreCase("count")) {
    				total = reader.nextInt();
    			}else if (tagName.equalsIgnoreCase("curpage")) {
    				curpage = reader.nextInt();
    			}else if (tagName.equalsIgnoreCase("totalpage")) {
    				totalpage = reader.nextInt();
    			}else {
    				reader.skipValue();
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    public final class MyOnScrollListener implements OnScrollListener {
    	/**
    	 * Cleared while a page download runs, so repeated bottom-of-list callbacks start only one
    	 * request.
    	 */
    	Boolean finish = true;
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Appends the new page to the same list, re-enables paging and notifies the
				// adapter; curpage now holds the page the server returned.
				parseJson(jsondata);
				finish = true;
				if(totalpage<=curpage && listviewResult.getFooterViewsCount()>0){
					listviewResult.removeFooterView(footer);
				}
				adapter.notifyDataSetChanged();
		    };
		};
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer, so this matches only at the bottom. E.g. curpage
			// 2, totalpage 4 request p=3.
			int lastItem = firstVisibleItem + visibleItemCount;
			final int nextPage = curpage + 1;
			if (lastItem == totalItemCount &&  nextPage <= totalpage && finish ) {
				finish = false;
				// Reattaches the footer if it is absent, so loading is shown during the fetch.
				if(listviewResult.getFooterViewsCount()==0){
					listviewResult.addFooterView(footer);
				}
				new Thread(){
					public void run() {
			            // The request starts one second after the triggering scroll.
			            SystemClock.sleep(1000);
						jsondata = HttpDownloader.download(baseurl+"fanli/get-detail.php?uid="+ bstuser_id+"&type=out&p="+nextPage);
						Message msg = new Message();
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		}
    }
	@Override
	public void onResume() {
		super.onResume();
		// Forwards the lifecycle event to MobclickAgent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

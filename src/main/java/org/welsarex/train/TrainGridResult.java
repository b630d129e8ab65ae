/*
 * Shows the places found for a city and grid passed in the launching intent, as a list with name,
 * address, phone and time. onCreate reads the extras and the saved "train_method" setting. When
 * the online method "0" is chosen and there is no network, only a toast is shown and nothing
 * loads; otherwise bindData starts a worker thread. That thread fills the shared result map,
 * either from downloaded JSON through parseJson or from TrainUtil.getGridResult, then posts a
 * message. bindHandler then reads result's "title" and "result" entries and binds them on the UI
 * thread.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import org.welsarex.baishitong.R;

public class TrainGridResult extends Activity {
	private ListView listviewResult;
	private List<Map<String, Object>> list;
	/**
	 * Written by the worker thread in bindData and read by bindHandler, so it must hold a "title"
	 * string and a "result" list of maps before the message is sent.
	 */
	private HashMap<String, Object> result;
	private TextView subTitle;
	private String city;
	private String grid;
	private String train_method;
	TrainUtil trainUtil;
	private ProgressDialog pDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trainresult);
        pDialog = new ProgressDialog(this);
        //渲染界面,防止同时显示其他搜索界面
        View train_show=findViewById(R.id.train_show);
        // GONE removes the panels for other search kinds from layout, so they take no space in the
        // shared trainresult layout.
        train_show.setVisibility(View.INVISIBLE);
        train_show.setVisibility(View.GONE); 
        //渲染界面结束
        View train_piao_show=findViewById(R.id.train_piao_show);
        train_piao_show.setVisibility(View.INVISIBLE);
        train_piao_show.setVisibility(View.GONE);
        listviewResult=(ListView) findViewById(R.id.trainlist);
        subTitle=(TextView) findViewById(R.id.trainsubtitle);
        Intent mIntent= getIntent();
        city = mIntent.getStringExtra("city");
        grid = mIntent.getStringExtra("grid");
        // The value "0" is the default when no setting is saved, so a fresh install queries
        // online.
        train_method=BstUtil.getShareData("bstshezhi","train_method","0",this);
        //如果在线查询而且无网络
        if(train_method.equals("0") && BstUtil.Networkif(this)==0){
        	Toast.makeText(this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
        }else{
        	bindData();
        }
    }
    
    /**
     * Created as a field, so it is bound to the thread that builds the activity and handleMessage
     * runs there, where touching views is allowed.
     */
    private Handler bindHandler = new Handler() {
        public void handleMessage(Message msg) {
    		list = (List<Map<String, Object>>) result.get("result");
			String subtitle=result.get("title").toString();
			// The literal "error" title, in any case, is swapped for the trainFail resource text.
			if(subtitle.equalsIgnoreCase("error")){
				subtitle=getResources().getString(R.string.trainFail);
			}
			subTitle.setText(subtitle);
            SimpleAdapter adapter = new SimpleAdapter(TrainGridResult.this, list, R.layout.traingrid,
            	new String[] {"name","address","phone","time"},
            	new int[] {R.id.train_grid_name,R.id.train_grid_address,R.id.train_grid_phone,R.id.train_grid_time});
            listviewResult.setAdapter(adapter);
            // A cache hint of 0 keeps the row background transparent while scrolling.
            listviewResult.setCacheColorHint(0);
            listviewResult.setSelector(R.color.transparent);

        }
    };
    
    private void bindData() {
    	pDialog.setMessage("加载中");
    	pDialog.show();
		Thread downloadThread=new Thread(){
	          public void run(){
	        	  if(train_method.equals("0")){        	  
	        		  String url="http://wap.trainquery.example/train/getgrid.php?city="+URLEncoder.encode(city)+"&grid="+URLEncoder.encode(grid);
	        		  String jsonstring=HttpDownloader.download(url);
	        		  // The map must exist before parseJson, which only puts entries into it.
	        		  result=new HashMap<String, Object>();
	        		  parseJson(jsonstring);
	        	  }else{
	        		  trainUtil=new TrainUtil(TrainGridResult.this);
	        		  result= trainUtil.getGridResult(city,grid);
	        	  }
	        	  // The message carries no data; it is sent only after result is assigned, so the
	        	  // handler reads the finished map.
	        	  Message msg = new Message();
	              bindHandler.sendMessage(msg);
	        	  if(pDialog!=null && pDialog.isShowing()){
	        		  pDialog.dismiss();}
	        	  
	          }
	        };
	        downloadThread.start();   
	}
    
    /**
     * Streams a top-level object whose "title" is a string and whose "result" is an array of
     * objects; other keys at either level are skipped. For example
     * {"title":"T","result":[{"name":"A","phone":"","time":"9-17"}]} gives title T and one row
     * with name A, a no-data phone placeholder and a work-hours label before 9-17.
     */
    private void parseJson(String jsonstring2){
    	JsonReader reader = new JsonReader(new StringReader(jsonstring2));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
		    reader.beginObject();
		    while (reader.hasNext()) {
		    	String name = reader.nextName();		    	
		    	if (name.equals("result")) {
			    	reader.beginArray();
			    	while (reader.hasNext()) {
			    		Map<String,Object> map = new HashMap<String, Object>(); 
			    		reader.beginObject();
			    		while (reader.hasNext()) {
			    			//result数组内元素循环
			    			String name2 = reader.nextName();
			    			if(name2.equals("phone")){
			    				String phone=reader.nextString();
			    				// An empty phone gets a placeholder; any other value gets a phone
			    				// label in front.
			    				if(phone.equalsIgnoreCase("")){
			    					phone="暂无资料";
			    				}else{
			    					phone="电话："+phone;
			    				}
			    				map.put("phone", phone);
			    			}else if(name2.equals("name")){
			    				map.put("name", reader.nextString());
			    			}else if(name2.equals("address")){
			    				map.put("address", reader.nextString());
			    			}else if(name2.equals("time")){
			    				map.put("time", "工作时间："+reader.nextString());
			    			}else{
			    				// Skipping unknown values keeps the reader aligned on the next
			    				// name.
			    				reader.skipValue();
			    			}
			    		}
			    		reader.endObject();
			    		//result数组内元素循环结束
			    		list.add(map);
			    	}
			    	reader.endArray();
			    	result.put("result", list);
		    	}else if(name.equals("title")){
		    		result.put("title", reader.nextString());
		    	}else{
		    		reader.skipValue();
		    	}
		    }
		    reader.endObject();
		  }catch (Exception e) {
			  //出错时显示查询出错，请检查网络状况或输入信息。
			  e.printStackTrace();
			  // On a parse failure both keys are still set, the list holding the rows read so far,
			  // so bindHandler finds a title and a list.
			  result.put("title", "查询出错，请检查网络状况或输入信息");
		      result.put("result", list);
		  }		
    }

}

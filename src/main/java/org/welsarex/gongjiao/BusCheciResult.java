/*
 * Shows the stops of one bus line, loaded on a worker thread either as JSON from the web service
 * or from the city's offline database. bindData fills the shared result map and posts a message to
 * bindHandler. The handler runs on the main thread and turns the map's "subtitle", "circle" and
 * "result" entries into the title and the list. A return button flips kind between 0 and 1 and
 * reloads, unless the line is marked circular. A map button opens the line on a map, and tapping a
 * stop row opens that stop's detail screen.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.nearby.MapResult;

public class BusCheciResult extends Activity{
	private ProgressDialog pDialog;
	private ListView listviewResult;
	private TextView subTitle;
	/**
	 * Written by the worker thread and read by bindHandler: "subtitle" text, "circle" as a string,
	 * an optional "status", and "result", a list of row maps each keyed "checi".
	 */
	private HashMap<String,Object> result;
	/**
	 * Direction passed to the data source; only 0 and 1 are ever produced, through 1 - kind.
	 */
	private int kind = 0;
	private BusUtils busUtils;
	private String dbcity;
	private String cityname;
	private String bus_method;
	private String checi;
	/**
	 * 1 marks a circular or one-way line; bindHandler sets it, and it stays 0 until the first load
	 * finishes, so an early tap on the return button still toggles kind.
	 */
	private int iscircle;
	
	public BusCheciResult() {
	}

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_result);
		
		pDialog = new ProgressDialog(this);
		listviewResult = (ListView)findViewById(R.id.listviewResult);
    	subTitle = (TextView)findViewById(R.id.subtitle);
    	SharedPreferences settings = getSharedPreferences("gj",MODE_PRIVATE);
    	dbcity = BstUtil.getBusCity("db", this);
    	cityname = BstUtil.getBusCity("name", this);
    	bus_method = settings.getString("bus_method", "0");
    	TextView title = (TextView) findViewById(R.id.title);
		title.setText(cityname+"公交");
    	
		checi = this.getIntent().getStringExtra("checi");
    	// With no network in online mode nothing is loaded, but the buttons below are still added.
    	if(bus_method.equals("0") && BstUtil.Networkif(this)==0){
   			Toast.makeText(BusCheciResult.this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
   		}else{
		    bindData();
   		}
    	
    	//add buttons
    	RelativeLayout bus_result_t = (RelativeLayout)findViewById(R.id.bus_result_t);
		Button to_map = new Button(getApplicationContext());
		to_map.setBackgroundResource(R.drawable.bus_button2);
		to_map.setText("地图");
		to_map.setTextColor(Color.WHITE);
		to_map.setTextSize(16);
		to_map.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams toMapParams = new RelativeLayout.LayoutParams(80,50);
		toMapParams.addRule(RelativeLayout.CENTER_VERTICAL);
		toMapParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		toMapParams.setMargins(9, 0, 0, 0);
		bus_result_t.addView(to_map,toMapParams);
		to_map.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				Intent i = new Intent();
		    	// Keeps the text up to the last digits and an optional "路", e.g. "5路(夜班)" becomes
		    	// "5路", so the map gets a plain line name. checi itself is kept, so later
		    	// reloads use the full name.
		    	String busline = checi;
		    	Pattern pattern = Pattern.compile(".*[0-9]+(路)?");
		    	Matcher matcher = pattern.matcher(checi);
		    	if(matcher.find()){
		    		busline = matcher.group(0);
		    	}
		    	i.putExtra("buscity", cityname);
		        i.putExtra("busline", busline);
		        i.setClass(BusCheciResult.this, MapResult.class);
		        startActivity(i);
			}
		});
		
		Button get_back = new Button(getApplicationContext());
		get_back.setBackgroundResource(R.drawable.bus_button2);
		get_back.setText("返程");
		get_back.setTextColor(Color.WHITE);
		get_back.setTextSize(16);
		get_back.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams getBackParams = new RelativeLayout.LayoutParams(80,50);
		getBackParams.addRule(RelativeLayout.CENTER_VERTICAL);
		getBackParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getBackParams.setMargins(0, 0, 9, 0);
		bus_result_t.addView(get_back,getBackParams);
		get_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				// For example, kind 0 becomes 1 and then 0 again on the next tap; each change
				// reloads the list for the other direction.
				if(iscircle == 0){
					kind = 1 - kind;
					bindData();
				}else if(iscircle == 1){
					Toast.makeText(BusCheciResult.this, "该线路为环线/单程线。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void bindData(){
    	pDialog.setMessage("加载中");
        pDialog.show();
    	Thread downloadThread = new Thread()
        {
        	public void run(){
        		if(bus_method.equals("0")){
	            	// The line name is URL-encoded and the direction is sent as kind.
	            	String resultData = HttpDownloader.download("http://wap.transit.example/bus/checi.php?city="+dbcity+"&checi="+URLEncoder.encode(checi)+"&kind="+kind);            	
	            	// A fresh map is needed because parseJson writes into the result field instead
	            	// of returning one.
	            	result = new HashMap<String,Object>();
	            	parseJson(resultData);
        		}else{
        			busUtils = new BusUtils(BusCheciResult.this,dbcity+".db");
        			result = busUtils.getCheciResult(checi,kind);
        		}
            	// The empty message only signals that result is ready; the handler reads the field
            	// itself.
            	Message msg = new Message();
            	bindHandler.sendMessage(msg);
            	// The progress dialog is closed from this worker thread after the message has been
            	// queued.
            	if (pDialog != null && pDialog.isShowing()){
            		pDialog.dismiss();
                }
                return;
        	}
        };
        downloadThread.start();
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled there and it can update views.
	 */
	private Handler bindHandler= new Handler(){
		public void handleMessage(Message msg){
			String subtitle = (String) result.get("subtitle");
			try{
				// A missing or non-numeric "circle" makes parseInt throw, and the line is then
				// treated as two-way (0).
				iscircle = Integer.parseInt((String)result.get("circle"));
			}catch(Exception e){
				iscircle = 0;
			}
			List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("result");
			subTitle.setText(subtitle);
			// Each row shows its "checi" value in R.id.checi_result.
			SimpleAdapter adapter = new SimpleAdapter(BusCheciResult.this,list,R.layout.bus_checi_result,
					new String[] { "checi" }, new int[] { R.id.checi_result}
			);
			listviewResult.setAdapter(adapter);
			listviewResult.setCacheColorHint(Color.TRANSPARENT); 
			listviewResult.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> adapter, View v,int position, long id){
					// Row 0 is the header holding the line info built by parseJson, so tapping it
					// does nothing.
					if(position > 0){
						HashMap<String,Object> rowResult = (HashMap<String,Object>) list.get(position);
						String chezhan = (String)rowResult.get("checi");
						// Takes everything after the first colon and drops the "（单程）" marker, so
						// "3:Central（单程）" yields "Central"; rows without a colon open nothing.
						Pattern pattern = Pattern.compile(":(.*)");
						Matcher matcher = pattern.matcher(chezhan);
						if(matcher.find()){
							Intent intent = new Intent();
							intent.setClass(BusCheciResult.this, BusChezhanResult.class);
							intent.putExtra("chezhan",matcher.group(1).replace("（单程）", ""));
							startActivity(intent);
						}
					}
				}
			});
		}
	};
	
	/**
	 * Reads one JSON object field by field with a streaming reader. Unknown fields are skipped,
	 * "circle" is read as a number and stored as text, and "result" must be an array of strings.
	 */
	private void parseJson(String json){
		JsonReader reader = new JsonReader(new StringReader(json));
		String name;
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> checiList = new ArrayList<Map<String,Object>>();
		String busname = "";
		String businfo = "";
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				name = reader.nextName();
				if (name.equals("subtitle")) {
					result.put("subtitle", reader.nextString());
				} else if(name.equals("name")){
					busname = reader.nextString();
				} else if(name.equals("info")){
					businfo = reader.nextString();
				} else if(name.equals("result")){
					reader.beginArray();
					while (reader.hasNext()) {
						HashMap<String,Object> temp = new HashMap<String,Object>();
						temp.put("checi", reader.nextString());
						checiList.add(temp);
					}
					reader.endArray();
			    } else if(name.equals("circle")) {
			    	result.put("circle",reader.nextInt()+"");
			    } else if(name.equals("status")) {
					result.put("status", reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			// A non-empty "name" takes precedence over "subtitle", whatever their order in the
			// object.
			if(!busname.equals("")){
				result.put("subtitle", busname);
			}
			// The list always starts with a header row holding "info" (empty if absent), followed
			// by the stop rows in server order; info "A" with result ["x","y"] gives the rows A,
			// x, y.
			HashMap<String,Object> head = new HashMap<String,Object>();
			head.put("checi", businfo);
			list.add(head);
			for(int i = 0; i < checiList.size(); i++){
				Map<String,Object> item = checiList.get(i);
				list.add(item);
			}
			result.put("result", list);
		} catch (Exception e) {
			e.printStackTrace();
			// On any parse failure the screen shows an error subtitle, circle "0" and the list
			// built so far, which is empty because rows are only copied after the whole object is
			// read.
			result.put("subtitle", "出错啦！请检查输入信息");
			result.put("result", list);
			result.put("circle", "0");
			result.put("status", "error");
		}
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}

/*
 * Shows train ticket availability between two stations for one date, and lets the user pick a seat
 * class to book. onCreate reads the station names and date from the launching intent and the
 * filters from shared settings, then turns the names into station codes through a local database.
 * bindData fetches JSON on a worker thread, getData turns it into row maps, and bindHandler fills
 * the list on the main thread. Changing the date with the previous or next buttons, the date
 * picker (through inHandler), or the filters (checked in onRestart) runs bindData again.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.CtripActivity;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.gongjiao.BusUtils;

public class TrainYupiaoResult extends Activity {
	private ProgressDialog pDialog;
	private ListView listviewResult;
	private TextView subTitle;
	private TextView train_date_change;
	
	private String qidian,zhongdian;
	private String datenow;
	private String qidiancode,zhongdiancode;
	/**
	 * Swapped for a new list on every load by bindData's thread. Each row is a map keyed by the
	 * JSON field names that getData keeps, and the handler and the item clicks both read it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String dataurl;
	
	/**
	 * These filter values are already URL-encoded (for example %3A in the time ranges) and go into
	 * the request query unchanged.
	 */
	private String trainclass,trainktime,traindtime,defaultclass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainresult);
		View train_piao_show=this.findViewById(R.id.train_piao_show);
		train_piao_show.setVisibility(View.INVISIBLE);
		// GONE leaves the panel hidden and also takes it out of the layout, so it uses no space.
		train_piao_show.setVisibility(View.GONE);
		pDialog = new ProgressDialog(this);
		
		listviewResult = (ListView) findViewById(R.id.trainlist);
        subTitle=(TextView)findViewById(R.id.trainsubtitle);
        
        train_date_change=(TextView)findViewById(R.id.train_date_change);
        
        Intent mIntent= getIntent();
		qidian=mIntent.getStringExtra("qidian");
		zhongdian=mIntent.getStringExtra("zhongdian");
		datenow=mIntent.getStringExtra("datenow");
		
		String gonly=BstUtil.getShareData("bstshezhi", "train_g_only", "0", TrainYupiaoResult.this);
		// The setting defaults to "0", which picks the wider class list; any other stored value
		// picks the shorter one.
		if(gonly.equalsIgnoreCase("0")){
			defaultclass="%23GCDZTKQ%23";
		}else{
			defaultclass="%23GCD%23";
		}
		// defaultclass is used only when the user has saved no class filter.
		trainclass=BstUtil.getShareData("bsttraindata", "trainclass", defaultclass, this);
		trainktime=BstUtil.getShareData("bsttraindata", "trainktime", "00%3A00--24%3A00", this);
    	traindtime=BstUtil.getShareData("bsttraindata", "traindtime", "00%3A00--24%3A00", this);
		BusUtils busUtils = new BusUtils(this.getBaseContext(), "newbst.db");
        // The request is built from these codes, not from the station names.
        qidiancode=busUtils.getTrainstationcode(qidian);
        zhongdiancode=busUtils.getTrainstationcode(zhongdian);
        
        pDialog.setMessage("加载中");
		pDialog.show();
		// The first load shows the progress dialog; bindData's thread dismisses it once the result
		// is queued.
		bindData();
		
		train_date_change.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DateInput();				
			}			
		});
		
		View train_date_prev=this.findViewById(R.id.train_date_prev);
		train_date_prev.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Moves datenow back one day through BstUtil.getDate, and each step runs a full
				// new fetch.
				datenow = BstUtil.getDate(-1, datenow);
		        pDialog.setMessage("加载中");
				pDialog.show();
				bindData();
			}			
		});
		
		View train_date_next=this.findViewById(R.id.train_date_next);
		train_date_next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				datenow = BstUtil.getDate(1, datenow);
		        pDialog.setMessage("加载中");
				pDialog.show();
				bindData();
			}			
		});
		
		View train_piao_change=this.findViewById(R.id.train_piao_change);
		train_piao_change.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the filter screen. When the user returns, onRestart compares the saved
				// filters and reloads if they changed.
				Intent intent = new Intent(TrainYupiaoResult.this, TrainYupiaoChose.class);
				startActivity(intent);
			}			
		});
        
    }
	
	private void bindData() {
		new Thread(){  
            @Override  
            public void run() {
    			// The query holds the station codes, the date and the three encoded filters. It is
    			// built on the worker thread, so it uses whatever field values are current when
    			// the thread runs.
    			dataurl="http://wap.appserver.example/train/newyp.php?from="+qidiancode+"&to="+zhongdiancode+"&date="+datenow+"&class="+trainclass+"&ktime="+trainktime+"&dtime="+traindtime;
    			String detailJson=HttpDownloader.download(dataurl);
    			// The list is replaced before the message is sent, so handleMessage always reads
    			// the new rows.
    			list=getData(detailJson);
    			Message msg = bindHandler.obtainMessage();
    			bindHandler.sendMessage(msg);
    			if(pDialog!=null&&pDialog.isShowing()){
    				pDialog.dismiss(); 
    			}
            }   
        }.start(); 
	}
	
	private Handler bindHandler = new Handler(){
	   @Override  
	   public void handleMessage(Message msg){
		    // Shows the route and the row count; twelve parsed rows give "共12条".
		    String subtitle=" "+qidian+" - "+zhongdian+"："+"共"+list.size()+"条";
			subTitle.setText(subtitle);
			
			train_date_change.setText(datenow);
			
			// The five keys are matched in order to the five view ids. number, from, to and seat
			// are not shown, but the click handler reads them.
			SpecialAdapter adapter = new SpecialAdapter(TrainYupiaoResult.this,list,R.layout.trainyupiao
	        		,new String[]{"trainnum","ktime","dtime","timecost","amount"}
	        		,new int[]{R.id.train_yp_num,R.id.train_yp_ktime,R.id.train_yp_dtime,R.id.train_yp_timecost,R.id.train_yp_amount});
	        listviewResult.setAdapter(adapter);
	        listviewResult.setCacheColorHint(0);
	        listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            @Override
	            public void onItemClick(AdapterView<?> parent, View v, int position,
	                    long id) {
	            	 // The cast holds because getData builds every row as a HashMap.
	            	 HashMap<String, Object> item = (HashMap<String, Object>)list.get(position);
	            	 final String number=(String)item.get("number");
	            	 final String from=(String)item.get("from");
	            	 final String to=(String)item.get("to");
	            	 final String seat=(String)item.get("seat");
	            	 
	            	// seat is a comma-separated list, so "A,B" gives a two-item dialog, and which
	            	// is the index of the tapped item in seatarr.
	            	if(seat!=null&&!seat.equalsIgnoreCase("")){
	            		final String[] seatarr=seat.split(",");
		            	 new AlertDialog.Builder(TrainYupiaoResult.this)
						.setTitle("选择要预订的座席")
						.setItems(seatarr, new DialogInterface.OnClickListener(){
			                @Override
			                public void onClick(DialogInterface dialoginterface, int which) {
			                	// The booking page gets the station values from the response row,
			                	// not the codes used in the request, plus the current datenow as
			                	// ymd.
			                	String url="http://m.tieyou.com/buy/home.html?from="+from+"&to="+to+"&ymd="+datenow+"&checi="+number+"&seat="+seatarr[which]+"&utm_source=sampleapp";
			             		Intent intent = new Intent();
			    				intent.setClass(TrainYupiaoResult.this, CtripActivity.class);
			    				intent.putExtra("url", url);
			    				startActivity(intent);	
			                }
		                })
		                .show();
	            	}else{
	            		// Shown when the row has no seat field or an empty one.
	            		Toast.makeText(TrainYupiaoResult.this, "该车次暂无可预订座席",Toast.LENGTH_LONG).show();
	            	}
	            	
	            }
	        });
	   }
	};
	/**
	 * Receives the picker's yyyy-MM-dd string in msg.obj, then makes it the current date and
	 * reloads.
	 */
	private Handler inHandler = new Handler(){  
		   @Override  
		   public void handleMessage(Message msg){
			    datenow=(String)msg.obj;
			    pDialog.setMessage("加载中");
				pDialog.show();
				bindData();
		   }
	};
	
	/**
	 * Expects a top-level array of objects. Known keys are copied as strings and other keys are
	 * skipped. A row is added only after its object closes, so on any exception the rows parsed so
	 * far are returned. An empty array gives an empty list.
	 */
	public List<Map<String, Object>> getData(String json){
		List<Map<String, Object>> listback = new ArrayList<Map<String, Object>>();
		JsonReader reader = new JsonReader(new StringReader(json));
		try {
			reader.beginArray();
			while(reader.hasNext()){
				Map<String, Object> resultmap=new HashMap<String, Object>();
				reader.beginObject();
				while(reader.hasNext()){
					String name=reader.nextName();
					if(name.equals("number")){
						String number=reader.nextString();
						resultmap.put("number", number);
					}else if(name.equals("trainnum")){
						String trainnum=reader.nextString();
						resultmap.put("trainnum", trainnum);
					}else if(name.equals("ktime")){
						String ktime=reader.nextString();
						resultmap.put("ktime", ktime);
					}else if(name.equals("dtime")){
						String dtime=reader.nextString();
						resultmap.put("dtime", dtime);
					}else if(name.equals("timecost")){
						String timecost=reader.nextString();
						resultmap.put("timecost", timecost);
					}else if(name.equals("amount")){
						String amount=reader.nextString();
						resultmap.put("amount", amount);	
					}else if(name.equals("from")){
						String from=reader.nextString();
						resultmap.put("from", from);	
					}else if(name.equals("to")){
						String to=reader.nextString();
						resultmap.put("to", to);
					}else if(name.equals("seat")){
						String seat=reader.nextString();
						resultmap.put("seat", seat);
						
					}else{
						reader.skipValue();
					}
				}
				reader.endObject();
				listback.add(resultmap);
			}
			reader.endArray();
		} catch (Exception e){
			e.printStackTrace();
		}
		return listback;
	}
	
	/**
	 * Reads a top-level object and returns the string value of its "datas" key, matched without
	 * regard to case. Returns "" if the key is missing or parsing fails before it.
	 */
	public String trainJson(String json){
		String back="";
		JsonReader reader = new JsonReader(new StringReader(json));
		try {
			reader.beginObject();
			while(reader.hasNext()){
				if(reader.nextName().toString().equalsIgnoreCase("datas")){
					back=reader.nextString();
				}else{
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e){
			e.printStackTrace();
		}
		return back;
	}
	
	public void DateInput(){
    	SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar c = Calendar.getInstance();
		Date outDate = new Date();
		try {
			// If datenow cannot be parsed, outDate keeps today's date, so the picker opens on
			// today.
			outDate = sdfInput.parse(datenow);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(outDate);
    	// Calendar months start at zero, like the picker's month, so the value is passed straight
    	// in and gets 1 added on the way back.
    	new DatePickerDialog(  
        		this ,  
        		new DatePickerDialog.OnDateSetListener() {  
        			@Override  
        			public void onDateSet(DatePicker dp, int year, int month,
        					int dayOfMonth) {  
        					//输出获取的日期
        					DecimalFormat df = new DecimalFormat("00");
        					// Pads to two digits, so month index 2 and day 5 become "-03-05" after
        					// the year.
        					String datein=new StringBuilder().append(year).append("-")
        							.append(df.format(month + 1)).append("-")
        									.append(df.format(dayOfMonth)).toString();
        		      		//设置给UI主线程
        					Message msg = new Message();
        		    		msg.obj = datein;
        		    		// The date goes to inHandler, which updates datenow and starts the
        		    		// reload.
        		    		inHandler.sendMessage(msg);
        			}
    	},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
    }
	
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// 筛选条件有变化时重新加载
    	String trainclassnow=BstUtil.getShareData("bsttraindata", "trainclass", defaultclass, this);
		String trainktimenow=BstUtil.getShareData("bsttraindata", "trainktime", "00%3A00--24%3A00", this);
    	String traindtimenow=BstUtil.getShareData("bsttraindata", "traindtime", "00%3A00--24%3A00", this);
		// Reloads only when a newly read setting does not end with the value in use.
		if(!trainclassnow.endsWith(trainclass)||!trainktimenow.endsWith(trainktime)||!traindtimenow.endsWith(traindtime)){
			// The fields are updated before bindData because its thread reads them to build the
			// URL.
			trainclass=trainclassnow;
	    	trainktime=trainktimenow;
	    	traindtime=traindtimenow;
	        pDialog.setMessage("加载中");
			pDialog.show();
			bindData();
		}
    }
}

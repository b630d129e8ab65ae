/*
 * Collects a start and an end stop for a bus transfer query and starts BusHuanChengResult. The two
 * read-only fields open InputList on touch, and the chosen names come back through the
 * "bstchuxingdata" shared data, which onRestart reads back into the fields. onCreate clears that
 * shared data first. A toggle switches between online and offline lookup and saves the choice in
 * "gj" preferences. startSearch checks network (online only) and non-empty input, adds the query
 * to a comma-joined history once, then launches the result screen.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.input.InputList;

public class BusHuanchengActivity extends Activity {
	private EditText station1;
	private EditText station2;
	private String dbcity;
	private TextView method_chose;
	private String bus_method;
	private String cityname;
	/**
	 * Opened on "newbst.db"; used both to check that a city's offline database exists and to test
	 * whether a history entry is already present.
	 */
	private BusUtils busdbExist;
	private SharedPreferences bushis;
	private SharedPreferences settings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_huancheng);
		// Clears stops from an earlier visit so onRestart does not refill the fields with stale
		// names.
		BstUtil.setShareData("bstchuxingdata", "bus_leave", "", BusHuanchengActivity.this);
		BstUtil.setShareData("bstchuxingdata", "bus_arrive", "", BusHuanchengActivity.this);
		settings = getSharedPreferences("gj",
	  	        Activity.MODE_PRIVATE);
	    dbcity = BstUtil.getBusCity("db",BusHuanchengActivity.this);
	    cityname = BstUtil.getBusCity("name",BusHuanchengActivity.this);
	    bus_method = settings.getString("bus_method","0");
	    TextView title = (TextView) this.findViewById(R.id.title);
	    title.setText(cityname + "公交");
	    busdbExist = new BusUtils(BusHuanchengActivity.this,"newbst.db");
	    // Without an offline database for this city, the mode is forced online in memory only; the
	    // preference is not rewritten here.
	    if(!busdbExist.dbExist(dbcity)){
	    	bus_method = "0";
	    }
	    method_chose = (TextView)this.findViewById(R.id.bus_method);
		// Parses the mode as an int; only "0" and "1" are ever written by this screen.
		BusActivity.setMethodShow(Integer.parseInt(bus_method),method_chose,this);
		method_chose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Toggles 0 to 1 only when the city database exists, and 1 to 0 always. The value
				// is saved and redisplayed on every click, even when it did not change.
				SharedPreferences.Editor editor = settings.edit();
				if(bus_method.equals("0")){
					if(!busdbExist.dbExist(dbcity)){
						Toast.makeText(BusHuanchengActivity.this, "当前城市离线数据库不存在，请下载后再尝试离线查询。", Toast.LENGTH_LONG).show();
					} else{
			    		bus_method = "1";                        		
		    		}
				} else if(bus_method.equals("1")){
                    bus_method = "0"; 
				}
	    		editor.putString("bus_method",bus_method);
		    	editor.commit();
	    		BusActivity.setMethodShow(Integer.parseInt(bus_method),method_chose,BusHuanchengActivity.this);			    		
			}
		});
		station1 = (EditText)this.findViewById(R.id.station1);
		station2 = (EditText)this.findViewById(R.id.station2);
		// TYPE_NULL keeps the soft keyboard from opening, so the touch handler can open the picker
		// instead.
		station1.setInputType(InputType.TYPE_NULL);
		station2.setInputType(InputType.TYPE_NULL);
		station1.setOnTouchListener(new OnTouchListener() {    
            public boolean onTouch(View arg0, MotionEvent event) {    
                    if (event.getAction() == MotionEvent.ACTION_UP) {   
                      startInput("bus_leave");
                    }    
                    // Returning false lets the EditText still process the touch itself.
                    return false;    
            }    
        }); 
		station2.setOnTouchListener(new OnTouchListener() {    
            public boolean onTouch(View arg0, MotionEvent event) {    
                    if (event.getAction() == MotionEvent.ACTION_UP) {   
                    	startInput("bus_arrive");
                    }    
                    return false;    
            }    
        });
		View button_submit = findViewById(R.id.bus_hc_submit);
        button_submit.setOnClickListener(new OnClickListener() {
	           public void onClick(View v) {
	        	startSearch();
          }
        });
        View button_his = findViewById(R.id.bus_hc_his);
        button_his.setOnClickListener(new OnClickListener() { 
	          public void onClick(View v) {
	        	  Intent intent = new Intent();
				  intent.putExtra("historyType", "gjhchistory");
				  intent.setClass(getApplicationContext(), BusHistory.class);
				  startActivity(intent);			  
	          }
        });
        View button_exchange = findViewById(R.id.bus_hc_exchange);
        button_exchange.setOnClickListener(new OnClickListener() { 
	          public void onClick(View v) {
	        	String qidian = station1.getText().toString();
	            String zhongdian = station2.getText().toString();
	            station1.setText(zhongdian);
	            station2.setText(qidian);	  
	          }
        });
        // "no city" means no bus city is set; searching and history are then disabled.
        if(dbcity.equals("no city")){
    		button_submit.setEnabled(false);
    		button_his.setEnabled(false);
    	}
	}
	 /**
	  * type is "bus_leave" or "bus_arrive", the same keys onRestart reads back; online mode needs
	  * a connection before the picker opens.
	  */
	 public void startInput(String type) {
		  if(bus_method.equals("0")){
    		  if(BstUtil.Networkif(BusHuanchengActivity.this) == 0){
    			  Toast.makeText(BusHuanchengActivity.this, "联网错误，请确认网络连接或者使用离线模式查询。", Toast.LENGTH_LONG).show();
    		  } else{
		    		  Intent intent = new Intent();
		    		  intent.putExtra("page", type);
		    		  intent.putExtra("bus_city", dbcity);
		    		  intent.putExtra("bus_method", bus_method);
			   		  intent.setClass(BusHuanchengActivity.this, InputList.class);
			   		  startActivity(intent);
    		  }
		  } else{
  		      Intent intent = new Intent();	
              intent.putExtra("page", type);
  		      intent.putExtra("bus_city", dbcity);
  		      intent.putExtra("bus_method", bus_method);
			  intent.setClass(BusHuanchengActivity.this, InputList.class);
			  startActivity(intent);
		  }
	}
    /**
     * Both branches do the same work, except that online mode first requires a connection. The
     * history entry is "city - start - end"; for example, with existing history "abc - A - B", a
     * query from C to D stores "abc - A - B,abc - C - D".
     */
    public void startSearch() { 
    	if(bus_method.equals("0")){
    		if(BstUtil.Networkif(BusHuanchengActivity.this) == 0){
      		Toast.makeText(BusHuanchengActivity.this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
      	} else{
           	  bushis = getSharedPreferences("gjhistory", Context.MODE_PRIVATE);
          	  String hisold = bushis.getString("gjhchistory","");
          	  String qidian = station1.getText().toString();
          	  String zhongdian = station2.getText().toString();
          	  // Only empty text is rejected; a field containing just spaces passes.
          	  if(!qidian.equalsIgnoreCase("") && !zhongdian.equalsIgnoreCase("")){
          		  Intent intent = new Intent(BusHuanchengActivity.this,BusHuanChengResult.class);							
          		  intent.putExtra("queryType", "huancheng");
          		  intent.putExtra("qidian", qidian);
          		  intent.putExtra("zhongdian", zhongdian);
          		  String huancheng = dbcity+ " - " + qidian + " - " + zhongdian;
          		  // hisExist is given the new entry and the whole stored string, so a query
          		  // already recorded is not appended again.
          		  if(!busdbExist.hisExist(huancheng,hisold)){
          			  SharedPreferences.Editor hiseditor = bushis.edit();
          			  if(hisold.equalsIgnoreCase("")){
             			hiseditor.putString("gjhchistory", huancheng);  
             		}else{
             			hiseditor.putString("gjhchistory", hisold+","+huancheng);  
             		}
          			hiseditor.commit();
          		  }
          		  startActivity(intent); 
          	  } else{
          		  Toast.makeText(BusHuanchengActivity.this, "请输入起止站点。", Toast.LENGTH_LONG).show();
          	  }
    		  
    	}} else{
    	     bushis = getSharedPreferences("gjhistory", Context.MODE_PRIVATE);
       	     String hisold = bushis.getString("gjhchistory","");
       	     String qidian = station1.getText().toString();
       	     String zhongdian = station2.getText().toString();
       	     if(!qidian.equalsIgnoreCase("") && !zhongdian.equalsIgnoreCase("")){
       		    Intent intent = new Intent(BusHuanchengActivity.this,BusHuanChengResult.class);							
  			    intent.putExtra("queryType", "huancheng");
  			    intent.putExtra("qidian", qidian);
  			    intent.putExtra("zhongdian", zhongdian);
  			    String huancheng = dbcity+ " - " + qidian + " - " + zhongdian;
       		    if(!busdbExist.hisExist(huancheng,hisold)){
       		    	SharedPreferences.Editor hiseditor = bushis.edit();
       		    	if(hisold.equalsIgnoreCase("")){
       		    		hiseditor.putString("gjhchistory", huancheng);  
          			}else{
          				hiseditor.putString("gjhchistory", hisold+","+huancheng);  
          			}
       		    	hiseditor.commit();
       		    }
  			    startActivity(intent); 
       	    } else{
       		  Toast.makeText(BusHuanchengActivity.this, "请输入起止站点。", Toast.LENGTH_LONG).show();
       	    }
    	}
    }
    @Override
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from InputList, refilling both fields from the shared data it
		// stored.
		String bus_leave = BstUtil.getShareData("bstchuxingdata", "bus_leave", "", BusHuanchengActivity.this);
		station1.setText(bus_leave);
		String bus_arrive = BstUtil.getShareData("bstchuxingdata", "bus_arrive", "", BusHuanchengActivity.this);
		station2.setText(bus_arrive);
	}
    @Override
	public void onResume(){
		super.onResume();
	    // Analytics session tracking; onResume and onPause are paired calls.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		  MobclickAgent.onPause(this);
	}
}

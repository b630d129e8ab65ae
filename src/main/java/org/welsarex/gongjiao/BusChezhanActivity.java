/*
 * Lets the user pick a bus stop for the current city and start a stop query, either online or from
 * an offline database. The stop field opens no keyboard; tapping it starts InputList. onRestart
 * reads the chosen text back from the "bstchuxingdata" share under the "bus_chezhan" key.
 * startSearch checks the network in online mode and rejects an empty stop. It then appends "dbcity
 * - stop" to the comma-separated "gjczhistory" list if the entry is new, and opens
 * BusChezhanResult. The mode toggle and the history button use the same "bus_method" preference as
 * the line query screen.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.input.InputList;

public class BusChezhanActivity extends Activity{
	private String dbcity;
	private String cityname;
	private String bus_method;
	private BusUtils busdbExist;
	private SharedPreferences settings;
	private TextView method_chose;
	private SharedPreferences bushis;
	private EditText autotext1;
	
	public BusChezhanActivity() {
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_chezhan);
		
		// Clears any stop left from an earlier visit, so onRestart shows only a value stored after
		// this screen opened.
		BstUtil.setShareData("bstchuxingdata","bus_chezhan", "", this);
		
		settings = getSharedPreferences("gj",MODE_PRIVATE);
		dbcity = BstUtil.getBusCity("db", this);
		cityname = BstUtil.getBusCity("name", this);
		bus_method = settings.getString("bus_method", "0");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(cityname+"公交");
	
		busdbExist = new BusUtils(this,"newbst.db");
		// Falls back to online for this screen when the city has no offline database; the stored
		// preference is left untouched.
		if(!busdbExist.dbExist(dbcity)){
    		bus_method = "0";
    	}
		
		method_chose = (TextView)findViewById(R.id.bus_method);
		BusActivity.setMethodShow(Integer.parseInt(bus_method), method_chose, this);
		method_chose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				SharedPreferences.Editor editor = settings.edit();
				if(bus_method.equals("0")){
					if(!busdbExist.dbExist(dbcity)){
						Toast.makeText(BusChezhanActivity.this, "当前城市离线数据库不存在，请下载后再尝试离线查询。", Toast.LENGTH_LONG).show();
					}else{
						bus_method = "1";
					}
				}else if(bus_method.equals("1")){
					bus_method = "0";
				}
				editor.putString("bus_method", bus_method);
				editor.commit();
				BusActivity.setMethodShow(Integer.parseInt(bus_method), method_chose, BusChezhanActivity.this);
			}
		});
		
		autotext1 = (EditText)findViewById(R.id.chezhan);
		// TYPE_NULL suppresses the soft keyboard, so text reaches this field only through the
		// InputList round trip.
		autotext1 .setInputType(InputType.TYPE_NULL);
    	autotext1.setOnClickListener(new OnClickListener()
	    {
		    public void onClick(View v){
		    	// Online mode needs a network even to open the stop input; the page name, dbcity
		    	// and bus_method are handed to InputList.
		    	if(bus_method.equals("0") && BstUtil.Networkif(BusChezhanActivity.this)==0){
		   			Toast.makeText(BusChezhanActivity.this, "联网错误，请确认网络连接或者使用离线模式查询。", Toast.LENGTH_LONG).show();
		   		}else{
			    	Intent intent = new Intent();
					intent.putExtra("page", "bus_chezhan");
					intent.putExtra("bus_city",dbcity);
					intent.putExtra("bus_method",bus_method);
					intent.setClass(BusChezhanActivity.this, InputList.class);
					startActivity(intent);
		   		}
		    }
	    });
		
		
		View button_submit = findViewById(R.id.bus_cz_submit);
	   	button_submit.setOnClickListener(new OnClickListener()
	    {
	       	public void onClick(View v){
	       		startSearch();
	       	}
	    });
	   	
	   	View button_his = findViewById(R.id.bus_cz_his);
	   	button_his.setOnClickListener(new OnClickListener()
	    {
	       	public void onClick(View v){
	       		Intent intent = new Intent();
	           	intent.putExtra("historyType", "gjczhistory");
	           	intent.setClass(getApplicationContext(), BusHistory.class);
	           	startActivity(intent);
	       	}
	    });
	}
	
	protected void startSearch(){
		if(bus_method.equals("0") && BstUtil.Networkif(BusChezhanActivity.this)==0){
   			Toast.makeText(BusChezhanActivity.this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
   		}else{
	       	bushis = getSharedPreferences("gjhistory", MODE_PRIVATE);
	       	String hisold = bushis.getString("gjczhistory", "");
	    	String chezhan = autotext1.getText().toString();
	    	if(chezhan.equalsIgnoreCase("")){
				Toast.makeText(this, "请输入查询站点。", Toast.LENGTH_LONG).show();
			}else{
			 	Intent intent = new Intent(this, BusChezhanResult.class);
			 	intent.putExtra("queryType", "chezhan");
			 	intent.putExtra("chezhan", chezhan);
			 	// The intent already holds the plain stop name; only the history entry gets the
			 	// city prefix.
			 	chezhan = dbcity+" - "+chezhan;
				if(!busdbExist.hisExist(chezhan,hisold)){
					SharedPreferences.Editor hiseditor = bushis.edit();
	             	// The first entry has no leading comma and later ones are appended after one,
	             	// while hisExist keeps duplicates out.
	             	if(hisold.equalsIgnoreCase("")){
	             		hiseditor.putString("gjczhistory", chezhan);
	             	}else{
	             		hiseditor.putString("gjczhistory", hisold+","+chezhan);
	             	}
	             	hiseditor.commit();
				}
			 	startActivity(intent);
			}
   		}		
    }
	
	protected void onRestart(){
		super.onRestart();
		// Runs on return from InputList or any other activity; an empty stored value clears the
		// field.
		String chezhan = BstUtil.getShareData("bstchuxingdata","bus_chezhan", "", this);
		autotext1.setText(chezhan);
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

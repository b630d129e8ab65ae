/*
 * Lets the user look up a bus line by name for the current city, either online or from an offline
 * database, and then open that line's details. onCreate loads the city and the stored query mode
 * from the "gj" preferences. It also wires up a mode toggle, a submit button and a history button.
 * Submitting calls openNewDialog, which fetches matching line names and shows them in a picker.
 * When the user picks one, the choice is recorded in the comma-separated "gjcchistory" list and
 * BusCheciResult is started. All listeners share the mode string bus_method, where "0" means
 * online and "1" means offline.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.net.URLEncoder;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class BusCheciActivity extends Activity{
	private String dbcity;
	private String cityname;
	/**
	 * Query mode read from preferences, "0" online or "1" offline; the toggle leaves any other
	 * value unchanged and still passes it to Integer.parseInt.
	 */
	private String bus_method;
	private String resultData;
	/**
	 * Candidate line names shown in the picker; the item listener reads the chosen name back from
	 * this array by index.
	 */
	private String[] checiResult;
	/**
	 * Opened on "newbst.db" and used here only to ask whether the city's offline database exists
	 * and whether a history entry is already present.
	 */
	private BusUtils busdbExist;
	private SharedPreferences settings;
	private TextView method_chose;
	private SharedPreferences bushis;
	
	public BusCheciActivity() {
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_checi);
		
		settings = getSharedPreferences("gj",MODE_PRIVATE);
		dbcity = BstUtil.getBusCity("db", this);
		cityname = BstUtil.getBusCity("name", this);
		bus_method = settings.getString("bus_method", "0");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(cityname+"公交");
	
		busdbExist = new BusUtils(this,"newbst.db");
		// Without an offline database for this city the mode falls back to online for this screen,
		// but the stored preference is not rewritten here.
		if(!busdbExist.dbExist(dbcity)){
    		bus_method = "0";
    	}
		
		method_chose = (TextView)findViewById(R.id.bus_method);
		BusActivity.setMethodShow(Integer.parseInt(bus_method), method_chose, this);
		method_chose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v){
				SharedPreferences.Editor editor = settings.edit();
				// Switching to offline is refused with a toast when the city's database is
				// missing; the current mode is still written back and redisplayed.
				if(bus_method.equals("0")){
					if(!busdbExist.dbExist(dbcity)){
						Toast.makeText(BusCheciActivity.this, "当前城市离线数据库不存在，请下载后再尝试离线查询。", Toast.LENGTH_LONG).show();
					}else{
						bus_method = "1";
					}
				}else if(bus_method.equals("1")){
					bus_method = "0";
				}
				editor.putString("bus_method", bus_method);
				editor.commit();
				BusActivity.setMethodShow(Integer.parseInt(bus_method), method_chose, BusCheciActivity.this);
			}
		});
		
		String checivalue = getIntent().getStringExtra("checi");
		if(checivalue != null){
			EditText checiinput = (EditText)findViewById(R.id.checi);
			checiinput.setText(checivalue);
		}
		
		View button_submit = findViewById(R.id.bus_cc_submit);
	   	button_submit.setOnClickListener(new OnClickListener()
	    {
	       	public void onClick(View v){
	       		// Online mode needs a network, and Networkif returning 0 blocks the query; offline
	       		// mode skips this check.
	       		if(bus_method.equals("0") && BstUtil.Networkif(BusCheciActivity.this)==0){
		   			Toast.makeText(BusCheciActivity.this, "联网错误，请确认网络连接正常后再使用在线查询", Toast.LENGTH_LONG).show();
		   		}else{
		    		EditText checi = (EditText)findViewById(R.id.checi);
		    		if(checi.getText().toString().equalsIgnoreCase("")){
		    			Toast.makeText(BusCheciActivity.this, "请输入查询线路。", Toast.LENGTH_LONG).show();
		    		}else{
		    		   	openNewDialog(checi.getText().toString());
		    		}
		    	}
	       	}
	    });
	   	
	   	View button_his = findViewById(R.id.bus_cc_his);
	   	button_his.setOnClickListener(new OnClickListener()
	    {
	       	public void onClick(View v){
	       		Intent intent = new Intent();
	           	intent.putExtra("historyType", "gjcchistory");
	           	intent.setClass(getApplicationContext(), BusHistory.class);
	           	startActivity(intent);
	       	}
	    });
	}
	
	private void openNewDialog(final String checi){
		try{
			if(bus_method.equals("1")){
				// Offline matches come from the city's own database file, named dbcity plus ".db".
				BusUtils busUtils = new BusUtils(this,dbcity+".db");
				checiResult = busUtils.getCheciSelection(checi);
			}else{
				resultData = HttpDownloader.download("http://wap.transit.example/bus/inputlist.php?city="+dbcity+"&type=checisel&checi="+URLEncoder.encode(checi));
				// The server joins names with "_", so "1路_11路" splits into two picker items; a
				// null or empty answer gives an empty picker rather than an error.
				if(resultData==null || resultData.equals("")){
					checiResult = new String[]{};
				}else{
					checiResult = resultData.split("_");
				}
			}
			bushis = getSharedPreferences("gjhistory", MODE_PRIVATE);
         	// Read once before the dialog opens and captured by the listener, so the append below
         	// builds on this snapshot.
         	final String hisold = bushis.getString("gjcchistory", "");
			new AlertDialog.Builder(BusCheciActivity.this)
	        .setTitle("选择线路")
	        .setItems(checiResult, new DialogInterface.OnClickListener()
	        {
	        	public void onClick(DialogInterface dialog, int which){
				 	Intent intent = new Intent(BusCheciActivity.this, BusCheciResult.class);
				 	intent.putExtra("queryType", "checi");
				 	intent.putExtra("checi", checiResult[which]);
				 	String checinow = dbcity+" - "+checiResult[which];
				 	// Entries take the form "dbcity - line"; hisExist keeps duplicates out, and
				 	// the first entry is stored without a leading comma.
				 	if(!busdbExist.hisExist(checinow,hisold)){
				 		
				 		SharedPreferences.Editor hiseditor = bushis.edit();
                     	if(hisold.equalsIgnoreCase("")){
                     		hiseditor.putString("gjcchistory", checinow);
                     	}else{
                     		hiseditor.putString("gjcchistory", hisold+","+checinow);
                     	}
                     	hiseditor.commit();
				 	}
				 	startActivity(intent);
	            }
	        })
	        .show();
		}catch(Exception e){
			// Any failure in the lookup or the dialog setup, such as a download or database error,
			// ends here with a single toast.
			Toast.makeText(this, "查询出错，请确认网络连接或者更新数据库后重试", Toast.LENGTH_LONG).show();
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

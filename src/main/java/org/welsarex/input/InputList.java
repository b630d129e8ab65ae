/*
 * Lets the user type a search term and pick a matching entry from a filtered list, then stores the
 * choice in the "bstchuxingdata" shared data under the key passed as the "page" extra and closes.
 * For bus pages using method "0", a background thread loads an underscore-separated name list,
 * either freshly downloaded or cached, and the handler splits it into the array the text watcher
 * filters. Other methods query a per-city database on every keystroke. Until an item is picked,
 * resume, pause and destroy each clear the stored value.
 */
package org.welsarex.input;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.gongjiao.BusUtils;

// 搜索输入列表
public class InputList extends Activity {
	private String page;
	private EditText input_search; //输入检索内容
	private String dbcity;
	private String bus_method = "0";
	private String[] cities = null; //数据列表
	private String resultData; // 返回的数据
	private ArrayList<String> datalist;
	/**
	 * Set to 1 only by an item click, so the lifecycle hooks stop blanking the chosen value.
	 */
	private int clickif = 0; //此值用于判断用户是否点击了
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs after the loader thread finishes; on empty or failed data cities stays null and
			// every filter yields an empty list.
			if(resultData!=null&&!resultData.equals("")){
				cities = resultData.split("_");
			}
		}
	};
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				String content = input_search.getText().toString();
				LinearLayout layout2 = (LinearLayout) findViewById(R.id.city_layout2);
				// Empty input hides the result list instead of showing all entries.
				if (!content.equalsIgnoreCase("")) {
					layout2.setVisibility(View.VISIBLE);
					
					if(bus_method.equals("0")){
						datalist = new ArrayList<String>();
						if(cities!=null){
							for (int i = 0; i < cities.length; i++) {
								// Case-sensitive substring match, so typing "ab" keeps both "abc"
								// and "cab".
								if(cities[i].indexOf(content)>=0){   
									datalist.add(cities[i]);
								}
							}
						} 
					}else{
						// The database file is named from the city extra, so city "x" opens
						// "x.db", and a new helper is built on each keystroke.
						BusUtils busUtils = new BusUtils(InputList.this,""+dbcity+".db");
						datalist = busUtils.getCZList(content);
					}
					
					
					ListView list2 = (ListView) findViewById(R.id.city_list2);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							InputList.this,
							R.layout.travel_listitem, R.id.name, datalist);
					list2.setAdapter(adapter);
					list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int pos, long arg3) {
							// datalist is replaced on every keystroke, but the adapter shown was
							// built from the latest one, so pos indexes the visible list.
							String data = datalist.get(pos);
							BstUtil.setShareData("bstchuxingdata", page, data, InputList.this);
							clickif = 1;
							finish();
						}
					});
				} else {
					layout2.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.travel_citylist);
		
		Intent intent = this.getIntent();
		page = intent.getStringExtra("page");
		
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.city_layout);
		layout1.setVisibility(View.GONE);

		input_search = (EditText) findViewById(R.id.input_search);
		input_search.addTextChangedListener(textWatcher);
		
		// Non-bus pages keep method "0" and never load cities, so their matches stay empty.
		if(page.contains("bus_")){//如果page是公交查询页面
			input_search.setHint("请输入站点名称检索");
			dbcity = (intent.getStringExtra("bus_city")!=null)?intent.getStringExtra("bus_city"):"";
			bus_method = (intent.getStringExtra("bus_method")!=null)?intent.getStringExtra("bus_method"):"0";
			if(bus_method.equals("0"))
				bindAuto();
		}
		
	}
	private void bindAuto(){
		final SharedPreferences bstshezhi= getSharedPreferences("bstshezhi", 0);
		new Thread() {
			public void run() {
				String autover=bstshezhi.getString("bus_autover_"+dbcity, "");//本地版本号
				String autoweb= HttpDownloader.download("http://wap.transit-data.example/bus/inputlist.php?city="+dbcity+"&type=ver");//取得服务器版本号
				// A differing server version, including a first run with no local version,
				// triggers a full download.
				if(!autover.equalsIgnoreCase(autoweb)){//如果版本号不同
					resultData = HttpDownloader.download("http://wap.transit-data.example/bus/inputlist.php?city="+dbcity+"&type=auto");// 从服务器获取最新
					//本地版本号是否为空
					if(!autover.equalsIgnoreCase("")&&autover!=null){//不为空
						BstUtil.setShareData("bstshezhi", "bus_autover_"+dbcity, autoweb, InputList.this);
					}
					if(resultData!=null&&!resultData.equalsIgnoreCase(""))
						BstUtil.setShareData("bstshezhi", "bus_autodata_"+dbcity, resultData, InputList.this);
				}else{//版本号相同
					// Versions match, so the list saved by an earlier download is reused.
					resultData=BstUtil.getShareData("bstshezhi", "bus_autodata_"+dbcity, "", InputList.this);
				}
				// The split happens through the handler rather than on this background thread.
				Message msg = bindHandler.obtainMessage();
				bindHandler.sendMessage(msg);
			}
		}.start();
	}
	public void onResume(){
		// Blanks the stored value so the caller reads an empty result if the user leaves without
		// picking.
		if(clickif==0) BstUtil.setShareData("bstchuxingdata", page, "", InputList.this);
		super.onResume();
	}	
	public void onPause(){
		if(clickif==0) BstUtil.setShareData("bstchuxingdata", page, "", InputList.this);
		super.onPause();
	}
	protected void onDestroy(){
		if(clickif==0) BstUtil.setShareData("bstchuxingdata", page, "", InputList.this);
		super.onDestroy();
    }	
}

/*
 * Lists either the saved common cities or one kind of bus query history, and lets the user reopen
 * or delete an entry. The intent extra "commonCityFlag" equal to "yes" selects city mode, which
 * reads the comma-separated "bus_cityhis" value. Otherwise entries are read from the "gjhistory"
 * preferences under the key given by "historyType". Those entries are stored as "city - query",
 * and only those of the current city are shown, without the prefix. BindData fills arr, the
 * adapter source, and installs the listeners; the long-press delete rewrites the stored list and
 * calls BindData again.
 */
package org.welsarex.gongjiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class BusHistory extends Activity {
	final String BUS_HC = "bus_huancheng";
	final String BUS_CC = "bus_checi";
	final String BUS_CZ = "bus_chezhan";
	private TextView title;
	FrameLayout tabFrame;
	EditText edittext1, edittext2;
	SharedPreferences settings;
	String dbcity, cityName;
	/**
	 * arr is the adapter's backing list and is only ever appended to by BindData, so it must be
	 * emptied before each reload.
	 */
	ArrayList arr = new ArrayList();
	private SharedPreferences bushis;
	String bus_method,bushisstring;
	String hisnow;
	String[] hisarr, cityarr;
	String commonCityFlag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.trainhistory);
		bushisstring=this.getIntent().getStringExtra("historyType");
		commonCityFlag=this.getIntent().getStringExtra("commonCityFlag");
		title = (TextView) this.findViewById(R.id.title_trainhistory);
		// Only the exact value "yes" switches to city mode; null or anything else shows history.
		if(commonCityFlag!=null&&commonCityFlag.equals("yes"))
		{
			title.setText("常用城市");
		}
		settings = getSharedPreferences("gj", MODE_PRIVATE);
		bus_method = settings.getString("bus_method", "0");
		// dbcity is the prefix that history entries must carry to be listed here; without a stored
		// value it is "no city".
		dbcity = settings.getString("gjdb", "no city");
		cityName = settings.getString("gjdb_city", "no city");
		BindData();
	}

	private void BindData() {
		// 获取存储的历史记录
			if(commonCityFlag!=null&&commonCityFlag.equals("yes"))
			{
				
				// The stored cities are comma-separated; an empty stored value splits to a single
				// empty string, which is listed as one blank row.
				cityarr = BstUtil.getShareData("gj", "bus_cityhis", "", BusHistory.this).split(",");
				for (String string : cityarr) {
					System.out.println("所有城市："+string);
					// The current city is shown with a "(当前)" suffix, e.g. "北京" becomes "北京(当前)".
					// The tap handler strips the suffix again before saving.
					if(string.equals(cityName)&&(!cityName.contains("当前")))
					{
						System.out.println("cityname="+cityName+"\t\tstring="+string);
						string =string+"(当前)";
					}
					arr.add(string);
				}
			}else
			{
		bushis = getSharedPreferences("gjhistory", MODE_PRIVATE);
		hisnow = bushis.getString(bushisstring, "");
		hisarr = hisnow.split(",");
		if (hisarr.length > 0) {
			for (int i = 0; i < hisarr.length; i++) {

				System.out.println("hisarr =" + hisarr[i]);
				// For "上海 - 1路", now[0] is "上海" and str is "1路"; entries whose prefix is not
				// dbcity are left out of arr.
				String[] now = hisarr[i].split(" - ");
				String str = hisarr[i].replace(now[0] + " - ", "");

				System.out.println("str =" + str);
				if (now[0].equals(dbcity)) {
					arr.add(str);
				}
			}
		}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.trainhistoryitem,
				R.id.trainhisitem, arr);
		ListView listviewResult = (ListView) findViewById(R.id.listviewhis);
		listviewResult.setAdapter(adapter);
		listviewResult.setCacheColorHint(0);
		if(commonCityFlag!=null&&commonCityFlag.equals("yes"))
		{
			listviewResult
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(BusHistory.this, BusActivity.class);
					SharedPreferences.Editor editor = settings.edit();
					// The chosen city is committed to "gjdb_city" before BusActivity starts, so
					// the new screen reads it. This screen then finishes.
					editor.putString("gjdb_city", arr.get(position).toString().replace("(当前)", ""))
							.commit();
					System.out.println("binddata中city="+arr.get(position));
				 
					BusHistory.this.startActivity(intent);
					BusHistory.this.finish();
				 
				}
			});
			
		}
		else{
		listviewResult
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int i, long id) {

						// In online mode with no connection nothing is opened; local mode never
						// checks the network.
						if (bus_method.equals("0")
								&& BstUtil.Networkif(BusHistory.this) == 0) {
							Toast.makeText(BusHistory.this,
									"联网错误，请确认网络连接正常后再使用在线查询",
									Toast.LENGTH_LONG).show();

						} 
						   else if (bushisstring.equalsIgnoreCase("gjhchistory") && !hisnow.equalsIgnoreCase("")) {
							Intent intent = new Intent(BusHistory.this,
									BusHuanChengResult.class);
							intent.putExtra("queryType", "huancheng");
							String to="";
							String from="";
							 // Greedy matching splits at the last " - ", e.g. "A - B - C" gives "A
							 // - B" and "C". The first part is sent as "qidian" and the second as
							 // "zhongdian"; without a separator both are empty.
							 Pattern p = Pattern.compile("(.*) - (.*)");
							 Matcher m = p.matcher(arr.get(i).toString());
							if(m.find()){
								to=m.group(1);
								from=m.group(2);
							}
							 	intent.putExtra("qidian",to);
					     		intent.putExtra("zhongdian",from);
								BusHistory.this.startActivity(intent);
						}
						 
						else if (bushisstring.equalsIgnoreCase("gjcchistory") && !hisnow.equalsIgnoreCase("")) {
								Intent intent = new Intent(BusHistory.this,
										BusCheciResult.class);
								intent.putExtra("queryType", "checi");
								intent.putExtra("checi", arr.get(i).toString());
								BusHistory.this.startActivity(intent);
							}else if (bushisstring.equalsIgnoreCase("gjczhistory") && !hisnow.equalsIgnoreCase("")) {
								Intent intent = new Intent(BusHistory.this,
										BusChezhanResult.class);
								intent.putExtra("queryType", "chezhan");
								intent.putExtra("chezhan", arr.get(i).toString());
								BusHistory.this.startActivity(intent);
							}
					}
				});
		}
		// 添加列表长按响应
		listviewResult.setLongClickable(true);
		listviewResult.setOnItemLongClickListener(new myItemLongClickListener());

	}
	/**
	 * After the user confirms, the pressed entry is removed from whichever list is shown and the
	 * screen is rebuilt.
	 */
	class myItemLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> adapterView, View v,
				final int position, long id) {
			Resources res = getResources();
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					BusHistory.this);
			dialog.setMessage("确定要删除吗？");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							if(commonCityFlag!=null&&commonCityFlag.equals("yes"))
							{
								SharedPreferences.Editor editor = settings.edit();
								String cityhold = "";
								// The list is rebuilt from cityarr, skipping the pressed name and
								// any empty item, so every exact copy is removed. For example,
								// "a,b,c" with "b" pressed becomes "a,c".
								int m = cityarr.length;
								for (int i = 0; i < m; i++) {
									if (cityarr[i].equals(arr.get(position).toString())) {
										cityarr[i] = "";
									}
									if (cityarr[i].equals("")) {

									} else {
										if (cityhold == "") {
											cityhold = cityarr[i];
										} else {
											cityhold = cityhold + "," + cityarr[i];
										}
									}
								}
								editor.putString("bus_cityhis", cityhold).commit();
							}else{
							SharedPreferences.Editor editor = bushis.edit();
							String hishold = "";
							for (int i = 0; i < hisarr.length; i++) {
								// The shown text lacks the city prefix, so it is matched as dbcity
								// + " - " + text. Entries of other cities are kept unchanged.
								if (hisarr[i].equals(dbcity+" - "+arr.get(position).toString())) {
									hisarr[i] = "";
								}
								if (hisarr[i].equals("")) {

								} else {
									if (hishold == "") {
										hishold = hisarr[i];
									} else {
										hishold = hishold + "," + hisarr[i];
									}
								}

							}
							editor.putString(bushisstring, hishold);
							editor.commit();
							}
							// A new list is made because BindData appends to arr; reusing the old
							// one would show every entry twice.
							arr = new ArrayList();
							BindData();
						}
					});
			dialog.setNegativeButton(res.getString(R.string.cancel), null);
			dialog.show();
			// Returning true consumes the long press, so no item click fires after it.
			return true;

		}
	}
}

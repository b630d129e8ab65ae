/*
 * Lists the saved cars from key "carlist" in the "wzdata" store, with one row per record. Records
 * are separated by commas and their fields by "---". onResume rebuilds the list through bindData,
 * so changes made in AddCar show on return. Tapping a plate number opens AddCar with that record,
 * and tapping a row's image asks before deleting it and rebuilding the list.
 */
package org.welsarex.weizhang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

public class WeiZhang extends Activity {
	private View back;
	private TextView addCar;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weizhang);
		// One Intent is reused for every add click, and its extras are overwritten each time.
		intent = new Intent();
		back = (View) findViewById(R.id.back_ll_weizhang);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addCar = (TextView) findViewById(R.id.addcar_weizhang);
		addCar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// An empty "car" extra opens AddCar with no saved record.
				intent.putExtra("car", "");
				intent.putExtra("cartitle", "违章查询");
				intent.setClass(WeiZhang.this, AddCar.class);
				startActivity(intent);
			}
		});
	}
	public void bindData(){
		LinearLayout carlist_view = (LinearLayout) findViewById(R.id.listview_ll_weizhang);
		//查看已保存的车辆
		String carlist = BstUtil.getShareData("wzdata", "carlist", "", this);
		// Both branches clear the container first, so repeated calls never duplicate rows.
		if(!carlist.equalsIgnoreCase("")){
			carlist_view.removeAllViews();
			// For example, "x---y---P---Q---F---E,..." splits into records, and each record splits
			// into fields; a record with fewer than six fields gets no row.
			String[] cararr = carlist.split(",");
			for (int i=0;i<cararr.length;i++){
				final String infonow = cararr[i];
				String[] vars = infonow.split("---");
				
//第3、4项为车牌省份和地区，第5项为车架号，第6项为发动机号
				if (vars.length>=6){
					LayoutInflater layoutInflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					View carView = layoutInflater.inflate(R.layout.weizhang_caritem, null);
					//车牌号
					TextView carnum = (TextView) carView.findViewById(R.id.carnum);
					// The plate is the third and fourth fields joined together.
					carnum.setText(vars[2]+vars[3]);
					//车架号和发动机号
					TextView carbody = (TextView) carView.findViewById(R.id.carbody);
					String body = "";
					body+= vars[4].equals("选填")?"":"车架号："+vars[4];
					// Fields equal to the "选填" placeholder are left out, and a newline is added
					// only when both are present; vars[4]="选填" and vars[5]="123" give "发动机：123".
					body+= vars[5].equals("选填")?"":((body.equals("")?"":"\n")+"发动机："+vars[5]);
					carbody.setText(body);
					carnum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// The whole record string is passed, so AddCar's getCar returns it
							// unchanged.
							intent.putExtra("car", infonow);
							intent.putExtra("cartitle", "违章查询");
							intent.setClass(WeiZhang.this, AddCar.class);
							startActivity(intent);
						}
					});
					ImageView carimg = (ImageView) carView.findViewById(R.id.carimg);
					carimg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(WeiZhang.this);
							builder.setMessage("确定要删除吗？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// his_Del removes this record from "carlist", and bindData
									// then redraws the list from the updated store.
									BstUtil.his_Del(infonow, "carlist", "wzdata",WeiZhang.this);
									bindData();
								}
							});
							builder.setNegativeButton("取消", null);
							builder.show();
						}
					});
					carlist_view.addView(carView);
				}
			}
		}else{
			carlist_view.removeAllViews();
		}
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	protected void onResume() {
		super.onResume();
		// Rebuilding here, rather than in onCreate, refreshes the list each time the activity
		// returns to the foreground.
		bindData();
		MobclickAgent.onResume(this);
	}
}

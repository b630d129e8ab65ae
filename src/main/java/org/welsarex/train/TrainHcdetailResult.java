/*
 * Shows a two-leg train journey with a transfer: one tab lists trains from qidian to zhongzhuan
 * and the other from zhongzhuan to zhongdian. onCreate runs both TrainUtil.getZhanzhanResult
 * queries at once, before any view is filled, then builds the tabs, labels them with each leg's
 * train count and binds each list with a SpecialAdapter. A pair of radio buttons drives the tab
 * switch through TabCheckedListenser. Tapping a row opens TrainDetailResult with that row's
 * "number". Each leg also has a price view whose click fetches prices through TrainUtil.getPrice,
 * writes a "price" into every row and rebinds the list.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.R;

public class TrainHcdetailResult extends Activity {
	private TabHost tabHost;
    FrameLayout tabFrame;
	private ListView listviewResult1;
	private List<Map<String, Object>> list1;
	private ListView listviewResult2;
	private List<Map<String, Object>> list2;
	// 标签内容均为布局视图，不需要活动管理器
	private LocalActivityManager getLocalActivityManager() {
		return null;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.trainhcmain);
        Intent mIntent= getIntent();
        final String qidian = mIntent.getStringExtra("qidian");
        final String zhongdian = mIntent.getStringExtra("zhongdian");
        final String zhongzhuan = mIntent.getStringExtra("zhongzhuan");
        TrainUtil trainUtil1=new TrainUtil(TrainHcdetailResult.this);
        // Both legs are queried on the calling thread in onCreate; each result must hold a
        // non-null "result" list, since its size is used in the tab and radio labels.
        HashMap<String, Object> result1=trainUtil1.getZhanzhanResult(qidian,zhongzhuan,"0");
        list1= (List<Map<String, Object>>) result1.get("result");
        TrainUtil trainUtil2=new TrainUtil(TrainHcdetailResult.this);
        HashMap<String, Object> result2=trainUtil2.getZhanzhanResult(zhongzhuan,zhongdian,"0");
        list2= (List<Map<String, Object>>) result2.get("result");
        
        //Tabhost开始设置
        tabHost = (TabHost)findViewById(R.id.trainhctabhost);
        tabFrame = tabHost.getTabContentView();
        // setup must run before addTab, or the TabHost has no widget and content holders to add
        // to.
        tabHost.setup(getLocalActivityManager());
        
        //填充tabcontent
        LayoutInflater.from(this).inflate(R.layout.trainhclayout,tabHost.getTabContentView(),true);
        tabHost.addTab(tabHost.newTabSpec("train_hc1")
                .setIndicator(qidian+" - "+zhongzhuan+"("+list1.size()+")").setContent(R.id.trainmain_hc1));
        tabHost.addTab(tabHost.newTabSpec("train_hc2")
                .setIndicator(zhongzhuan+" - "+zhongdian+"("+list2.size()+")").setContent(R.id.trainmain_hc2));
        tabHost.setCurrentTabByTag("train_hc1");
        TabCheckedListenser tabClkListenser = new TabCheckedListenser();
        RadioButton radiotrain_hc1 = (RadioButton)this.findViewById(R.id.train_hc1);
        radiotrain_hc1.setOnCheckedChangeListener(tabClkListenser);
        // The radio buttons carry the same labels as the tabs, and their checks drive the
        // switching.
        radiotrain_hc1.setText(qidian+" - "+zhongzhuan+"("+list1.size()+")");
        RadioButton radiotrain_hc2 = (RadioButton)this.findViewById(R.id.train_hc2);
        radiotrain_hc2.setOnCheckedChangeListener(tabClkListenser);
        radiotrain_hc2.setText(zhongzhuan+" - "+zhongdian+"("+list2.size()+")");
        //Tabhost结束
        
	    //第一列表开始
        LinearLayout train_hc1_layout=(LinearLayout)findViewById(R.id.trainmain_hc1);
        listviewResult1=(ListView) train_hc1_layout.findViewById(R.id.trainlist_hc1);

        // Each row map supplies the six keys to the six views of trainzhanzhan, in order; a
        // missing key leaves its view empty.
        SpecialAdapter  adapter1 = new SpecialAdapter(this, list1, R.layout.trainzhanzhan,
        	new String[] {"trainnum","from","go","dis","time","price"},
        	new int[] {R.id.train_zz_num,R.id.train_zz_from,R.id.train_zz_go,R.id.train_zz_dis,R.id.train_zz_time,R.id.train_zz_price});
        listviewResult1.setAdapter(adapter1);

        listviewResult1.setCacheColorHint(0);
        listviewResult1.setOnItemClickListener(new OnItemClickListener() {
        	@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long rowid) {
        		// The row index matches list1 because adapter1 is built on that same list.
        		String number=(String) ((HashMap<String, Object>) list1.get(index)).get("number");
				Intent intent = new Intent();
				intent.setClass(TrainHcdetailResult.this, TrainDetailResult.class);
				intent.putExtra("number", number);
				TrainHcdetailResult.this.startActivity(intent);
        	}
        });
        View train_price_show_hc1=findViewById(R.id.train_price_show_hc1);
        // Starts hidden; its click handler runs only while the view is visible.
        train_price_show_hc1.setVisibility(View.GONE);
        train_price_show_hc1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// For each row the price map is looked up by number_leave_arrive. The value holds
				// two halves joined by an underscore: types 2, 3 and 8 take the first half, the
				// others the second. For example "X_Y" gives "X" for type "2" and "Y" for type
				// "1".
				List<Map<String, Object>> newlist1 = new ArrayList<Map<String, Object>>();
				TrainUtil trainUtil=new TrainUtil(TrainHcdetailResult.this);
				HashMap<String, String> pricelist=trainUtil.getPrice(qidian,zhongzhuan);
				for(int i=0;i<list1.size();i++){
					HashMap<String, Object> item = (HashMap<String, Object>) list1.get(i);
					String number= (String) item.get("number");
					String type=(String) item.get("type");
					String leavenow=(String) item.get("leave");
					String arrivenow=(String) item.get("arrive");
					// The status chooses the text: "ok" fills prices, "error" shows a failure
					// message, and any other status leaves the price empty.
					String status=pricelist.get("status");
					String price="";
					if(status=="ok"){
						price=pricelist.get(number+"_"+leavenow+"_"+arrivenow);
						String pricef1="";
						String pricef2="";
						if(price=="" || price==null){
							// This fallback has both halves, so the split below always finds an
							// underscore when no price is found.
							price="二等座：--　　　　一等座：--_硬/软:--/--　硬卧:-/-/-　软卧:-/-";
						}
						// Both groups are greedy, so a value with several underscores is split at
						// the last one.
						Pattern p = Pattern.compile("(.*)_(.*)");
						Matcher m = p.matcher(price);
						if(m.find()){
							pricef1= m.group(1);
							pricef2= m.group(2);
						}
						//如果是动车或者高铁
						if(type.equalsIgnoreCase("2")||type.equalsIgnoreCase("3")||type.equalsIgnoreCase("8")){
							price=pricef1;
						}else{
							price=pricef2;
						}
					//status为error时 未连接网络无法更新。
					}else if(status=="error"){
						price="获取信息失败。";
					}
					// item is the same map object held in list1, so this put also changes list1,
					// and newlist1 holds those same maps.
					item.put("price", price);
					newlist1.add(item);
				}
		        // A new adapter is set so the list redraws with the price column filled.
		        SpecialAdapter adapter1 = new SpecialAdapter(
		        	TrainHcdetailResult.this, newlist1, R.layout.trainzhanzhan,
		        	new String[] {"trainnum","from","go","dis","time","price"},
		        	new int[] {R.id.train_zz_num,R.id.train_zz_from,R.id.train_zz_go,R.id.train_zz_dis,R.id.train_zz_time,R.id.train_zz_price});
		        listviewResult1.setAdapter(adapter1);
			}
        	
        });
        //第一列表结束		
	    //第二列表开始
        LinearLayout train_hc2_layout=(LinearLayout)findViewById(R.id.trainmain_hc2);
        listviewResult2=(ListView) train_hc2_layout.findViewById(R.id.trainlist_hc2);
        SpecialAdapter  adapter2 = new SpecialAdapter(this, list2, R.layout.trainzhanzhan,
        	new String[] {"trainnum","from","go","dis","time","price"},
        	new int[] {R.id.train_zz_num,R.id.train_zz_from,R.id.train_zz_go,R.id.train_zz_dis,R.id.train_zz_time,R.id.train_zz_price});
        listviewResult2.setAdapter(adapter2);
        listviewResult2.setCacheColorHint(0);
        // Same flow as the first leg, reading list2 and opening TrainDetailResult for the chosen
        // row.
        listviewResult2.setOnItemClickListener(new OnItemClickListener() {
        	@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long rowid) {
        		String number2=(String) ((HashMap<String, Object>) list2.get(index)).get("number");
				Intent intent = new Intent();
				intent.setClass(TrainHcdetailResult.this, TrainDetailResult.class);
				intent.putExtra("number", number2);
				TrainHcdetailResult.this.startActivity(intent);
        	}
        });
        View train_price_show_hc2=findViewById(R.id.train_price_show_hc2);
        train_price_show_hc2.setVisibility(View.GONE);
        train_price_show_hc2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				List<Map<String, Object>> newlist2 = new ArrayList<Map<String, Object>>();
				TrainUtil trainUtil=new TrainUtil(TrainHcdetailResult.this);
				// Prices for the second leg are looked up between zhongzhuan and zhongdian.
				HashMap<String, String> pricelist=trainUtil.getPrice(zhongzhuan,zhongdian);
				for(int i=0;i<list2.size();i++){
					HashMap<String, Object> item = (HashMap<String, Object>) list2.get(i);
					String number= (String) item.get("number");
					String type=(String) item.get("type");
					String leavenow=(String) item.get("leave");
					String arrivenow=(String) item.get("arrive");
					String status=pricelist.get("status");
					String price="";
					if(status=="ok"){
						price=pricelist.get(number+"_"+leavenow+"_"+arrivenow);
						String pricef1="";
						String pricef2="";
						if(price=="" || price==null){
							price="二等座：--　　　　一等座：--_硬/软:--/--　硬卧:-/-/-　软卧:-/-";
						}
						Pattern p = Pattern.compile("(.*)_(.*)");
						Matcher m = p.matcher(price);
						if(m.find()){
							pricef1= m.group(1);
							pricef2= m.group(2);
						}
						//如果是动车或者高铁
						if(type.equalsIgnoreCase("2")||type.equalsIgnoreCase("3")||type.equalsIgnoreCase("8")){
							price=pricef1;
						}else{
							price=pricef2;
						}
					//status为error时 未连接网络无法更新。
					}else if(status=="error"){
						// Unlike the first leg, this failure text also asks the user to check the
						// network.
						price="获取信息失败，请检查网络连接。";
					}
					item.put("price", price);
					newlist2.add(item);
				}
		        SpecialAdapter adapter2 = new SpecialAdapter(
		        	TrainHcdetailResult.this, newlist2, R.layout.trainzhanzhan,
		        	new String[] {"trainnum","from","go","dis","time","price"},
		        	new int[] {R.id.train_zz_num,R.id.train_zz_from,R.id.train_zz_go,R.id.train_zz_dis,R.id.train_zz_time,R.id.train_zz_price});
		        // Rebinding replaces adapter2, so the second list shows the new prices.
		        listviewResult2.setAdapter(adapter2);
			}
        	
        });
        //第二列表结束
    }
    
    /**
     * Maps each radio button to a tab index, 0 for the first leg and 1 for the second. Only
     * checking counts, so the uncheck that comes with each switch changes nothing.
     */
    private class TabCheckedListenser implements OnCheckedChangeListener{
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (isChecked) {
				switch (v.getId()){
				case R.id.train_hc1:
					tabHost.setCurrentTab(0);
					break;
				case R.id.train_hc2:
					tabHost.setCurrentTab(1);
					break;
				}
			}
		}
    }
}

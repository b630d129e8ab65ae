/*
 * Lists past searches of one kind and lets the user reopen or delete them. Entries live as one
 * comma-joined string in the "trainhisotry" preferences, under the key named by the "historyType"
 * extra. BindData reads and splits that string into hisarr and binds the list, whose positions
 * match hisarr's indexes. A tap first checks "train_db_status" and then opens the result activity
 * for that history type with extras parsed from the entry. A long press asks for confirmation,
 * stores the string again without that entry, then calls BindData to rebuild the list.
 */
package org.welsarex.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.R;

// 查询历史页面
public class TrainHistory extends Activity {
	private SharedPreferences trainhis;
	EditText edittext1;
	EditText edittext2;
	String trainhisstring;
	/**
	 * Split of the stored string; both click handlers index it by list position, so it must be
	 * refreshed whenever the list is rebound.
	 */
	String[] hisarr;
	final String TRAIN_ZZ="train_zhanzhan";
	final String TRAIN_CC="train_checi";
	final String TRAIN_CZ="train_chezhan";
	final String TRAIN_GRID="train_grid";
	FrameLayout tabFrame;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainhistory);
		trainhisstring=getIntent().getStringExtra("historyType");
		BindData(); 
	}

	private void BindData() {
		trainhis = getSharedPreferences("trainhisotry", MODE_PRIVATE);
		final String hisnow = trainhis.getString(trainhisstring,"");
		// An empty stored string splits into one empty element, so the list shows a single blank
		// row; the hisnow checks below keep that row from opening a query.
		hisarr =hisnow.split(",");
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.trainhistoryitem,R.id.trainhisitem,hisarr);
		ListView listviewResult = (ListView) findViewById(R.id.listviewhis);
		listviewResult.setAdapter(adapter);
		listviewResult.setCacheColorHint(0);
		listviewResult.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long id) {
				//检查数据库状态
				SharedPreferences folks = TrainHistory.this.getSharedPreferences("bstshezhi", 0);
				// With no status saved, "ok" is assumed and queries are allowed.
				final String db_status=folks.getString("train_db_status", "ok");
				if(db_status.equals("ok")){
					
					// Each history key opens its own result activity; an unknown key makes a tap
					// do nothing.
					if(trainhisstring.equalsIgnoreCase("tzzhistory") && !hisnow.equalsIgnoreCase("")){
						Intent intent1=new Intent(TrainHistory.this, TrainZhanzhanResult.class);
						//得到站站信息
						Pattern p = Pattern.compile("(.*) - (.*)");
						Matcher m = p.matcher(hisarr[i]);
						String qidian="";
						String zhongdian="";
						if(m.find()){
							qidian= m.group(1);
							zhongdian= m.group(2);
						}
						intent1.putExtra("qidian", qidian);
						intent1.putExtra("zhongdian", zhongdian);
						TrainHistory.this.startActivity(intent1);
					}else if(trainhisstring.equalsIgnoreCase("tcchistory") && !hisnow.equalsIgnoreCase("")){
						Intent intent2=new Intent(TrainHistory.this, TrainCheciResult.class);
						// Train-number and station entries are passed whole, with no parsing.
						intent2.putExtra("trainnumber", hisarr[i]);
						TrainHistory.this.startActivity(intent2);
					}else if(trainhisstring.equalsIgnoreCase("tczhistory") && !hisnow.equalsIgnoreCase("")){
						Intent intent3=new Intent(TrainHistory.this, TrainChezhanResult.class);
						intent3.putExtra("station", hisarr[i]);
						TrainHistory.this.startActivity(intent3);
					}else if(trainhisstring.equalsIgnoreCase("tgridhistory") && !hisnow.equalsIgnoreCase("")){
						Intent intent4=new Intent(TrainHistory.this, TrainGridResult.class);
						//得到城市格子信息
						Pattern p = Pattern.compile("(.*) - (.*)");
						Matcher m = p.matcher(hisarr[i]);
						String city="";
						String grid="";
						if(m.find()){
							city= m.group(1);
							grid= m.group(2);
						}
						intent4.putExtra("city", city);
						intent4.putExtra("grid", grid);
						TrainHistory.this.startActivity(intent4);
					}
				}else{
					//私有数据库正在下载
					Toast.makeText(TrainHistory.this, "正在下载数据库，请稍后再查询。", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//ListView长按删除
		listviewResult.setLongClickable(true);
		listviewResult.setOnItemLongClickListener(new myItemLongClickListener());
	}
	
	//删除选项的弹出菜单
	class myItemLongClickListener implements AdapterView.OnItemLongClickListener{
	    public boolean onItemLongClick(AdapterView<?> adapterView,View view,final int position,long id) {
	    	Resources res=getResources();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(TrainHistory.this);
	    	builder.setMessage("确定要删除吗？");
			    builder.setPositiveButton("确定",
			      new OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			   		 // Rebuilds the string from every entry but the chosen one; ["A","B","C"] with
			   		 // position 1 gives "A,C", and deleting the only entry stores an empty string.
			   		 final SharedPreferences.Editor trainhiseditor = trainhis.edit();
			   		 //重新排列处理
			   		 String hishold="";
			   		 for(int i=0;i<hisarr.length;i++){
			   			if(i!=position){
			   				// The first kept entry starts the string, so no leading comma is
			   				// written.
			   				if(hishold==""){
			   					hishold=hisarr[i];
			   				}else{
			   					hishold=hishold+","+hisarr[i];
			   				}
			   			}
			   		 }
			   		 //重新排列处理结束
			   		//保存删除后的历史记录
			   		trainhiseditor.putString(trainhisstring, hishold);
						// commit writes at once, so the BindData call that follows rereads the
						// updated string and resets hisarr.
						trainhiseditor.commit();
					//重新绑定列表
					BindData();
			       }
			});
			builder.setNegativeButton(res.getString(R.string.cancel),null);
			builder.show();
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
	    }
	}
}

/*
 * Collects a travel-companion post from a form and submits it to a server. onCreate binds the form
 * views and attaches one shared TextWatcher that swaps each field's icon between its empty and
 * filled drawables. It also sets up a date picker for the start date and a submit button. On
 * submit, all fields are copied into instance strings and the required ones are checked.
 * fabuMessage then sends a GET request on a background thread and stores the reply in result,
 * which bindHandler reads on the main thread to show a toast or open YuebanActivity.
 */
package org.welsarex.travel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Calendar;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class FatieActivity extends Activity {
	
	/**
	 * User id read from shared data on each submit tap and sent as uid without encoding.
	 */
	private String bstuser_id;
	 private ImageView lv_start;
	 private EditText lv_start_station;
	 private ImageView lv_end;
	 private EditText lv_end_station;
	 private ImageView lv_start_riqi;
	 private TextView lv_start_riqi2;
	 private ImageView lv_tianshu;
	 private EditText lv_tianshu2;
	 private ImageView lv_budget;
	 private EditText lv_budget2;
	 private ImageView lv_lianxi_mode;
	 private EditText lv_mode_qq;
	 private ImageView lv_lianxi_mode2;
	 private EditText lv_mode_tel;
	 private ImageView lv_back;
	 private TextView lv_fatie;
	 private EditText lv_plan;
	 /**
	  * Server reply text, written by the worker thread before the handler message is sent and read
	  * only in bindHandler.handleMessage.
	  */
	 private String result;
	 /**
	  * Form text is copied here on each submit tap, and the worker thread reads these copies, so
	  * edits made after tapping do not change a post already in flight.
	  */
	 private String from;
	 private String to;
	 private String date;
	 private String day;
	 private String cost;
	 private String content;
	 private String qq;
	 private String mobile;
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.travel_yuehui_content);
	  
	  //禁止输入框跳动
	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	  
	  lv_start=(ImageView)findViewById(R.id.lv_start);
	  lv_start_station=(EditText)findViewById(R.id.lv_start_station);
	  lv_end=(ImageView)findViewById(R.id.lv_end);
	  lv_end_station=(EditText)findViewById(R.id.lv_end_station);
	  lv_start_riqi=(ImageView)findViewById(R.id.lv_start_riqi);
	  lv_start_riqi2=(TextView)findViewById(R.id.lv_start_riqi2);
	  lv_tianshu=(ImageView)findViewById(R.id.lv_tianshu);
	  lv_tianshu2=(EditText)findViewById(R.id.lv_tianshu2);
	  lv_budget=(ImageView)findViewById(R.id.lv_budget);
	  lv_budget2=(EditText)findViewById(R.id.lv_budget2);
	  lv_lianxi_mode=(ImageView)findViewById(R.id.lv_lianxi_mode);
	  lv_mode_qq=(EditText)findViewById(R.id.lv_mode_qq);
	  lv_lianxi_mode2=(ImageView)findViewById(R.id.lv_lianxi_mode2);
	  lv_mode_tel=(EditText)findViewById(R.id.lv_mode_tel);
	  lv_back=(ImageView)findViewById(R.id.lv_back);
	  lv_fatie=(TextView)findViewById(R.id.lv_fatie);
	  lv_plan=(EditText)findViewById(R.id.lv_plan);

	//动态改变背景事件
	  lv_start_station.addTextChangedListener(textWatcher);
	  lv_end_station.addTextChangedListener(textWatcher);
	  lv_start_riqi2.addTextChangedListener(textWatcher);
	  lv_tianshu2.addTextChangedListener(textWatcher);
	  lv_budget2.addTextChangedListener(textWatcher);
	  lv_mode_qq.addTextChangedListener(textWatcher);
	  lv_mode_tel.addTextChangedListener(textWatcher);
	  
	  // Back only closes this screen; nothing is submitted.
	  lv_back.setOnClickListener(new OnClickListener(){
	   public void onClick(View v){
	   	finish();
	   }
	  });

		//发布日期设置
		 lv_start_riqi2.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// Calendar supplies today's date as the dialog's initial selection.
				Calendar c=Calendar.getInstance();
				 new DatePickerDialog(FatieActivity.this,
			       new DatePickerDialog.OnDateSetListener(){
			        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth){
			        	String m;
			        	// DatePicker months are zero-based, so months 0..8 become "01".."09" and
			        	// later ones "10".."12". The day is not padded, so month 2 and day 5 give
			        	// Y-03-5.
			        	if(month<9){
			        		m="0"+(month+1);
			        	}else{
			        		m=""+(month+1);
			        	}
			         lv_start_riqi2.setText(new StringBuilder().append(year).append("-").append(m).append("-").append(dayOfMonth).toString());
			         // Black replaces the layout's initial text color once a date has been chosen.
			         lv_start_riqi2.setTextColor(Color.BLACK);
			        }}, 
			        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		 });
		 
		//发布约会调用
		  lv_fatie.setOnClickListener(new OnClickListener(){
		   public void onClick(View v){
			   // An empty string is returned when no id has been saved.
			   bstuser_id=BstUtil.getShareData("bstuserdata", "bstuser_id", "", FatieActivity.this);
			   from=lv_start_station.getText().toString();
			   to  =lv_end_station.getText().toString();
			   date=lv_start_riqi2.getText().toString();
			   day=lv_tianshu2.getText().toString();
			   cost=lv_budget2.getText().toString();
			   content=lv_plan.getText().toString();
			   qq=lv_mode_qq.getText().toString();
			   mobile=lv_mode_tel.getText().toString();
		   	// The qq and mobile fields are optional, while the other six must be non-empty. Text
		   	// made only of spaces passes this check.
		   	if(from.equalsIgnoreCase("") || to.equalsIgnoreCase("") || date.equalsIgnoreCase("") || day.equalsIgnoreCase("") || cost.equalsIgnoreCase("") || content.equalsIgnoreCase("")){
		   		Toast.makeText(FatieActivity.this, "输入内容不能为空", Toast.LENGTH_LONG).show();
		   	}else{
		   		fabuMessage();
		   	}

		   }
		  });
		  	 
	 }
	 
	 /**
	  * Set up when the activity is constructed, so it already exists when onCreate attaches it.
	  * One watcher serves all seven fields.
	  */
	 private TextWatcher textWatcher = new TextWatcher()
     {

	  @Override
	  public void afterTextChanged(Editable s)
	  {
	  }

	  @Override
	  public void beforeTextChanged(CharSequence s, int start, int count,
	    int after)
	  {
	  }

	  @Override
	  public void onTextChanged(CharSequence s, int start, int before, int count)
	  {  	  
		  // Each change re-checks all seven fields rather than only the edited one, so every icon
		  // matches its own field's current emptiness. lv_plan is not watched and has no icon.
		  if(lv_start_station.getText().toString().equals("")){
			  lv_start.setBackgroundResource(R.drawable.lv_s1);
		  }else{
			  lv_start.setBackgroundResource(R.drawable.lv_s11);
		  }
		  if(lv_end_station.getText().toString().equals("")){
			  lv_end.setBackgroundResource(R.drawable.lv_s2);
		  }else{
			  lv_end.setBackgroundResource(R.drawable.lv_s22);
		  }
		  if(lv_start_riqi2.getText().toString().equals("")){
			  lv_start_riqi.setBackgroundResource(R.drawable.lv_s3);
		  }else{
			  lv_start_riqi.setBackgroundResource(R.drawable.lv_s33);
		  }
		  if(lv_tianshu2.getText().toString().equals("")){
			  lv_tianshu.setBackgroundResource(R.drawable.lv_s4);
		  }else{
			  lv_tianshu.setBackgroundResource(R.drawable.lv_s44);
		  }
		  if(lv_budget2.getText().toString().equals("")){
			  lv_budget.setBackgroundResource(R.drawable.lv_s5);
		  }else{
			  lv_budget.setBackgroundResource(R.drawable.lv_s55);
		  }
		  if(lv_mode_qq.getText().toString().equals("")){
			  lv_lianxi_mode.setBackgroundResource(R.drawable.lv_s6);
		  }else{
			  lv_lianxi_mode.setBackgroundResource(R.drawable.lv_s66);
		  }
		  if(lv_mode_tel.getText().toString().equals("")){
			  lv_lianxi_mode2.setBackgroundResource(R.drawable.lv_s7);
		  }else{
			  lv_lianxi_mode2.setBackgroundResource(R.drawable.lv_s77);
		  }

	  }

     };
     
     private void fabuMessage() {
   		// The network call runs off the main thread. Its result comes back through bindHandler
   		// because views may only be updated on the main thread.
   		Thread postThread = new Thread() {
   			public void run() {
   				// from, to, content, qq and mobile are URL-encoded, while uid, date, day and cost
   				// are appended exactly as typed.
   				String url= "http://wap.travel.example/lvyou/yueban/datain.php?uid="+bstuser_id+"&from="+URLEncoder.encode(from)+"&to="+URLEncoder.encode(to)+"&date="+date+"&day="+day+"&cost="+cost+"&content="+URLEncoder.encode(content)+"&qq="+URLEncoder.encode(qq)+"&mobile="+URLEncoder.encode(mobile);
   	    	  result = HttpDownloader.download(url);
   	    	  Message msg = new Message();
   	    	  // The empty Message carries no data; it only signals that result is ready.
   	    	  bindHandler.sendMessage(msg);
   	    	
   			}
   		};
   		postThread.start();
      }
      
		//数据Handle
		private Handler bindHandler = new Handler(){
		    // The handler is created during activity construction on the main thread, so this
		    // method runs there and may show toasts and start activities.
		    @Override
		    public void handleMessage(Message msg)
		    {
		    	Intent intent = new Intent();
		    	// A reply of "1" means success: YuebanActivity opens and this screen stays on the
		    	// back stack. "2" means the server refused a post sent within three minutes of the
		    	// previous one. Any other reply counts as failure.
		    	if(result.equals("1")){
			    	intent.setClass(FatieActivity.this,YuebanActivity.class);//跳转
			    	startActivity(intent);
			    	// A duration of 1 equals Toast.LENGTH_LONG.
			    	Toast.makeText(getApplicationContext(), "发布成功",1).show();
		    	}else if(result.equals("2")){
		    		Toast.makeText(getApplicationContext(), "发帖间隔需大于3分钟，请不要频繁提交。",1).show();
		    	}else{
		    		Toast.makeText(getApplicationContext(), "发布失败",1).show();
		    	}
		    }
		};
}

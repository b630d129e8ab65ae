/*
 * Activity for exchanging the user's points for phone credit. onCreate loads the stored user id
 * and phone number and fills the two spinners, then bindData fetches the point balance on a worker
 * thread. When the result arrives, downloadhandler shows the balance and only then attaches the
 * spinner listeners, which call getNeed to price the current choice and enable or disable submit.
 * Submitting checks the balance and phone number, then spendPoint sends the request on another
 * thread, and updateHandler reports the outcome. The item, attr, point and pointarr fields are
 * shared by these steps.
 */
package org.welsarex.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.net.URLEncoder;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;

public class UserFanliSpend extends Activity {

    /**
     * Spinner positions index straight into these arrays, and getNeed prices only the first item.
     */
    private static final String[] itemlist={"手机话费"}; 
    private static final String[]  attrlist_mobile={"10元","30元","50元","100元"};    
	private String baseurl = "http://wap.mobileportal.example/";
	private TextView notice;
    private String bstuser_id,bstuser_mobile,point;
    private EditText mobile_in;
    private String[] pointarr;
    private TextView point_need;
    /**
     * These start as the first entry of each list, matching the spinners' default selections, so a
     * request sent before any change still carries valid values.
     */
    private String item="手机话费",attr="10元";
    private ArrayAdapter<String> adapter1,adapter2;
    private Spinner spinner1,spinner2;
    private Button bstuser_submit;

    /**
     * Runs on the main thread after bindData's worker has stored the response in point. Attaching
     * the listeners here means getNeed, which reads pointarr, is not triggered before a balance
     * exists.
     */
    private  Handler downloadhandler = new Handler() {
		public  void  handleMessage(Message msg) {
			TextView point_now=(TextView)findViewById(R.id.point_now);

			// the server answers with "_"-separated fields, the first is the current point balance
			pointarr=point.split("_");
			point_now.setText("（当前 "+pointarr[0]+"）");

 	        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                	item=itemlist[arg2];
                	getNeed(item,attr);
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });	
 	       
 	        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
                	attr=attrlist_mobile[arg2];
                	getNeed(item,attr);
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });	    		
		} 
	};		
    
	
	/**
	 * Takes the response string from spendPoint. "success" and "nofast" are matched ignoring case,
	 * and any other text, including "error", counts as failure. The button is restored in every
	 * case.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String datain=(String)msg.obj;
			if(datain.equalsIgnoreCase("success")){
				Toast.makeText(UserFanliSpend.this,"提交成功！我们会尽快处理。",Toast.LENGTH_LONG).show();
				// Fetches the balance again so the displayed points and the affordability check
				// reflect the spend.
				bindData();
			}else if(datain.equalsIgnoreCase("nofast")){
				Toast.makeText(UserFanliSpend.this,"请勿频繁提交申请。", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(UserFanliSpend.this,"提交失败！请稍候重试。", Toast.LENGTH_LONG).show();
			}	
			bstuser_submit.setText("提交信息");
			bstuser_submit.setEnabled(true);
			
		}	
	};
		
	public void onCreate(Bundle  savedInstanceState) {

		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.user_spend);

 		// Mode 0 is private mode. Missing keys come back as empty strings.
 		SharedPreferences bstuserdata =getSharedPreferences("bstuserdata",0);
     	bstuser_id=bstuserdata.getString("bstuser_id", "");
     	bstuser_mobile=bstuserdata.getString("bstuser_mobile", "");
		mobile_in=(EditText)findViewById(R.id.input_mobile);

		mobile_in.setText(bstuser_mobile);
		
		point_need=(TextView)findViewById(R.id.point_need);
		notice=(TextView)findViewById(R.id.fl_notice1);

		spinner1=(Spinner)findViewById(R.id.user_spinner1);
        adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, itemlist);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter1);
        
		spinner2=(Spinner)findViewById(R.id.user_spinner2);
        adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, attrlist_mobile);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter2);

		bstuser_submit = (Button)findViewById(R.id.input_submit);
		bstuser_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

			   String mobile_now=mobile_in.getText().toString(); 
			   // Reads the cost back from the text getNeed wrote, for example "3000" for 30元.
			   int need_now=Integer.parseInt(point_need.getText().toString());
			   if(need_now>Integer.parseInt(pointarr[0])){
				   Toast.makeText(UserFanliSpend.this,"您的积分不足以兑换该物品。",Toast.LENGTH_LONG).show();  
			   }else if(mobile_now.equalsIgnoreCase("")){
				   Toast.makeText(UserFanliSpend.this,"请输入要充值的手机号码。",Toast.LENGTH_LONG).show();   
			   }else{
				   // Disabling the button blocks a second submission while the request is in
				   // flight. updateHandler re-enables it.
				   bstuser_submit.setEnabled(false); 
				   bstuser_submit.setText("发送中...");

				   spendPoint( mobile_now);
			   }
			}
		}); 	


		BstUtil.connectNetwork(UserFanliSpend.this);	
		
		bindData();

	}


	 public void bindData(){
    	  Thread threadd = new Thread() {
    		  public void run() {
	  	    	// The download runs off the main thread. The message carries no payload because
	  	    	// the handler reads the shared point field instead.
	  	    	point=HttpDownloader.download(baseurl+"fanli/get-point.php"+"?uid="+bstuser_id);
	  			Message msgd=new Message();
	  			downloadhandler.sendMessage(msgd);
    		  }
    	  };
    	  threadd.start();
     }
	 
	private void spendPoint( final String memo_now) {
	    Thread thread = new Thread() {
		      public void run() {

				  // obtainMessage binds the message to updateHandler. Its obj becomes the
				  // response, or "error" if building the URL or downloading throws.
				  Message msg=updateHandler.obtainMessage();
					try{
					  	// item, attr and memo hold Chinese text or user input, so each is
					  	// percent-encoded before it goes into the query string.
					  	String temp_url= baseurl +"fanli/spend-pointnew.php"+"?uid="+bstuser_id+"&item="+URLEncoder.encode(item)+"&attr="+URLEncoder.encode(attr)+"&memo="+URLEncoder.encode(memo_now);
					  	  	
						String result=HttpDownloader.download(temp_url);

					   msg.obj=result;
					}catch(Exception e){
				    	 e.printStackTrace();
					     String result="error";
					     msg.obj=result;
					}
        			updateHandler.sendMessage(msg);	  	

   		  }
    	};
      thread.start();
	}

 	public void  getNeed(String item_now,String attr_now){
 		
  		int need_now=0;
 		// phone credit costs 100 points per yuan
 		if(item_now.equalsIgnoreCase("手机话费")){
 			// For example, "50元" loses its unit to become "50", which gives 5000 points. Any other
 			// item stays at 0.
 			need_now=Integer.parseInt(attr_now.replace("元",""))*100;
 		}
 		
 		point_need.setText(need_now+"");
 		
 		// Submit is enabled only when the cost does not exceed the balance, so the click handler's
 		// own check rarely fires.
 		if(need_now<=Integer.parseInt(pointarr[0])){
 			notice.setText("您的积分足够兑换该物品。");
 			notice.setTextColor(Color.GREEN);
 			bstuser_submit.setEnabled(true); 
 		}else{
 			notice.setText("您的积分不足以兑换该物品。");
  			notice.setTextColor(Color.RED);
 			bstuser_submit.setEnabled(false); 
 		}

 		
 	}
 	
	/**
	 * MobclickAgent session tracking needs this onResume call paired with the onPause call below.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Shows one order's details and its driver. onCreate reads the order id from the launching intent
 * and the login token from the "caruserdata" preferences, then binds the views. bindOrderData
 * downloads the order JSON on a worker thread, and parseOrderJson copies the values into the
 * String fields. Only then does the worker post to orderHandler, which runs on the UI thread and
 * moves those fields into the views. The fields are shared state: the worker writes them, and the
 * handler reads them after the message arrives.
 */
package org.welsarex.daijia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.mobclick.android.MobclickAgent;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.travel.ImageLoader;

public class UserOrderDetail extends Activity {
	
	/**
	 * The TextView, RatingBar and ImageView fields are found once in onCreate, and orderHandler
	 * fills them after the download.
	 */
	private TextView e_orderid,e_ordertime,e_orderprice,e_orderstart,e_orderend,e_drivername,
	e_driverinfo;
	private RatingBar e_driverlevel;
	/**
	 * Every parsed value starts as "" so the handler never concatenates a null. If parsing stops
	 * early, code stays "" and the error branch is taken.
	 */
	private String message = "",code="", distance = "", price = "", startTime = "",locationStart = "",
			locationEnd = "",isComment = "",driverId = "",domicile = "",serviceTimes = "",driverName = "",
			driverYear = "",driverLevel = "",oid="",token="",baseUrl="",jsonUrl="",driverPic="";
	private ImageView e_driverpic;
	private TextView back;
	ImageLoader imgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_orderdetail);
		
		Intent intent = this.getIntent();
		oid = intent.getStringExtra("orderId");
		token = BstUtil.getShareData("caruserdata", "caruser_e_token", "", this);
		
		baseUrl = getResources().getString(R.string.chebaseurl);
		imgLoader = new ImageLoader(UserOrderDetail.this);

		back = (TextView) this.findViewById(R.id.back_tv_user_order_detail);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UserOrderDetail.this.finish();
			}
		});
		
		e_orderid = (TextView)this.findViewById(R.id.e_orderid);
		e_ordertime = (TextView)this.findViewById(R.id.e_ordertime);
		e_orderprice = (TextView)this.findViewById(R.id.e_orderprice);
		e_orderstart = (TextView)this.findViewById(R.id.e_orderstart);
		e_orderend = (TextView)this.findViewById(R.id.e_orderend);
		e_drivername = (TextView)this.findViewById(R.id.e_drivername);
		e_driverinfo = (TextView)this.findViewById(R.id.e_driverinfo);
		e_driverpic = (ImageView) this.findViewById(R.id.e_driverpic);
		e_driverlevel = (RatingBar) this.findViewById(R.id.e_driverlevel);
		
		bindOrderData();
	}
	
	/**
	 * The network call runs off the UI thread. The handler message is sent only after
	 * parseOrderJson returns, so the fields are complete, or as far as parsing got, when the UI
	 * reads them.
	 */
	private void bindOrderData(){
		Thread mThread = new Thread() {
			public void run() {
				jsonUrl = baseUrl + 
						"edaijia/e_orderdetail.php?orderId="+oid+"&token="+token;
				String resultData = "";
				resultData = HttpDownloader.download(jsonUrl);
				parseOrderJson(resultData);
				Message msg = new Message();
				orderHandler.sendMessage(msg);
			}
		};
		mThread.start();
	}
	
	/**
	 * Reads the top-level keys "message" and "code", plus the nested objects "data" (order) and
	 * "driver". Unknown keys are skipped with skipValue. nextString also returns a JSON number as
	 * text, so "code":0 yields "0". Any failure, including an empty download that ends input at
	 * beginObject, is caught here, and fields already read keep their values.
	 */
	private void parseOrderJson(String jsonStr){
        JsonReader jsonReader=new JsonReader(new StringReader(jsonStr));
        try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (name.equals("message")) {
					message = jsonReader.nextString();
				}else if(name.equals("data")){
					jsonReader.beginObject();
					while(jsonReader.hasNext()){
						String _name = jsonReader.nextName();
						if (_name.equals("locationStart")) {
							locationStart = jsonReader.nextString();
						}else if(_name.equals("isComment")){
							isComment = jsonReader.nextString();
						}else if(_name.equals("locationEnd")){
							locationEnd = jsonReader.nextString();
						}else if(_name.equals("startTime")){
							startTime = jsonReader.nextString();
						}else if(_name.equals("distance")){
							distance = jsonReader.nextString();
						}else if(_name.equals("price")){
							price = jsonReader.nextString();
						}else{
							jsonReader.skipValue();
						}
					}
					jsonReader.endObject();
				}else if(name.equals("driver")){
					jsonReader.beginObject();
					while(jsonReader.hasNext()){
						String _name = jsonReader.nextName();
						if (_name.equals("domicile")) {
							domicile = jsonReader.nextString();
						}else if(_name.equals("serviceTimes")){
							serviceTimes = jsonReader.nextString();
						}else if(_name.equals("driverName")){
							driverName = jsonReader.nextString();
						}else if(_name.equals("driverId")){
							driverId = jsonReader.nextString();
						}else if(_name.equals("year")){
							driverYear = jsonReader.nextString();
						}else if(_name.equals("pictureSmall")){
							driverPic = jsonReader.nextString();
						}else if(_name.equals("newLevel")){
							driverLevel = jsonReader.nextString();
						}else{
							jsonReader.skipValue();
						}
					}
					jsonReader.endObject();
				}else if(name.equals("code")){
					code = jsonReader.nextString();
				}else {
					jsonReader.skipValue();
				}
			}
			jsonReader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may touch views.
	 * A code of "0" means success; any other value shows the server's message instead.
	 */
	Handler orderHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (code.equals("0")) {
				e_orderid.setText("订单号："+oid);
				e_ordertime.setText(getTime(startTime));
				e_orderprice.setText("￥ "+price);
				e_orderstart.setText(locationStart);
				e_orderend.setText(locationEnd);
				e_drivername.setText(driverName+" "+driverId);
				e_driverinfo.setText("代驾："+serviceTimes+"次　驾龄："+driverYear+"年　籍贯："+domicile);
				
				// The driver level arrives as text and becomes the RatingBar's star count.
				float level = BstUtil.parseFloat(driverLevel);
				e_driverlevel.setRating(level);
				// An empty picture path uses the bundled default avatar. Otherwise ImageLoader
				// loads the path and uses the same drawable as its placeholder.
				if (driverPic.equals("")) {
					e_driverpic.setImageResource(R.drawable.userdefault0);
				}else {
					imgLoader.DisplayImage(driverPic, UserOrderDetail.this, e_driverpic, R.drawable.userdefault0);
				}
			}else {
				BstUtil.outMessage(message, UserOrderDetail.this);
			}
		}
	};
	
	/**
	 * startTime is read as seconds and multiplied by 1000 for Date's milliseconds. For example,
	 * "90" becomes 90000 ms and is formatted as yy/MM/dd HH:mm. On any exception the result stays
	 * "".
	 */
	private String getTime(String starttime){
        long t = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        String result = "";
        try {
               t = BstUtil.parseLong(starttime);
               result = sdf.format(new Date(t*1000));
        } catch (Exception e) {
               e.printStackTrace();          
        }
        return result;
}
	
	/**
	 * The analytics agent gets paired pause and resume calls so it can time the screen's session.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(UserOrderDetail.this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(UserOrderDetail.this);
	}
}

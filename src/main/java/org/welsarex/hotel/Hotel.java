/*
 * Hotel search form screen that keeps the city, the map/list toggle and the check-in and check-out
 * dates in the "bstchuxingdata" shared store through BstUtil, so the screens it starts can read
 * them. onCreate wires the controls and clears the four advanced-filter keys. setHotelMethod
 * redraws the toggle from mapshow, and DateInput opens a picker that writes back to one date view.
 * The advanced popup hands its controls to HotelChose, which saves price, star and brand as they
 * change, so submit writes only city and keyword. onRestart reloads the city and toggle state.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebViewActivity;
import org.welsarex.input.CityList;

public class Hotel extends Activity 
{
	TextView hotel_city,hotel_method,hotel_in,hotel_out;
	/**
	 * 1 selects the map-style label and 0 the list style; the value is persisted under
	 * "hotel_mapshow" and reloaded in onCreate and onRestart.
	 */
	int mapshow=1;
	/**
	 * Last date written to either date view. DateInput parses it to place the picker, so the
	 * picker opens on whichever date was set most recently, not necessarily the one being edited.
	 */
	String datenow="";
	
	private LinearLayout hotelmain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotelmain);
		
		// Clearing these keys on each creation means the popup starts with no keyword, price, star
		// or brand chosen; empty strings match index 0 of HotelChose's value arrays.
		BstUtil.setShareData("bstchuxingdata","hotel_key","",this);
		BstUtil.setShareData("bstchuxingdata","hotel_price","",this);
		BstUtil.setShareData("bstchuxingdata","hotel_star","",this);
		BstUtil.setShareData("bstchuxingdata","hotel_pinpai","",this);
				
		hotelmain=(LinearLayout)findViewById(R.id.hotelmain);
		
		//设置城市
		hotel_city=(TextView)this.findViewById(R.id.hotel_city);
		// The stored city is used first; BstUtil.getCurrentCity is passed as the fallback value
		// for a first visit.
		String citynow=BstUtil.getShareData("bstchuxingdata","hotel_city",BstUtil.getCurrentCity(this),this);
		hotel_city.setText(citynow);
		
		hotel_city.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The "page" extra tells CityList which field it is picking for; this screen reads
				// the city back from the shared store in onRestart rather than from an activity
				// result.
				intent.putExtra("page","hotel_city");
				intent.setClass(Hotel.this,CityList.class);
				startActivity(intent);
			}
		});
		
		// parseInt needs the stored value to be an integer string; this class writes it as
		// mapshow+"".
		mapshow=Integer.parseInt(BstUtil.getShareData("bstchuxingdata","hotel_mapshow","0",this));
		
		//列表和地图切换
		hotel_method=(TextView)this.findViewById(R.id.hotel_method);
		setHotelMethod();
		hotel_method.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 1-mapshow flips between 1 and 0; the new value is then saved and the label
				// redrawn.
				mapshow=1-mapshow;
				BstUtil.setShareData("bstchuxingdata","hotel_mapshow",mapshow+"",Hotel.this);
				setHotelMethod();
			}
		});
		// Horizontal drags pick a state directly: more than 100 px to the right sets map mode,
		// more than 100 px to the left sets list mode, and anything shorter toggles. Example: down
		// at x=20, up at x=150 gives 130 > 100, so mapshow becomes 1.
		hotel_method.setOnTouchListener(new OnTouchListener(){
			int downX;
			int upX;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down is reported as handled so the rest of the gesture, including the up event
				// compared against downX, reaches this listener; every other action returns false.
				boolean rt=true;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					downX=(int)event.getX();
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					upX=(int)event.getX();
					if(upX-downX>100)
					{
						mapshow=1;
					}else if(downX-upX>100)
					{
						mapshow=0;
					}else
					{
						mapshow=1-mapshow;
					}
					BstUtil.setShareData("bstchuxingdata","hotel_mapshow",mapshow+"",Hotel.this);
					setHotelMethod();
				}else{
					rt=false;
				}
				return rt;
			}
		});
		
		//选择日期
		hotel_in=(TextView)this.findViewById(R.id.hotel_in);
		// The view, datenow and "hotel_come" are all seeded from getDate(0,""), so the shared
		// store holds a check-in date even if no picker is opened.
		datenow=BstUtil.getDate(0,"");
		hotel_in.setText(datenow);
		BstUtil.setShareData("bstchuxingdata", "hotel_come", datenow, Hotel.this);
		hotel_in.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DateInput("in");
			}
		});
		hotel_out=(TextView)this.findViewById(R.id.hotel_out);
		// Check-out is seeded from getDate(1,"") and saved as "hotel_leave" for the same reason.
		String date2=BstUtil.getDate(1,"");
		hotel_out.setText(date2);
		BstUtil.setShareData("bstchuxingdata", "hotel_leave", date2, Hotel.this);
		hotel_out.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DateInput("out");
			}
		});
		
		// 后退
		View backbtn = findViewById(R.id.user_top);
		backbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// 我的订单
		View hotel_dingdan = findViewById(R.id.myshop);
		hotel_dingdan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Orders are shown by the WebView screen from a bundled asset page; "menupage" and
				// "title" are passed to it as extras.
				intent.putExtra("url","file:///android_asset/vieworder.html");
				intent.putExtra("menupage", "2");
				intent.putExtra("title", "酒店查询");
				intent.setClass(Hotel.this, WebViewActivity.class);
				startActivity(intent);
			}
		});
		
		//搜索
		View hotel_submit = findViewById(R.id.hotel_submit);
		hotel_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				// The quick search saves the visible city before starting HotelList; the other
				// filters are already in the shared store.
				BstUtil.setShareData("bstchuxingdata", "hotel_city", hotel_city.getText().toString(), Hotel.this);
				Intent intent = new Intent();
				intent.setClass(Hotel.this, HotelList.class);
				startActivity(intent);
			}
		});
		
		//高级选择
		View hotel_advance = findViewById(R.id.hotel_advance);
		hotel_advance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) 
			{
				 LayoutInflater inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				 final View view = inflater.inflate(R.layout.hotelchose, null);
				 // Focusable popup spanning the full width, anchored to the bottom of the
				 // hotelmain root layout.
				 final PopupWindow popwindow = new PopupWindow(view,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
				 ColorDrawable dw = new ColorDrawable(0x00000000);
				 popwindow.setBackgroundDrawable(dw);
				 //editText能获取焦点
				 popwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				 //软键盘不会挡着popupwindow
	             popwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				 popwindow.setAnimationStyle(android.R.style.Animation_Dialog);
				 
				 // The popup is shown before its controls are filled; the HotelChose calls below
				 // populate the already visible view.
				 popwindow.showAtLocation(hotelmain, Gravity.BOTTOM, 0, 0);
				 
				 final EditText hotel_key=(EditText)view.findViewById(R.id.hotel_key);
				 // Each HotelChose setter loads its control from the shared store; price, star and
				 // brand then save themselves on every change.
				 HotelChose.setKey(Hotel.this,hotel_key);
				 
				 final Spinner hotel_price=(Spinner)view.findViewById(R.id.hotel_price);
				 HotelChose.setPrice(Hotel.this,hotel_price);
				 
				 final LinearLayout hotel_star=(LinearLayout)view.findViewById(R.id.hotel_star);
				 HotelChose.setStar(Hotel.this,hotel_star);
				 
				 final LinearLayout hotel_pinpai=(LinearLayout)view.findViewById(R.id.hotel_pinpai);
				 HotelChose.setPinpai(Hotel.this,hotel_pinpai);
				 
				 //重置
				 View hotel_c_reset = view.findViewById(R.id.hotel_c_reset);
				 hotel_c_reset.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						// One call clears both the stored filter keys and the popup controls.
						HotelChose.choseReset(Hotel.this,hotel_key,hotel_price,hotel_star,hotel_pinpai);
					}
				 });
				 
				 //搜索
				 View hotel_c_submit = view.findViewById(R.id.hotel_c_submit);
				 hotel_c_submit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// Only the keyword is read here, because it is the one filter not saved
						// while it is edited.
						String key_v=hotel_key.getText().toString();
						
						BstUtil.setShareData("bstchuxingdata", "hotel_city", hotel_city.getText().toString(), Hotel.this);
						BstUtil.setShareData("bstchuxingdata", "hotel_key", key_v, Hotel.this);
						
						Intent intent = new Intent();
						intent.setClass(Hotel.this, HotelList.class);
						startActivity(intent);
						// The popup is dismissed after HotelList starts, leaving this form
						// underneath.
						popwindow.dismiss();
					}
				 });
			}
		});
    }
	
	//设置方式
	private void setHotelMethod()
	{
		// Mode 1 shows "地图" at the left on the online background. Any other value shows "列表" at
		// the right on the offline background, so values other than 0 and 1 render as list mode.
		if(mapshow==1)
		{
			hotel_method.setText("地图");
			hotel_method.setGravity(Gravity.LEFT);
			hotel_method.setBackgroundResource(R.drawable.online);
		}else
		{
			hotel_method.setText("列表");
			hotel_method.setGravity(Gravity.RIGHT);
			hotel_method.setBackgroundResource(R.drawable.offline);
		}
	}
	
	//时间选择
	public void DateInput(final String idnow)
	{
		//默认为今天
		SimpleDateFormat sdfInput= new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// If datenow cannot be parsed as yyyy-MM-dd, the exception is logged and the picker starts
		// from the current time held by this Date.
		Date date=new Date();
        try {
			date = sdfInput.parse(datenow);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        calendar.setTime(date);
        
		String pattern="00";
		// Pattern "00" pads single-digit months and days to two digits, keeping the yyyy-MM-dd
		// shape that the parse above expects.
		final DecimalFormat df=new DecimalFormat(pattern);
		new DatePickerDialog(this,
		       new DatePickerDialog.OnDateSetListener() {
		           @Override
		           public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
		        	   // The picker's month is zero-based, hence month+1; month 2 and day 5 yield
		        	   // "-03-05" after the year. datenow is updated before branching, whichever
		        	   // field is edited.
		        	   datenow=year+"-"+df.format((month+1))+"-"+df.format(dayOfMonth);
		        	   // idnow decides which view and store key receive the date; any value other
		        	   // than "in" or "out" changes only datenow.
		        	   if(idnow.equalsIgnoreCase("in"))
		        	   {
		        		   hotel_in.setText(datenow);
		        		   BstUtil.setShareData("bstchuxingdata", "hotel_come", datenow, Hotel.this);
		        	   }else if(idnow.equalsIgnoreCase("out"))
		        	   {
		        		   hotel_out.setText(datenow);
		        		   BstUtil.setShareData("bstchuxingdata", "hotel_leave", datenow, Hotel.this);
		        	   }
		           	}
		       	},
		       	calendar.get(Calendar.YEAR), 
		       	calendar.get(Calendar.MONTH), 
		       	calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
		//设置城市
		String citynow=BstUtil.getShareData("bstchuxingdata","hotel_city",BstUtil.getCurrentCity(this),this);
		// The city is re-read on every return, so a city written to the store while another screen
		// was in front is shown here.
		hotel_city.setText(citynow);
		
		//地图列表方式
		mapshow=Integer.parseInt(BstUtil.getShareData("bstchuxingdata","hotel_mapshow","0",this));
		// The toggle is redrawn from the stored value, which this screen's listeners write on
		// every change.
		setHotelMethod();
	}
}

/*
 * Shows a booking form for a room picked earlier, collects guest, phone and optional credit-card
 * data, and submits everything as one GET request on a background thread. onCreate reads the stay
 * dates from shared data and the room details from the launching Intent. It then wires up pickers
 * and text watchers that switch iscard and the danbaoll section as the room count or arrival time
 * changes. On submit, isNeedDanbao recomputes iscard, the form is validated, and bindDate builds
 * the query and starts the download. parseJson stores orderId and error in fields that bindHandler
 * reads on the main thread to report the result and record successful orders.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.baishitong.WebViewActivity;

public class HotelOrderDetail extends Activity {
	private TextView hotelName;
	private TextView baseInfo;
	private TextView liveIn;
	private EditText roomNumber;
	private EditText livePerson;
	private EditText baoliuTime;
	private EditText scardNumber;
	private EditText cvv2Number;
	private EditText cardUser;
	private EditText certificatesNumber;
	private TextView danbaoRuler;
	
	private TextView effectiveMonth;
	private TextView effectiveYear;
	private TextView certificatesStyle;
	private EditText phoneNumber;
	
	private LinearLayout danbaoll;
	//返回
	private ImageView toBack;
	private Button checkOrder;//查看订单
	private Button submitOrder;//提交订单
	
	/**
	 * Prefix that bindDate appends the order path and the whole query string to.
	 */
	private String baseUrl = "http://wap.hotelbooking.example/";
	/**
	 * Set by showAlertDialog to the option list being shown; the dialog's click listener reads it
	 * back to turn the tapped position into text.
	 */
	String[] arrayChoise = null;
	int arrayIndex = 0;
	/**
	 * arraytime holds the labels shown in baoliuTime and arraytimekey the values sent as latetime;
	 * they are parallel, so onCreate must replace both together and keep them the same length.
	 */
	String[] arraytime = {"23:59", "次日6:00"};
	String[] arraytimekey = {"23:59", "6:00"};
	/**
	 * Options for the card expiry year picker; the chosen text is sent unchanged as puyear.
	 */
	String[] year = {"2014","2015","2016","2017","2018","2019","2020","2021","2022","2023"};
	String[] month = {"01","02","03","04","05","06","07","08","09","10","11","12"};
	/**
	 * getCertificateStyle turns these labels into "0", "1" and "2" by position, so their order and
	 * spelling must stay in step with that method.
	 */
	String[] certificatesstyle2 = {"身份证","护照","其他"};
	String textViewMessage = "";
	private String certificateSty;
	/**
	 * Filled from Intent extras in onCreate and parsed as ints by isNeedDanbao and the watchers.
	 */
	String iscard1 = "";
	String iscard2 = "";
	String iscard3 = "";
	String rid = "";
	String pid= "";
	/**
	 * True when the danbaoll card fields must be filled before submitting; written by the watchers
	 * and by isNeedDanbao, read by the submit listener.
	 */
	Boolean iscard = false;
	/**
	 * The phone watcher trims any input longer than this many characters.
	 */
	int telephonenumberLength = 11;  //手机号码长度
	int i = 0;
	/**
	 * Builds the form in a fixed order: views are looked up, the stay text is computed from shared
	 * data, and Intent extras may replace arraytime and arraytimekey before baoliuTime gets its
	 * first label, so the picker and the submitted key use the final lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.hotel_order_detail);
		hotelName = (TextView) this.findViewById(R.id.hotel_name);
		baseInfo = (TextView)  this.findViewById(R.id.base_info);
		liveIn = (TextView)  this.findViewById(R.id.live_in);
		roomNumber = (EditText)  this.findViewById(R.id.room_number);
		livePerson = (EditText)  this.findViewById(R.id.live_person);
		baoliuTime = (EditText)  this.findViewById(R.id.baoliu_time);
		scardNumber= (EditText)  this.findViewById(R.id.scard_number);
		cvv2Number= (EditText)  this.findViewById(R.id.cvv2_number);
		cardUser= (EditText)  this.findViewById(R.id.card_user);
		certificatesNumber= (EditText)  this.findViewById(R.id.certificates_number);
		danbaoRuler = (TextView)  this.findViewById(R.id.danbao_ruler);
		danbaoll  = (LinearLayout) this.findViewById(R.id.danbao_ll);
		
		toBack = (ImageView) this.findViewById(R.id.to_back);
		toBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		checkOrder = (Button)this.findViewById(R.id.check_order);
		checkOrder.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				  Intent intent = new Intent();
					intent.putExtra("title", "酒店订单");
					intent.putExtra("url", "file:///android_asset/vieworder.html");
					intent.setClass(HotelOrderDetail.this, WebViewActivity.class);
					startActivity(intent);	
			}
		});
		//信用卡有效期(年)
		effectiveYear  = (TextView)this.findViewById(R.id.effective_year);
		// TYPE_NULL keeps the soft keyboard away, so the value only changes through the picker
		// dialog.
		effectiveYear.setInputType(InputType.TYPE_NULL);
		effectiveYear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showAlertDialog("信用卡有效期(年)","year");
			}
		});
		//信用卡有效期(月)
		effectiveMonth  = (TextView)this.findViewById(R.id.effective_month);
		effectiveMonth.setInputType(InputType.TYPE_NULL);
		effectiveMonth.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showAlertDialog("信用卡有效期(月)","month");
			}
		});
		
		//证件类型
		certificatesStyle  = (TextView)this.findViewById(R.id.certificates_style);
		certificatesStyle.setInputType(InputType.TYPE_NULL);
		certificatesStyle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showAlertDialog("证件类型","certificatestyle3");
			}
		});
		
		// Kept in a field because bindHandler later passes it to savejdorder.
		nameHotel = BstUtil.getShareData("bstchuxingdata", "hotelname", "", this);
		String hotel_come = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", this);
		String hotel_leave = BstUtil.getShareData("bstchuxingdata", "hotel_leave", "", this);
		String intime = timeTransform(hotel_come);
		String outtime = timeTransform(hotel_leave);
		// dateMinus gives the whole days between the two stored dates, so a stay from the 3rd to
		// the 5th of a month yields 2 nights.
		long day = dateMinus(hotel_come,hotel_leave);
		String inLive = intime + "-" + outtime +" " + "共"+ day+"晚";
		
		Intent extras = this.getIntent();
		rid = extras.getStringExtra("roomid"); 
		pid = extras.getStringExtra("planid");
		// Kept in a field for savejdorder once an order succeeds.
		fangxing = extras.getStringExtra("roomname"); 
		String bed = extras.getStringExtra("bed"); 
		String network = extras.getStringExtra("network");
		String carddesc = extras.getStringExtra("carddesc");
		iscard1 = extras.getStringExtra("iscard1");
		iscard2 = extras.getStringExtra("iscard2");
		iscard3 = extras.getStringExtra("iscard3");
		String ic3_start = extras.getStringExtra("ic3_start");
		String ic3_end = extras.getStringExtra("ic3_end");	
		// When iscard3 is "1", both labels are rebuilt from ic3_start and ic3_end with a suffix,
		// while the keys keep the bare times with "次日" stripped; e.g. ic3_end "次日6:00" is shown as
		// "次日6:00之前（需担保）" and sent as "6:00".
		if(iscard3.equalsIgnoreCase("1"))
		{
			arraytime = new String[]{ ic3_start+"之前", ic3_end+"之前（需担保）"};
			arraytimekey = new String[]{ic3_start, ic3_end.replace("次日", "")};
		}
		
		// iscard1 "1" shows the card section at once and marks it required.
		if(iscard1.equals("1")){
			danbaoll.setVisibility(View.VISIBLE);
			iscard = true;
		}

		// The room-count watcher is attached only for a non-empty iscard2 other than "0";
		// otherwise typing a room count never changes iscard.
		if(!iscard2.equals("0") && !iscard2.equals("")){
			getEditTextChangedListener(roomNumber,"roomnumber");
			 
		}
		// Set before the watcher below is attached, so this first label does not trigger it.
		baoliuTime.setText(arraytime[0]);
		String infoBase = "房型："+fangxing+"  床："+bed +"  "+network;
		hotelName.setText(nameHotel);
		baseInfo.setText(infoBase);
	    liveIn.setText(inLive);
	    baoliuTime.setInputType(InputType.TYPE_NULL);
	    getEditTextChangedListener(baoliuTime, "baoliutime");
	    baoliuTime.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		showAlertDialog("请选择最晚到店时间","baoliu");
			}
	    });
	    
		// A carddesc of a single space keeps the layout's own text in danbaoRuler.
		if(!carddesc.equals(" ")){
			danbaoRuler.setText(carddesc);
		}
		phoneNumber= (EditText)this.findViewById(R.id.phone_number);
		getEditTextChangedListener(phoneNumber,"phonenumber");
		new AlertDialog.Builder(this)
		.setTitle("提示信息")
		.setMessage("预订此酒店需要填写担保信息")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				danbaoll.setVisibility(View.VISIBLE);
			}
		
		
		});
    	//提交订单
    	submitOrder = (Button)this.findViewById(R.id.submit_order);
		// isNeedDanbao first recomputes iscard from the current inputs; then name and phone are
		// required in that order, and when iscard holds, judegIsEmpty must pass before bindDate
		// runs.
		submitOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isNeedDanbao();
				if (livePerson.getText().toString().equalsIgnoreCase("")) {
					showalertdialog("提示信息","请输入入住人姓名");
					editTextgetFocus(livePerson);
				} else if (phoneNumber.getText().toString().equalsIgnoreCase("")) {
					showalertdialog("提示信息", "请输入手机号");
					editTextgetFocus(phoneNumber);
				}else if (iscard) {
					danbaoll.setVisibility(View.VISIBLE);
					 if(judegIsEmpty()){
						 bindDate();
					 }
				}else{
					bindDate();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Chooses the option list and the current text by flag, preselects the matching position, and
	 * on a tap writes the chosen label into the matching view and closes the dialog. Writing
	 * baoliuTime this way fires its watcher, which recalculates iscard. An unknown flag leaves
	 * arrayChoise as the list from the previous call.
	 */
	private void showAlertDialog(String title,String flag){
		String vnow = "";
		if (flag.equals("baoliu")) {
			arrayChoise = arraytime;
			vnow = baoliuTime.getText().toString();
		}else if(flag.equals("year")) {
			arrayChoise = year;
			vnow = effectiveYear.getText().toString();
		}else if(flag.equals("month")) {
			arrayChoise = month;
			vnow = effectiveMonth.getText().toString();
		}else if(flag.equals("certificatestyle3")) {
			arrayChoise = certificatesstyle2;
			vnow = certificatesStyle.getText().toString();
		}
		arrayIndex = BstUtil.inArray(vnow,arrayChoise);
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setSingleChoiceItems(arrayChoise,
				 arrayIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {  	
		
				if (flag.equals("baoliu")) {
					baoliuTime.setText(arrayChoise[which]);
					dialog.cancel();
				} else if(flag.equals("year")) {
					effectiveYear.setText(arrayChoise[which]);
					dialog.cancel();
				} else if(flag.equals("month")) {
					effectiveMonth.setText(arrayChoise[which]);
					dialog.cancel();
				}else if(flag.equals("certificatestyle3")) {
					certificatesStyle.setText(arrayChoise[which]);
					dialog.cancel();
				}
			}
		}).show();
	}
	/**
	 * Plain message box whose only button closes it; used for every validation prompt.
	 */
	private void showalertdialog(String title, String message) {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this)
			.setTitle(title).setMessage(message)
			.setPositiveButton("确定",null);
		aDialog.show();
	}
	/*
	 * 监听输入：限制手机号长度，并按房间数和最晚到店时间判断是否需要担保
	 */
	private void getEditTextChangedListener(EditText editText,final String flag){
	
		 // Only afterTextChanged acts on the text; onTextChanged just records the new text in temp
		 // for the phone-length check.
		 editText.addTextChangedListener(new TextWatcher() {  
			   private int selectionStart;  
			   private int selectionEnd;  
			   private CharSequence temp;  
			     
			    public void beforeTextChanged(CharSequence s, int start,  
			      int count, int after) {  
			
			   		
			    }  
			   
			    public void onTextChanged(CharSequence s, int start, int before,  
			      int count) {  
			     temp = s;   
			  
			    }  

			    public void afterTextChanged(Editable s) { 
			     
			    	// When the phone text exceeds telephonenumberLength, the character just before
			    	// the cursor is deleted and the cursor is clamped to the new length; e.g. a
			    	// 12th digit typed at the end with the cursor at 12 gives delete(11, 12),
			    	// leaving 11 digits.
			    	if(flag.equals("phonenumber")){
			    		int i = telephonenumberLength-s.length();
				    	selectionStart = phoneNumber.getSelectionStart();  
					     selectionEnd = phoneNumber.getSelectionEnd();   
					     if (temp.length() > telephonenumberLength) {   
					      s.delete(selectionStart-1, selectionEnd);  
					      int tempSelection=selectionEnd;  
					      phoneNumber.setText(s);  
					      phoneNumber.setSelection(Math.min(tempSelection, phoneNumber.length()));  
					      
					     }
					     
			    	}else if(flag.equals("roomnumber")){
			    		// iscard2 is a room-count threshold: with iscard2 "3", typing 3 or more
			    		// rooms shows the section and typing 2 hides it. An empty field counts as
			    		// 0.
			    		int iscard2int = Integer.parseInt(iscard2);
			    		String roomtext = roomNumber.getText().toString();
			    		int ic2value = roomtext.equals("") ? 0 : Integer.parseInt(roomtext);
			    		if(iscard2int > 0 && iscard2int <= ic2value){
			    			iscard = true;
			    			danbaoll.setVisibility(View.VISIBLE);
			    		}else{
			    			iscard = false;
			    			danbaoll.setVisibility(View.GONE);
			    			 
			    		}
			    	}else if(flag.equals("baoliutime")){
			    		// When iscard3 is 1, any label after the first in arraytime makes the
			    		// section required. Each watcher overwrites iscard on its own, and
			    		// isNeedDanbao combines all three rules again at submit time.
			    		int iscard3int = Integer.parseInt(iscard3);
			    		String ic3value = baoliuTime.getText().toString();
			    		int posi =  BstUtil.inArray(ic3value, arraytime);
			    		if(iscard3int == 1 && posi > 0  ){
			    			iscard = true;
			    			danbaoll.setVisibility(View.VISIBLE);
			    		}else{
			    			iscard = false;
			    			danbaoll.setVisibility(View.GONE);
			    			 
			    		}
			    	}
			    }  
			   });  
	}
	
	/**
	 * Turns "yyyy-MM-dd" into a month-day label without zero padding, e.g. "-03-05" becomes
	 * "3月5日". Unparseable input returns null, which then appears as "null" in the stay label.
	 */
	private String timeTransform(String time){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
		Date date = null;
		String re_time = null;
		try {
			date = sd.parse(time);
			re_time = sdf.format(date);
		} catch (ParseException e) {
			
		}
		return re_time;
	}
	
	/**
	 * Takes the absolute difference in milliseconds and divides by 86,400,000 with truncation, so
	 * argument order does not matter and any part-day is dropped. A parse failure returns 0.
	 */
	private long dateMinus(String time1,String time2){

		 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		   Date date1 ;
		   Date date2;
		   long chazhi = 0;
		   try {
			 date1 = sdf.parse(time1);
			 date2 = sdf.parse(time2);
			 long cha=Math.abs(date1.getTime() - date2.getTime());
			 chazhi = cha/(1000*60*60*24);
		   } catch (ParseException e) {

		   }
		   return chazhi;
	}
	/**
	 * iscard1 是否担保
	 * iscard2 满房间数量
	 * iscard3 是否需要担保
	 */
	private void isNeedDanbao(){
		// iscard becomes true if any rule holds: iscard1 is 1; the room count reaches a positive
		// iscard2 threshold (iscard2 "5" with 5 rooms gives true); or iscard3 is 1 and the arrival
		// label sits at position 1. An empty iscard2 or room field counts as 0.
		int iscard1int = Integer.parseInt(iscard1);
		int iscard2int = iscard2.equals("") ? 0 : Integer.parseInt(iscard2);
		int iscard3int = Integer.parseInt(iscard3);
		String roomnumbertext = roomNumber.getText().toString();
		int ic2int = roomnumbertext.equals("") ? 0 : Integer.parseInt(roomnumbertext);
		
		String ic3value = baoliuTime.getText().toString();
		int ic3int = BstUtil.inArray(ic3value, arraytime);
		iscard = false;
		if(iscard1int==1 || (iscard2int > 0 && iscard2int <= ic2int )|| (iscard3int == 1 && ic3int == 1))
		{
			iscard = true;
		}
	
	}
	/**
	 * Checks the card fields in a fixed order, stops at the first empty one, shows its message,
	 * focuses that field and returns false. The expiry and certificate-type pickers are not
	 * checked here.
	 */
	private Boolean judegIsEmpty(){
		Boolean v = true;
		if (scardNumber.getText().toString().equals("")) {
			showalertdialog("提示信息","请输入信用卡卡号");
			editTextgetFocus(scardNumber);
			v = false;
		} else if (cvv2Number.getText().toString().equals("")) {
			showalertdialog("提示信息","请输入CVV2码");
			editTextgetFocus(cvv2Number);
			v = false;
		} else if (cardUser.getText().toString().equals("")) {
			showalertdialog("提示信息","请输入信用卡持卡人姓名");
			editTextgetFocus(cardUser);
			v = false;
		} else if (certificatesNumber.getText().toString().equals("")) {
			showalertdialog("提示信息","请填写证件号码");
			editTextgetFocus(certificatesNumber);
			v = false;
		}
		return v;
	}
	
	/*
	 * 保存提交的数据
	 */
	private void bindDate(){
		
		// Reads the hotel and stay values from shared data and the user id from bstuserdata, using
		// "0" when none is stored. It then concatenates the query; only guest and puname go
		// through URLEncoder, and every other value is appended as typed.
		String hid = BstUtil.getShareData("bstchuxingdata", "hotelid", "", this);
		String hotel_come = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", this); //客户到店
		String hotel_leave = BstUtil.getShareData("bstchuxingdata", "hotel_leave", "", this);
		SharedPreferences bstuserdata = this.getSharedPreferences("bstuserdata", Context.MODE_PRIVATE);
		String bstuser_id = bstuserdata.getString("bstuser_id", "0");
		String username = livePerson.getText().toString();
		String phonenumber =phoneNumber.getText().toString();
		String baoliutimeshow = baoliuTime.getText().toString();
		// Maps the shown label back to its key through the parallel arrays; this relies on
		// baoliuTime holding one of the arraytime labels, which it does when set by onCreate or
		// the picker.
		String baoliutime =  arraytimekey[BstUtil.inArray(baoliutimeshow, arraytime)];
		String scardnumber =  scardNumber.getText().toString();
		String cvv2 =  cvv2Number.getText().toString();
		String carduser = cardUser.getText().toString();
		String certificatesnumber = certificatesNumber.getText().toString();
		String certificatestyle = getCertificateStyle();
		String effectiveyear = effectiveYear.getText().toString();
		String effectivemont = effectiveMonth.getText().toString();
		final String url = baseUrl + "zhuna/hotelorder.php?"
		+ "&hid=" + hid
		+ "&rid=" + rid
		+ "&pid=" + pid
		+ "&tm1=" + hotel_come
		+ "&tm2=" + hotel_leave
		+ "&bstuserid="+ bstuser_id
		+"&guest=" + URLEncoder.encode(username)
		+"&mobile=" + phonenumber
		+"&latetime="+ baoliutime
		+"&pucardno="+ scardnumber 
		+"&puyear="+effectiveyear
		+"&pucode="+cvv2
		+"&pumonth="+effectivemont
		+"&puname="+URLEncoder.encode(carduser)
		+"&puidtype="+certificatestyle
		+"&puidno="+certificatesnumber
		;
		// The request runs off the main thread. parseJson fills orderId and error before
		// sendMessage, so the handler sees the values from this response.
		final Thread downloadThread = new Thread() {
			public void run() {
				String resultData = HttpDownloader.download(url);
				
				parseJson(resultData);
				Message msg = new Message();
				
				bindHandler.sendMessage(msg);
				
			}
		};
		downloadThread.start();
	
		// The button stays disabled until bindHandler re-enables it, so a second submission cannot
		// start while a request is pending.
		submitOrder.setText("数据提交中...");
		submitOrder.setEnabled(false);
	
	}
	
	/**
	 * Clears orderId, then walks the top-level object keys, takes orderid and error as strings and
	 * skips every other value. Any exception stops parsing quietly and keeps whatever was read up
	 * to that point.
	 */
	private void parseJson(String str) {
		orderId = null;
		JsonReader reader = new JsonReader(new StringReader(str));
		
		try {
				reader.beginObject(); //开始解析
			while (reader.hasNext()) { //判断是否有下一个
				String name = reader.nextName();
				if (name.equals("orderid")) {
					String oriderid = reader.nextString();
					if(oriderid != null ){
						orderId = oriderid;
					}
					
				} else if (name.equals("error")) {
					error = reader.nextString();
				}else  {
					reader.skipValue(); //略过当前
				}
			}
			reader.endObject();
		} catch (Exception e) {
		}
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread. A null, "0", "null" or empty orderId counts as failure and shows error. Otherwise
	 * the order is saved. Both paths restore the submit button.
	 */
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> mapdata = new HashMap<String, String>();
			
			String inTime = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", HotelOrderDetail.this);
			String outTime = BstUtil.getShareData("bstchuxingdata", "hotel_leave", "", HotelOrderDetail.this);
			// Built from the raw "yyyy-MM-dd" stay dates joined by "至".
			String time =  inTime + "至" + outTime;
			if(orderId == null || orderId.equalsIgnoreCase("0") || orderId.equalsIgnoreCase("null") || orderId.equalsIgnoreCase("")){
				Toast.makeText(HotelOrderDetail.this, "预订失败。" + error, Toast.LENGTH_LONG).show();
			}else{
				savejdorder(nameHotel,fangxing,orderId,time);
				Toast.makeText(HotelOrderDetail.this, "订单提交成功,您可以点击查看订单按钮查看详细信息", Toast.LENGTH_LONG).show();
			} 
			submitOrder.setText("提交订单");
			submitOrder.setEnabled(true);
		}
	};
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	String fangxing;
	String nameHotel;
	private String orderId;
	String error;
	/**
	 * 保存预订酒店的订单信息
	 * 格式： 酒店名称_房型_订单号_到店离店时间
	 */
	public void savejdorder(String tv_hotelname, String room_typename, String order_id,String oderdate ){
		String orderdatain = tv_hotelname + "_" + room_typename + "_" + order_id  + "_" + oderdate;
		SharedPreferences bstjdorderdata = getSharedPreferences("bstjdorderdata", Context.MODE_PRIVATE);
		String bstjdorder = bstjdorderdata.getString("bstjdorder", "");
		if(BstUtil.hisExist(orderdatain,bstjdorder)==false){
		 SharedPreferences.Editor bstjdordereditor = bstjdorderdata.edit();
			 if(bstjdorder.equalsIgnoreCase("")){
				 bstjdordereditor.putString("bstjdorder",orderdatain);
			 }else{
				 bstjdordereditor.putString("bstjdorder",orderdatain  + "," + bstjdorder);
			 }
			 bstjdordereditor.commit();
		 }
	}

	/**
	 * Makes the field focusable in touch mode before requesting focus, so the cursor jumps to the
	 * field named in the validation message.
	 */
	private void editTextgetFocus(EditText editText){
		editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
       
	}
	
	/**
	 * When the text matches no label, the previous certificateSty is returned, and that is null
	 * until a label has matched once.
	 */
	private String getCertificateStyle(){
		String str = certificatesStyle.getText().toString();
		if(str.equals("身份证")){
			certificateSty = "0";
		}else if(str.equals("护照")){
			certificateSty = "1";
		}else if(str.equals("其他")){
			certificateSty = "2";
		}
		return certificateSty;
	}
	
  }

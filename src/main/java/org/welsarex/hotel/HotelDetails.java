/*
 * Shows one hotel's details and its bookable rooms for a check-in and check-out date kept in the
 * shared "bstchuxingdata" store. onCreate sets default dates, wires the views and calls bindData.
 * bindData's worker thread downloads the hotel JSON and has parseJson spread it into fields, the
 * store and the room list. It then posts to bindSheshiHandler for the hotel section and to
 * bindFangyuanHandler for the room rows. Picking a date in DateInput stores it, and dateJudge
 * checks the pair; when the pair is valid, bindFangyuanData refetches and redraws only the rooms.
 * The worker threads reach views only through these handlers or runOnUiThread.
 */
package org.welsarex.hotel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.HttpDownloader;
import org.welsarex.baishitong.R;
import org.welsarex.imgloader.AsynImageLoader;
import org.welsarex.nearby.MapResult;

public class HotelDetails extends Activity{
	private TextView hotel_name;
	private ImageView hotel_picture;
	private RelativeLayout contentDetail;   
	private TextView haopinglv;
	private LinearLayout fangyuanll;
	private ImageView toBack;
	/**
	 * The hotel id and both dates are appended to this prefix as query parameters by bindData and
	 * bindFangyuanData.
	 */
	private String baseUrl = "http://wap.youhubst.com/zhuna/hotelinfo.php?hid=";
	/**
	 * Holds one map per room, keyed by the names parseJson puts (rid, roomName, price, status and
	 * others). bindFangyuanData replaces it before a refetch, while bindData appends to the
	 * initial empty list.
	 */
	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private String hotelId = "";
	private String inTime = "";
	private String outTime = "";
	private String address = "";
	private String shangquan = "";
	private String xingji = "";
	private String service = "";
	/**
	 * Stays 0 until parseJson reads a non-empty value; the map click reads both coordinates at
	 * click time, not at bind time.
	 */
	private  float baidu_lat = 0;
	private  float baidu_lng = 0;
	/**
	 * Used as the opening year in the facility line whenever the response has no non-empty kaiye.
	 */
	private String kaiye = "2007";
	private RelativeLayout mapAbout;
	/**
	 * Carries a room's area from its area key to its floor key, so the floor text uses whatever
	 * area was read last, even one from an earlier room.
	 */
	private String roomArea;
	private TextView inDateMonDay;
	private TextView outDateMonDay;
	private AsynImageLoader asynImageLoader = new AsynImageLoader();
	private String datenow = "";
	private LinearLayout loadWaitll;
	private TextView noroomprompt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_detail);
	
		//--------------根据id绑定控件----------
		hotel_name = (TextView)findViewById(R.id.hotel_name);
		hotel_picture = (ImageView)findViewById(R.id.hotel_picture);
		contentDetail = (RelativeLayout)findViewById(R.id.telephone_facility);
		mapAbout = (RelativeLayout)findViewById(R.id.detail_address);
		fangyuanll = (LinearLayout)findViewById(R.id.fangyuang_linearlay);
		// Dates are kept in the store as yyyy-MM-dd strings, the format that getWantDate and
		// dateMinus parse.
		hotelId = BstUtil.getShareData("bstchuxingdata", "hotel_id", "", HotelDetails.this);
		inTime = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", HotelDetails.this);
		outTime =BstUtil.getShareData("bstchuxingdata", "hotel_leave", "", HotelDetails.this);
		haopinglv  = (TextView)findViewById(R.id.review_score);
		loadWaitll = (LinearLayout)findViewById(R.id.loading);
		inDateMonDay = (TextView)findViewById(R.id.in_date);
		outDateMonDay = (TextView)findViewById(R.id.out_date);
		noroomprompt = (TextView)findViewById(R.id.no_room_prompt);
		datenow = BstUtil.getDate(0, "");
		// With no stored check-in, the offset-0 date (the same value this class compares against
		// as today) is used and saved, so later store reads see it too.
		if("".equalsIgnoreCase(inTime)){
			inTime = BstUtil.getDate(0, "");
			BstUtil.setShareData("bstchuxingdata", "hotel_come", inTime, HotelDetails.this);
		}
		// Check-out defaults to the offset-1 date and is saved the same way, giving a one-night
		// stay for which dateMinus(in, out) is 1.
		if("".equalsIgnoreCase(outTime)){
			outTime = BstUtil.getDate(1, "");
			BstUtil.setShareData("bstchuxingdata", "hotel_leave", outTime, HotelDetails.this);
		}
		toBack = (ImageView)findViewById(R.id.to_back);
		toBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
					
				finish();
			}
		});
		
		haopinglv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(HotelDetails.this, HotelComment.class);
						startActivity(intent);
				}
		});
	
		// If a stored date does not parse, getWantDate returns null and the label is left empty.
		String datemdIn = getWantDate(inTime);
		String datemdOut = getWantDate(outTime);
		inDateMonDay.setText(datemdIn);
		outDateMonDay.setText(datemdOut);
		
		inDateMonDay.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					DateInput("in");
					
			}
		});
	outDateMonDay.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					DateInput("out");
			}
		});
		
		bindData();
	}
	
	/**
	 * Runs the first load: the download and parse happen off the UI thread, and the views are
	 * updated only through the two handlers or runOnUiThread.
	 */
	private void bindData(){
		Thread downloadThread = new Thread(){
			public void run(){
				// Uses the inTime and outTime fields as set in onCreate, not values re-read from
				// the store.
				String url = baseUrl + hotelId + "&intime=" + inTime + "&outtime=" + outTime;
				String resultData = HttpDownloader.download(url);
				// parseJson appends rooms to the current list without clearing it first.
				parseJson(resultData);
				Message msg1 = new Message();
				// The hotel section is filled in every time, whatever the date check below
				// decides.
				bindSheshiHandler.sendMessage(msg1);
				String time1 = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", HotelDetails.this);
				 String nowDate = BstUtil.getDate(0, "");
				 // dateMinus(today, check-in) >= 0 means check-in is today or later. For example,
				 // check-in two days ahead gives 2 and the rooms are bound, while one day back
				 // gives -1 and the prompt is shown instead.
				 if(dateMinus(nowDate, time1) >= 0){
					 Message msg2 = new Message();
				    bindFangyuanHandler.sendMessage(msg2); 
				 }else{
					 // views may only be touched on the UI thread
					 runOnUiThread(new Runnable(){
						 public void run(){
							 fangyuanll.setVisibility(View.GONE);
							 noroomprompt.setVisibility(View.VISIBLE);
							 noroomprompt.setText("入住时间至少需从今天开始");
						 }
					 });
				 }
		   }
		};
		downloadThread.start();
		
	}
	
	/**
	 * Fills the hotel section on the UI thread. It reads the name, picture and rating from the
	 * store and the other values from fields that parseJson set before the message was sent.
	 */
	private Handler bindSheshiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			 try {
				 
				String pictureUrl = BstUtil.getShareData("bstchuxingdata", "pictureUrl", "", HotelDetails.this);
				final String hotelname = BstUtil.getShareData("bstchuxingdata", "hotelname", "", HotelDetails.this);
				String haoping = BstUtil.getShareData("bstchuxingdata", "haopinglv", "", HotelDetails.this);
				hotel_name.setText(hotelname);
				// An empty URL means there is no picture or a "nophoto" one, so the view keeps its
				// layout image.
				if(!pictureUrl.equalsIgnoreCase(""))
					asynImageLoader.showImageAsyn(hotel_picture, pictureUrl, R.drawable.hoteldefault);
				// A rating of "--" shows the no-reviews text; any other value is shown as a
				// percentage that opens HotelComment when tapped.
				if(!"--".equals(haoping)){
					haopinglv.setText("好评率：" + haoping + "% >");
				}else
					haopinglv.setText("暂无评论");
				
				contentDetail.setOnClickListener(new OnClickListener() {	
					public void onClick(View arg1) {
						Intent intent = new Intent();
						intent.setClass(HotelDetails.this, HotelDetailInfo.class);
						startActivity(intent);
					}
				});
				// The listener is set only after the data arrives, so a tap before loading
				// finishes does nothing.
				mapAbout.setOnClickListener(new OnClickListener() {		
					public void onClick(View arg1) {
						Intent intent = new Intent();
						intent.putExtra("lat", baidu_lat);
						intent.putExtra("lng", baidu_lng);
						intent.putExtra("name", hotelname);
						intent.setClass(HotelDetails.this,MapResult.class);
						startActivity(intent);
					}
					
				});
				TextView kaiye_tel = (TextView)findViewById(R.id.kaiye_tel);
				// Shows the opening year with the star text from the response.
				kaiye_tel.setText("开业于 " + kaiye + " 年　" + xingji);
				TextView jiudian_sheshi = (TextView)findViewById(R.id.jiudian_sheshi);
				// An empty service string leaves the layout's text as it is.
				if(!service.equalsIgnoreCase(""))
					jiudian_sheshi.setText("酒店设施：" + service);
				TextView xiangxi_address = (TextView)findViewById(R.id.xiangxi_address);
				xiangxi_address.setText(address);
				TextView chuxing_detail = (TextView)findViewById(R.id.chuxing_detail);
				chuxing_detail.setText("商圈：" + shangquan);	
				// Hiding the loading view comes last. Any exception above is swallowed and skips
				// this step, so the loading view stays visible.
				loadWaitll.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Rebuilds the room rows from list. Rows whose status is "0" open HotelOrderDetail with that
	 * room's fields; all others get a gray button. If the list is empty, the no-rooms prompt is
	 * shown instead.
	 */
	private Handler bindFangyuanHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			try {
			// Clearing first keeps a refetch from stacking new rows under the old ones.
			fangyuanll.removeAllViews();
				Map<String, Object> map = new HashMap<String, Object>();
					
			 if(list.size() > 0){
				 int m = list.size();
				 for(int i = 0; i < m; i++){
					 map = list.get(i);
					 final String rid = (String)map.get("rid");
					 // Entries without a room id get no row.
					 if(rid == null || rid.equalsIgnoreCase(""))
						 continue;
					 final View view = LayoutInflater.from(HotelDetails.this).inflate(R.layout.hoteldetail_fangyuan_detail, null);
					 TextView leixing = (TextView)view.findViewById(R.id.fangjian_leixing);
					 TextView info = (TextView)view.findViewById(R.id.fangjian_info);
					 TextView jiaqian = (TextView)view.findViewById(R.id.fangjian_jiaqian);
					 TextView yuding = (TextView)view.findViewById(R.id.fangjian_yuding);
					 final String roomName = (String)map.get("roomName");
					 final String network = (String)map.get("network");
					 final String bed = (String)map.get("bed");
					 final String floorArea = (String)map.get("floorArea");
					 String status = (String)map.get("status");
					 final String price = (String)map.get("price");
					 final String planid = (String)map.get("planid");
					 final String carddesc = (String)map.get("carddesc");
					 final String iscard1 = (String)map.get("iscard1");
					 final String iscard2 = (String)map.get("iscard2");
					 final String iscard3 = (String)map.get("iscard3");
					 final String ic3_start = (String)map.get("ic3_start");
					 final String ic3_end = (String)map.get("ic3_end");
					 // The dates are captured when the rows are built. A later date change leads
					 // dateJudge to refetch and rebuild the rows with the new values.
					 final String time1 = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", HotelDetails.this);
					 final String time2 = BstUtil.getShareData("bstchuxingdata", "hotel_leave", "", HotelDetails.this);
					 BstUtil.getDate(0, "");
					leixing.setText(roomName);
					info.setText(floorArea + "\n" + network + "\n" + bed);
					jiaqian.setText(price);
					// A room map without "status" throws here, and the catch below hides the whole
					// list behind the no-rooms prompt.
					if(status.equalsIgnoreCase("0")){
						view.setOnClickListener(new OnClickListener() {						
							public void onClick(View v) {
								// Check-out must be at least one day after check-in; a one-night
								// stay gives 1 and passes, while equal dates give 0 and show the
								// toast.
								if(dateMinus(time1, time2) > 0){
									Intent intent = new Intent();
									intent.putExtra("roomid", rid);
									intent.putExtra("roomname", roomName);
									intent.putExtra("network", network);
									intent.putExtra("bed", bed);
									intent.putExtra("floorarea", floorArea);
									intent.putExtra("price", price);
									intent.putExtra("planid", planid);
									intent.putExtra("carddesc", carddesc);
									intent.putExtra("iscard1", iscard1);
									intent.putExtra("iscard2", iscard2);
									intent.putExtra("iscard3", iscard3);
									intent.putExtra("ic3_start", ic3_start);
									intent.putExtra("ic3_end", ic3_end);
									intent.setClass(HotelDetails.this, HotelOrderDetail.class);
									startActivity(intent);
								}else{
									Toast.makeText(HotelDetails.this, "离店时间需大于入店时间", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else{
						// Rooms that are not bookable get a gray button and no click listener.
						yuding.setTextColor(0xff333333);
						yuding.setBackgroundResource(R.drawable.graybtn);
					}
					fangyuanll.addView(view);
				}
			fangyuanll.setVisibility(View.VISIBLE);
			noroomprompt.setVisibility(View.GONE);
			 }else{
				 noroomprompt.setText("暂无房源信息");
				 fangyuanll.setVisibility(View.GONE);
				 noroomprompt.setVisibility(View.VISIBLE);
			 }
			} catch (Exception e) {
				 // Any failure while building the rows falls back to the same state as an empty
				 // list.
				 noroomprompt.setText("暂无房源信息");
				 fangyuanll.setVisibility(View.GONE);
				 noroomprompt.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Refetches the rooms for a new date pair. Unlike bindData, it skips the hotel handler and
	 * swaps in a fresh list.
	 */
	private void bindFangyuanData(final String intime,final String outime){
		Thread downloadThread = new Thread(){
			public void run(){
				String url = baseUrl + hotelId + "&intime=" + intime + "&outtime=" + outime;
				String resultData = HttpDownloader.download(url);
				// A new list replaces the field before parsing, so rooms from the earlier dates do
				// not remain.
				list = new ArrayList<Map<String,Object>>();
				parseJson(resultData);
				Message msg = new Message();
				bindFangyuanHandler.sendMessage(msg);			     
		   }
		};
		downloadThread.start();
		
	}
	
	/**
	 * Streams the response with Gson's JsonReader. Only the "reqdata" object under the root is
	 * read; its simple keys go to fields or the shared store, and its "room" array becomes maps
	 * appended to list.
	 */
	private void parseJson(String json) {	
		JsonReader reader = new JsonReader(new StringReader(json));
		try{
		  reader.beginObject();
		  while(reader.hasNext()){
			    final String name = reader.nextName();
			    // Other top-level keys are skipped whole, which keeps the reader positioned for
			    // the next name.
			    if(name.equals("reqdata")){
			    	reader.beginObject();
			    	while(reader.hasNext()){
			    		final String name2 = reader.nextName();
			    		if(name2.equals("hotelname")){
			    			final String hotelname = reader.nextString();
			    			BstUtil.setShareData("bstchuxingdata", "hotelname", hotelname, HotelDetails.this);
			    		}else if(name2.equals("id")){
			    			final String id = reader.nextString();
			    			BstUtil.setShareData("bstchuxingdata", "hotelid", id, HotelDetails.this);
			    		}else if(name2.equals("address")){
			    			address = reader.nextString();
			    		}else if(name2.equals("content")){
			    			final String content = reader.nextString();
			    			BstUtil.setShareData("bstchuxingdata", "content", content, HotelDetails.this);
			    		}else if(name2.equals("service")){
			    			service = reader.nextString();
			    			BstUtil.setShareData("bstchuxingdata", "service", service, HotelDetails.this);
			    		}else if(name2.equals("kaiye")){
			    			final String kai = reader.nextString();
			    			if(!kai.equalsIgnoreCase("")){
			    				// Only the text before the first hyphen is kept as the year.
			    				String [] kaiArray = kai.split("-");
				    			kaiye = kaiArray[0];
			    			}
			    		}else if(name2.equals("esdname")){
			    			shangquan = reader.nextString();
			    		}else if(name2.equals("traffic")){
			    			final String traffic = reader.nextString();	
			    			BstUtil.setShareData("bstchuxingdata", "traffic", traffic, HotelDetails.this);
			    		}else if(name2.equals("picture")){
			    			final String picture = reader.nextString();
			    			// The URL is switched to a larger size variant; a URL containing
			    			// "nophoto" is stored as empty so the default image stays.
			    			String pictureUrl = picture.replace("160x120", "500x375");
                            if(pictureUrl.contains("nophoto")){
                            	pictureUrl = "";
                            }
			    			BstUtil.setShareData("bstchuxingdata", "pictureUrl", pictureUrl, HotelDetails.this);
			    		}else if(name2.equals("baidu_lat")){
			    			final String lat = reader.nextString();
			    			// A non-numeric value throws in parseFloat. The catch at the end then
			    			// stops the rest of the parse, and whatever was already read is kept.
			    			if(!lat.equalsIgnoreCase("") && lat != null){
			    				baidu_lat = Float.parseFloat(lat);
			    			}
			    		}else if(name2.equals("baidu_lng")){
			    			final String lng = reader.nextString();
			    			if(!lng.equalsIgnoreCase("") && lng != null){
			    				baidu_lng = Float.parseFloat(lng);
			    			}
			    		}else if(name2.equals("teshe")){
			    			final String teshe = reader.nextString();
			    			BstUtil.setShareData("bstchuxingdata", "tese", teshe, HotelDetails.this);
			    		}else if(name2.equals("star")){
			    			xingji = reader.nextString();
			    		}else if(name2.equals("haoping")){
			    			final String haoping = reader.nextString();
			    			BstUtil.setShareData("bstchuxingdata", "haopinglv", haoping, HotelDetails.this);
			    		}else if(name2.equals("room")){	
			    			 // Each element is an object; every recognised key is copied into its
			    			 // own map, and the map is added to list after the object closes.
			    			 reader.beginArray();
					    		while(reader.hasNext()){
					    			reader.beginObject();
					    			final Map<String, Object> map2 = new HashMap<String, Object>();
					    			while(reader.hasNext()){
					    				 final String name3 = reader.nextName(); 
					    			     if(name3.equals("rid")){
					    				    final String rid = reader.nextString();
					    				    map2.put("rid", rid);
					    			    }else if(name3.equals("name")){
						    				final String roomName = reader.nextString();
						    				map2.put("roomName", roomName);
						    			}else if(name3.equals("bed")){
						    				final String bed = reader.nextString();
						    				map2.put("bed", bed);
						    			}else if(name3.equals("area")){
						    				 // The area is not stored under a key of its own; it
						    				 // only feeds the floor text built below.
						    				 roomArea = reader.nextString();
						    			}else if(name3.equals("floor")){
						    				final String floor = reader.nextString();
						    				// Builds text like "5层，20平方米" from floor "5" and area
						    				// "20"; if floor comes before area in an object, the
						    				// area of an earlier room (or null) is used.
						    				map2.put("floorArea", floor + "层，" + roomArea + "平方米");
						    			}else if(name3.equals("status")){
						    				final String status = reader.nextString();
						    				map2.put("status", status);
						    			}else if(name3.equals("avail")){
						    				final String avail = reader.nextString();
						    				map2.put("avail", avail);
						    			}else if(name3.equals("adsl")){
						    				final String ads1 = reader.nextString();
						    				map2.put("network", "网络：" + ads1);
						    			}else if(name3.equals("price")){
						    				final String price = reader.nextString();
						    				// Price is kept as display text with the yuan sign in
						    				// front.
						    				map2.put("price", "￥" + price);
						    			}else if(name3.equals("planid")){
						    				final String planid = reader.nextString();
						    				map2.put("planid", planid);
						    				// Each room overwrites the stored planid, so after the
						    				// parse the store holds the last room's value.
						    				BstUtil.setShareData("bstchuxingdata", "planid", planid, HotelDetails.this);
						    			}else if(name3.equals("carddesc")){
						    				final String carddesc = reader.nextString();
						    				map2.put("carddesc", carddesc);
						    			}else if(name3.equals("iscard1")){
						    				final String iscard1 = reader.nextString();
						    				map2.put("iscard1", iscard1);
						    			}else if(name3.equals("iscard2")){
						    				final String iscard2 = reader.nextString();
						    				map2.put("iscard2", iscard2);
						    			}else if(name3.equals("iscard3")){
						    				final String iscard3 = reader.nextString();
						    				map2.put("iscard3", iscard3);
						    			}else if(name3.equals("ic3_start")){
						    				final String ic3_start = reader.nextString();
						    				map2.put("ic3_start", ic3_start);
						    			}else if(name3.equals("ic3_end")){
						    				final String ic3_end = reader.nextString();
						    				map2.put("ic3_end", ic3_end);
						    			}else
						    			   reader.skipValue();
					    			}
					    			reader.endObject();
					    			list.add(map2);
					    		}
					    		reader.endArray();			    
			    		}
			    		else
			    			reader.skipValue();
			    	}
			    	reader.endObject();
			    }else{
			    	reader.skipValue();
			    }
		     }
		    
		  reader.endObject();
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		 return;
	}
	@Override
    protected void onDestroy() {
	  
	super.onDestroy();
    }
    @Override
    protected void onPause() {
    	
    	super.onPause();
    }
    /**
     * Turns a yyyy-MM-dd string into the unpadded month and day, with the weekday name (in the
     * default locale) on a second line. It returns null if the input does not parse.
     */
    public  String getWantDate(String dateText){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		SimpleDateFormat sdf2 = new SimpleDateFormat("M月d日\nE"); 
		Date tempDate = null;
    	try {
    		tempDate = sdf.parse(dateText);
    		dateText = sdf2.format(tempDate);
		} catch (ParseException e) {
			dateText = null;
		}
		return dateText;   	
    } 
    /**
     * Opens a date picker for check-in ("in") or check-out ("out"), set to the stored date. A
     * picked date is formatted, shown, saved to the store and then checked by dateJudge.
     */
    public void DateInput(final String idnow) {
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		String dateuse = "";
		if(idnow.equalsIgnoreCase("in")){
			// The stored value is read with the field as its default, so a date picked earlier is
			// preferred over the one from onCreate.
			dateuse = BstUtil.getShareData("bstchuxingdata", "hotel_come", inTime, HotelDetails.this);
		}else if(idnow.equalsIgnoreCase("out")){
			dateuse = BstUtil.getShareData("bstchuxingdata", "hotel_leave", outTime, HotelDetails.this);
		}
		try {
				// If the string does not parse, date keeps the current time and the picker opens
				// there.
				date = sdfInput.parse(dateuse);
			} catch (ParseException e) {
			}
		calendar.setTime(date);
		String pattern = "00";//保持dd为两位数
		// The "00" pattern pads the month and day to two digits so the stored string matches
		// yyyy-MM-dd.
		final DecimalFormat df = new DecimalFormat(pattern);
		DatePickerDialog.OnDateSetListener listener=new DatePickerDialog.OnDateSetListener() {//设置DatePickerDialog控件对话框的监听器
			public void onDateSet(DatePicker datePicker, int year,int month, int dayOfMonth){
				// The picker's month is zero-based, hence the +1; for example, month 2 and day 5
				// become "-03-05".
				datenow = year + "-" + df.format((month + 1)) + "-" + df.format(dayOfMonth);
				String nowdate = getWantDate(datenow);
				if(idnow.equalsIgnoreCase("in")){
					inDateMonDay.setText(nowdate);
					// The store is written before dateJudge runs, because dateJudge reads both
					// dates back from the store.
					BstUtil.setShareData("bstchuxingdata", "hotel_come", datenow, HotelDetails.this);
					dateJudge("in");
				}else if(idnow.equalsIgnoreCase("out")){
					outDateMonDay.setText(nowdate);
					BstUtil.setShareData("bstchuxingdata", "hotel_leave", datenow, HotelDetails.this);
					dateJudge("out");
				}
		}
		};
		// The picker starts at the year, zero-based month and day taken from the parsed date.
		DatePickerDialog dpDialog = new SetTitleDatePickerDialog(this, listener,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Any other flag builds the dialog but never shows it.
		if(idnow.equalsIgnoreCase("in")){
			dpDialog.setTitle("请选择入店时间");
			dpDialog.show();
		}
		else if(idnow.equalsIgnoreCase("out")){
			dpDialog.setTitle("请选择离店时间");
			dpDialog.show();
		}		
	}
	
	/**
	 * Dialog used by DateInput so that the title given there stays on screen.
	 */
	class SetTitleDatePickerDialog extends DatePickerDialog implements DatePicker.OnDateChangedListener {

		public SetTitleDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * The empty body replaces the base dialog's date-change handling, so changing the date
		 * does not touch the title set in DateInput.
		 */
		public void onDateChanged(DatePicker view, int year, int month, int day) {

		}
	}// 用于在datepicker万能对话框上显示标题
	
	/**
	 * Checks the stored pair after a pick: check-in must be today or later and check-out strictly
	 * after check-in. Only then does it show the loading text and refetch the rooms.
	 */
	public void dateJudge(String flag){
		String time1 = BstUtil.getShareData("bstchuxingdata", "hotel_come", "", HotelDetails.this);
		 String time2 = BstUtil.getShareData("bstchuxingdata", "hotel_leave", "", HotelDetails.this);
		 String nowDate = BstUtil.getDate(0, "");
		if(dateMinus(nowDate, time1) >= 0){
			if(dateMinus(time1, time2) <= 0){
				// An invalid pair after changing check-in gives no toast; the user finds out only
				// when picking check-out or tapping a room.
				if(!flag.equals("in"))
					Toast.makeText(HotelDetails.this, "离店时间需大于入店时间", Toast.LENGTH_SHORT).show();
			}else{
				noroomprompt.setText("信息加载中...");
				fangyuanll.setVisibility(View.GONE);
				noroomprompt.setVisibility(View.VISIBLE);
				// The rows stay hidden until bindFangyuanHandler shows them again.
				bindFangyuanData(time1, time2);
			}
		}else{
			 fangyuanll.setVisibility(View.GONE);
			 noroomprompt.setVisibility(View.VISIBLE);
			 noroomprompt.setText("入住时间至少需从今天开始");
		}
	}
	
	/**
	 * Returns the whole days from time1 to time2, which is negative when time2 is earlier.
	 */
	public long dateMinus(String time1, String time2){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long chazhi = 0;
		try {
			Date  indattd=sdf.parse(time1);      
			Date  outdattd=sdf.parse(time2);   
			long  lindate=indattd.getTime();     
			long  loutdate=outdattd.getTime();     
			// 24*60*60*1000 is 86,400,000 ms, so dates three days apart give 3. If either string
			// fails to parse, the result stays 0, which passes the callers' >= 0 check but fails
			// their > 0 check.
			chazhi=(loutdate-lindate)/(24*60*60*1000);
		} catch (Exception e) {
		}
		return chazhi;
	}
}

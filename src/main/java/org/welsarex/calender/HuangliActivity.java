/*
 * Shows an almanac page for one date. The scheTime extra, in 年月日 form, is split into year_c,
 * month_c and day_c; setDate fills the weekday and lunar lines through LunarCalendar, and
 * setYjshow loads seven entries from a local database through BusUtils. Tapping the date opens a
 * picker that rebuilds scheTime and reruns both. scheTime and the three numbers must stay in step,
 * because setDate parses the string while the lunar lookups use the numbers.
 */
package org.welsarex.calender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.welsarex.baishitong.R;
import org.welsarex.gongjiao.BusUtils;

public class HuangliActivity extends Activity {

	private TextView txt, hl_date1,hl_date2,hl_date3;
	private TextView hl_d1,hl_d2,hl_d3,hl_d4,hl_d5,hl_d6,hl_d7;
	private String scheTime = "";
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;

	private LunarCalendar lc;
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cal_almanac);
		lc = new LunarCalendar();
		scheTime = this.getIntent().getStringExtra("scheTime");
		// For example 2012年03月05日 becomes 2012-03-05 and splits into 2012, 03 and 05, which parse
		// to 2012, 3 and 5.
		String datearr[] = scheTime.replace("年","-").replace("月","-").replace("日","").split("-");
		year_c = Integer.parseInt(datearr[0]);
		month_c = Integer.parseInt(datearr[1]);
		day_c = Integer.parseInt(datearr[2]);
		txt = (TextView) findViewById(R.id.cal_almanac_rq);
		txt.setText(scheTime);
		
		 hl_date1= (TextView) findViewById(R.id.hl_date1);
		 hl_date2= (TextView) findViewById(R.id.hl_date2);
		 hl_date3= (TextView) findViewById(R.id.hl_date3);
		 
		 hl_d1= (TextView) findViewById(R.id.hl_d1);
		 hl_d2= (TextView) findViewById(R.id.hl_d2);
		 hl_d3= (TextView) findViewById(R.id.hl_d3);
		 hl_d4 = (TextView) findViewById(R.id.hl_d4);
		 hl_d5= (TextView) findViewById(R.id.hl_d5);
		 hl_d6= (TextView) findViewById(R.id.hl_d6);
		 hl_d7= (TextView) findViewById(R.id.hl_d7);
		 
		 setDate();
		 
		 setYjshow();//宜忌显示
		 
		 Button cal_back = (Button)findViewById(R.id.cal_back);
		 cal_back.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				HuangliActivity.this.finish();
				Intent intent=HuangliActivity.this.getIntent();
				// The launching intent is reused unchanged, so Detailed gets the original
				// scheTime, not a date picked here.
				intent.setClass(HuangliActivity.this, org.welsarex.calender.Detailed.class);
				HuangliActivity.this.startActivity(intent);
			}	
		});
		 
		txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTopDate();
			}
		});
	}

	/**
	 * setDate cuts this string at fixed positions, so its layout of year digits, 年, month name and
	 * day matters.
	 */
	public String getLunarDate1() {
		String lunarDay = getLunarDay(year_c, month_c, day_c);
		String lunarYear = String.valueOf(lc.getYear());
		String lunarMonth = lc.getLunarMonth();
		return lunarYear + "年" + lunarMonth + lunarDay;
	}

	public String getLunarDay(int year, int monthOfYear, int dayOfMonth) {
		String lunarDay = lc.getLunarDate(year, monthOfYear, dayOfMonth, true,
				true);
		// Text with 月 as its second character is treated as the first day of a month and shown as
		// 初一.
		if (lunarDay.substring(1, 2).equals("月")) {
			lunarDay = "初一";
		}
		return lunarDay;
	}

	public void setTopDate() {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Dates outside this range only show an error dialog and leave the page unchanged.
				if (year >= 1901 && year <= 2049) {
					year_c = year;
					// DatePicker months count from zero, so one is added here and subtracted when
					// seeding the picker.
					month_c = monthOfYear + 1;
					day_c = dayOfMonth;
					String pattern = "00";
					// Two-digit padding keeps scheTime in the yyyy年MM月dd日 form setDate parses;
					// March 5 becomes 03月05日.
					DecimalFormat df = new DecimalFormat(pattern);
					scheTime = year_c + "年" + df.format(month_c) + "月"
							+ df.format(day_c) + "日";
					txt.setText(scheTime);
					setDate();
					setYjshow();
				} else {
					new AlertDialog.Builder(HuangliActivity.this)
							.setTitle("错误日期")
							.setMessage("跳转日期范围(1901/1/1-2049/12/31)")
							.setPositiveButton("确认", null).show();
				}
			}
		}, year_c, month_c - 1, day_c).show();
	}

	public void setDate(){
		String dayNames[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance();
		java.util.Date date = new java.util.Date();
		try {
			// If parsing fails, date keeps the current time, so today's weekday is shown.
			date = sdfInput.parse(scheTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes dayNames.
		int dayOfWeek = Math.max(0, calendar.get(Calendar.DAY_OF_WEEK) - 1);
		String week=dayNames[dayOfWeek];
		String lunar_d = getLunarDate1();
		// The offset fed to cyclicalm is the lunar year - 1900 + 36; 2012 gives 148.
		int num = lc.getYear()-1900+36;
		// With a four-digit year and 年 at index 4, a two-character month name puts 月 at index 6
		// and a three-character one at 7; the month slice starts at 年 and the rest is the day. If
		// neither matches, nothing is updated.
		if (lunar_d.substring(6,7).toString().trim().equals("月")) {
			hl_date3.setText(getLunarDate1().substring(7));
			String lunar_month = lunar_d.substring(4,7);
			hl_date2.setText(week);
			hl_date1.setText(LunarCalendar.cyclicalm(num)+lunar_month);
		}else if(lunar_d.substring(7,8).toString().trim().equals("月")){
			hl_date3.setText(getLunarDate1().substring(8));
			String lunar_month = lunar_d.substring(4,8);
			hl_date2.setText(week);
			hl_date1.setText(LunarCalendar.cyclicalm(num)+lunar_month);
		}

	}
	
	public void setYjshow(){
		// The thread only posts an empty message; the database read and view updates run in
		// yjHandler on the thread that created it.
		Thread yjThread = new Thread() {
			public void run() {
				Message msg = new Message();
				yjHandler.sendMessage(msg);
			}
		};
		yjThread.start();
	}
	
	private Handler yjHandler = new Handler() {		
		public void handleMessage(Message msg) {
			BusUtils busUtils = new BusUtils(HuangliActivity.this.getBaseContext(), "newbst.db");
			// The result needs at least seven entries, shown in order in hl_d1 to hl_d7.
			String yj[] =busUtils.getYj(scheTime);
			hl_d1.setText(yj[0]);
			hl_d2.setText(yj[1]);
			hl_d3.setText(yj[2]);
			hl_d4.setText(yj[3]);
			hl_d5.setText(yj[4]);
			hl_d6.setText(yj[5]);
			hl_d7.setText(yj[6]);
		}
	};
}

/*
 * Parses the scheTime extra back into a Calendar. From it the screen shows the weekday, the lunar
 * date, the stem-branch year and the 宜/忌 text read from newbst.db. Tapping the 宜忌 area opens
 * HuangliActivity for the same date and closes this screen.
 */
package org.welsarex.calender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.welsarex.baishitong.R;
import org.welsarex.gongjiao.BusUtils;

/**
 * 一天的详情：公历日期和星期、农历日期、宜忌；点宜忌打开这一天的黄历。extra scheTime 为 "yyyy年MM月dd日"。
 */
public class Detailed extends Activity {
	private static final String[] dayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cal_detailed);
		final String scheTime = getIntent().getStringExtra("scheTime");
		Calendar cal = Calendar.getInstance();
		try {
			// If parsing fails, cal keeps the current date, and the screen shows today while
			// scheTime is still passed on.
			cal.setTime(new SimpleDateFormat("yyyy年MM月dd日").parse(scheTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int year = cal.get(Calendar.YEAR);
		LunarCalendar lc = new LunarCalendar();
		// Passing false and false gives month plus day; the call also stores the lunar year that
		// the stem-branch label below reads through lc.getYear, so it must come first.
		String lunar = lc.getLunarDate(year, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), false, false);
		((TextView) findViewById(R.id.lunar_date)).setText(scheTime + " " + dayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]);
		((TextView) findViewById(R.id.lunar_day)).setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		((TextView) findViewById(R.id.lunar_date2)).setText(LunarCalendar.cyclicalm(lc.getYear() - 1900 + 36) + "年 " + lunar);

		// Index 0 is read as 宜 and index 1 as 忌; either may be null and is then shown as empty.
		String yj[] = new BusUtils(getBaseContext(), "newbst.db").getYj(scheTime);
		((TextView) findViewById(R.id.cal_yi)).setText("宜：" + (yj[0] == null ? "" : yj[0]));
		((TextView) findViewById(R.id.cal_ji)).setText("忌：" + (yj[1] == null ? "" : yj[1]));
		findViewById(R.id.yj).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Detailed.this, HuangliActivity.class);
				intent.putExtra("scheTime", scheTime);
				startActivity(intent);
				// Closes this screen, so leaving the almanac returns to the month view.
				finish();
			}
		});
	}
}

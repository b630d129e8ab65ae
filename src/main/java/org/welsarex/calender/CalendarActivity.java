/*
 * Keeps one displayed month in year_c and month_c. changeMonth moves it, and addGridView then
 * replaces the flipper's grid with a fresh CalendarAdapter built for that month. The adapter fills
 * each cell from the shared LunarCalendar and from the two solar-term days it computes up front.
 * Flings on the grid go through the gesture detector to changeMonth. A click on a real day opens
 * Detailed with that date as text.
 */
package org.welsarex.calender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.welsarex.baishitong.R;

/**
 * 万年历的月视图：每天的公历日、农历日（初一显示月份）和节气，今天加底色；左右滑动换月，点一天看它的详情。
 */
public class CalendarActivity extends Activity {
	/**
	 * The 24 solar terms, two per Gregorian month: the month's first is at (month-1)*2 and its
	 * second at (month-1)*2+1, so January gets 小寒 and 大寒.
	 */
	private static final String[] jieqi = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
			"小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	private ViewFlipper flipper;
	private TextView toptext;
	private GestureDetector gestureDetector;
	/**
	 * Shared by every cell; getLunarDate overwrites its stored lunar date on each call.
	 */
	private LunarCalendar lc = new LunarCalendar();
	private LunarCalendarUtil jq = new LunarCalendarUtil();
	/**
	 * The month on screen, with month_c in 1-12.
	 */
	private int year_c, month_c;
	/**
	 * Today's date, fixed at creation and used only to highlight today's cell.
	 */
	private int year_now, month_now, day_now;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cal_main);
		toptext = (TextView) findViewById(R.id.toptext);
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		Calendar now = Calendar.getInstance();
		year_now = year_c = now.get(Calendar.YEAR);
		month_now = month_c = now.get(Calendar.MONTH) + 1;
		day_now = now.get(Calendar.DAY_OF_MONTH);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Counts only mostly-horizontal flings, and only those with more than 100 px of
				// horizontal travel.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
					if (e1.getX() - e2.getX() > 100) {
						changeMonth(1);// 从右向左：下个月
						return true;
					} else if (e2.getX() - e1.getX() > 100) {
						changeMonth(-1);// 从左向右：上个月
						return true;
					}
				}
				return false;
			}
		});
		addGridView();
	}

	/** 前后翻 n 个月，范围 1901-2049 年 */
	public void changeMonth(int n) {
		// Turns the date into a month count and shifts it. For 2024-12 with n=1: m = 24288+11+1 =
		// 24300, which gives year 24300/12 = 2025 and month 24300%12+1 = 1.
		int m = year_c * 12 + month_c - 1 + n;
		// Out-of-range moves are ignored, and the view stays on the current month.
		if (m / 12 < 1901 || m / 12 > 2049) {
			return;
		}
		year_c = m / 12;
		month_c = m % 12 + 1;
		addGridView();
	}

	/**
	 * Builds a new grid and adapter on every call; the flipper only ever holds the current month.
	 */
	private void addGridView() {
		GridView gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setAdapter(new CalendarAdapter());
		// Feeds every touch on the grid to the gesture detector, so a fling over the days changes
		// the month.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank cells before the 1st have value 0 and do nothing.
				int day = (Integer) parent.getItemAtPosition(position);
				if (day > 0) {
					DecimalFormat df = new DecimalFormat("00");
					Intent intent = new Intent(CalendarActivity.this, Detailed.class);
					// Zero-padded as in "2024年03月05日", which is the pattern Detailed parses.
					intent.putExtra("scheTime", year_c + "年" + df.format(month_c) + "月" + df.format(day) + "日");
					startActivity(intent);
				}
			}
		});
		flipper.removeAllViews();
		flipper.addView(gridView);
		toptext.setText(year_c + "年" + month_c + "月");
	}

	/** 本月每天的格子；月初前的空格为 0 */
	private class CalendarAdapter extends BaseAdapter {
		private int firstWeek;
		private int days;
		private int[] jieqiDays = new int[2];

		/**
		 * Computes the leading blank count and the month length once per month.
		 */
		CalendarAdapter() {
			Calendar cal = Calendar.getInstance();
			cal.set(year_c, month_c - 1, 1);
			// DAY_OF_WEEK is 1 for Sunday, so the grid starts on Sunday; a month starting on
			// Wednesday (4) gets 3 blanks.
			firstWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
			days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < 2; i++) {
				// Index of the month's first and second solar term; years before 2000 use the
				// 20th-century routine.
				int n = (month_c - 1) * 2 + i;
				jieqiDays[i] = year_c < 2000 ? jq.get20Jqi(year_c, n) : jq.get21Jqi(year_c, n);
			}
		}

		public int getCount() {
			return firstWeek + days;
		}

		public Object getItem(int position) {
			// With firstWeek 3, positions 0-2 give 0 and position 3 gives day 1.
			return position < firstWeek ? 0 : position - firstWeek + 1;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell each time instead of reusing convertView.
			View view = getLayoutInflater().inflate(R.layout.cal_calendar, null);
			int day = (Integer) getItem(position);
			if (day > 0) {
				TextView tvtext = (TextView) view.findViewById(R.id.tvtext);
				TextView tvttext2 = (TextView) view.findViewById(R.id.tvttext2);
				tvtext.setText(String.valueOf(day));
				// Gives just the lunar day name, or the month name on the first day of a lunar
				// month.
				String lunar = lc.getLunarDate(year_c, month_c, day, true, true);
				// A solar-term day shows the term in place of the lunar text.
				if (day == jieqiDays[0]) {
					lunar = jieqi[(month_c - 1) * 2];
				} else if (day == jieqiDays[1]) {
					lunar = jieqi[(month_c - 1) * 2 + 1];
				}
				tvttext2.setText(lunar);
				if (year_c == year_now && month_c == month_now && day == day_now) {
					view.findViewById(R.id.cal_linearlayout).setBackgroundColor(Color.rgb(0xf3, 0xc8, 0x60));
				}
			}
			return view;
		}
	}
}

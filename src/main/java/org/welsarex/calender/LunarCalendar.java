/*
 * getLunarDate counts the days from the base date and then subtracts whole lunar years and months
 * taken from lunarInfo. It stores the resulting year, month, day and leap flag in fields, which
 * getYear and getLunarMonth read afterwards, so these are valid only after a call. The static
 * helpers take a lunar year and index the table with it.
 */
package org.welsarex.calender;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 农历：由公历日期推算农历年、月、日（1900-2100）。
 * lunarInfo 每年一项：低4位为闰月（0为无闰月），第16位至第5位为正月至腊月的大小（1为30天），
 * 第17位为闰月的大小；日期由 1900年1月31日（农历庚子年正月初一）起逐月累加推算。
 */
public class LunarCalendar {
	/**
	 * Indexed by year-1900; its 201 entries cover 1900 through 2100.
	 */
	private static final long[] lunarInfo = new long[] {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520 };
	private static final String[] Gan = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] Zhi = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] monthNames = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] dayTen = { "初", "十", "廿", "三" };
	private static final String[] dayNum = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/** 农历某年的总天数 */
	private static int yearDays(int y) {
		// Twelve months of 29 days make 348; the loop checks the 12 month bits, 0x8000 down to
		// 0x10, and adds one day for each 30-day month.
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((lunarInfo[y - 1900] & i) != 0) {
				sum += 1;
			}
		}
		return sum + leapDays(y);
	}

	/** 农历某年闰月的天数，无闰月为0 */
	private static int leapDays(int y) {
		if (leapMonth(y) != 0) {
			// Bit 0x10000 holds the leap month's size and is read only when there is a leap month.
			return (lunarInfo[y - 1900] & 0x10000) != 0 ? 30 : 29;
		}
		return 0;
	}

	/** 农历某年闰哪个月（1-12），无闰月为0 */
	private static int leapMonth(int y) {
		return (int) (lunarInfo[y - 1900] & 0xf);
	}

	/** 农历某年某月（非闰月）的天数 */
	private static int monthDays(int y, int m) {
		// Month m maps to bit 0x10000>>m: month 1 to 0x8000, month 12 to 0x10.
		return (lunarInfo[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/** 干支：n 为距甲子的序号，如 year-1900+36 */
	public static String cyclicalm(int n) {
		// Stem and branch cycle every 10 and 12; n=36 gives Gan[6] 庚 and Zhi[0] 子, the 庚子 of 1900.
		return Gan[n % 10] + Zhi[n % 12];
	}

	/** 农历日的名称：初一 … 三十 */
	private static String getChinaDayString(int d) {
		// The table rule would give 十十 for day 10 and 廿十 for day 20, so these cases are named
		// directly.
		if (d == 10) {
			return "初十";
		}
		if (d == 20) {
			return "二十";
		}
		if (d == 30) {
			return "三十";
		}
		// For example, 5 gives 初五 and 21 gives 廿一.
		return dayTen[d / 10] + dayNum[d % 10];
	}

	/**
	 * 公历 year_log 年 month_log 月（1-12）day_log 日的农历。isday 为 true 时只返回农历日，
	 * 否则返回月份与日；isfirst 为 true 时初一返回月份名称（如“正月”）。
	 */
	public String getLunarDate(int year_log, int month_log, int day_log, boolean isday, boolean isfirst) {
		// 1900-01-31 is lunar 1900 month 1 day 1, so the offset is zero-based.
		Calendar base = new GregorianCalendar(1900, 0, 31);
		Calendar now = new GregorianCalendar(year_log, month_log - 1, day_log);
		// Rounding absorbs the 23- or 25-hour days that a daylight-saving change in the default
		// time zone puts into the millisecond difference.
		int offset = (int) Math.round((now.getTimeInMillis() - base.getTimeInMillis()) / 86400000.0);
		int y = 1900;
		// Stops at 2100, the last year the table holds.
		for (; y < 2100 && offset >= yearDays(y); y++) {
			offset -= yearDays(y);
		}
		int leapm = leapMonth(y);
		int m = 1;
		boolean isLeap = false;
		// Walks the months in order; when leapm is 4 the order is 1, 2, 3, 4, 闰4, 5, and so on.
		while (true) {
			int days = isLeap ? leapDays(y) : monthDays(y, m);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (!isLeap && m == leapm) {
				isLeap = true;
			} else {
				isLeap = false;
				m++;
			}
		}
		// Saved for getYear and getLunarMonth.
		year = y;
		month = m;
		leap = isLeap;
		// The remaining offset is zero-based, so adding 1 gives the day of the month.
		day = offset + 1;
		if (isfirst && day == 1) {
			return getLunarMonth();
		}
		return isday ? getChinaDayString(day) : getLunarMonth() + getChinaDayString(day);
	}

	/** 上次推算的农历年（四位数） */
	public int getYear() {
		return year;
	}

	/** 上次推算的农历月名称，如“正月”“闰四月” */
	public String getLunarMonth() {
		// month is 1-12, so it is shifted to index monthNames.
		return (leap ? "闰" : "") + monthNames[month - 1] + "月";
	}
}

/*
 * Exercises the calendar feature under Robolectric: the month grid with its lunar-day, lunar-month
 * and solar-term labels, paging by swipe and by changeMonth, the lunar conversion itself, the day
 * screen and its almanac screen, and the alarm receiver with its dialog. setUp rebuilds the
 * database file that the screens read. It also counts every media source the shadow player
 * resolves, so the alarm test can see that a sound started. Some checks read state that an earlier
 * call in the same test left behind, so the order of steps matters.
 */
package org.welsarex.calender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.R;

public class CalendarTest extends BstTestBase {
	private Application app;
	/**
	 * Only the alarm test reads this, and it expects exactly one resolved sound.
	 */
	private final AtomicInteger sounds = new AtomicInteger();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// newbst.db as IntroActivity prepares it at the start
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, true);
		// Every data source handed to a shadow media player passes through this provider, so each
		// sound started adds one. The info it returns reports a 500 ms duration and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The cell of a day of the month shown, laid out as the screen lays it. */
	private static View cell(GridView grid, int day) {
		// Builds a fresh view for each adapter position, with no recycled view, and returns the
		// first whose day text equals the number. Returns null when no cell matches.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (text(v, R.id.tvtext).equals(String.valueOf(day))) return v;
		}
		return null;
	}

	private static void fling(View v, float fromX, float toX) {
		// Sends down, move and up events 20 ms apart at a fixed height, so the view gets a
		// complete, short horizontal touch sequence.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void monthViewShowsLunarDaysAndSolarTermsAndOpensADay() {
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(a, R.id.toptext));
		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper);
		int today = now.get(Calendar.DAY_OF_MONTH);
		// Only today's cell has a background. The other cell checked is day 2 when today is the
		// 1st, and day 1 otherwise.
		assertNotNull(cell((GridView) flipper.getCurrentView(), today).getBackground());
		assertNull(cell((GridView) flipper.getCurrentView(), today == 1 ? 2 : 1).getBackground());
		// A right-to-left swipe moves forward one month, so the header must show the next month,
		// including the year turn after December.
		fling(flipper.getCurrentView(), 300, 50);
		now.add(Calendar.MONTH, 1);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(a, R.id.toptext));

		// changeMonth takes an offset in months. The argument is the target index minus the
		// current one, where each index is year * 12 + zero-based month, so month value 1 is the
		// second month.
		a.changeMonth(2024 * 12 + 1 - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH));
		assertEquals("2024年2月", text(a, R.id.toptext));
		GridView grid = (GridView) flipper.getCurrentView();
		// The second text line shows the lunar day, or a solar term's name on a day that has one.
		// On the first day of a lunar month it shows that month's name instead of 初一, as days 10
		// and 11 show.
		assertEquals("廿二", text(cell(grid, 1), R.id.tvttext2));
		assertEquals("立春", text(cell(grid, 4), R.id.tvttext2));
		assertEquals("三十", text(cell(grid, 9), R.id.tvttext2));
		assertEquals("正月", text(cell(grid, 10), R.id.tvttext2));
		assertEquals("初二", text(cell(grid, 11), R.id.tvttext2));
		assertEquals("雨水", text(cell(grid, 19), R.id.tvttext2));
		// Four leading cells come before day 1, followed by 29 day cells, so the adapter holds 4 +
		// 29 = 33 positions.
		assertEquals(4 + 29, grid.getAdapter().getCount());
		// Each offset is counted from the previous target, so the argument is the new index minus
		// the old one.
		a.changeMonth(2020 * 12 + 11 - (2024 * 12 + 1));
		assertEquals("大雪", text(cell((GridView) flipper.getCurrentView(), 7), R.id.tvttext2));
		a.changeMonth(2016 * 12 + 6 - (2020 * 12 + 11));
		assertEquals("小暑", text(cell((GridView) flipper.getCurrentView(), 7), R.id.tvttext2));
		// Moves back to the month the captured grid shows, so the click below lands on that month.
		a.changeMonth(2024 * 12 + 1 - (2016 * 12 + 6));

		// Position 4 + 9 = 13 is day 10, since day 1 sits at position 4 after the leading cells.
		// The started Detailed screen gets that day with the month and day zero-padded.
		grid.performItemClick(null, 4 + 9, 4 + 9);
		Intent day = shadowOf(a).getNextStartedActivity();
		assertEquals(Detailed.class.getName(), day.getComponent().getClassName());
		assertEquals("2024年02月10日", day.getStringExtra("scheTime"));
	}

	@Test
	public void lunarMonthsYearsAndLeapMonths() {
		LunarCalendar lc = new LunarCalendar();
		// With both flags true, the first day of a lunar month yields the month name. The call
		// also stores the lunar year and month, which getYear and getLunarMonth read, so those two
		// only make sense after a conversion. Before the lunar new year, the stored year is one
		// less than the solar year.
		assertEquals("三十", lc.getLunarDate(2024, 2, 9, true, true));
		assertEquals(2023, lc.getYear());
		assertEquals("腊月", lc.getLunarMonth());
		// A leap month carries the 闰 prefix. Clearing the second flag gives the day label 初一
		// instead, and clearing both gives the month and day together.
		assertEquals("闰二月", lc.getLunarDate(2023, 3, 22, true, true));
		assertEquals("闰二月初二", lc.getLunarDate(2023, 3, 23, false, false));
		assertEquals("初一", lc.getLunarDate(2023, 3, 22, true, false));
		assertEquals("冬月", lc.getLunarDate(2024, 12, 1, true, true));
		// cyclicalm takes year − 1900 + 36 and returns a two-character stem-branch name; for 1901
		// the argument is 37.
		assertEquals("甲辰", LunarCalendar.cyclicalm(2024 - 1900 + 36));
		assertEquals("辛丑", LunarCalendar.cyclicalm(1901 - 1900 + 36));
	}

	@Test
	public void dayDetailOpensItsAlmanacAndBackReturns() {
		Intent intent = new Intent(app, Detailed.class).putExtra("scheTime", "2024年02月10日");
		// Detailed reads its day from the scheTime extra, in the same zero-padded form that the
		// month grid sends.
		Detailed d = Robolectric.buildActivity(Detailed.class, intent).setup().get();
		assertEquals("2024年02月10日 星期六", text(d, R.id.lunar_date));
		assertEquals("甲辰年 正月初一", text(d, R.id.lunar_date2));
		// This line carries a 宜： prefix that the almanac screen's matching field lacks, as the
		// comparison below shows.
		assertTrue(text(d, R.id.cal_yi).startsWith("宜：嫁娶"));
		d.findViewById(R.id.yj).performClick();
		Intent almanac = shadowOf(d).getNextStartedActivity();
		assertEquals(HuangliActivity.class.getName(), almanac.getComponent().getClassName());

		HuangliActivity h = Robolectric.buildActivity(HuangliActivity.class, almanac).setup().get();
		// The almanac fields are read only after the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("甲辰年正月", text(h, R.id.hl_date1));
		assertEquals("星期六", text(h, R.id.hl_date2));
		assertEquals("初一", text(h, R.id.hl_date3));
		assertEquals(text(d, R.id.cal_yi), "宜：" + text(h, R.id.hl_d1));
		assertTrue(text(h, R.id.hl_d3).startsWith("甲辰年 丙寅月"));
		h.findViewById(R.id.cal_back).performClick();
		// Back starts a screen again for the same scheTime extra.
		assertEquals("2024年02月10日", shadowOf(h).getNextStartedActivity().getStringExtra("scheTime"));
	}

	@Test
	public void almanacYearTurnsAtLunarNewYearAndDaysWithoutRowsOrOutOfRangeShowNothing() {
		Intent intent = new Intent(app, HuangliActivity.class).putExtra("scheTime", "2030年05月01日");
		HuangliActivity h = Robolectric.buildActivity(HuangliActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// This day has no almanac row, so the activities field stays empty while the header is
		// still filled.
		assertEquals("", text(h, R.id.hl_d1));
		assertEquals("庚戌年三月", text(h, R.id.hl_date1));
		// before the lunar new year the 干支 year is still the old one
		Intent eve = new Intent(app, HuangliActivity.class).putExtra("scheTime", "2024年02月09日");
		HuangliActivity h2 = Robolectric.buildActivity(HuangliActivity.class, eve).setup().get();
		// This is read without running the looper, so the header lines must already be set during
		// setup.
		assertEquals("癸卯年腊月", text(h2, R.id.hl_date1));
		assertEquals("三十", text(h2, R.id.hl_date3));

		h.findViewById(R.id.cal_almanac_rq).performClick();
		ShadowDatePickerDialog picker = shadowOf((android.app.DatePickerDialog) ShadowDatePickerDialog.getLatestDialog());
		// Month 0 is January, because DatePickerDialog months are zero-based. A date past the
		// allowed range raises an error dialog, and the shown date keeps its old value.
		picker.getOnDateSetListenerCallback().onDateSet(null, 2050, 0, 1);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("跳转日期范围(1901/1/1-2049/12/31)", shadowOf(error).getMessage().toString());
		assertEquals("2030年05月01日", text(h, R.id.cal_almanac_rq));
	}

	@Test
	public void alarmBroadcastPlaysTheSoundAndShowsTheDialog() {
		// The receiver runs only once the main looper is idled. It starts one sound, which the
		// provider counts.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sounds.get());
		Intent intent = new Intent(app, AlarmActivity.class).putExtra("scheduleContent", "开会").putExtra("scheduleXinxi", "三楼");
		AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
		// Right after setup the player is playing. The positive button both stops it and finishes
		// the activity.
		assertTrue(a.mPlayer.isPlaying());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("闹钟响了  (开会  备注:三楼)", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.mPlayer.isPlaying());
		assertTrue(a.isFinishing());
	}
}

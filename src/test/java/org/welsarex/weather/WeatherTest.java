/*
 * Tests the weather screen, city chooser, trend and detail screens and the home-screen widget.
 * setUp rebuilds newbst.db before each test, and each city's downloaded weather is read from
 * preferences named "WeatherActivity" plus the city id, 101010100 being 北京 in these tests. The
 * widget tests create a widget, which starts the UpdateTime service, run that service's first
 * command, idle the main looper, and then read the widget's views. Figures are compared against
 * the stored preferences or small sets of server answers rather than fixed values.
 */
package org.welsarex.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.welsarex.baishitong.BstTestBase;
import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.DBManager;
import org.welsarex.baishitong.R;

/**
 * The shadow applies to every test in the class.
 */
@Config(shadows = WeatherTest.ShadowWidgetHost.class)
public class WeatherTest extends BstTestBase {
	/** The home screen's part: an update by provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Routes an update by provider to the id-based update for each of the provider's
			// widgets, so getViewFor(id) shows what the provider sent.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// newbst.db as IntroActivity prepares it at the start
		new DBManager(app).createDatabase(app, "newbst.db", R.raw.weather, true);
	}

	private SharedPreferences city(String id) {
		// Each city keeps its own preferences file named by its id.
		return app.getSharedPreferences("WeatherActivity" + id, Context.MODE_PRIVATE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void weatherNowShowsTheCurrentCityAndSwitchesCity() throws Exception {
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		// Waits until the forecast is stored and the temperature label is filled, since the two
		// can arrive at different times.
		waitUntil(() -> city("101010100").contains("factWeather") && text(a, R.id.wendu).endsWith("°"));
		assertEquals("北京", text(a, R.id.city));
		// The server answers with one of these humidities, so any of them passes.
		assertTrue(Arrays.asList("湿度 25%", "湿度 35%", "湿度 60%").contains(text(a, R.id.shidu)));
		assertEquals(city("101010100").getString("dayWeather2", "?"), text(a, R.id.tianqi1));

		// the city name lists the managed cities and 添加城市
		a.findViewById(R.id.city).performClick();
		// Tapping the city name opens a list of managed cities followed by 添加城市, item 1 here since
		// only 北京 is managed.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("添加城市", dialog.getItems()[1].toString());
		dialog.clickOnItem(1);
		assertEquals(ChoseCity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchingToACityWithNoForecastBlanksTheLastCitysFigures() throws Exception {
		// With two managed cities, item 1 of the city dialog is 南京, for which the server has no
		// forecast.
		BstUtil.setShareData("bstchuxingdata", "bstwea_citys", "北京,南京", app);
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		waitUntil(() -> text(a, R.id.wendu).endsWith("°"));
		a.findViewById(R.id.city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("南京 暂无天气数据", text(a, R.id.city) + " " + text(a, R.id.tian_qi));
		// Every figure is blanked instead of keeping 北京's values.
		for (int id : new int[] { R.id.wendu, R.id.wenduqj, R.id.fengli, R.id.shidu, R.id.date1, R.id.tianqi2, R.id.wendu3 }) {
			assertEquals("", text(a, id));
		}
	}

	@Test
	public void addingAKnownCityFetchesItsWeatherAndOpensTheWeatherScreen() throws Exception {
		ChoseCity c = Robolectric.buildActivity(ChoseCity.class).setup().get();
		((EditText) c.findViewById(R.id.inputCity)).setText("上海");
		((Button) c.findViewById(R.id.changeCity_button)).performClick();
		// The new city is appended to the comma-separated list and becomes the current one; its
		// weather is already stored when the click returns.
		assertEquals("北京,上海", BstUtil.getShareData("bstchuxingdata", "bstwea_citys", "", c));
		assertEquals("上海", BstUtil.getShareData("bstchuxingdata", "bstwea_current", "", c));
		assertTrue(Arrays.asList("85%", "70%", "90%").contains(city("101020100").getString("shidu", "")));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last broadcast asks the widgets to update.
		assertEquals("org.welsarex.baishitong.UPDATE_APP", sent.get(sent.size() - 1).getAction());
		assertEquals(WeatherActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	@Test
	public void aCityIsRefusedWhenUnknownOrAlreadyManaged() {
		// An unknown city and one already managed are both refused with a toast; the screen stays
		// open and starts nothing.
		ChoseCity c = Robolectric.buildActivity(ChoseCity.class).setup().get();
		EditText input = (EditText) c.findViewById(R.id.inputCity);
		input.setText("火星");
		c.findViewById(R.id.changeCity_button).performClick();
		assertEquals("您所选择的城市不准确，请重新输入试试", ShadowToast.getTextOfLatestToast());
		input.setText("北京");
		c.findViewById(R.id.changeCity_button).performClick();
		assertEquals("城市已经存在，请重新选择", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(c.isFinishing());
	}

	@Test
	public void trendShowsTheSixStoredDaysAndTheMenuOpensTheDetail() throws Exception {
		TrendActivity t = Robolectric.buildActivity(TrendActivity.class).setup().get();
		SharedPreferences p = city("101010100");
		int[] tq = { R.id.trend_tq1, R.id.trend_tq2, R.id.trend_tq3, R.id.trend_tq4, R.id.trend_tq5, R.id.trend_tq6 };
		// the screen reloads once the download has stored every day
		waitUntil(() -> p.contains("date5") && !text(t, R.id.riqi6).equals("01.01")
				&& text(t, tq[5]).equals(p.getString("dayWeather6", "?")));
		// Trend labels 1 to 6 show stored days dayWeather1 to dayWeather6.
		for (int i = 0; i < 6; i++) {
			assertEquals(p.getString("dayWeather" + (i + 1), "?"), text(t, tq[i]));
		}
		// The sixth date label is characters 4 and 5 of getNextNDay(5, 3), a dot, then the rest of
		// that string.
		assertEquals(BstUtil.getNextNDay(5, 3).substring(4, 6) + "." + BstUtil.getNextNDay(5, 3).substring(6), text(t, R.id.riqi6));
		TrendView tv = (TrendView) t.findViewById(R.id.trend_tv);
		// TrendView's arrays start at 0 while the stored keys start at 1, so index 5 holds day 6.
		assertEquals(p.getInt("daWendu6", 99), tv.topTem[5]);
		assertEquals(p.getInt("nighWendu1", 99), tv.lowTem[0]);

		// a fling from left to right goes back to the weather screen
		long now = android.os.SystemClock.uptimeMillis();
		View main = t.findViewById(R.id.mainTrend);
		// A 300-pixel move to the right within 40 ms counts as a fling back to the weather screen.
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 350, 300, 0));
		assertEquals(WeatherActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());

		// weather bottom bar: 详情
		((android.view.ViewGroup) t.findViewById(R.id.weathermenu)).getChildAt(3).performClick();
		assertEquals(WeatherDetail.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		// The detail screen is built separately to check that it shows the stored humidity.
		WeatherDetail d = Robolectric.buildActivity(WeatherDetail.class).setup().get();
		assertEquals("湿度：" + p.getString("shidu", "?"), text(d, R.id.detail6));
	}

	@Test
	public void widgetShowsTheCityAfterAnUpdateBroadcast() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Creating the widget starts the UpdateTime service, whose intent is read next.
		int id = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.widgetprovider);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateTime.class.getName(), service.getComponent().getClassName());
		// the service's first tick asks UpdateReceiver to download the weather, then updates the widget
		Robolectric.buildService(UpdateTime.class, service).create().startCommand(0, 1);
		// Idling lets the broadcasts and the download's results reach the widget.
		shadowOf(Looper.getMainLooper()).idle();
		View v = shadowOf(manager).getViewFor(id);
		assertEquals("北京", text(v, R.id.wgtCity));
		assertEquals(city("101010100").getString("factWeather", "?"), text(v, R.id.wgtTianqi));
		assertEquals(View.GONE, v.findViewById(R.id.noCityInfo).getVisibility());
	}

	@Test
	public void underManualUpdateTheWidgetKeepsItsClockAndFetchesNoForecast() throws Exception {
		// 设置 → 天气更新模式 → 手动更新
		BstUtil.setShareData("bstshezhi", "bstshezhi_weaupdate", "1", app);
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.widgetprovider);
		Robolectric.buildService(UpdateTime.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Under manual update only the widget update is broadcast, so no forecast is fetched and
		// the no-data notice stays visible.
		assertEquals(1, sent.size());
		assertEquals("org.welsarex.baishitong.UPDATE_APP", sent.get(0).getAction());
		assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.noCityInfo).getVisibility());
		assertFalse(city("101010100").contains("factWeather"));
	}

	@Test
	public void widgetShowsNoDataWhenTheServerHasNoForecast() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(WeatherWidget.class, R.layout.widgetprovider);
		// 南京 has no forecast on the server, so the widget falls back to its no-data message.
		BstUtil.setShareData("bstchuxingdata", "bstwea_current", "南京", app);
		// An explicit broadcast to UpdateReceiver runs the same refresh as the service's tick.
		app.sendBroadcast(new Intent(app, UpdateReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		View v = shadowOf(manager).getViewFor(id);
		assertEquals("没有数据,请在软件中选择城市", text(v, R.id.noCityInfo));
		assertEquals(View.GONE, v.findViewById(R.id.cityInfoLayout).getVisibility());
	}
}

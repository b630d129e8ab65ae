/*
 * Shows a six-day forecast for the current city: day and night condition text and icons, dates,
 * weekdays, and a TrendView chart of highs and lows. On every resume and on a tap of the refresh
 * image, updateWeather runs weatherUtils.updateWidget on a background thread. It then posts an
 * empty message to DownloadHandler, whose handleMessage calls getNativeWeather on the main thread.
 * getNativeWeather reads the stored values from a SharedPreferences file named after the city id
 * and pushes them into the views and the chart. A horizontal fling of more than 100 pixels
 * finishes this screen and opens WeatherDetail or WeatherActivity.
 */
package org.welsarex.weather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.weather.constants.Constants;

import com.mobclick.android.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welsarex.baishitong.AppManager;
import org.welsarex.baishitong.R;

public class TrendActivity extends WeatherMenu {
	private Constants.Language language = Constants.Language.ZH_CN;
	private LinearLayout mainTrend;
	private TextView tq1;
	private TextView tq2;
	private TextView tq3;
	private TextView tq4;
	private TextView tq5;
	private TextView tq6;
	private TextView tq11;
	private TextView tq12;
	private TextView tq13;
	private TextView tq14;
	private TextView tq15;
	private TextView tq16;
	private ImageView tqimgView1;
	private ImageView tqimgView2;
	private ImageView tqimgView3;
	private ImageView tqimgView4;
	private ImageView tqimgView5;
	private ImageView tqimgView6;
	private ImageView tqimgView11;
	private ImageView tqimgView12;
	private ImageView tqimgView13;
	private ImageView tqimgView14;
	private ImageView tqimgView15;
	private ImageView tqimgView16;
	private TextView riqi1;
	private TextView riqi2;
	private TextView riqi3;
	private TextView riqi4;
	private TextView riqi5;
	private TextView riqi6;
	private TextView week1;
	private TextView week2;
	private TextView week3;
	private TextView week4;
	private TextView week5;
	private TextView week6;
	/**
	 * Chart view whose temperature arrays and size fields are replaced on each refresh before it
	 * is invalidated.
	 */
	private TrendView tv;
	private WeatherUtils weatherUtils;
	private ProgressDialog pDownloadDlg;

	private Resources res;
	/**
	 * Screen size in pixels, taken from the default display in onCreate and handed to the chart,
	 * which scales its grid and column spacing from it.
	 */
	int tableHeight;
	int tableWidth;

	private GestureDetector gestureDetector;

	private ImageView shuaxin;

	/**
	 * Reassigned on every getNativeWeather call to the preferences file of the city that is
	 * current at that moment.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * These fields are still 0 when onCreate reads them, so the chart starts with six zero highs
	 * and six zero lows.
	 */
	int wenduTop;
	int wenduTop1;
	int wenduTop2;
	int wenduTop3;
	int wenduTop4;
	int wenduTop5;

	int wenduLow;
	int wenduLow1;
	int wenduLow2;
	int wenduLow3;
	int wenduLow4;
	int wenduLow5;

	/**
	 * Created when the activity object is constructed, so its messages are handled on the main
	 * thread, where view updates are allowed.
	 */
	private DownloadHandler downloadhandler = new DownloadHandler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置NO_TITLE
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weathertrend); // 为当前屏幕指定一个视图

		AppManager.getAppManager().addActivity(this);
		
		 buildCustomLayout(this, R.id.maingrid2, 2, 0);  
		// 为mainTrend注册手势事件监听器
		gestureDetector = new GestureDetector(this, new gestureListener());
        mainTrend = (LinearLayout) findViewById(R.id.mainTrend);
		// The layout's touches are forwarded to gestureDetector. Its onDown returns false, so the
		// layout must be long-clickable: it then claims the down event itself and keeps receiving
		// the move and up events that onFling needs.
		mainTrend.setOnTouchListener(new TouchListener());
		mainTrend.setLongClickable(true);
		
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Raw pixel size of the whole display, not of the chart view.
		tableWidth = display.getWidth();
		tableHeight = display.getHeight();

		res = getResources();

		weatherUtils = new WeatherUtils(this);
		pDownloadDlg = new ProgressDialog(this);

		riqi1 = (TextView) this.findViewById(R.id.riqi1);
		riqi2 = (TextView) this.findViewById(R.id.riqi2);
		riqi3 = (TextView) this.findViewById(R.id.riqi3);
		riqi4 = (TextView) this.findViewById(R.id.riqi4);
		riqi5 = (TextView) this.findViewById(R.id.riqi5);
		riqi6 = (TextView) this.findViewById(R.id.riqi6);
		week1 = (TextView) this.findViewById(R.id.week1);
		week2 = (TextView) this.findViewById(R.id.week2);
		week3 = (TextView) this.findViewById(R.id.week3);
		week4 = (TextView) this.findViewById(R.id.week4);
		week5 = (TextView) this.findViewById(R.id.week5);
		week6 = (TextView) this.findViewById(R.id.week6);
		tqimgView1 = (ImageView) findViewById(R.id.trend_tqimg1);
		tqimgView2 = (ImageView) findViewById(R.id.trend_tqimg2);
		tqimgView3 = (ImageView) findViewById(R.id.trend_tqimg3);
		tqimgView4 = (ImageView) findViewById(R.id.trend_tqimg4);
		tqimgView5 = (ImageView) findViewById(R.id.trend_tqimg5);
		tqimgView6 = (ImageView) findViewById(R.id.trend_tqimg6);

		tqimgView11 = (ImageView) findViewById(R.id.trend_tqimg11);
		tqimgView12 = (ImageView) findViewById(R.id.trend_tqimg12);
		tqimgView13 = (ImageView) findViewById(R.id.trend_tqimg13);
		tqimgView14 = (ImageView) findViewById(R.id.trend_tqimg14);
		tqimgView15 = (ImageView) findViewById(R.id.trend_tqimg15);
		tqimgView16 = (ImageView) findViewById(R.id.trend_tqimg16);
		tq1 = (TextView) findViewById(R.id.trend_tq1);
		tq2 = (TextView) this.findViewById(R.id.trend_tq2);
		tq3 = (TextView) this.findViewById(R.id.trend_tq3);
		tq4 = (TextView) this.findViewById(R.id.trend_tq4);
		tq5 = (TextView) this.findViewById(R.id.trend_tq5);
		tq6 = (TextView) this.findViewById(R.id.trend_tq6);
		tq11 = (TextView) this.findViewById(R.id.trend_tq11);
		tq12 = (TextView) this.findViewById(R.id.trend_tq12);
		tq13 = (TextView) this.findViewById(R.id.trend_tq13);
		tq14 = (TextView) this.findViewById(R.id.trend_tq14);
		tq15 = (TextView) this.findViewById(R.id.trend_tq15);
		tq16 = (TextView) this.findViewById(R.id.trend_tq16);
		tv = (TrendView) findViewById(R.id.trend_tv);
		shuaxin = (ImageView) findViewById(R.id.shuaxin);

		// Gives the chart six-entry arrays before any stored data has been read, since onDraw
		// indexes these arrays as soon as it runs.
		tv.topTem = new int[] { wenduTop, wenduTop1, wenduTop2, wenduTop3,
				wenduTop4, wenduTop5 };
		tv.lowTem = new int[] { wenduLow, wenduLow1, wenduLow2, wenduLow3,
				wenduLow4, wenduLow5 };
		tv.tabwidth = tableWidth;
		tv.tabheight = tableHeight;
 
		shuaxin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
 
				// A tap runs the same background refresh that onResume starts.
				updateWeather();
			}
		});

	}

	/**
	 * Each call starts its own thread, so a tap while a refresh is still running starts a second
	 * one. Each thread posts one message when it is done.
	 */
	private void updateWeather() {

		// 开启一个新线程，在新线程里执行耗时的方法
		Thread downloadThread = new Thread() {
			@Override
			public void run() {

				// The long-running update is kept off the main thread; the views are touched only
				// later, through the handler.
				weatherUtils.updateWidget(TrendActivity.this);
				Message msg = new Message();
				// The message carries no data. It only signals that updateWidget has returned, so
				// the stored values are read after the update.
				downloadhandler.sendMessage(msg);
			}
		};

		downloadThread.start();

	}

	/**
	 * Bridges the background thread to the main thread. Every message, whatever its content,
	 * triggers a full reload of the stored forecast.
	 */
	public class DownloadHandler extends Handler { // 通过发送消息来更新结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			getNativeWeather();
		}
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);

	}

	 
	 
	public void onResume() {
		super.onResume();

		// Refreshing here means the forecast is fetched again every time the screen returns to the
		// foreground, not only on its first creation.
		MobclickAgent.onResume(this);
		// 友盟统计页面
		updateWeather();

	}

	/**
	 * Resolves the current city to its id and reads the file "WeatherActivity" plus that id. The
	 * keys are numbered differently per field. Column 1 reads daWendu1, nighWendu1, dayWeather1,
	 * "date" and "week0". Column 6 reads daWendu6, dayWeather6Number, "date5" and "week5". A
	 * missing key shows its default: 0 degrees, "晴", an empty icon code, "01.01" or "星期日".
	 */
	public void getNativeWeather() {
		String cityID = weatherUtils.getCityId(weatherUtils
				.getCurrentCity(this));
		preferences = TrendActivity.this.getSharedPreferences(
				"WeatherActivity" + cityID, Context.MODE_PRIVATE);
		int daWendu = 0;
		int daWendu1 = 0;
		int daWendu2 = 0;
		int daWendu3 = 0;
		int daWendu4 = 0;
		int daWendu5 = 0;
		int nighWendu = 0;
		int nighWendu1 = 0;
		int nighWendu2 = 0;
		int nighWendu3 = 0;
		int nighWendu4 = 0;
		int nighWendu5 = 0;

		String dayWeather = "";
		String dayWeather1 = "";
		String dayWeather2 = "";
		String dayWeather3 = "";
		String dayWeather4 = "";
		String dayWeather5 = "";
		String nightWeather = "";
		String nightWeather1 = "";
		String nightWeather2 = "";
		String nightWeather3 = "";
		String nightWeather4 = "";
		String nightWeather5 = "";
		String dayWeatherNumber = "";
		String dayWeather1Number = "";
		String dayWeather2Number = "";
		String dayWeather3Number = "";
		String dayWeather4Number = "";
		String dayWeather5Number = "";
		String nightWeatherNumber = "";
		String nightWeather1Number = "";
		String nightWeather2Number = "";
		String nightWeather3Number = "";
		String nightWeather4Number = "";
		String nightWeather5Number = "";
		String date = "";
		String weekStr = "";
		String date1 = "";
		String weekStr1 = "";
		String date2 = "";
		String weekStr2 = "";
		String date3 = "";
		String weekStr3 = "";
		String date4 = "";
		String weekStr4 = "";
		String date5 = "";
		String weekStr5 = "";

		weatherUtils.getTianqi();
		weatherUtils.getTianqi_2();

		daWendu = preferences.getInt("daWendu1", 0);
		daWendu1 = preferences.getInt("daWendu2", 0);
		daWendu2 = preferences.getInt("daWendu3", 0);
		daWendu3 = preferences.getInt("daWendu4", 0);
		daWendu4 = preferences.getInt("daWendu5", 0);
		daWendu5 = preferences.getInt("daWendu6", 0);

		nighWendu = preferences.getInt("nighWendu1", 0);
		nighWendu1 = preferences.getInt("nighWendu2", 0);
		nighWendu2 = preferences.getInt("nighWendu3", 0);
		nighWendu3 = preferences.getInt("nighWendu4", 0);
		nighWendu4 = preferences.getInt("nighWendu5", 0);
		nighWendu5 = preferences.getInt("nighWendu6", 0);

		dayWeather = preferences.getString("dayWeather1", "晴");
		dayWeather1 = preferences.getString("dayWeather2", "晴");
		dayWeather2 = preferences.getString("dayWeather3", "晴");
		dayWeather3 = preferences.getString("dayWeather4", "晴");
		dayWeather4 = preferences.getString("dayWeather5", "晴");
		dayWeather5 = preferences.getString("dayWeather6", "晴");
		dayWeatherNumber = preferences.getString("dayWeather1Number", "");
		dayWeather1Number = preferences.getString("dayWeather2Number", "");
		dayWeather2Number = preferences.getString("dayWeather3Number", "");
		dayWeather3Number = preferences.getString("dayWeather4Number", "");
		dayWeather4Number = preferences.getString("dayWeather5Number", "");
		dayWeather5Number = preferences.getString("dayWeather6Number", "");

		nightWeather = preferences.getString("nightWeather1", "晴");
		nightWeather1 = preferences.getString("nightWeather2", "晴");
		nightWeather2 = preferences.getString("nightWeather3", "晴");
		nightWeather3 = preferences.getString("nightWeather4", "晴");
		nightWeather4 = preferences.getString("nightWeather5", "晴");
		nightWeather5 = preferences.getString("nightWeather6", "晴");
		nightWeatherNumber = preferences.getString("nightWeather1Number", "");
		nightWeather1Number = preferences.getString("nightWeather2Number", "");
		nightWeather2Number = preferences.getString("nightWeather3Number", "");
		nightWeather3Number = preferences.getString("nightWeather4Number", "");
		nightWeather4Number = preferences.getString("nightWeather5Number", "");
		nightWeather5Number = preferences.getString("nightWeather6Number", "");

		date = preferences.getString("date", "01.01");
		date1 = preferences.getString("date1", "01.01");
		date2 = preferences.getString("date2", "01.01");
		date3 = preferences.getString("date3", "01.01");
		date4 = preferences.getString("date4", "01.01");
		date5 = preferences.getString("date5", "01.01");

		weekStr = preferences.getString("week0", "星期日");
		weekStr1 = preferences.getString("week1", "星期日");
		weekStr2 = preferences.getString("week2", "星期日");
		weekStr3 = preferences.getString("week3", "星期日");
		weekStr4 = preferences.getString("week4", "星期日");
		weekStr5 = preferences.getString("week5", "星期日");

		tq1.setText(dayWeather);
		tq2.setText(dayWeather1);
		tq3.setText(dayWeather2);
		tq4.setText(dayWeather3);
		tq5.setText(dayWeather4);
		tq6.setText(dayWeather5);

		tq11.setText(nightWeather);
		tq12.setText(nightWeather1);
		tq13.setText(nightWeather2);
		tq14.setText(nightWeather3);
		tq15.setText(nightWeather4);
		tq16.setText(nightWeather5);

		riqi1.setText(date);
		riqi2.setText(date1);
		riqi3.setText(date2);
		riqi4.setText(date3);
		riqi5.setText(date4);
		riqi6.setText(date5);

		week1.setText(weekStr);
		week2.setText(weekStr1);
		week3.setText(weekStr2);
		week4.setText(weekStr3);
		week5.setText(weekStr4);
		week6.setText(weekStr5);

		// Day icons pass 1 as the second argument, and the night row below passes 2, along with
		// each column's stored code.
		tqimgView1.setImageResource(weatherUtils.getWeatherImg(
				dayWeatherNumber, 1));
		tqimgView2
				.setImageResource(weatherUtils
						.getWeatherImg(dayWeather1Number, 1));
		tqimgView3
				.setImageResource(weatherUtils
						.getWeatherImg(dayWeather2Number, 1));
		tqimgView4
				.setImageResource(weatherUtils
						.getWeatherImg(dayWeather3Number, 1));
		tqimgView5
				.setImageResource(weatherUtils
						.getWeatherImg(dayWeather4Number, 1));
		tqimgView6
				.setImageResource(weatherUtils
						.getWeatherImg(dayWeather5Number, 1));

		tqimgView11.setImageResource(weatherUtils.getWeatherImg(
				nightWeatherNumber, 2)); 
		tqimgView12.setImageResource(weatherUtils.getWeatherImg(
				nightWeather1Number, 2));
		tqimgView13.setImageResource(weatherUtils.getWeatherImg(
				nightWeather2Number, 2));
		tqimgView14.setImageResource(weatherUtils.getWeatherImg(
				nightWeather3Number, 2));
		tqimgView15.setImageResource(weatherUtils.getWeatherImg(
				nightWeather4Number, 2));
		tqimgView16.setImageResource(weatherUtils.getWeatherImg(
				nightWeather5Number, 2));
		
		
		// Fresh arrays replace the old ones, and invalidate asks for a redraw. This works because
		// the method runs on the main thread through DownloadHandler.
		tv.topTem = new int[] { daWendu, daWendu1, daWendu2, daWendu3,
				daWendu4, daWendu5 };
		tv.lowTem = new int[] { nighWendu, nighWendu1, nighWendu2,
				nighWendu3, nighWendu4, nighWendu5 };
		tv.tabwidth = tableWidth;
		tv.tabheight = tableHeight;
		tv.invalidate();

	}

	/**
	 * Only onFling does anything; every other callback returns false or is empty.
	 */
	public class gestureListener implements GestureDetector.OnGestureListener {
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Distances use raw screen coordinates and absolute values. A fling counts as
			// horizontal only when its X travel is strictly greater than its Y travel.
			float X_offset = Math.abs(e1.getRawX() - e2.getRawX());
			float Y_offset = Math.abs(e1.getRawY() - e2.getRawY());
			// 横向移动距离大于纵向移动距离

			if (X_offset > Y_offset) {
				// 从右向左
				if (e1.getRawX() - e2.getRawX() > 100) {
					Intent i = new Intent(TrendActivity.this,
							WeatherDetail.class);
					TrendActivity.this.startActivity(i);
					TrendActivity.this.finish();
				}
				// 从左向右
				if (e2.getRawX() - e1.getRawX() > 100) {
					Intent i = new Intent(TrendActivity.this,
							WeatherActivity.class);
					TrendActivity.this.startActivity(i);
					TrendActivity.this.finish();
				}
			}

			// Returns true whether or not a screen change happened.
			return true;
		}

		public void onLongPress(MotionEvent arg0) {

		}

		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		public void onShowPress(MotionEvent arg0) {

		}

		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
	}

	// 设置监听器

	public class TouchListener implements View.OnTouchListener {
		/**
		 * Returns the detector's verdict. When that is false, the layout's own touch handling
		 * runs, and being long-clickable it still claims the down event.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * True only when there is an active network and it reports itself connected. No active network
	 * gives false.
	 */
	public boolean ConnectNetwork() {
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The greedy (.*) makes the match run to the last occurrence of the escaped character, so
	 * everything up to and including that character is removed. For example, "A" + char + "B" +
	 * char + "C" returns "C". Input without the character comes back unchanged.
	 */
	public static String trueweather(String weather) {
		String a_name = "";
		Pattern p;
		Matcher m;
		p = Pattern.compile("(.*)[\u8f6c]");
		m = p.matcher(weather);
		a_name = m.replaceAll("");
		return a_name;
	}

}

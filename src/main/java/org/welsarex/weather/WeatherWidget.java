/*
 * Fills the home-screen weather widget with a city name, weather icon, condition text, date and
 * temperature range. The weather values are read from a per-city SharedPreferences file found
 * through the city id. onUpdate draws every given widget id, makes the icon and the no-data text
 * open WeatherActivity, and starts the UpdateTime service; onDeleted stops that service again.
 * onReceive redraws only on the UPDATE_ACTION broadcast and adds the hour and minute from
 * getWidgetTime. The preferences field is shared state that each call overwrites.
 */
package org.welsarex.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.welsarex.baishitong.BstUtil;
import org.welsarex.baishitong.R;

// 3.   将service于WidgetProvider中绑定；
// 4.   由WidgetProvider控制更新；
public class WeatherWidget extends AppWidgetProvider{
	/**
	 * onReceive redraws the widget only when the broadcast action matches this string, compared
	 * case-insensitively.
	 */
	private String UPDATE_ACTION = "org.welsarex.baishitong.UPDATE_APP";
    private String UPDATE_TIME = "org.welsarex.baishitong.UPDATE_TIME";
    /**
     * Reassigned on each onReceive and onUpdate to the file of the current city, so it holds
     * whichever file the last call opened.
     */
    SharedPreferences preferences;
	private WeatherUtils weatherUtils;
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Stops the UpdateTime service that onUpdate starts, so removing a widget also stops its
		// timed broadcasts.
		Intent intent = new Intent(context, UpdateTime.class);
		context.stopService(intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);		
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);	
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		intent.getAction();
		super.onReceive(context, intent);
		// Built fresh on every broadcast but pushed only when the action matches below.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetprovider);
		weatherUtils = new WeatherUtils(context);
        //获取城市信息
        String currentcity = context.getSharedPreferences("bstchuxingdata",Context.MODE_PRIVATE).getString("bstwea_current", "北京");
		String cityid = weatherUtils.getCityId(currentcity);
        // Each city has its own file named "WeatherActivity" plus its id. Missing keys fall back
        // to a fixed condition, an empty icon number and "0" for both temperatures.
        preferences = context.getSharedPreferences("WeatherActivity"+cityid, Context.MODE_PRIVATE);
        String tianqi = preferences.getString("factWeather", "晴"); 
    	String tianqinumber = preferences.getString("dayWeatherNumber", ""); 
    	String topwendu = preferences.getString("topWendu", "0");
    	String lowwendu = preferences.getString("lowWendu", "0");
        if (intent.getAction().equalsIgnoreCase(UPDATE_ACTION)) {
        	//更新小部件的时间
        	WeatherUtils w = new WeatherUtils(context);
            // Hours and minutes go into separate views, each padded to two digits by
            // getWidgetTime.
            views.setTextViewText(R.id.wgtTimeH, getWidgetTime("H"));
            views.setTextViewText(R.id.wgtTimeM, getWidgetTime("M"));          
            //更新城市信息
            WeatherInfo dayTianqi = w.getWeatherByCityName(context.getSharedPreferences("bstchuxingdata",Context.MODE_PRIVATE).getString("bstwea_current", "北京"), false);
            // A null result from getWeatherByCityName switches the widget to the no-data message
            // instead of the city layout.
            if(dayTianqi!=null){
            	String datenow = dayTianqi.getNowDate();
        		String dated = dayTianqi.getNextNDay(0, 3);
            	views.setViewVisibility(R.id.noCityInfo, View.GONE); 
            	views.setViewVisibility(R.id.cityInfoLayout, View.VISIBLE);
            	views.setTextViewText(R.id.wgtCity, dayTianqi.getCity());
            	// The icon, condition and temperatures come from the stored preferences, while the
            	// city and date come from dayTianqi.
            	views.setImageViewResource(R.id.wgtImg, w.getWeatherImg(tianqinumber, 1));
            	views.setTextViewText(R.id.wgtTianqi, tianqi);
            	views.setTextViewText(R.id.wgtDate, dayTianqi.getTrueNextNDay(datenow, dated, 0, 2)+"  "+dayTianqi.getTrueWeek(datenow, dated));
            	// For example, top "28" and low "19" give "28°~19°".
            	views.setTextViewText(R.id.wgtWendu, topwendu+"°~"+lowwendu+"°");
            }else{
            	views.setViewVisibility(R.id.noCityInfo, View.VISIBLE); 
                views.setTextViewText(R.id.noCityInfo, "没有数据,请在软件中选择城市");
                views.setViewVisibility(R.id.cityInfoLayout, View.GONE);
            }
            // Updating by ComponentName applies the views to every instance of this provider,
            // whereas onUpdate updates by widget id.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, WeatherWidget.class);
            appWidgetManager.updateAppWidget(thisWidget, views);
        }  
	}
	@Override
	public void onUpdate(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
		WeatherUtils w = new WeatherUtils(context);
		String currentcity = context.getSharedPreferences("bstchuxingdata",Context.MODE_PRIVATE).getString("bstwea_current", "北京");
		String cityid = w.getCityId(currentcity);
        preferences = context.getSharedPreferences("WeatherActivity"+cityid, Context.MODE_PRIVATE);
        String tianqi = preferences.getString("factWeather", "晴"); 
    	String tianqinumber = preferences.getString("dayWeatherNumber", ""); 
    	String topwendu = preferences.getString("topWendu", "0");
    	String lowwendu = preferences.getString("lowWendu", "0");
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetprovider);
		System.out.println("currentcity ="+currentcity+"\ncityid ="+cityid);
		// The no-data layout appears only when the city is null and no weather number is stored.
		// Otherwise the stored values, or their defaults, are shown.
		if(currentcity==null && "".equals(tianqinumber)){
        	views.setViewVisibility(R.id.noCityInfo, View.VISIBLE); 
            views.setTextViewText(R.id.noCityInfo, "没有数据,请在软件中选择城市");
            views.setViewVisibility(R.id.cityInfoLayout, View.GONE);
		}else{
			String datenow = BstUtil.getNowDate();
    		String dated = BstUtil.getNextNDay(0, 2);
        	views.setViewVisibility(R.id.noCityInfo, View.GONE); 
        	views.setViewVisibility(R.id.cityInfoLayout, View.VISIBLE);
        	views.setTextViewText(R.id.wgtCity, currentcity);
        	views.setImageViewResource(R.id.wgtImg, w.getWeatherImg(tianqinumber, 1));
        	views.setTextViewText(R.id.wgtTianqi, tianqi);
        	// The date text is the day from getTrueNextNDay and the weekday from getTrueWeek,
        	// joined by two spaces.
        	views.setTextViewText(R.id.wgtDate, BstUtil.getTrueNextNDay(datenow, dated, -1, 0)+"  "+BstUtil.getTrueWeek(datenow, dated));
        	views.setTextViewText(R.id.wgtWendu, topwendu+"°~"+lowwendu+"°");
		}
		
    	
    	// Tapping the icon or the no-data text opens WeatherActivity through a PendingIntent with
    	// request code 0 and no flags.
    	Intent intent = new Intent(context,WeatherActivity.class);
    	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
    	views.setOnClickPendingIntent(R.id.wgtImg, pendingIntent);
    	views.setOnClickPendingIntent(R.id.noCityInfo, pendingIntent);
    	int counter = appWidgetIds.length;
        // The same RemoteViews object is applied to each widget id passed in.
        for (int i = 0; i < counter; i++) {
        	int widgetId = appWidgetIds[i];
        	appWidgetManager.updateAppWidget(widgetId, views);
        }
    	// Started on every update; onDeleted stops it with a matching stopService call.
    	Intent updateintent=new Intent(context,UpdateTime.class);
    	context.startService(updateintent);
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	/*
	 * 将获取的时间格式化处理
	 */
	public String getWidgetTime(String type){
		String res = "";
		String hstr = "";
		String mstr = "";
		Calendar cal = Calendar.getInstance();
		int h = cal.getTime().getHours();
		int m = cal.getTime().getMinutes();
		if(h<10){
			hstr = "0"+h;
		}else{
			hstr = ""+h;
		}
		if(m<10){
			mstr = "0"+m;
		}else{
			mstr = ""+m;
		}
		if(type.equalsIgnoreCase("H"))res = hstr;
		else res = mstr;
		return res;
	}
}

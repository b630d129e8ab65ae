/*
 * On any broadcast, reads the current city name from the "bstchuxingdata" preferences, falling
 * back to the given default, and resolves its id. It then downloads that city's weather and
 * refreshes the widget, all synchronously inside onReceive.
 */
package org.welsarex.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class UpdateReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		 WeatherUtils weatherUtils = new WeatherUtils(
					context);
		 SharedPreferences preferences = context.getSharedPreferences("bstchuxingdata",
					Context.MODE_PRIVATE);
	
		 	String currentCity = preferences.getString("bstwea_current", "北京");
	
		    if(currentCity != null){
		    	String city = weatherUtils.getCityId(currentCity);
				WeatherUtils.downloadWeather(city);
				//更新UI界面
				weatherUtils.updateWidget(context);
			
		    }
		    
	}

}

/*
 * A Handler chain re-posts tick every minute and counts the ticks in minutes; that count decides
 * when the weather broadcast goes out along with the clock broadcast.
 */
package org.welsarex.weather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import org.welsarex.baishitong.BstUtil;

/**
 * 小部件的时钟：每分钟发一次 UPDATE_APP 让小部件刷新时间；自动更新模式（设置的 bstshezhi_weaupdate 为 "0"）下每三小时让 UpdateReceiver 更新天气。
 * WeatherWidget 在 onUpdate 中启动它，在 onDeleted 中停止。
 */
public class UpdateTime extends Service {
	private Handler handler = new Handler();
	private int minutes = 0;

	private Runnable tick = new Runnable() {
		public void run() {
			// minutes starts at 0, so the first tick after a start already asks for a weather
			// update; the setting is read on every such tick, so switching modes takes effect
			// without a restart.
			if (minutes % 180 == 0 && BstUtil.getShareData("bstshezhi", "bstshezhi_weaupdate", "0", UpdateTime.this).equals("0")) {
				sendBroadcast(new Intent(UpdateTime.this, UpdateReceiver.class));
			}
			sendBroadcast(new Intent("org.welsarex.baishitong.UPDATE_APP"));
			minutes++;
			handler.postDelayed(this, 60 * 1000);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the callback first keeps a second start command from running two chains at
		// once; minutes is not reset, so the three-hour cycle carries on.
		handler.removeCallbacks(tick);
		handler.post(tick);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

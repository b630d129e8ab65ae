/*
 * Plays the alarm sound once per received broadcast, with a player created for that call and not
 * kept.
 */
package org.welsarex.calender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.welsarex.baishitong.R;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("shijiandaole");
		MediaPlayer player = MediaPlayer.create(context, R.raw.in_call_alarm);
		player.start();
	}

}

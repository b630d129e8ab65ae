/*
 * Loops an alarm sound while a dialog shows the schedule content and note from the launching
 * intent; confirming stops the sound and closes the screen, and onDestroy releases the player.
 */
package org.welsarex.calender;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import org.welsarex.baishitong.R;

public class AlarmActivity extends Activity {
	MediaPlayer mPlayer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra is joined into the message as the text null.
		Intent intent = this.getIntent();
		// The sound loops until the dialog button stops it or the activity is destroyed.
		mPlayer = MediaPlayer.create(this, R.raw.in_call_alarm);
		mPlayer.setLooping(true);
		mPlayer.start();

		new AlertDialog.Builder(this)
				.setTitle("闹钟")
				.setMessage(
						"闹钟响了  (" + intent.getStringExtra("scheduleContent")
								+ "  备注:" + intent.getStringExtra("scheduleXinxi")
								+ ")")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// clean up the media player
						mPlayer.stop();
						finish();
					}

				}).show();
	}

	@Override
	protected void onDestroy() {
		// Clearing the field after release keeps a released player from being reused.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}

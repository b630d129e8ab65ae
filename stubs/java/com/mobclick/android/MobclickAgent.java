// Stand-in for the Umeng analytics and update service: events go nowhere, and the update check
// answers its listener, on the main thread, that there is no new version (status 1).
package com.mobclick.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobclickAgent {
	public static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onEventBegin(Context context, String event) {
	}

	public static void onEventEnd(Context context, String event) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(1);
				}
			}
		});
	}

	/**
	 * This shows nothing, where Umeng shows its update dialog.
	 */
	public static void showUpdateDialog(Context context) {
	}
}

/*
 * Keeps one process-wide stack of opened screens so that exit can finish them all together.
 * Screens register through the lazily created singleton, and AppExit later finishes and forgets
 * them.
 */
package org.welsarex.baishitong;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 记录打开过的界面，退出时一起关闭。
 */
public class AppManager {
	/**
	 * Static and shared by every caller, so the stack outlives any single screen.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Walks from the top down so that removing index i never shifts an entry still to be
		// visited. Screens already finishing are dropped before the new one is pushed.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		activityStack.add(activity);
	}

	/** 退出程序：关闭所有记录的界面。 */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing the stack after finishing means a later AppExit finds nothing left to finish.
		activityStack.clear();
	}
}

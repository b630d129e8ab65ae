package org.welsarex.baishitong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): Robolectric is the Android host, with an SD card (BstTestBase). Starts
 * the stub server, points the app at it, launches the manifest's launcher activity, lets it hand over to the home grid and prints what
 * that screen shows. Not a test (its name is not picked up by `mvn test`).
 */
public class StartApp extends BstTestBase {
	@Test
	public void start() throws Exception {
		// the phone's IMEI, by which the home grid registers it as a guest
		shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		MainActivity main = boot();
		System.out.println("== " + ((TextView) main.findViewById(R.id.maingridtitle)).getText());
		for (String cell : cells(main)) System.out.println("  [" + cell + "]");
	}

	/** Runs the manifest's launcher as a phone would, installing the app first (a pre-6.0 app gets its permissions then). */
	public static MainActivity boot() throws Exception {
		// Granted before launch because the home grid reads the device id when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity intro = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next = null;
		// Polls up to 100 × 100 ms = 10 s, draining the main thread each time, because the
		// launcher hands over only after its own start-up work.
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(intro).getNextStartedActivity();
			if (next == null) Thread.sleep(100);
		}
		if (next == null) throw new AssertionError("the launcher never opened the home grid");
		// Any screen other than the home grid fails start-up.
		if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) throw new AssertionError("opened " + next);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Runs the work the home grid posted while starting, so its cells are filled before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The names in the home grid's cells, in order. */
	static List<String> cells(Activity main) {
		List<String> names = new ArrayList<>();
		// Names are stripped because the cell text may carry surrounding whitespace.
		for (TextView t : textViews(main)) names.add(t.getText().toString().strip());
		return names;
	}

	/** The name views of the home grid's cells, in order. */
	static List<TextView> textViews(Activity main) {
		List<TextView> views = new ArrayList<>();
		// The cells are collected depth-first from guang_cate, so the list follows layout order.
		collect(main.findViewById(R.id.guang_cate), views);
		return views;
	}

	private static void collect(View v, List<TextView> views) {
		// A matching view is still descended into; only views with this id are collected.
		if (v.getId() == R.id.maingridtxt) views.add((TextView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), views);
		}
	}
}

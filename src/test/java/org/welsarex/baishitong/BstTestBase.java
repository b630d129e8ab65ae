package org.welsarex.baishitong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.welsarex.stub.StubServer;

/** Robolectric tests run the app against the stub server (stubs/), reached through the HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class BstTestBase {
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	/** The phone has an SD card with 40 MB free, so the app keeps its databases and downloads there. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The three block counts are total, free and available; 10240 blocks of the shadow's
		// 4096-byte block size make the 40 MB the app sees as free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10240, 10240, 10240);
	}

	/** Runs the main looper until the condition holds, while the app's own threads work (ten seconds at most). */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of a 20 ms sleep give the ten-second limit. Idling first runs whatever the
		// app's threads posted to the main thread before the condition is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		// Reached only when the condition never held.
		fail("timed out");
	}
}

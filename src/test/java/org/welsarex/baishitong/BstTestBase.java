package org.welsarex.baishitong;

import android.os.Environment;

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
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10240, 10240, 10240);
	}
}

package org.welsarex.baishitong;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welsarex.stub.StubServer;

/** Robolectric tests run the app against the stub server (stubs/), reached through the HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class BstTestBase {
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}
}

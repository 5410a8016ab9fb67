package com.jalvedex;

import com.jalvedex.chat.AppContext;
import com.jalvedex.server.SocialServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the social-server stand-in once, and runs the main looper while a test waits. */
public abstract class TestSupport {
	public static SocialServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) server = SocialServer.start();
	}

	/** Waits for the login of this test's Application, so that no request carries an earlier test's session. */
	@Before
	public void awaitLogin() throws InterruptedException {
		waitFor(() -> !AppContext.getInstance().getWebCache().isLoggingin(), 10000);
	}

	/** Runs the main looper until done holds or ms pass; returns whether it holds. */
	public static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return true;
	}
}

package com.jalvedex.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.jalvedex.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The server is down when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginRetryTest extends TestSupport {
	@BeforeClass
	public static void serverDown() {
		server.stopHttp();
	}

	@Test
	public void loginIsRetriedAfter1500Then3000UntilServerUp() throws Exception {
		WebResourceCache cache = AppContext.getInstance().getWebCache();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		String oldKey = server.sessionKey;
		try {
			for (long delay : new long[] { 1500, 3000 }) {
				assertTrue(waitFor(() -> !cache.isLoggingin(), 5000));
				main.idleFor(Duration.ofMillis(delay - 1));
				assertFalse(cache.isLoggingin());
				// The retry is the next task, 1 ms away; once it runs, its refused connection may
				// fail before the looper is left, so the attempt is seen by its schedule.
				assertEquals(SystemClock.uptimeMillis() + 1, main.getNextScheduledTaskTime().toMillis());
				main.idleFor(Duration.ofMillis(1));
			}
		} finally {
			server.startHttp();
		}
		assertTrue(waitFor(() -> !cache.isLoggingin(), 5000));
		if (server.sessionKey == oldKey) {
			main.idleFor(Duration.ofMillis(6000));
		}
		assertTrue(waitFor(() -> server.sessionKey != oldKey && server.sessionKey.equals(PPYSession.getInstance().getSessionKey()), 5000));
	}
}

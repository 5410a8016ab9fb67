/*
 * Checks that the static Analytics calls reach the AnalyticsTracker singleton: stop and init
 * toggle its started flag, stop dispatches once more, init binds the tracker to the application
 * context, and tracked events and page views are appended.
 */
package com.jalvedex.chat;

import static org.junit.Assert.*;

import com.jalvedex.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends TestSupport {

	@Test
	public void callsReachTheTracker() {
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		// The app start has started the tracker: stop dispatches and stops it, init starts it again.
		assertTrue(tracker.started);
		int dispatched = tracker.dispatchCount;
		Analytics.stop();
		assertFalse(tracker.started);
		assertEquals(dispatched + 1, tracker.dispatchCount);
		Analytics.init();
		assertTrue(tracker.started);
		assertSame(AppContext.getInstance().getApplicationContext(), tracker.context);

		Analytics.trackEvent("game", "start", "level1", 1);
		Analytics.trackPageView("home");
		// Only the newest entries are compared, since earlier calls may already have filled these
		// lists.
		assertEquals(Arrays.asList("game", "start", "level1", 1), Arrays.asList(tracker.events.get(tracker.events.size() - 1)));
		assertEquals("home", tracker.pageViews.get(tracker.pageViews.size() - 1));
	}
}

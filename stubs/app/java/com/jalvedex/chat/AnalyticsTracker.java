// Stand-in for the outside analytics tracker (Google Analytics for Android v1's tracker), which is not available here.
package com.jalvedex.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends nothing: it keeps what it is given in public fields so tests can read them.
 */
public final class AnalyticsTracker {

	private static final AnalyticsTracker instance = new AnalyticsTracker();

	public String accountId;
	public int dispatchInterval;
	public Context context;
	public boolean started;
	/**
	 * Each event as {category, action, label, Integer value}.
	 */
	public final List<Object[]> events = new ArrayList<Object[]>();
	public final List<String> pageViews = new ArrayList<String>();
	public int dispatchCount;

	private AnalyticsTracker() {
	}

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public synchronized void dispatch() {
		dispatchCount++;
	}

	public synchronized void start(String accountId, int dispatchInterval, Context context) {
		this.accountId = accountId;
		this.dispatchInterval = dispatchInterval;
		this.context = context;
		this.started = true;
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(new Object[] { category, action, label, Integer.valueOf(value) });
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
	}
}

package com.jalvedex.chat;

/**
 * Watches a DataMonitorable and is told when its data changes.
 */
public interface DataMonitor {

	/**
	 * Called with the object whose data changed.
	 */
	void onDataStateChanged(DataMonitorable source);
}

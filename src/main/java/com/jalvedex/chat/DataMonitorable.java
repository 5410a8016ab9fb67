package com.jalvedex.chat;

/**
 * An object whose data changes are reported to registered monitors.
 */
public interface DataMonitorable {

	void fireDataStateChanged();

	void registerMonitor(DataMonitor monitor);

	void unregisterMonitor(DataMonitor monitor);
}

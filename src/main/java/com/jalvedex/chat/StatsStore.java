/*
 * Holds values by number as a plain map whose edits notify no one; after changing entries, a
 * caller calls fireDataStateChanged to pass this map to each live monitor.
 */
package com.jalvedex.chat;

import java.util.HashMap;

/**
 * Numbered status values sent by the server (command 602), by number.
 */
public class StatsStore extends HashMap<Integer, String> implements DataMonitorable {
	/**
	 * Transient, so the monitors are left out when the map is serialized.
	 */
	private transient StateNotifier<StatsStore> monitors = new StateNotifier<StatsStore>(this);

	public StatsStore() {
	}

	public void fireDataStateChanged() {
		monitors.fireDataStateChanged();
	}

	public void registerMonitor(DataMonitor monitor) {
		monitors.registerMonitor(monitor);
	}

	public void unregisterMonitor(DataMonitor monitor) {
		monitors.unregisterMonitor(monitor);
	}
}

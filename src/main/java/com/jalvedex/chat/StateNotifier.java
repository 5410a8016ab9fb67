package com.jalvedex.chat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the monitors of one source through weak references and tells them of changes to it.
 */
public class StateNotifier<T extends DataMonitorable> {

	private final T source;

	private final List<WeakReference<DataMonitor>> monitors = new ArrayList<WeakReference<DataMonitor>>();

	public StateNotifier(T source) {
		this.source = source;
	}

	/**
	 * Notifies every live monitor with the source; collected ones are dropped first.
	 */
	public void fireDataStateChanged() {
		List<DataMonitor> live = new ArrayList<DataMonitor>();
		synchronized (monitors) {
			StringUtils.clearReferences(monitors);
			for (WeakReference<DataMonitor> ref : monitors) {
				DataMonitor monitor = ref.get();
				if (monitor != null) {
					live.add(monitor);
				}
			}
		}
		for (DataMonitor monitor : live) {
			monitor.onDataStateChanged(source);
		}
	}

	public void registerMonitor(DataMonitor monitor) {
		synchronized (monitors) {
			StringUtils.add(monitors, monitor);
		}
	}

	public void unregisterMonitor(DataMonitor monitor) {
		synchronized (monitors) {
			StringUtils.remove(monitors, monitor);
		}
	}
}

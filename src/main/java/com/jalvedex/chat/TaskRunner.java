package com.jalvedex.chat;

/**
 * A Runnable that does nothing once cancelled.
 */
public abstract class TaskRunner implements Runnable {

	public boolean cancelled;

	@Override
	public void run() {
		if (!cancelled) {
			runTask();
		}
	}

	protected abstract void runTask();

	/**
	 * Null is ignored.
	 */
	public static void cancelTask(TaskRunner task) {
		if (task != null) {
			task.cancelled = true;
		}
	}
}

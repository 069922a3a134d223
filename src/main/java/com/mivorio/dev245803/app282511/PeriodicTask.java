/*
 * Runs a task on a Handler every intervalMs (500 by default), first after one interval. start is
 * ignored while running, and stop removes pending ticks.
 */
package com.mivorio.dev245803.app282511;

import android.os.Handler;

public final class PeriodicTask {
	Runnable tick;
	Runnable task;
	int intervalMs = 500;
	private boolean running;

	Handler handler;

	public PeriodicTask(Runnable task) {
		if (task != null) {
			this.task = task;
			tick = new PeriodicTaskRunnable(this);
		}
		handler = new Handler();
	}

	public final void start() {
		if (!running) {
			handler.postDelayed(tick, intervalMs);
			running = true;
		}
	}

	public final void stop() {
		handler.removeCallbacks(tick);
		running = false;
	}
}

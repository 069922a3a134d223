/*
 * Each tick runs the owner's task, then reposts itself after intervalMs, repeating until stop
 * removes it.
 */
package com.mivorio.dev245803.app282511;

final class PeriodicTaskRunnable implements Runnable {
	final PeriodicTask owner;

	PeriodicTaskRunnable(PeriodicTask owner) {
		this.owner = owner;
	}

	/*
	* (non-Javadoc)
	*
	* @see java.lang.Runnable#run()
	*/
	@Override
	public final void run() {
		if (owner.task != null) {
			owner.task.run();
			owner.handler.postDelayed(owner.tick, owner.intervalMs);
		}
	}
}

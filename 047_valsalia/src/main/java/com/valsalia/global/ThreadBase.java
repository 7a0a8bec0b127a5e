package com.valsalia.global;

/**
 * A background task run on its own thread: worker is that thread while it runs, lock guards the
 * task's state, and terminate ends the run by clearing worker.
 */
public abstract class ThreadBase implements Runnable {
	protected final Object lock = new Object();
	protected volatile Thread worker;

	public boolean isRunning() {
		return worker != null;
	}

	public void terminate() {
		synchronized (lock) {
			worker = null;
		}
	}
}

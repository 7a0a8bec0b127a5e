/*
 * Base for Runnable tasks that keep their worker in thread; a non-null thread means running, and
 * detach, release and finalization all clear it without touching the thread itself.
 */
package com.valsalia.concurrent;

/*******************************************************************************
 * 异步线程任务
 ******************************************************************************/
public abstract class ThreadTask implements Runnable {
	protected Thread thread = null;

	public final boolean isRunning() {
		return this.thread != null;
	}

	public void detach() {
		this.thread = null;
	}

	protected void finalize() {
		release();
	}

	protected void release() {
		this.thread = null;
	}
}

package com.dorlafen.global;

/**
 * The thread group of a pool of PoolWorkers: it hands each worker its next task and tells when the
 * pool is shut down.
 */
abstract class TaskQueue extends ThreadGroup {
	TaskQueue(String name) {
		super(name);
	}

	abstract boolean isShutdown();

	/**
	 * The next task to run, or null when none came in time.
	 */
	abstract Runnable nextTask();
}

package com.valsalia.concurrent;

/**
 * Counting semaphore of a file handle: starts with permits free and never holds more than
 * maxPermits, however often it is released.
 */
public class FileSemaphore {
	private int permits;
	private final int maxPermits;

	public FileSemaphore(int permits, int maxPermits) {
		this.permits = permits;
		this.maxPermits = Math.max(permits, maxPermits);
	}

	public synchronized void acquire() throws InterruptedException {
		while (permits <= 0)
			wait();
		permits--;
	}

	public synchronized void release() {
		if (permits < maxPermits) {
			permits++;
			notify();
		}
	}
}

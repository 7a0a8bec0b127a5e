package com.dorlafen.global;

/**
 * 利用线程组模拟一个常量的线程池
 *
 */
final public class ThreadPool extends ThreadGroup {
	private static int poolCount = 0;

	// The maximum number of threads this pool may create; 0 means no limit, negative means shut down.
	private int maxThreads;

	// The number of threads to be used.
	private int poolSize;

	// Store the queued requests
	private final CircularLinkedList taskQueue = new CircularLinkedList();

	// Count of the total threads created.
	private int totalThreads = 0;

	// The number of available thread.
	private int idleThreads = 0;
	
	/**
	 * Set the maximum number of Thread allowed.
	 * 
	 * @param maxThreads
	 */
	public void setMaxThreads(int maxThreads)
	{
		// Negative values are ignored, so only shutdown() can put the pool into the shut-down
		// state.
		if (!(maxThreads < 0))
			this.maxThreads = maxThreads;
	}

	/**
	 * Start one more thread if fewer than n threads are idle and the limit allows it.
	 * 
	 * @param n
	 */
	private void addThread(int n) {
		synchronized (taskQueue) {
			if (idleThreads < n) {
				// Each call starts at most one thread. The counter names threads PooledThread-1,
				// PooledThread-2 and so on.
				if (maxThreads == 0 || totalThreads < maxThreads)
					new QueryNode(this, "PooledThread-" + (++totalThreads))
							.start();
			}
		}
	}

	/**
	 * Crate a thread pool of poolSize threads.
	 * 
	 * @param poolSize
	 * @param maxThreads
	 */
	public ThreadPool(int poolSize, int maxThreads) {
		super("ThreadPool-" + (++poolCount));
		setDaemon(true);
		this.maxThreads = maxThreads;
		// The initial size is clamped to maxThreads. For example, (10, 4) starts at most 4
		// threads.
		if (maxThreads > 0 && poolSize > maxThreads)
			poolSize = maxThreads;

		// create and register
		this.poolSize = 0;
		while (this.poolSize < poolSize) {
			addThread(poolSize);
			this.poolSize++;
		}
	}

	protected void finalize() {
		shutdown();
	}

	/**
	 * Express the intention to shutdown the pool.
	 */
	public void shutdown() {
		maxThreads = -1;
		// immediats shutdown.
		idleThreads = 0;
		poolSize = 0;
		// notifyAll wakes every thread blocked in take(), which then sees isShutdown() and returns
		// null. interrupt() also reaches the threads of this group that are not waiting on the
		// queue.
		synchronized (taskQueue) {
			taskQueue.clearAll();
			taskQueue.notifyAll();
		}
		interrupt();
	}

	/**
	 * Return true if the thread pool is shutdown.
	 * 
	 * @return true if the pool is shut down
	 */
	public boolean isShutdown() {
		return maxThreads < 0;
	}

	/**
	 * Return the active threads count.
	 * 
	 * @return the number of threads that are not idle
	 */
	public int getActiveCount() {
		synchronized (taskQueue) {
			return isShutdown() ? 0 : totalThreads - idleThreads;
		}
	}

	// Get a task to run.
	protected Runnable take() {
		synchronized (taskQueue) {
			// A thread counts as idle from entry until it receives a task.
			idleThreads++;

			// Call to wait() should be inside a while loop to protect from
			// spurious wakeups, according to specs.
			while (!isShutdown() && taskQueue.size() <= 0) {
				try {
					taskQueue.wait();
				} catch (InterruptedException e) {
					if (!isShutdown())
						idleThreads--;
					return null;
				}
			}
			if (isShutdown())
				return null;
			idleThreads--;
			return (Runnable) taskQueue.removeFirst();
		}
	}

	public void execute(Runnable exec) {
		// Tasks submitted after shutdown are dropped without notice.
		if (!isShutdown()) {
			// If no thread available, create only one more.
			addThread(1);
			synchronized (taskQueue) {
				taskQueue.addLast(exec);
				taskQueue.notify();// notify threads waiting in take()
			}
		}
	}

}

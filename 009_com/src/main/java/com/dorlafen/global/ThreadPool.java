/*
 * Runs Runnable tasks on worker threads kept in this daemon thread group. execute appends a task
 * and wakes one waiter, starting a new WorkerThread first when no thread is idle or the backlog
 * outgrows the idle threads. getTask blocks on taskQueue until a task arrives and returns null
 * once the pool is shut down or the wait is interrupted. taskQueue's monitor guards the queue and
 * idleCount; maxThreads 0 means unlimited and -1 marks shutdown.
 */
package com.dorlafen.global;

public final class ThreadPool extends ThreadGroup {
	//用户可自动设置线程的最高数，默认为无限
	// 当前线程池的默认ID号+1
	private static int poolCount = 0;
	private int maxThreads;
	// 所有新的运算任务都放在这个列表中，交给下一个未被占用的线程去执行
	private final LinkedObjectList taskQueue = new LinkedObjectList();
	// 该池中一共有多少个线程，方便命名时用
	private int threadCount = 0;
	// 记录闲置的线程数
	private int idleCount = 0;
	// 取闲置线程时用的对象锁
	private final Object idleLock = new Object();

	public void setMaxThreads(int threads) {
		if (threads >= 0)
			this.maxThreads = threads;}
	/**
	 * Starts at most one thread, and only when fewer than n threads are idle and the limit allows;
	 * after shutdown threadCount < -1 is false, so nothing starts.
	 */
	private void addThread(int n) {
		if (idleCount < n && (maxThreads == 0 || threadCount < maxThreads))
			(new WorkerThread(this, "PooledThread-" + (++threadCount))).start();}
	// 该构造函数参数分别是预先线程数，和线程上限
	public ThreadPool(int initialCount, int maxThreads) {
		super("ThreadPool-" + (++poolCount));
		setDaemon(true);
		this.maxThreads = maxThreads;
		// initialCount is clamped to maxThreads; a maxThreads of 0 is no limit and clamps nothing.
		if (maxThreads > 0 && initialCount > maxThreads)
			initialCount = maxThreads;

		while (threadCount < initialCount){
			addThread(initialCount);}
	}

	protected void finalize() {
		shutdown();}

	public void shutdown() {
		maxThreads = -1;
		synchronized (taskQueue) {
			idleCount = 0;}
		threadCount = 0;
		synchronized (taskQueue) {
			taskQueue.clear();
			taskQueue.notifyAll();}
		interrupt();}

	public boolean isShutdown() {
		return maxThreads < 0;}

	public int getBusyCount() {
		synchronized (taskQueue) {
			return threadCount - idleCount;}}

	protected Runnable getTask() {
		try {
			Runnable r;
			while (true) {
				if (isShutdown())
					return null;
				synchronized (taskQueue) {
					++idleCount;}
				r = null;
				// A single wait followed by a size check: a wake-up with no task leaves r null and
				// the outer loop counts this thread idle again.
				synchronized (taskQueue) {
					// 如果任务队列中没有等待执行的任务，则挂起
					if (taskQueue.size() <= 0)
						taskQueue.wait();
					if (taskQueue.size() > 0)
						r = (Runnable) taskQueue.removeFirst();}
				// After shutdown idleCount has already been reset to 0, so it is not decremented.
				synchronized (taskQueue) {
					if (!isShutdown())
						--idleCount;}
				if (r != null) {// 有新的任务要进行
					return r;}}}
		catch (InterruptedException e) {
			synchronized (taskQueue) {
				if (!isShutdown())
					--idleCount;}
			return null;}}
	public void execute(Runnable r) {// 无优先权的服务申请
		execute(r, false);
	}

	public void execute(Runnable r, boolean priority) {
		if (!isShutdown()){
			synchronized (taskQueue) {
				// With 5 queued and 1 idle, a normal task starts a thread (5 - 1 > 3); a priority
				// task with no idle thread starts one only while fewer than 2 threads exist.
				if ((idleCount < 1 && (threadCount < 2 || !priority)) || (!priority && taskQueue.size() - idleCount > 3))//排队3个以上需新线程
					addThread(1);
				taskQueue.appendNode(r);
				taskQueue.notify();}}}}

package com.dorlafen.global;

/**
 * Thread group of worker threads that take runnables from the shared queue in lock. The group is a
 * daemon group.
 */
public final class ThreadPool extends ThreadGroup {
    private static int poolCount = 0;
    private final LinkedObjectList lock;
    private int maxThreads;
    private int threadCount;
    private int busyCount;

    private void addThread(int preAdd) {

        // Adds a worker only while fewer than preAdd threads sit in takeTask and the cap allows
        // it. A maxThreads of 0 means no cap.
        if (busyCount < preAdd && ((maxThreads == 0) || (threadCount < maxThreads))) {
            Thread t = new TaskWorker(this, "PooledThread-" + (++threadCount));

            t.start();
        }
    }

    public ThreadPool(int minThreads, int maxThreads) {
        super("ThreadPool-" + (++poolCount));

        lock = new LinkedObjectList();
        this.threadCount = 0;
        this.busyCount = 0;

        this.setDaemon(true);

        this.maxThreads = maxThreads;

        if (maxThreads > 0 && minThreads > maxThreads) {
            minThreads = maxThreads;
        }

        // Runs only while minThreads is above 0. A maxThreads of 0 sets no cap, so minThreads
        // stays as given.
        for (; threadCount < minThreads;) {
            addThread(minThreads);
        }
    }

    @Override
    protected void finalize() {
        this.shutdown();
    }

    public void shutdown() {
        // A negative maxThreads is the shutdown flag read by isShutdown. setMaxThreads ignores
        // negatives, so it cannot clear the flag.
        maxThreads = -1;
        busyCount = 0;
        threadCount = 0;

        // Drops queued tasks and wakes every waiting worker so it sees the flag and returns null.
        synchronized(lock) {
            lock.clear();
            lock.notifyAll();
        }

        interrupt();
    }

    public boolean isShutdown() {
        return maxThreads < 0;
    }

    public int getIdleCount() {
        synchronized(lock) {
            return busyCount;
        }
    }

    /**
     * Returns the next task, or null once shut down or interrupted. busyCount includes this thread
     * while it is inside the fetch.
     */
    protected Runnable takeTask() {
        try {
            while (!isShutdown()) {
                Runnable r = null;

                // Counted and uncounted under the queue's lock, so execute sees a thread that has
                // taken a task as busy at once.
                synchronized(lock) {
                    busyCount++;
                    try {
                        if (lock.size() <= 0) {
                            lock.wait();
                        } else {
                            r = (Runnable)lock.removeFirst();
                        }
                    } finally {
                        busyCount--;
                    }
                }

                if (r != null) {
                    return r;
                }
            }
        } catch (InterruptedException ex) {

        }

        return null;
    }

    public void execute(Runnable r) {
        this.execute(r, false);
    }

    public void execute(Runnable r, boolean throttle) {
        if (!isShutdown()) {
            synchronized(lock) {
                // Adds a worker when fewer threads wait than tasks are queued, this one included, so
                // a task that runs for long does not hold up the one posted after it. With throttle
                // set, this happens only while fewer than 2 threads exist.
                int queued = lock.size() + 1;
                if ((busyCount < queued) && ((threadCount < 2) || !throttle)) {
                    this.addThread(queued);
                }

                lock.addLast(r);
                lock.notify();
            }
        }
    }

    public void setMaxThreads(int max) {
        if (max >= 0) {
            maxThreads = max;
        }
    }
}

package com.valsalia.global;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The server's worker threads: each task runs on a daemon thread of the pool, which keeps
 * coreThreads threads and lets the others end after idleMillis without work.
 */
public class IdleMonitor {
    private final ThreadPoolExecutor pool;

    public IdleMonitor(int coreThreads, int idleMillis) {
        pool = new ThreadPoolExecutor(coreThreads, Integer.MAX_VALUE, idleMillis, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "server worker");
                    t.setDaemon(true);
                    return t;
                });
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    /** The number of tasks running now. */
    public int count() {
        return pool.getActiveCount();
    }

    public void stop() {
        pool.shutdown();
    }
}

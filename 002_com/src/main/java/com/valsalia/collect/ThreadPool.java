package com.valsalia.collect;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on up to maxThreads daemon threads; a thread idle for idleMillis ends. Each queued
 * task gets a thread of its own while there are fewer than maxThreads, so long-running tasks (a
 * listener's accept loop) don't hold back the others.
 */
public class ThreadPool implements Header {
    private final ThreadPoolExecutor executor;

    public ThreadPool(int maxThreads, int idleMillis) {
        executor = new ThreadPoolExecutor(maxThreads, Integer.MAX_VALUE, idleMillis, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "ThreadPool");
                    t.setDaemon(true);
                    return t;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** Tasks running or waiting. */
    public int getTaskCount() {
        return executor.getActiveCount() + executor.getQueue().size();
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}

package com.valsalia.collect;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on daemon threads; a thread idle for idleMillis ends. Each task that finds no idle
 * thread gets a thread of its own, so long-running tasks (a listener's accept loop) don't hold
 * back the others.
 */
public class ThreadPool implements Header {
    private final ThreadPoolExecutor executor;

    public ThreadPool(int coreThreads, int idleMillis) {
        executor = new ThreadPoolExecutor(coreThreads, Integer.MAX_VALUE, idleMillis, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(), r -> {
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

package com.dorlafen.global;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of daemon threads that runs the tasks given to it: CORE threads kept, up to MAX while
 * tasks wait.
 */
public class Connection2 {
    private final ThreadPoolExecutor executor;

    public Connection2(int core, int max) {
        executor = new ThreadPoolExecutor(Math.max(1, core), Math.max(Math.max(1, core), max), 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "worker");
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }

    public void shutdown() {
        executor.shutdown();
    }
}

package com.dorlafen.global;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of daemon threads that runs the tasks given to it: up to MAX threads (at least CORE), each
 * ended after 30 s idle; further tasks wait. (A pool whose queue has no bound starts no thread past
 * its core size, so the core size is MAX.)
 */
public class WorkerPool {
    private final ThreadPoolExecutor executor;

    public WorkerPool(int core, int max) {
        int size = Math.max(Math.max(1, core), max);
        executor = new ThreadPoolExecutor(size, size, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "worker");
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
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

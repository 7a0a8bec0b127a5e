package com.valsalia.global;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the tasks registered with it on at most maxThreads background threads; idle threads end
 * after a minute while more than minThreads live. The threads are daemons. Closing takes no new
 * tasks; running ones end on their own (they watch their workbook's closed state).
 */
public class ZipWriter implements ResourceOwner {
    private final ThreadPoolExecutor executor;

    public ZipWriter(int minThreads, int maxThreads) {
        this.executor = new ThreadPoolExecutor(maxThreads, maxThreads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "ZipWriter");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        this.executor.allowCoreThreadTimeOut(minThreads < maxThreads);
    }

    public void register(Runnable task) {
        this.executor.execute(task);
    }

    public void close() {
        this.executor.shutdown();
    }
}

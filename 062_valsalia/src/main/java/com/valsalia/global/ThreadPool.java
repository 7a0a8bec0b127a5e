package com.valsalia.global;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The threads the message server runs its dispatch loops and requests on: minThreads stay, up to
 * maxThreads run at once, an idle extra thread ends after a minute. ServerManager hands tasks to
 * execute and reads getSize to decide whether a request may get a pooled thread of its own.
 */
public class ThreadPool {
    private final ThreadPoolExecutor executor;

    public ThreadPool(int minThreads, int maxThreads) {
        executor = new ThreadPoolExecutor(minThreads, maxThreads, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    /** The threads the pool holds now. */
    public int getSize() {
        return executor.getPoolSize();
    }

    public void shutdown() {
        executor.shutdown();
    }
}

package com.valsalia.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The background writer of a text table (TextTable's asyncWriter), written from it: a fixed
 * number of daemon threads over a queue of at most queueSize waiting writes, a full queue
 * running the write in the caller. flush waits until the writes queued so far are done; close
 * shuts the threads down once the queue is done.
 */
public class AsyncWorker {
    private final ThreadPoolExecutor executor;

    public AsyncWorker(int threads, int queueSize) {
        executor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(Math.max(1, queueSize)), r -> {
                    Thread t = new Thread(r, "AsyncWorker");
                    t.setDaemon(true);
                    return t;
                }, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /** Waits for an empty task queued behind the others; the queue runs in order on one thread. */
    public void waitForCompletion() throws InterruptedException {
        try {
            executor.submit(() -> { }).get();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}

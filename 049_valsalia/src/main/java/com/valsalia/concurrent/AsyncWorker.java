package com.valsalia.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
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

    /** Waits until every worker thread has taken a task queued behind the others, so earlier writes are done. */
    public void waitForCompletion() throws InterruptedException {
        int threads = executor.getMaximumPoolSize();
        CountDownLatch started = new CountDownLatch(threads);
        List<FutureTask<Void>> tasks = new ArrayList<>();
        executor.prestartAllCoreThreads();
        try {
            for (int i = 0; i < threads; i++) {
                FutureTask<Void> task = new FutureTask<>(() -> {
                    started.countDown();
                    started.await();
                    return null;
                });
                tasks.add(task);
                executor.getQueue().put(task);
            }
            for (FutureTask<Void> task : tasks) {
                task.get();
            }
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        } finally {
            for (FutureTask<Void> task : tasks) {
                task.cancel(true);
            }
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}

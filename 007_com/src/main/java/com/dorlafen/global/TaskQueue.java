package com.dorlafen.global;

/** Runs tasks one after the other on a background thread. */
public class TaskQueue {
    private final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors
            .newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "driver task queue");
                    t.setDaemon(true);
                    return t;
                }
            });

    public void enqueue(Runnable task) {
        executor.execute(task);
    }
}

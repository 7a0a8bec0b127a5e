package com.dorlafen.global;

/**
 * A thread of a ThreadPool: it runs the pool's tasks one after another until the pool hands it
 * none, on shutdown.
 */
class WorkerThread extends Thread {
    private final ThreadPool pool;

    WorkerThread(ThreadPool pool, String name) {
        super(pool, name);
        this.pool = pool;
        setDaemon(true);
    }

    @Override
    public void run() {
        Runnable task;
        while ((task = pool.getTask()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println(e);
            }
        }
    }
}

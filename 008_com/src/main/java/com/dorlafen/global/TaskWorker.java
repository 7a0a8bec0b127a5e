/*
 * Runs a minimum-priority daemon thread that repeatedly takes tasks from its ThreadPool and runs
 * them. Before each take it stops if the pool reports shutdown or the thread is interrupted.
 */
package com.dorlafen.global;

class TaskWorker extends Thread {
    private ThreadPool taskSource;
    private Runnable currentTask;

    TaskWorker(ThreadPool taskSource, String name) {
        super(taskSource, name);
        this.taskSource = taskSource;
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
    }
    @Override
    public void run() {
        while (true) {
            if (taskSource.isShutdown())
                return;
            if(Thread.currentThread().isInterrupted())
            	return;
            // A null task is skipped and the loop checks shutdown and interrupt again.
            currentTask = taskSource.takeTask();
            if (currentTask != null) {
                try {
                    currentTask.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

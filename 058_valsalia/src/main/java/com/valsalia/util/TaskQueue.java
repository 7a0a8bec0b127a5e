package com.valsalia.util;

/**
 * A pool of daemon worker threads that run the tasks handed to execute, in order. A new worker
 * starts when a task arrives and no worker is waiting, up to maxThreads (0 means no limit).
 */
public class TaskQueue extends ThreadGroup
{
    private final LinkedObjectList tasks = new LinkedObjectList();

    private final int maxThreads;

    private int workers;

    private int waiting;

    private boolean stopped;

    public TaskQueue(int minThreads, int maxThreads)
    {
        super("TaskQueue");
        setDaemon(true);
        this.maxThreads = maxThreads;
        for (int i = 0; i < minThreads; i++)
            startWorker();
    }

    private void startWorker()
    {
        WorkerThread worker = new WorkerThread(this, "TaskQueue-" + workers);
        worker.setDaemon(true);
        workers++;
        worker.start();
    }

    public synchronized void execute(Runnable task)
    {
        if (stopped)
            throw new IllegalStateException("TaskQueue has been shut down");
        tasks.append(task);
        if (waiting > 0)
            notify();
        else if (maxThreads == 0 || workers < maxThreads)
            startWorker();
    }

    /**
     * Waits for the next task; returns null once the queue is shut down.
     */
    synchronized Runnable nextTask()
    {
        while (!stopped && tasks.size() == 0)
        {
            waiting++;
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
            waiting--;
        }
        return stopped ? null : (Runnable)tasks.removeAt(0);
    }

    synchronized boolean isStopped()
    {
        return stopped;
    }

    /**
     * The number of workers running a task now.
     */
    public synchronized int getActiveCount()
    {
        return workers - waiting;
    }

    /**
     * Drops the tasks not started yet and lets each worker end after its current task.
     */
    public synchronized void shutdown()
    {
        stopped = true;
        tasks.clear();
        notifyAll();
    }
}

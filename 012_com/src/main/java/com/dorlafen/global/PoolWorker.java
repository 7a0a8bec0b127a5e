/*
 * A daemon thread at the lowest priority that repeatedly takes tasks from a TaskQueue and runs
 * them until the queue reports shutdown.
 */
package com.dorlafen.global;

class PoolWorker extends Thread
{

    PoolWorker(TaskQueue taskqueue, String s)
    {
        super(taskqueue, s);
        pool = taskqueue;
        setPriority(1);
        setDaemon(true);
    }

    // Runs queued tasks until the queue reports shutdown.
    @Override
    public void run()
    {
        do
        {
            if (pool.isShutdown())
            {
                break;
            }
            Runnable runnable = pool.nextTask();
            // A null task just leads to the next shutdown check.
            if (runnable != null)
            {
                try
                {
                    runnable.run();
                }
                catch (Throwable throwable)
                {
                    // A failing task is printed and swallowed, so the worker keeps running.
                    throwable.printStackTrace();
                }
            }
        } while (true);
    }

    private TaskQueue pool;
}

/*
 * Thread that keeps taking tasks from a TaskQueue and running them until the queue reports it is
 * stopped; null tasks are skipped.
 */
package com.valsalia.util;

class WorkerThread extends Thread
{

    private TaskQueue taskQueue;

    WorkerThread(TaskQueue taskQueue, String threadName)
    {
        // The queue is also passed as the Thread target, but the run method below overrides the
        // default run that would call that target.
        super(taskQueue, threadName);
        this.taskQueue = taskQueue;
    }

    public void run()
    {
        do
        {
            if(taskQueue.isStopped())
                break;
            Runnable task = taskQueue.nextTask();
            if(task != null)
                task.run();
        } while(true);
    }
}

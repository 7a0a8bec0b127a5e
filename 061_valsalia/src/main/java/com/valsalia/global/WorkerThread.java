/*
 * Low-priority daemon thread that repeatedly takes tasks from its TaskQueue and runs them until
 * the queue reports stopped, skipping null tasks.
 */
package com.valsalia.global;

class WorkerThread extends Thread
{

	private TaskQueue taskSource;

	WorkerThread(TaskQueue source, String name)
	{
		super(source, name);
		taskSource = source;
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
	}

	public void run()
	{
		Runnable runnable;
		while (!taskSource.isStopped())
		{
			runnable = taskSource.nextTask();
			if (runnable != null)
			{
				runnable.run();
			}
		}
	}
}

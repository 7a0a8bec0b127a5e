/*
 * Runs one low-priority worker thread that counts down pending requests in steps of
 * pollIntervalMillis. When a request runs out of time, or its id already appears among its
 * waiters, the worker adds the id to that request's waiters and drops the request. schedule and
 * run share the pending list through the inherited lock; the worker stops itself after a long run
 * of empty passes, and schedule starts a new one on demand.
 */
package com.valsalia.global;

/**
 * 延迟任务引擎
 * 每15毫秒轮询一次待处理队列，队列持续空闲超过7.5秒后工作线程自动停止
 */

public class TaskScheduler extends AsyncTask
{
	private ObjectArrayList pending = new ObjectArrayList(5);

	private ObjectArrayList finished = new ObjectArrayList(5);

	private int pollIntervalMillis = 15;

	private static int maxIdleMillis = 7500;

	private boolean started = false;

	public void schedule(ResourceKey taskId, int waitPeriodHours, int remaining, boolean daemon)
	{
		PendingRequest request = new PendingRequest(taskId, waitPeriodHours, remaining);
		synchronized (lock)
		{
			// For an equal request that is already pending, only the remaining time is replaced.
			int pendingIndex = pending.indexOf(request);
			if (pendingIndex < 0)
				pending.add(request);
			else
				((PendingRequest) pending.get(pendingIndex)).remaining = remaining;

			if (isStopped())
			{
				// If a worker was launched and isStopped still reports true, the caller sleeps in
				// 1 ms steps while holding the lock.
				if (started)
					while (!isStopped())
					{
						try
						{
							Thread.sleep(1);
						}
						catch (InterruptedException e)
						{
						}
					}
				else
				{
					started = true;
					Thread asyncThread = new Thread(this);
					asyncThread.setPriority(Thread.MIN_PRIORITY);
					asyncThread.setDaemon(daemon);
					asyncThread.start();
				}
			}
		}
	}

	public void run()
	{
		started = false;
		thread = Thread.currentThread();
		int idleMillis = 0;

		while (thread != null)
		{
			Thread testTask;
			synchronized (lock)
			{
				testTask = thread;
			}

			try
			{
				if (testTask != null)
					Thread.sleep(pollIntervalMillis);
			}
			catch (InterruptedException ex)
			{
			}

			try
			{
				int i;
				synchronized (lock)
				{
					i = pending.size() - 1;
				}
				// Walks backward so that removeAt(i) cannot shift entries not yet visited. A
				// remaining time of 40 drops to 25, then 10, and the request finishes on the third
				// pass.
				for (; i >= 0; i--)
				{
					synchronized (lock)
					{
						PendingRequest pi = (PendingRequest) pending.get(i);

						if (pi.waiters.contains(pi.id) || pi.remaining <= pollIntervalMillis)
							finished.add(pending.removeAt(i));
						else
							pi.remaining -= pollIntervalMillis;
					}
				}

				// Waiters are updated outside the lock.
				for (i = finished.size() - 1; i >= 0; i--)
				{
					PendingRequest pi = (PendingRequest) finished.removeAt(i);
					pi.waiters.add(pi.id);
				}

				synchronized (lock)
				{
					if (pending.size() == 0)
					{
						idleMillis += pollIntervalMillis;
						// Only consecutive empty passes count: at 15 ms each, the worker stops on
						// the 501st, when the total first exceeds 7500.
						if (idleMillis > maxIdleMillis)
						{
							stopWorker();
							return;
						}
					}
					else
						idleMillis = 0;
				}
			}
			catch (NullPointerException ex)
			{
			}
			catch (IndexOutOfBoundsException ex)
			{
			}
		}
	}
}

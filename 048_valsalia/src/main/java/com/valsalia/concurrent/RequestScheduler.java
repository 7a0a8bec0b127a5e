package com.valsalia.concurrent;

import com.valsalia.util.ObjectList;

/**
 * A task to schedule data processing. 
 *
 */

public class RequestScheduler extends ThreadTask 
{
	/**
	 * Access from outside threads goes through synchronized(activeRequests). finishedRequests is
	 * touched only by the scheduler thread.
	 */
	private ObjectList activeRequests    = ObjectList.newArrayList(5);
	private ObjectList finishedRequests   = ObjectList.newArrayList(5);
	private int intervalMs                   = 5;
	private static int maxIdleMs                 = 500;

	public void schedule(Processor processor, int index, int millis)
	{	
		// indexOf() uses equals(), so an equal request that is already queued only gets its
		// timeout replaced.
		LockKey lock = new LockKey(processor, index, millis);	
		
		synchronized (activeRequests)
		{
			int i = activeRequests.indexOf(lock);
			if (i < 0) activeRequests.add(lock);
			else
			{
				// Replace the timeout of the already scheduled request
				((LockKey) activeRequests.get(i)).timeout = millis;
			}
			
			if (!isRunning())
			{			
				// Spins until the new thread marks itself running, so a second schedule() cannot
				// start another thread. Interrupts are ignored.
				new Thread(this).start();

				// wait until the new thread runs
				while (!isRunning()) 
				{
					try 
					{
						Thread.sleep(1);
					} 
					catch (InterruptedException ire) 
					{
					}
				}
			}
		}
	}

	// Every intervalMs:
	// 1. an active request whose processor is ready or whose timeout
	//    runs out moves to the finished requests, the others lose
	//    intervalMs of their timeout;
	// 2. a finished request whose processor is not ready is processed;
	// 3. the thread ends once no request has been active for more
	//    than maxIdleMs.
	public void run()
	{
		LockKey sr;
		int i, idleMs = 0;

		thread = Thread.currentThread();
		while (thread != null)
		{
			try 
			{
				if (thread != null) 
					Thread.sleep(intervalMs);
			} 
			catch (InterruptedException ire)  {}

			// Walks backwards so removeAt(i) does not shift entries not yet visited.
			synchronized (activeRequests)
			{
			for (i = activeRequests.size() - 1; i>=0; i--) 
			{
				// A request moves once its timeout is at most intervalMs. With 12 ms, the timeout
				// goes 12, then 7, then 2, and the third pass moves it.
				sr = (LockKey) activeRequests.get(i);

				// 1. check readiness and the timeout of the active requests
				if (sr.owner.isReady(sr.index) ||
					sr.timeout <= intervalMs) 
				{
					synchronized (activeRequests)
					{
						finishedRequests.add(activeRequests.removeAt(i));
					}
				} 
				else
				{
					sr.timeout -= intervalMs;
				}
			}
			}

			// 2. finish the requests
			for (i = finishedRequests.size() - 1; i>=0; i--) 
			{
				// Readiness is checked again, since it may have changed after step 1.
				sr = (LockKey) finishedRequests.removeAt(i);
				if (!sr.owner.isReady(sr.index))
					sr.owner.process(sr.index);
			}

			synchronized (activeRequests)
			{
				// 3. end the thread after maxIdleMs without requests
				if (activeRequests.size() == 0) 
				{
					// With 5 ms passes and a 500 ms limit, the thread ends after 101 empty passes
					// (idleMs 505).
					idleMs += intervalMs;
					if (idleMs > maxIdleMs) 
					{
						thread = null;
						break;
					}
				}
				else idleMs = 0;
			}
		}
	}
}

/*
 * Holds one thread's place in a Semaphore's wait queue: signaled stays true while the thread still
 * waits, and signal() from release or resume hands the thread a permit by clearing the flag and
 * waking it.
 */
package com.valsalia.concurrent;

/**
 * Informasi mengenai utas yang sedang menunggu izin.
 *
 */

class LockWaiter 
{
	/** Apakah utas masih menunggu? */
	boolean signaled  = true;
	/** Penunggu berikutnya di antrian. */
	LockWaiter          next    = null;
	
	LockWaiter() {}

	protected synchronized boolean signal() 
	{
		// A waiter that has already given up has signaled false, so signal returns false and the
		// releaser moves on to the next waiter.
		if (signaled) 
		{
			signaled = false;
			this.notify();
			return true;
		}

		return false;
	}

	/**
	 * Menunggu izin paling lama timeout milidetik.
	 * @return Apakah izin telah diperoleh?
	 */
	protected synchronized boolean awaitTimeout(Semaphore sem, long timeout) throws InterruptedException 
	{
		if (sem.acquireOrEnqueue(this) || !signaled) 
			return true;

		if (timeout <= 0) 
		{
			signaled = false;
			return false;
		}

		long millisLeft = timeout;
		long start = System.currentTimeMillis();
		try 
		{
			for (;;)
			{
				this.wait(millisLeft);
				if (!signaled) return true;
				// Example: a timeout of 100 and a wake-up after 30 ms leave a further wait of 70
				// ms.
				millisLeft = timeout - (System.currentTimeMillis() - start);
				if (millisLeft <= 0)
				{
					signaled = false;
					return false;
				}
			}
		} 
		catch (InterruptedException ie) 
		{
			// If the permit was already handed over, it is kept and the interrupt flag is restored
			// instead.
			if (signaled) 
			{
				signaled = false;
				throw ie;
			}
			else Thread.currentThread().interrupt();
		}

		return true;
	}

	protected synchronized void await(Semaphore sem) throws InterruptedException 
	{
		if (sem.acquireOrEnqueue(this)) return;
		try 
		{
			while (signaled)	   this.wait();
		} 
		catch (InterruptedException ie) 
		{
			if (signaled) 
			{
				signaled = false;
				throw ie;
			}
			else Thread.currentThread().interrupt();
		}
	}
}

package com.valsalia.storage;

import com.valsalia.global.LongMap;
import com.valsalia.global.ObjectList;

/**
 * One owner per key: waitMap holds the current holder and waitQueue holds pending waiters.
 */
public class LockManager
{
    private ObjectList waitQueue = null;
    private LongMap waitMap = null;

    public boolean unlock(long key)
    {
	boolean retVal = false;
	synchronized (waitMap)
	{
	    retVal = waitMap.remove(key) != null;
	    // Find next waiter and notify. This must be in
	    // synchronized waitMap block
	    if (waitQueue.size() > 0)
	    {
		// Make a loop there, for a waiter might be removed from
		// queue, and try next
		while (true)
		{
		    int slotPosition = waitQueue.indexOf(new Long(key));
		    if (slotPosition < 0)
			break;

		    LockWaiter nf = (LockWaiter) waitQueue.remove(slotPosition);
		    // A waiter whose signal returns false is dropped and the search continues with the
		    // next one.
		    if (nf.signal())
		    {
			// The signalled waiter now holds the lock
			waitMap.put(key, nf);
			break;
		    }
		}
	    }
	}
	return retVal;
    }

    public boolean removeLock(long key)
    {
	synchronized (waitMap)
	{
	    return waitMap.delete(key);
	}
    }

    public LockManager()
    {
	waitQueue = new ObjectList();
	waitMap = new LongMap(103);
    }

    /**
     * Returns false at once if the thread is interrupted, clearing the flag. An interrupt while
     * waiting also yields false.
     */
    public boolean lockWithTimeout(long key, int msTimeOut)
    {
	if (Thread.interrupted())
	    return false;

	LockWaiter nf = new LockWaiter(key);
	synchronized (waitMap)
	{
	    Object referThread = waitMap.get(key);
	    if (referThread == null)
	    {
		nf.state = 2;
		waitMap.put(key, nf);
		return true;
	    }
	    // Enqueued under the same monitor as the map check, so an unlock cannot slip between the
	    // two.
	    waitQueue.add(nf);
	}

	try
	{
	    return nf.await(msTimeOut);
	}
	catch (InterruptedException ex)
	{
	}
	return false;
    }
}

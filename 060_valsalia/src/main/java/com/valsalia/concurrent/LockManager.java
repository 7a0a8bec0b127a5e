/*
 * Grants exclusive locks keyed by long values, one holder per key. acquire takes a free key at
 * once, or else queues a LockWaiter and blocks in its await. release removes the holder and hands
 * the key directly to a queued waiter, recording that waiter as the new holder. The lockTable
 * monitor guards both the table and the queue.
 */
package com.valsalia.concurrent;

import com.valsalia.global.LongHashMap;
import com.valsalia.global.ObjectList;

public class LockManager
{

    public LockManager()
    {
        waitQueue = null;
        lockTable = null;
        waitQueue = new ObjectList();
        lockTable = new LongHashMap(103);
    }

    /**
     * An already interrupted thread gets false without queueing, and Thread.interrupted clears the
     * flag. A waiter that is handed the lock is put into lockTable by release, so acquire does not
     * insert it again.
     */
    public boolean acquire(long l, int i)
    {
        if(Thread.interrupted())
            return false;
        LockWaiter lockwaiter = new LockWaiter(l);
        boolean flag;
        synchronized(lockTable)
        {
            if(lockTable.get(l) == null)
            {
                lockwaiter.state = 2;
                lockTable.put(l, lockwaiter);
                return true;
            }
            waitQueue.add(lockwaiter);
        }
        try
        {
            flag = lockwaiter.await(i);
        }
        catch(InterruptedException interruptedexception)
        {
            return false;
        }
        return flag;
    }

    public boolean isLocked(long l)
    {
        synchronized(lockTable)
        {
            return lockTable.containsKey(l);
        }
    }

    public boolean release(long l)
    {
        synchronized(lockTable)
        {
            // The result only says whether the key was held; releasing a key nobody held still
            // passes it to a queued waiter.
            boolean flag = lockTable.remove(l) != null;
            if(waitQueue.size() > 0)
            {
                // hand the lock to the first queued waiter that accepts it
                LockWaiter lockwaiter;
                // Waiters whose wakeUp returns false are dropped from the queue and the search
                // repeats; once no waiter for the key remains, the key stays free.
                do
                {
                    int i = waitQueue.indexOf(new Long(l));
                    if(i < 0)
                        return flag;
                    lockwaiter = (LockWaiter)waitQueue.remove(i);
                } while(!lockwaiter.wakeUp());
                lockTable.put(l, lockwaiter);
            }
            return flag;
        }
    }

    private ObjectList waitQueue;
    private LongHashMap lockTable;
}

/*
 * Grants exclusive per-id locks. waitMap maps each locked id to its holder's LongKey. Callers that
 * find an id taken queue their LongKey in lockTable and wait. release drops the holder and hands
 * the id to a queued key that accepts the signal. remove drops the holder without waking anyone.
 */
package com.valsalia.storage;

import com.valsalia.global.LongHashMap;
import com.valsalia.global.ObjectArray;

public class LockManager
{
    private ObjectArray lockTable = null;

    private LongHashMap waitMap = null;

    public LockManager ()
    {
        lockTable = new ObjectArray ();

        waitMap = new LongHashMap (103);
    }

    public boolean acquire (long id, int timeout)
    {
        // Thread.interrupted clears the interrupt flag, so a pending interrupt fails this call
        // instead of cutting the wait short.
        if (Thread.interrupted ()) // 清空中断交付
        {
            return false;
        }

        final LongKey key = new LongKey (id);

        synchronized (waitMap)
        {
            if (waitMap.get (id) == null)
            {
                key.state = 2;

                waitMap.put (id, key);

                return true;
            }

            lockTable.add (key);
        }

        try
        {
            // Waits outside the monitor so that release can run. An InterruptedException counts as
            // failure.
            return key.awaitTimeout (timeout);
        }
        catch (InterruptedException ie)
        {
            return false;
        }
    }

    public boolean remove (long id)
    {
        synchronized (waitMap)
        {
            return waitMap.delete (id);
        }
    }

    public boolean release (final long recId)
    {
        int entryLevelNo;

        boolean timeout = false;

        synchronized (waitMap)
        {
            // The return value tells whether the id had a holder.
            timeout = waitMap.remove (recId) != null;

            for (; lockTable.size () > 0;)
            {
                // Looks up a queued key for this id. If none is left, the id stays unlocked.
                if ( (entryLevelNo = lockTable.indexOf (new Long (recId))) < 0)
                {
                    return timeout;
                }

                LongKey key = (LongKey) lockTable.remove (entryLevelNo);

                // Keys that decline the signal are discarded and the next one is tried. The first
                // key that accepts becomes the holder.
                if (key.signal ())
                {
                    waitMap.put (recId, key);

                    break;
                }
            }
        }

        return timeout;

    }
}

/*
 * Collects RecordKey entries for an owning AbstractTable3 while FilteredTable instances are
 * registered as pending. When the last pending one is removed, it unregisters itself from the
 * owner. An entry is admitted only if the owner reports a positive record offset for its key, the
 * key is not in seenKeys and no equal entry is cached. Lookups reuse one template key under the
 * cache lock.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RecordList;
import com.valsalia.global.RemoteConstants;

import java.sql.SQLException;

public class RecordPrefetcher
{
    private RecordList pendingList = new RecordList();
    protected ObjectArrayList cache = new ObjectArrayList();
    private ObjectArrayList seenKeys = new ObjectArrayList();
    private RecordKey keyTemplate = new RecordKey(null, RemoteConstants.EMPTY_BYTES, RemoteConstants.EMPTY_BYTES);
    private AbstractTable3 owner;
    protected int timeout;

    public RecordPrefetcher(AbstractTable3 owner)
        throws SQLException
    {
        this.owner   = owner;
        this.timeout = owner.openStream(true, 3000);
    }

    protected int getTimeout()
    {
        return timeout;
    }

    protected void addPending(com.valsalia.sql.FilteredTable pending)
    {
        pendingList.add(pending);
    }

    protected void removePending(com.valsalia.sql.FilteredTable pending)
    {
        synchronized (pendingList)
        { // unregister once nothing is pending
            pendingList.removeElement(pending);
            if (pendingList.size() == 0)
            {
                owner.unregisterHandler(this);
            }
        }
    }

    protected boolean isEmpty()
    {
        synchronized (cache)
        {
            return cache.size() == 0;
        }
    }

    protected void addEntry(com.valsalia.sql.RecordKey entry)
    {
        synchronized (cache)
        { // check not deleted and not seen yet and not already in list, then add
            // Equality here is RecordKey.equals, which compares key bytes only, so an entry with
            // different bounds but the same key is rejected.
            if ((owner.getRecordOffset(entry.key) > 0) &&
                	!isSeen(entry.key) &&
                	(cache.indexOf(entry) < 0))
            {
                cache.add(entry);
            }
        }
    }

    protected void addSeenKey(byte[] seenKey)
    {
        synchronized (seenKeys)
        {
            seenKeys.add(seenKey);
        }
    }

    protected boolean isSeen(byte[] key)
    {
        return seenKeys.contains(key);
    }

    protected com.valsalia.sql.RecordKey findEntry(byte[] key)
    {
        synchronized (cache)
        {
            // keyTemplate is shared by every lookup, which is why the search runs inside the cache
            // lock.
            return ObjectCursor.findRecord(cache, keyTemplate,
                   key);
        }
    }
}

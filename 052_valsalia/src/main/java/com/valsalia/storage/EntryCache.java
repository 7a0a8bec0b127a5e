/*
 * Caches loaded objects by string key. While a key is being loaded or reserved, it is mapped to
 * the shared lock object, which other callers treat as busy. get either claims a key and fills it
 * through the StatementExecutor, or hands out a cached LargeObjectHandle that is not open.
 * acquire, remove, replace and release move keys between the lock object and real values. finish
 * closes a resource and puts its owner in its place.
 */
package com.valsalia.storage;

import com.valsalia.global.ObjectCache;

import java.sql.SQLException;

/**
 * Cache of resources by key. While a key is reserved or its resource is being loaded, the key holds the lock object.
 */
public final class EntryCache
{

    /**
     * Values are loaded objects, the lock object while busy, or a resource's owner after finish.
     * Compound checks synchronize on this cache.
     */
    private ObjectCache cache = new ObjectCache (200, true);

    /**
     * Identity marker for a busy or reserved key. remove and replace test for it with ==.
     */
    public final Object lock = new Object ();

    private StatementExecutor loader;

    public ObjectCache getCache ()
    {
        return cache;
    }

    public EntryCache (StatementExecutor executor)
    {
        loader = executor;
    }

    /**
     * Reserves key with the lock object, waiting while a handle that is not closed holds it.
     * @return false if it could not be reserved within about "time" milliseconds
     */
    public boolean acquire (String key, int time)
    {
        // Any value that is not a LargeObjectHandle, including the lock object itself, is taken
        // over at once. A closed handle has closeHandle called (errors ignored) and is then
        // replaced by the lock.
        while (true)
        {
            synchronized (cache)
            {
                Object o = cache.get (key);

                if (o == null || (o instanceof LargeObjectHandle == false))
                {
                    cache.put (key, lock);

                    return true;
                }

                if (((LargeObjectHandle) o).isClosed())
                {
                    try
                    {
                        ((LargeObjectHandle) o).closeHandle();
                    }
                    catch (SQLException fe)
                    {
                    }

                    cache.put (key, lock);

                    return true;
                }
            }

            try
            {
                // Each round sleeps 5 ms but subtracts 10, so a time of 100 gives up after roughly
                // 50 ms of sleeping. An interrupted sleep does not subtract anything.
                Thread.sleep (5);

                time -= 10;
            }
            catch (InterruptedException e)
            {
            }

            if (time <= 0)
            {
                return false;
            }
        }
    }

    /**
     * @return Whether the entry for key was removed; only an entry holding the lock object is removed
     */
    public boolean remove (String key)
    {
        synchronized (cache)
        {
            if (lock == cache.get (key))
            {
                cache.remove (key);

                return true;
            }

            return false;
        }
    }

    /**
     * 替换
     */
    public boolean replace (String key, Object newValue)
    {
        synchronized (cache)
        {
            if (lock == cache.get (key))
            {
                cache.put (key, newValue);

                return true;
            }

            return false;
        }
    }

    public boolean contains (String key)
    {
        synchronized (cache)
        {
            return cache.get (key) != null;
        }
    }

    /**
     * Puts the lock object for a closed handle, then flushes the handle.
     */
    public void release (String key, LargeObjectHandle handle) throws SQLException
    {
        boolean c = false;

        // isClosed is checked again under the cache monitor so that the entry is replaced only if
        // the handle is still closed. flush then runs outside the lock.
        if (handle.isClosed())
        {
            synchronized (cache)
            {
                if (handle.isClosed())
                {
                    cache.put (key, lock);

                    c = true;
                }
            }
        }

        if (c)
        {
            handle.flush();
        }
    }

    /**
     * 熄灭
     */
    public final void clear ()
    {
        // Snapshots and empties the cache under its monitor, then flushes every LargeObjectHandle
        // in the snapshot. Flush errors are ignored, so one failing handle does not stop the rest.
        Object[] obs = null;

        synchronized (cache)
        {
            obs = cache.toArray ();

            cache.clear ();

            for (int i = 0; i < obs.length; i++)
            {
                if (obs[i] instanceof LargeObjectHandle)
                {
                    try
                    {
                        ((LargeObjectHandle) obs[i]).flush ();
                    }
                    catch (SQLException e)
                    {
                    }
                }

                obs[i] = null;
            }

            obs = null;
        }
    }

    /**
     * Closes the resource; if it is not open afterwards, its entry is replaced by its owner or removed.
     * @param hx
     * @throws SQLException
     */
    public void finish (ManagedResource hx) throws SQLException
    {
        // The key is read before closeHandle, and the cache entry is updated in finally, so the
        // entry is handled even when closing throws.
        String key = hx.key;

        try
        {
            hx.closeHandle ();
        }
        finally
        {
            synchronized (hx)
            {
                if (hx.isOpen() == false)
                {
                    hx.invalidate ();

                    if (hx.getOwner() == null)
                    {
                        cache.remove (key);
                    }
                    else
                    {
                        cache.put (key, hx.getOwner());
                    }
                }
            }
        }
    }

    /**
     * 装入
     */
    public final Object get (String key, int level, Object executor, int timeout, DriverConfig cx) throws SQLException
    {
        // The wait budget is the config's wait timeout, with a floor of 1000 ms. At 5 ms per
        // retry, 1000 allows about 200 attempts before null is returned.
        int totalTime = cx.waitTimeout > 1000 ? cx.waitTimeout : 1000;

        int sleepTime = 5;

        while (true)
        {
            // The previous value decides the branch: a handle, the lock (busy), or some other
            // value or null, which this caller claims and loads.
            Object clone = cache.putIfAbsent (key, lock);

            if (clone instanceof LargeObjectHandle)
            {
                LargeObjectHandle hx = (LargeObjectHandle) clone;

                if (hx.isOpen() == false)
                {
                    try
                    {
                        hx.setMode (timeout);

                        // The handle is returned only if it is still not open and is still the
                        // cached value after setMode. Otherwise the loop retries.
                        if (hx.isOpen() == false && cache.get (key) == hx) // 出现并发
                        {
                            if (hx instanceof LevelLockingResource)
                            {
                                ((LevelLockingResource) hx).setLevel (timeout);
                            }

                            return hx;
                        }
                    }
                    catch (SQLException wx)
                    {
                        // If the entry was replaced while setMode failed, the error is dropped and
                        // the loop retries. If the entry is unchanged, the error propagates.
                        if (cache.get (key) != clone)
                        { // 超时K出

                        }
                        else
                        {
                            throw wx;
                        }
                    }
                }
            }
            else if (clone == lock)
            {
                // 忙的状态
            }
            else
            {
                if (clone != null)
                {
                    // The value is re-read under the monitor. If another thread changed it, the
                    // loop starts over without loading. Otherwise the key is claimed with the
                    // lock.
                    synchronized (cache) // 请不要扩大synchronized
                    {
                        Object cloneInCache = cache.get (key);

                        if (cloneInCache != clone)
                        {
                            continue; // 重新容错
                        }

                        // found, put lock
                        cache.put (key, lock);
                    }
                }

                try
                {
                    // The loader receives the previous value in clone. A non-null result is cached
                    // and returned, possibly under a new key taken from the result.
                    Object value = loader.execute (key, level, executor, timeout, cx, clone);

                    if (value != null)
                    {
                        String oldKey = key;

                        if (value instanceof ManagedResource)
                        {
                            // key could be changed
                            key = ( (ManagedResource) value).key;
                        }
                        else if (value instanceof com.valsalia.global.ColumnDescriptor)
                        {
                            key = ( (com.valsalia.global.ColumnDescriptor) value).appendTo (new StringBuffer()).toString();
                        }

                        // This is a reference comparison: key is a different object only when it
                        // was reassigned above. In that case the old key's entry is removed and
                        // the value is stored under the new key in one synchronized step.
                        if (key == oldKey)
                        {
                            cache.put (key, value);
                        }
                        else
                        {
                            synchronized (cache)
                            {
                                cache.remove (oldKey);

                                cache.put (key, value);
                            }
                        }

                        return value;
                    }
                    else
                    {
                        // On a null result or an exception, the previous value is put back so the
                        // key is no longer left busy.
                        cache.put (key, clone);
                    }
                }
                catch (SQLException e)
                {
                    cache.put (key, clone);

                    throw e;
                }
            }

            // Interrupted sleeps do not consume the budget.
            if (totalTime > 0)
            {
                try
                {
                    Thread.sleep (sleepTime);

                    totalTime -= sleepTime;
                }
                catch (InterruptedException e)
                {
                }
            }

            if (totalTime <= 0)
            {
                break;
            }
        }

        return null;
    }
}

package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares resources by key: the first acquire of a key creates the resource through the factory,
 * later ones hand out the same one.
 */
public class ResourcePool {
    private final ValueFactory factory;
    private final HashMap<String, SharedResource> entries = new HashMap<>();

    public ResourcePool(ValueFactory factory) {
        this.factory = factory;
    }

    /**
     * The resource of key, created when the pool has none. A resource with maxQueue users already
     * is waited for, up to url.timeout milliseconds; null when that time passes.
     */
    public synchronized Object acquire(String key, int mode, Object source, int openMode, UrlInfo url) throws SQLException {
        long end = System.currentTimeMillis() + Math.max(url.timeout, 0);
        SharedResource r = entries.get(key);
        while (r != null && r.maxQueue > 0 && r.users >= r.maxQueue) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            r = entries.get(key);
        }
        if (r == null) {
            r = (SharedResource) factory.create(key, openMode, source, mode, url, null);
            r.poolEntry = key;
            entries.put(key, r);
        }
        r.users++;
        return r;
    }

    /**
     * Counts one user of r off; true when it was the last, and r has left the pool.
     */
    synchronized boolean release(SharedResource r) {
        if (r.users > 0) {
            r.users--;
        }
        notifyAll();
        if (r.users == 0 && r.poolEntry != null) {
            entries.remove(r.poolEntry);
            r.poolEntry = null;
            return true;
        }
        return false;
    }

    /**
     * Closes every resource the pool holds, used or not, and empties it.
     */
    public void clear() {
        ArrayList<SharedResource> all;
        synchronized (this) {
            all = new ArrayList<>(entries.values());
            entries.clear();
            for (SharedResource r : all) {
                r.poolEntry = null;
                r.users = 0;
            }
            notifyAll();
        }
        for (SharedResource r : all) {
            try {
                r.close();
            } catch (SQLException e) {
                // the others are still closed
            }
        }
    }
}

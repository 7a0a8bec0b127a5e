package com.valsalia.concurrent;

import com.valsalia.global.SQLID;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables and readers shared by key between all connections of the JVM. A key can be locked
 * while its file is redefined; opening waits for the lock to go.
 */
public class Cache {
    private final StorageFactory factory;
    private final Map<String, Object> entries = new HashMap<>();
    private final Map<String, Thread> locks = new HashMap<>();
    private final Map<String, Object> layouts = new HashMap<>();

    public Cache(StorageFactory factory) {
        this.factory = factory;
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized boolean contains(String key) {
        return entries.containsKey(key);
    }

    /**
     * The shared object of the key, opened through the factory when no one holds it; a new
     * handle is taken on it. Gives SQLID.TimeoutFlag when the key stays locked by another thread
     * for longer than the connection's timeout, and null when the factory opens nothing.
     */
    public Object get(String key, int lockType, Object info, int mode, ConnectionConfig config)
            throws SQLException {
        Object entry;
        synchronized (this) {
            if (!waitUnlocked(key, config == null ? 0 : config.timeout)) {
                return SQLID.TimeoutFlag;
            }
            entry = entries.get(key);
            if (entry == null) {
                entry = factory.create(key, lockType, info, mode, config, layouts.remove(key));
                if (entry == null) {
                    return null;
                }
                entries.put(key, entry);
            }
            if (entry instanceof SharedResource) {
                ((SharedResource) entry).addHandle();
            }
        }
        return entry;
    }

    private boolean waitUnlocked(String key, int timeout) {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (locks.containsKey(key) && locks.get(key) != Thread.currentThread()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Locks the key for this thread, waiting up to ms milliseconds until no one else holds it
     * and no cursor has its object open; an idle object is closed first. False on timeout.
     */
    public boolean tryLock(String key, int ms) throws SQLException {
        long end = System.currentTimeMillis() + Math.max(ms, 0);
        synchronized (this) {
            while (true) {
                if (waitUnlocked(key, (int) Math.max(0, end - System.currentTimeMillis()))) {
                    Object entry = entries.get(key);
                    if (entry instanceof SharedResource && ((SharedResource) entry).getHandleCount() == 0) {
                        entries.remove(key);
                        ((SharedResource) entry).release();
                        entry = null;
                    }
                    if (entry == null) {
                        locks.put(key, Thread.currentThread());
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    wait(Math.min(left, 50));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    public synchronized void unlock(String key) {
        if (locks.get(key) == Thread.currentThread()) {
            locks.remove(key);
        }
        notifyAll();
    }

    /** Unlocks the key and keeps the layout for whoever opens it next. */
    public synchronized void unlockWith(String key, Object layout) {
        layouts.put(key, layout);
        unlock(key);
    }

    /** Drops the entry when it is the one held under the key. */
    synchronized boolean remove(String key, Object entry) {
        if (entries.get(key) == entry) {
            entries.remove(key);
            notifyAll();
            return true;
        }
        return false;
    }

    /** Closes and drops every idle object; a file that fails to close is dropped all the same. */
    public void clear() {
        List<SharedResource> idle = new ArrayList<>();
        synchronized (this) {
            for (Object key : entries.keySet().toArray()) {
                Object entry = entries.get(key);
                if (!(entry instanceof SharedResource) || ((SharedResource) entry).getHandleCount() == 0) {
                    entries.remove(key);
                    if (entry instanceof SharedResource) {
                        idle.add((SharedResource) entry);
                    }
                }
            }
            layouts.clear();
            notifyAll();
        }
        for (SharedResource r : idle) {
            try {
                r.release();
            } catch (SQLException e) {
                // the entry is gone from the cache either way
            }
        }
    }
}

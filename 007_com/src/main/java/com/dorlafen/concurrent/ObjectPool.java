package com.dorlafen.concurrent;

import com.dorlafen.global.Sentinels;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares objects by key between the connections of this JVM: an open handle is handed out again
 * to the next user while it is open; anything else kept for a key (a table structure read
 * before) is passed to the resolver, which makes the object anew. A key can be locked, so one
 * thread at a time makes or changes its object.
 */
public class ObjectPool {
    private final TableResolver resolver;
    private final Map<String, Object> entries = new HashMap<String, Object>();
    private final Map<String, Thread> locks = new HashMap<String, Thread>();

    public ObjectPool(TableResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The object for key, made by the resolver when no open one is held; {@link Sentinels#TIMEOUT}
     * when another thread keeps the key locked longer than the wait timeout.
     */
    public Object acquire(String key, int mode, Object context, int type, ConnectOptions options)
            throws SQLException {
        int timeout = options == null ? 0 : Math.max(options.waitTimeout, options.lockTimeout);
        if (!tryLock(key, timeout)) {
            return Sentinels.TIMEOUT;
        }
        try {
            Object cached = get(key);
            if (cached instanceof BaseHandle) {
                BaseHandle handle = (BaseHandle) cached;
                if (!handle.isClosed()) {
                    handle.retain();
                    return handle;
                }
                cached = null;
            }
            Object made = resolver.resolve(key, mode, context, type, options, cached);
            if (made instanceof BaseHandle) {
                put(key, made);
            }
            return made;
        } finally {
            unlock(key);
        }
    }

    public synchronized boolean contains(String key) {
        return entries.containsKey(key);
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        if (value == null) {
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }

    public synchronized Object remove(String key) {
        return entries.remove(key);
    }

    /** Drops the entry of key when it is still value. */
    public synchronized void remove(String key, Object value) {
        if (entries.get(key) == value) {
            entries.remove(key);
        }
    }

    /** Locks key for this thread, waiting up to timeout milliseconds; false when it stays locked. */
    public synchronized boolean tryLock(String key, int timeout) {
        long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
        Thread me = Thread.currentThread();
        while (true) {
            Thread holder = locks.get(key);
            if (holder == null || holder == me || !holder.isAlive()) {
                locks.put(key, me);
                return true;
            }
            long wait = deadline - System.currentTimeMillis();
            if (wait <= 0) {
                return false;
            }
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public synchronized void unlock(String key) {
        if (locks.get(key) == Thread.currentThread()) {
            locks.remove(key);
            notifyAll();
        }
    }

    /** Closes the open handles it holds and forgets every entry. */
    public void clear() {
        Object[] values;
        synchronized (this) {
            values = entries.values().toArray();
            entries.clear();
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof BaseHandle) {
                try {
                    ((BaseHandle) values[i]).closeHandle();
                } catch (SQLException ignored) {
                    // it is dropped anyway
                }
            }
        }
    }
}

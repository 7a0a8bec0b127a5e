/*
 * Keeps a RowCache of named resources and coordinates the threads that load them. While one thread
 * builds or loads an entry, its slot holds a TimeoutMarker, so other callers see it as busy and
 * poll until the marker is replaced. LeaseEntry values are handed out through acquire, and other
 * plain values are swapped for a marker and rebuilt through the HandleFactory. Check-then-act
 * steps lock on the cache object itself, so new code that edits a slot based on what it just read
 * should hold that same lock.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.Constants;
import com.valsalia.collect.KeyBuilder;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TimeoutMarker;
import java.sql.SQLException;

public final class ResourceCache {

    private RowCache cache = new RowCache(200, true);

    private HandleFactory loader;

    public RowCache getCache() {
        return cache;
    }

    public ResourceCache(HandleFactory loader) {
        this.loader = loader;
    }

    /**
     * Polls until the key can be claimed or the time runs out. A missing entry returns true
     * without claiming anything. A plain value is swapped for a TimeoutMarker under the lock, and
     * peek is rechecked first so a change another thread made in between is not overwritten. A
     * marker or lease makes it sleep 5 ms and count 10 off timeout; e.g. a timeout of 50 gives up
     * after five sleeps.
     */
    public boolean tryAcquire(String key, int timeout) {
        for (;;) {
            Object ent = cache.get(key, timeout * 100);
            if (ent instanceof TimeoutMarker || ent instanceof LeaseEntry) {
                try {
                    Thread.sleep(5);
                    timeout -= 10;
                } catch (InterruptedException ignored) {
                }
            } else if (ent == null) {
                return true;
            } else if (!(ent instanceof LeaseEntry)) {
                synchronized (cache) {
                    if (cache.peek(key) == ent) {
                        cache.put(key, new TimeoutMarker(timeout));
                        return true;
                    }
                }
            }
            if (timeout <= 0) {
                return false;
            }
        }
    }

    public boolean cancel(String key) {
        return fulfill(key, null);
    }

    /**
     * Acts only when the slot currently holds a TimeoutMarker: null removes the slot and any other
     * value takes its place; otherwise it returns false and leaves a slot that was never claimed,
     * or was already filled, as it is.
     */
    public boolean fulfill(String key, Object ent) {
        synchronized (cache) {
            if (cache.peek(key) instanceof TimeoutMarker) {
                if (ent == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, ent);
                }
                return true;
            }
        }
        return false;
    }

    public boolean isPresent(String key) {
        synchronized (cache) {
            return cache.peek(key) != null;
        }
    }

    /** Whether an entry is being opened (a marker stands in its place until it is loaded). */
    public boolean isBusy() {
        synchronized (cache) {
            // Scans every key while holding the lock, so the answer is consistent for that moment
            // but can change as soon as the lock is released.
            Object[] keys = cache.keys();
            for (int i = 0; i < keys.length; i++)
                if (cache.peek(keys[i]) instanceof TimeoutMarker)
                    return true;
        }
        return false;
    }

    public Object peek(String key) {
        synchronized (cache) {
            return cache.peek(key);
        }
    }

    /**
     * needsLoad is tested before taking the lock and again inside it, so the marker is put only if
     * loading is still needed at that moment; the load itself then runs through releaseEntry
     * outside the lock, with cacheAlways set to true.
     */
    public void markPending(String key, PendingEntry ent) throws SQLException {
        boolean pending = false;
        if (ent.needsLoad()) {
            synchronized (cache) {
                if (ent.needsLoad()) {
                    cache.put(key, new TimeoutMarker(2000));
                    pending = true;
                }
            }
        }
        if (pending) {
            releaseEntry(ent, true);
        }
    }

    /**
     * Takes a snapshot of the values, empties the cache, then releases each PendingEntry with
     * cacheAlways false, ignoring SQLExceptions so one failure does not stop the rest. The cache
     * is cleared again at the end because releaseEntry can store results back while the loop runs.
     */
    public final void clear() {
        synchronized (cache) {
            Object[] ents = cache.values();
            cache.clear();
            for (int i = 0; i < ents.length; i++) {
                if (ents[i] instanceof PendingEntry) {
                    PendingEntry ent = (PendingEntry) ents[i];
                    try {
                        releaseEntry(ent, false);
                    } catch (SQLException ignored) {
                    }
                }
                ents[i] = null;
            }
            cache.clear();
        }
    }

    /**
     * Loads in the try block and settles the slot in finally, so a failed load still clears its
     * marker, unless the entry is cancelled and cacheAlways is false. A completed entry with a
     * null result removes the key; otherwise, when the cache holds more than 2000 items, every
     * plain value is evicted first, keeping only markers and pending entries, and then the result
     * is stored.
     */
    public void releaseEntry(PendingEntry ent, boolean cacheAlways) throws SQLException {
        String key = ent.key;
        try {
            ent.load();
        } finally {
            synchronized (ent) {
                if (!ent.isCancelled()) {
                    ent.complete();
                    if (ent.result() == null) {
                        cache.remove(key);
                    } else {
                        if (cache.size() > 2000) {
                            Object keys[] = cache.keys();
                            for (int i = 0; i < keys.length; i++) {
                                Object tmp = cache.peek(keys[i]);
                                if (tmp != null) {
                                    if (!(tmp instanceof TimeoutMarker) && !(tmp instanceof PendingEntry)) {
                                        cache.remove(keys[i]);
                                    }
                                }
                            }
                        }
                        cache.put(key, ent.result());
                    }
                } else if (cacheAlways) {
                    cache.remove(key);
                }
            }
        }
    }

    /**
     * Uses the options' default timeout as the wait; the fourth argument becomes loadTimeout in
     * the full overload.
     */
    public final Object loadEntry(String key, int mode, Object params, int xCount, OpenOptions context) throws SQLException {
        return loadEntry(key, mode, params, xCount, context, context.defaultTimeout);
    }

    public final Object loadEntry(String key, int mode, Object params, int loadTimeout, OpenOptions context, int timeout) throws SQLException {

        // The wait is raised to at least the options' default and then to at least 1000; e.g. a
        // request of 200 with a default of 500 ends up waiting 1000.
        if (timeout < context.defaultTimeout) {
            timeout = context.defaultTimeout;
        }
        if (timeout < 1000) {
            timeout = 1000;
        }
        Object entry = null;
        for (;;) {
            Object ent = cache.get(key, timeout);
            // A live lease is returned only if it is still unexpired and still the cached value
            // after acquire; otherwise it is released and the loop tries again. An SQLException is
            // rethrown only while the lease is still cached, so a lease that was replaced during
            // the wait just leads to another pass.
            if (ent instanceof LeaseEntry) {
                LeaseEntry pool = (LeaseEntry) ent;
                if (!pool.isExpired()) {
                    boolean allocated = false;
                    try {
                        pool.acquire(loadTimeout);
                        allocated = true;
                        if (!pool.isExpired() && cache.peek(key) == pool) {
                            if (pool instanceof DbHandleBase) {
                                ((DbHandleBase) pool).touch(loadTimeout);
                            }
                            return pool;
                        }
                        allocated = false;
                        pool.release(loadTimeout, timeout);
                    } catch (SQLException ex) {
                        if (allocated) {
                            pool.release(loadTimeout, timeout);
                        }
                        if (cache.peek(key) == pool) {
                            throw ex;
                        }
                    }
                }
            } else if (!(ent instanceof TimeoutMarker)) {
                // Any other value, or none, means this thread builds the entry: a present value is
                // swapped for a marker under the lock, and if another thread changed the slot
                // first, this pass builds nothing.
                boolean cacheFilled = true;
                if (ent != null) {
                    synchronized (cache) {
                        if (cache.peek(key) == ent) {
                            cache.put(key, new TimeoutMarker(timeout));
                        } else {
                            cacheFilled = false;
                        }
                    }
                }
                if (cacheFilled) {
                    try {
                        entry = loader.createHandle(key, mode, params, loadTimeout, context, ent);
                        // A null result puts the old value back; with no old value the null goes
                        // straight to the caller, otherwise the loop goes round again.
                        if (entry == null) {
                            cache.put(key, ent);
                            if (ent == null) {
                                return entry;
                            }
                        } else {
                            // The stored key can differ from the requested one, taken from the
                            // PendingEntry or built by the KeyBuilder; the identity check (==)
                            // spots a newly derived key, and in that case the slot is moved under
                            // the lock so no marker stays under the old key.
                            String originalKey = key;
                            if (entry instanceof PendingEntry) {
                                key = ((PendingEntry) entry).key;
                            } else if (entry instanceof KeyBuilder) {
                                key = ((KeyBuilder) entry).appendTo(new StringBuffer()).toString();
                            }
                            if (key == originalKey) {
                                cache.put(key, entry);
                            } else {
                                synchronized (cache) {
                                    cache.remove(originalKey);
                                    cache.put(key, entry);
                                }
                            }
                            return entry;
                        }
                    } catch (SQLException ex) {
                        cache.put(key, ent);
                        throw ex;
                    } catch (Throwable ex) {
                        cache.put(key, ent);
                        throw ErrorFactory.create(ex, 270336);
                    }
                }
            }
            // Each pass sleeps 5 ms and counts 5 off the budget, so 1000 gives about 200 passes.
            // An interrupt restores the thread's interrupt flag and returns Constants.TIMEOUT
            // rather than throwing.
            if (timeout > 0) {
                try {
                    Thread.sleep(5);
                    timeout -= 5;
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return Constants.TIMEOUT;
                }
            }
            if (timeout <= 0) {
                return Constants.TIMEOUT;
            }
        }
    }
}

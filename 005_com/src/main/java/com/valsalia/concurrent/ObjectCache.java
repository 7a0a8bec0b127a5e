/*
 * Keeps one shared object per location string in an ObjectHashMap. LazyValue entries act as
 * pending markers while one thread creates or reserves an object. loadWithRetry is the main path:
 * it reuses a LockableResource that is not open, or, when the map holds some other value, swaps in
 * a LazyValue, calls the factory and stores the result under its resolved key. It retries every 5
 * ms until the wait budget runs out, then returns SqlConstants.SYNC_LOCK. releaseEntry puts a
 * closed LockedResource's handle back into the map, and clear releases every LockedResource.
 * Check-then-update steps lock on the map itself.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.LazyValue;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlConstants;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringAppendable;
import java.sql.SQLException;

// ObjectCache - cache class that holds the appropriate LockedResource object, retrieves values by location
//
// depends on: ObjectHashMap, LazyValue, LockedResource, ObjectFactory, LockableResource,
//   InitializableStore, StorageConfig, StringAppendable, NestedStorage, SqlErrors, SqlConstants
//
public final class ObjectCache {

    /**
     * Maps a location to a cached value, a LazyValue marker or a resource. It is also the monitor
     * for every check-then-update here.
     */
    private ObjectHashMap cache = new ObjectHashMap(100, true);

    private ObjectFactory factory;

    public ObjectHashMap getCache() {
        return cache;
    }

    public ObjectCache(ObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns true when the slot comes back empty, or when a plain value is replaced by a
     * LazyValue reservation. While a LazyValue or LockableResource occupies the slot, it sleeps 5
     * ms and charges 10 to maxWait, so a maxWait of 30 gives three busy rounds. A lost race at the
     * locked check retries without charging. It returns false once maxWait is spent.
     */
    public boolean acquireWithTimeout(String location, int maxWait) {
        do {
            Object existingObject = cache.getOrMarkPending(location, maxWait * 100);

            if (existingObject instanceof LazyValue || existingObject instanceof LockableResource) {
                try {
                    Thread.sleep(5);
                    maxWait -= 10;
                } catch (InterruptedException _ex) {
                }
            } else if (existingObject == null) {
                return true;
            } else if (!(existingObject instanceof LockableResource)) {
                synchronized (cache) {
                    if (cache.get(location) == existingObject) {
                        cache.put(location, new LazyValue(maxWait));
                    } else {
                        continue;
                    }
                }

                return true;
            }

        } while (maxWait > 0);
        return false;
    }

    /**
     * Removes the entry only when it is a LazyValue marker.
     */
    public boolean acquire(String requestPath) {
        return setValue(requestPath, null);
    }

    /**
     * Acts only on a LazyValue entry: null removes it, and any other value replaces it. For any
     * other entry it returns false and changes nothing.
     */
    public boolean setValue(String requestPath, Object value) {
        synchronized (cache) {
            if (cache.get(requestPath) instanceof LazyValue) {
                if (value == null) {
                    cache.remove(requestPath);
                } else {
                    cache.put(requestPath, value);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean containsKey(String requestPath) {
        boolean b;
        synchronized (cache) {
            b = cache.get(requestPath) != null;
        }
        return b;
    }

    public Object get(String requestPath) {
        Object obj;
        synchronized (cache) {
            obj = cache.get(requestPath);
        }
        return obj;
    }

    /**
     * isValid is tested outside and again inside the lock, so the entry is swapped for
     * LazyValue(2000) only if it is still valid. releaseEntry then runs outside the map lock.
     */
    public void refreshEntry(String s, LockedResource locked) throws SQLException {
        boolean isRefreshed = false;

        if (locked.isValid()) {
            synchronized (cache) {
                if (locked.isValid()) {
                    cache.put(s, new LazyValue(2000));
                    isRefreshed = true;
                }
            }
        }

        if (isRefreshed) {
            releaseEntry(locked, true);
        }
    }

    /**
     * Values are snapshotted before the map is cleared, and each LockedResource is released
     * afterwards. A failed release is ignored so the rest still run. releaseEntry can put handles
     * back, which the final clear removes.
     */
    public final void clear() {
        Object array[] = null;

        synchronized (cache) {
            array = cache.values();
            cache.clear();
            for (int i = 0; i < array.length; i++) {
                if (array[i] instanceof LockedResource) {
                    LockedResource entry = (LockedResource) array[i];

                    try {
                        releaseEntry(entry, false);
                    } catch (SQLException _ex) {
                    }
                }
                array[i] = null;
            }

            array = null;
            cache.clear();
        }
    }

    /**
     * close runs first, and the map update sits in finally so it happens even when close throws.
     * Under the entry's own monitor, a closed entry is reset and then either removed (no handle)
     * or replaced by its handle. An entry still open is removed only when isClose is set.
     */
    public void releaseEntry(LockedResource openEntry, boolean isClose) throws SQLException {
        String key = openEntry.location;

        try {
            openEntry.close();
        } finally {
            synchronized (openEntry) {
                if (!openEntry.isOpen()) {
                    openEntry.reset();

                    if (openEntry.getHandle() == null) {
                        cache.remove(key);
                    } else {
                        // drop plain cached values once the cache grows too large
                        if (cache.size() > 2000) {
                            // The sweep scans a key snapshot and runs before the put, so the
                            // handle about to be stored is never swept.
                            Object objects[] = cache.keys();

                            for (int i = 0; i < objects.length; i++) {
                                Object obj = cache.get(objects[i]);

                                if (obj != null && !(obj instanceof LazyValue) && !(obj instanceof LockedResource)) {
                                    cache.remove(objects[i]);
                                }
                            }
                        }

                        cache.put(key, openEntry.getHandle());
                    }

                } else if (isClose) {
                    cache.remove(key);
                }
            }
        }
    }

    public final Object load(String sourcePath, int mode, Object defaultValue, int defaultStage, StorageConfig defaultTimeout) throws SQLException {
        // The config's lockTimeout serves as the retry budget.
        return loadWithRetry(sourcePath, mode, defaultValue, defaultStage, defaultTimeout, defaultTimeout.lockTimeout);
    }

    public final Object loadWithRetry(String sourcePath, int mode, Object defaultValue, int defaultStage, StorageConfig defaultTimeout, int maxSleep) throws SQLException {
        // The budget is raised to at least lockTimeout and at least 1000 ms. Example: lockTimeout
        // 300 with maxSleep 200 becomes 1000.
        if (maxSleep < defaultTimeout.lockTimeout) {
            maxSleep = defaultTimeout.lockTimeout;
        }

        if (maxSleep < 1000) {
            maxSleep = 1000;
        }

        do {
            Object existingObject = cache.getOrMarkPending(sourcePath, maxSleep);

            if (existingObject instanceof LockableResource) {
                LockableResource locked = (LockableResource) existingObject;

                // A resource is returned only if, after setIsolation, it is still not open and
                // still mapped under the key. Otherwise isSaved stays true and finally calls
                // setLevel. An SQLException is rethrown only while the entry is still mapped;
                // otherwise the loop retries.
                if (!locked.isOpen()) {
                    boolean isSaved = false;

                    try {
                        locked.setIsolation(defaultStage);
                        isSaved = true;
                        if (!locked.isOpen() && cache.get(sourcePath) == locked) {
                            if (locked instanceof InitializableStore) {
                                ((InitializableStore) locked).setCapacity(defaultStage);
                            }
                            isSaved = false;
                            return locked;
                        }
                    } catch (SQLException abc) {
                        if (cache.get(sourcePath) == locked) {
                            throw abc;
                        }
                    } catch (NullPointerException oe) {
                        // do nothing
                    } finally {
                        if (isSaved) {
                            try {
                                locked.setLevel(defaultStage, maxSleep);
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }
                    }
                }

            } else if (!(existingObject instanceof LazyValue)) {
                boolean isSaved = true;

                // mark the entry as pending while the factory creates the object
                if (existingObject != null) {
                    synchronized (cache) {
                        if (cache.get(sourcePath) == existingObject) {
                            cache.put(sourcePath, new LazyValue(maxSleep));
                        } else {
                            isSaved = false;
                        }
                    }
                }

                if (isSaved) {
                    try {
                        Object callbackObject = factory.create(sourcePath, mode, defaultValue, defaultStage, defaultTimeout, existingObject);
                        if (callbackObject != null) {
                            String name = sourcePath;

                            // A LockedResource from another pool is wrapped in NestedStorage. One
                            // from this pool, or from no pool, is keyed by its own location, and a
                            // StringAppendable by its appended text. Keys are compared by
                            // reference, and when they differ the old key is removed before the
                            // new one is stored.
                            if (callbackObject instanceof LockedResource) {
                                LockedResource locked = (LockedResource) callbackObject;
                                ObjectCache p = locked.getPool();

                                if (p != null && p != this) {
                                    callbackObject = new NestedStorage(this, locked, sourcePath, locked.getName(), defaultStage, maxSleep);
                                } else {
                                    sourcePath = locked.location;
                                }
                            } else if (callbackObject instanceof StringAppendable) {
                                sourcePath = ((StringAppendable) callbackObject).appendTo(new StringBuffer()).toString();
                            }
                            if (sourcePath == name) {
                                cache.put(sourcePath, callbackObject);
                            } else {
                                synchronized (cache) {
                                    cache.remove(name);
                                    cache.put(sourcePath, callbackObject);
                                }
                            }
                            return callbackObject;
                        }
                        // When the factory returns null, the previous value is restored. A null
                        // previous value returns null; otherwise the loop retries.
                        cache.put(sourcePath, existingObject);

                        if (existingObject == null) {
                            return null;
                        }
                    } catch (SQLException sqlException) {
                        // On any failure the previous value goes back, so the slot does not stay
                        // pending. Throwables other than SQLException are wrapped in an
                        // SQLException.
                        cache.put(sourcePath, existingObject);
                        throw sqlException;
                    } catch (Throwable ex) {
                        cache.put(sourcePath, existingObject);
                        throw SqlErrors.createSqlExceptionFromCause(ex, 270336);
                    }
                }
            }

            // Each round costs 5 ms of budget, so 1000 ms allows about 200 rounds.
            if (maxSleep > 0) {
                try {
                    Thread.sleep(5);
                    maxSleep -= 5;
                } catch (InterruptedException _ex) {
                }
            }
        } while (maxSleep > 0);

        return SqlConstants.SYNC_LOCK;
    }
}

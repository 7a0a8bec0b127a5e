package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lock on a byte range of a file, held by a session within this JVM. Ranges that overlap
 * conflict unless both locks are shared or both belong to the same session.
 */
public final class FileLock {
    private static final Map<String, List<FileLock>> HELD = new HashMap<>();

    private final String key;
    private final Object owner;
    private final long offset;
    private final long length;
    private final boolean shared;

    private FileLock(String key, Object owner, long offset, long length, boolean shared) {
        this.key = key;
        this.owner = owner;
        this.offset = offset;
        this.length = length;
        this.shared = shared;
    }

    private boolean conflicts(Object session, long offset, long length, boolean shared) {
        if (owner == session || (this.shared && shared)) {
            return false;
        }
        return offset < this.offset + this.length && this.offset < offset + length;
    }

    /** Takes the lock now, or gives null when another session holds a conflicting one. */
    public static FileLock tryLock(String key, Object session, long offset, long length, boolean shared) {
        synchronized (HELD) {
            List<FileLock> locks = HELD.computeIfAbsent(key, k -> new ArrayList<>());
            for (FileLock l : locks) {
                if (l.conflicts(session, offset, length, shared)) {
                    return null;
                }
            }
            FileLock lock = new FileLock(key, session, offset, length, shared);
            locks.add(lock);
            return lock;
        }
    }

    /** Takes the lock, waiting up to timeout milliseconds for conflicting ones to go. */
    public static FileLock lock(String key, Object session, long offset, long length, boolean shared,
            int timeout) throws SQLException {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        synchronized (HELD) {
            while (true) {
                FileLock lock = tryLock(key, session, offset, length, shared);
                if (lock != null) {
                    return lock;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw SqlErrors.create("Failed to lock " + key + " from " + offset + " for " + length
                            + " bytes in " + timeout + " msecs", 721152);
                }
                try {
                    HELD.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw SqlErrors.create("Interrupted while locking " + key, 721152);
                }
            }
        }
    }

    /** Lets a lock go; null is ignored. */
    public static void release(FileLock lock) {
        if (lock == null) {
            return;
        }
        synchronized (HELD) {
            List<FileLock> locks = HELD.get(lock.key);
            if (locks != null && locks.remove(lock) && locks.isEmpty()) {
                HELD.remove(lock.key);
            }
            HELD.notifyAll();
        }
    }

    public static void releaseAll(FileLock[] locks) {
        for (int i = 0; i < locks.length; i++) {
            release(locks[i]);
        }
    }
}

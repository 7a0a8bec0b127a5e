package com.valsalia.concurrent;

import java.util.HashSet;
import java.util.Set;

/**
 * Locks held on an in-memory file, by start offset. lock waits up to waitMs for a held offset
 * (0 means 1000 ms, negative a single try).
 */
class RegionLockTable {
    private final Set<Long> held = new HashSet<Long>();

    synchronized boolean lock(long from, int waitMs) {
        long wait = waitMs == 0 ? 1000L : waitMs;
        long end = System.currentTimeMillis() + wait;
        while (held.contains(from)) {
            long left = end - System.currentTimeMillis();
            if (wait < 0 || left <= 0)
                return false;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        held.add(from);
        return true;
    }

    synchronized void unlock(long from) {
        if (held.remove(from))
            notifyAll();
    }

    synchronized boolean isLocked(long from) {
        return held.contains(from);
    }
}

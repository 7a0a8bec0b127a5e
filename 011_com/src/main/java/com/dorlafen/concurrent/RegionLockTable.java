package com.dorlafen.concurrent;

import java.util.HashSet;

/**
 * Byte-range locks within one process, kept by their start offset.
 */
public class RegionLockTable {
    private final HashSet<Long> held = new HashSet<>();

    /** Takes the lock at offset, waiting up to waitMillis (0 or less: one try). */
    public synchronized boolean lock(long offset, int waitMillis) {
        long end = System.currentTimeMillis() + Math.max(waitMillis, 0);
        while (held.contains(offset)) {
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
        held.add(offset);
        return true;
    }

    public boolean tryLock(long offset, int waitMillis) {
        return lock(offset, waitMillis);
    }

    public synchronized void unlock(long offset) {
        held.remove(offset);
        notifyAll();
    }

    public void release(long offset) {
        unlock(offset);
    }

    public synchronized boolean isLocked(long offset) {
        return held.contains(offset);
    }
}

package com.valsalia.storage;

import java.util.HashSet;
import java.util.Set;

/**
 * The regions of one file that are locked, keyed by their start. tryLock waits up to timeout
 * milliseconds for a region to be free. Written from the files' lock calls.
 */
class LockTable {

    private final Set<Long> held = new HashSet<Long>();

    synchronized boolean tryLock(long start, int timeout) {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (held.contains(start)) {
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
        held.add(start);
        return true;
    }

    synchronized void unlock(long start) {
        held.remove(start);
        notifyAll();
    }

    synchronized boolean isHeld(long start) {
        return held.contains(start);
    }
}

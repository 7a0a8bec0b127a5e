package com.dorlafen.io;

import java.util.HashSet;
import java.util.Set;

/**
 * The region locks of a file, keyed by the region's start: acquire waits up to timeout
 * milliseconds for the start to be free and then holds it until release.
 */
class LockManager {
    private final Set<Long> held = new HashSet<>();

    synchronized boolean acquire(long start, int timeout) {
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

    synchronized void release(long start) {
        if (held.remove(start)) {
            notifyAll();
        }
    }

    synchronized boolean isLocked(long start) {
        return held.contains(start);
    }
}

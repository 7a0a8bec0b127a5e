package com.valsalia.concurrent;

import java.util.HashSet;
import java.util.Set;

/**
 * In-process locks on file regions, keyed by their start offset. A wait of 0 means 1000 ms, a
 * negative one a single try.
 */
class RangeLockManager {
    private final Set locked = new HashSet();

    synchronized boolean tryLock(long offset) {
        return locked.add(Long.valueOf(offset));
    }

    boolean lock(long offset, int wait) {
        if (tryLock(offset))
            return true;
        if (wait == 0)
            wait = 1000;
        while (wait > 0) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // stop waiting and keep the interrupt visible to the caller
                Thread.currentThread().interrupt();
                return false;
            }
            wait -= 5;
            if (tryLock(offset))
                return true;
        }
        return false;
    }

    boolean tryLock(long offset, int wait) {
        return lock(offset, wait);
    }

    synchronized void unlock(long offset) {
        locked.remove(Long.valueOf(offset));
    }

    synchronized boolean isLocked(long offset) {
        return locked.contains(Long.valueOf(offset));
    }
}

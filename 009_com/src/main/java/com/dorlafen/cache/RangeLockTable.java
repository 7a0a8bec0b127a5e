package com.dorlafen.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * The regions of a file locked by this process, by their offsets. tryLock tries again after a
 * millisecond as many times as asked.
 */
class RangeLockTable {
    private final Set<Long> locked = new HashSet<>();

    boolean tryLock(long offset, int retries) {
        for (int i = 0;; i++) {
            synchronized (locked) {
                if (locked.add(offset))
                    return true;
            }
            if (i >= retries)
                return false;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    void unlock(long offset) {
        synchronized (locked) {
            locked.remove(offset);
        }
    }

    boolean isLocked(long offset) {
        synchronized (locked) {
            return locked.contains(offset);
        }
    }
}

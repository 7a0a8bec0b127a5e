package com.valsalia.concurrent;

import java.util.HashSet;

/**
 * The regions of a store held locked, each known by its start offset.
 */
class RangeLocks {
    private final HashSet locked = new HashSet();

    /**
     * Locks the region at start, waiting up to timeout milliseconds while another holder has it;
     * false when it stays locked.
     */
    synchronized boolean tryLock(long start, int timeout) {
        Long key = Long.valueOf(start);
        long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
        while (locked.contains(key)) {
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
        locked.add(key);
        return true;
    }

    synchronized void unlock(long start) {
        locked.remove(Long.valueOf(start));
        notifyAll();
    }

    synchronized boolean isLocked(long start) {
        return locked.contains(Long.valueOf(start));
    }
}

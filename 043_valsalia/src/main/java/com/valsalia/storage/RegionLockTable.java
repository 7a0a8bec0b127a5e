package com.valsalia.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Byte-region locks of one storage, keyed by the region's start offset. Mode 0 is a shared lock
 * that other shared locks may join; any other mode is exclusive.
 */
class RegionLockTable {

    private final Map<Long, int[]> locks = new HashMap<>();

    /** Returns false when the region is held in a conflicting mode. */
    synchronized boolean lock(long offset, int mode) {
        int[] held = locks.get(offset);
        if (held == null) {
            locks.put(offset, new int[] { mode, 1 });
            return true;
        }
        if (held[0] == 0 && mode == 0) {
            held[1]++;
            return true;
        }
        return false;
    }

    synchronized void unlock(long offset) {
        int[] held = locks.get(offset);
        if (held != null && --held[1] <= 0)
            locks.remove(offset);
    }

    synchronized boolean isLocked(long offset) {
        return locks.containsKey(offset);
    }
}

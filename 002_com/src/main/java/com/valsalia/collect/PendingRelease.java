package com.valsalia.collect;

/**
 * The marker a cache holds under a key while one user works on the entry's file (a sequence being
 * created, dropped or altered): the others wait while they find it. It carries the time that was
 * left of its user's wait. Written from SequenceSupport.waitForEntry.
 */
public final class PendingRelease {
    final int timeLimit;

    public PendingRelease(int timeLimit) {
        this.timeLimit = timeLimit;
    }
}

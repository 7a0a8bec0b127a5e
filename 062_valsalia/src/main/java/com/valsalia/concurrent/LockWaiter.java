package com.valsalia.concurrent;

/**
 * A request for one lock number, waiting in a LockTable queue until the lock is handed to it. It
 * equals the Long of its lock number, so the queue can be searched by number.
 */
class LockWaiter extends WaitSignal {
    final long lockNo;

    LockWaiter(long lockNo) {
        this.lockNo = lockNo;
    }

    public boolean equals(Object o) {
        if (o instanceof LockWaiter)
            return ((LockWaiter) o).lockNo == lockNo;
        return o instanceof Long && ((Long) o).longValue() == lockNo;
    }

    public int hashCode() {
        return Long.hashCode(lockNo);
    }
}

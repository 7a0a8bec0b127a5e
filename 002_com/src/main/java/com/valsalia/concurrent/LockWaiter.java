package com.valsalia.concurrent;

/**
 * A thread waiting in RangeLockTable for the lock on one position. It equals the Long of its
 * position, so the table finds the first waiter for a position by indexOf. state 2: granted.
 */
class LockWaiter extends RemoteStatement {
    final long position;
    int state;

    LockWaiter(long position) {
        this.position = position;
    }

    /** Hands the lock over; false when the waiter gave up. */
    boolean grant() {
        if (!signal())
            return false;
        state = 2;
        return true;
    }

    /** Waits for the grant, millis at most when above 0; true when granted. */
    boolean await(int millis) throws InterruptedException {
        if (state == 2)
            return true;
        if (millis > 0)
            return awaitSignalFor(millis);
        awaitSignal();
        return true;
    }

    public boolean equals(Object other) {
        if (other instanceof Long)
            return ((Long) other).longValue() == position;
        return this == other;
    }

    public int hashCode() {
        return Long.hashCode(position);
    }
}

/*
 * Grants exclusive locks on long keys. The first caller takes a free key at once, and later
 * callers are queued and wait up to a timeout. release hands the key to a queued waiter for it.
 * The locks map is the single monitor guarding both the map and the waiter list.
 */
package com.valsalia.concurrent;

/**
 * Grants locks keyed by long values and queues the threads waiting for them.
 */
public class LockManager {
    private com.valsalia.global.ObjectList waiters = null;
    private com.valsalia.global.LongHashMap locks = null;

    public LockManager() {

        this.waiters = new com.valsalia.global.ObjectList();
        this.locks = new com.valsalia.global.LongHashMap(103);
    }

    /**
     * Returns false at once, clearing the flag, when the thread is already interrupted; an
     * interrupt during the wait also yields false.
     */
    public boolean acquire(long key, int timeout) {

        if (Thread.interrupted()) {
            return false;
        }

        final LockWaiter waiter = new LockWaiter(key);
        // The waiter is queued while holding the monitor but awaited outside it, so release can
        // run while this thread waits.
        synchronized (locks) {

            if (locks.get(key) == null) {
                waiter.state = 2;
                locks.put(key, waiter);
                return true;
            } else {
                waiters.add(waiter);
            }
        }

        try {
            return waiter.await(timeout);
        } catch (InterruptedException ie) {
            return false;
        }
    }

    public boolean removeLock(long key) {
        synchronized (locks) {
            return locks.containsKey(key);
        }

    }

    /**
     * The result reports only whether the key was held. A waiter whose wake returns false is
     * dropped from the queue and the next one is tried.
     */
    public boolean release(long key) {
        synchronized (locks) {
            boolean result = locks.remove(key) != null;

            // hand the lock over to the first waiter that can still take it
            if (waiters.size() > 0) {
                int i;
                while ( (i = waiters.indexOf(new Long(key))) >= 0) {
                    final LockWaiter waiter = (LockWaiter) waiters.remove(i);
                    if (waiter.wake()) {
                        locks.put(key, waiter);
                        break;
                    }
                }
            }
            return result;
        }
    }
}

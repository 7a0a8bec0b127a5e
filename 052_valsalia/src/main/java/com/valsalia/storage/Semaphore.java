package com.valsalia.storage;

/**
 * Counting semaphore whose waiters queue as StorageNode objects. While draining, released permits
 * are held back until endDrain hands them to waiters.
 */
public class Semaphore {
    private int permits;
    private NodeList waiters;
    private int timeoutMillis;
    private boolean draining;
    private boolean open;

    /**
     * Create a semaphore with the given initial number of permits.
     *
     * @param initialPermits number of permits.
     */
    public Semaphore(int initialPermits) {
        waiters = null;
        timeoutMillis = 0;
        draining = false;
        open = true;
        permits = initialPermits;
        waiters = new NodeList();
    }

    public Semaphore(int initialPermits, int timeoutMillis) {
        this(initialPermits);
        this.timeoutMillis = timeoutMillis;
    }


    /**
     * Acquire one permit.
     *
     * @throws InterruptedException if the thread is interrupted while waiting,
     *                              or if the timeout passes.
     */
    public void acquire() throws InterruptedException {
        // A positive timeout bounds the wait; zero or negative waits without limit.
        if (timeoutMillis > 0) {
            if (!tryAcquire(timeoutMillis))
                throw new InterruptedException("Timeout Interrupted Exception: " + "beyond " + timeoutMillis + " msecs.");
        } else { // infinite wait time
            if (Thread.interrupted())
                throw new InterruptedException();
            if (tryAcquireNow())
                return;

            StorageNode waitNode = new StorageNode();
            // Re-checks permits and enqueues under one lock, so a release between tryAcquireNow
            // and here cannot be missed.
            if (tryAcquireOrEnqueue(waitNode)) return;

            // The permit is handed over by the releaser's signal, so nothing is decremented after
            // waking.
            waitNode.awaitSignal();
        }
    }

    public boolean tryAcquire(int msecs) throws InterruptedException {
        if (Thread.interrupted())
            throw new InterruptedException();
        if (tryAcquireNow()) return true;
        else if (msecs <= 0)
            return false;
        else {
            StorageNode waitNode = new StorageNode();
            if (tryAcquireOrEnqueue(waitNode)) {
                return true;
            } else
                return waitNode.awaitTimeout(msecs);
        }
    }

    /**
     * Begin draining. While draining, releases only add to the permit
     * count and acquires are queued.
     */
    public void beginDrain() {
        draining = true;
    }

    /**
     * End draining of permits, handing the collected permits to waiting threads.
     */
    public synchronized void endDrain() {
        if (draining) {
            draining = false;
            // Each permit goes to one waiter. A failed signal means that waiter already timed out,
            // so the permit is kept for the next one.
            while (permits > 0) {
                StorageNode w;
                synchronized (this) {
                    w = waiters.removeFirst();
                }
                if (w == null)
                    break;
                else if (w.signal()) {
                    synchronized (this) {
                        permits--;
                    }
                }
            }
        }
    }

    /**
     * Close the semaphore. Later releases no longer wake waiting threads.
     */
    protected void close() {
        open = false;
    }


    /**
     * Release one permit.
     */
    public synchronized void release() {
        if (draining) {
            synchronized (this) {
                ++permits;
            }
        } else {
            StorageNode w;
            // Once closed, a release neither wakes a waiter nor adds a permit.
            while (open) {
                // An empty queue counts the permit. A failed signal skips that waiter and tries
                // the next.
                synchronized (this) {
                    w = waiters.removeFirst();
                    if (w == null) {
                        ++permits;
                        return;
                    }
                }
                if (w.signal()) {
                    return;
                }
            }
        }
    }

    /**
     * Release n permits. A call to <code>release(n)</code>
     * corresponds exactly to <code>n</code> calls to <code>release()</code>
     *
     * @param n number of permits to release. Must be a non-negative number.
     */

    public synchronized void releasePermits(int n) {
        if (n < 0)
            throw new IllegalArgumentException("Negative argument");
        // The monitor is held across all n releases; release takes it again, which Java allows.
        for (int i = 0; i < n; i++)
            release();
    }

    /**
     * Returns the current number of permits; queued requests are not counted.
     */
    public synchronized int availablePermits() {
        return permits;
    }

    public synchronized boolean hasNoWaiters() {
        return waiters.head == null;
    }


    protected synchronized boolean tryAcquireNow() {
        // While draining, no permit is taken even if some are counted.
        if (draining) {
            return false;
        } else {
            boolean acquired = permits > 0;
            if (acquired) --permits;
            return acquired;
        }
    }

    /**
     * Returns false both when the node was queued for lack of permits and when it was queued while
     * draining.
     */
    protected synchronized boolean tryAcquireOrEnqueue(StorageNode n) {
        if (draining) {
            waiters.append(n);
            return false;
        }
        boolean acquired = permits > 0;
        if (acquired) {
            --permits;
        } else {
            waiters.append(n);
        }
        return acquired;
    }


}

/*
 * Counts permits shared between threads. acquire and tryAcquire first try to take a permit
 * directly; otherwise they enqueue a LinkedNode and block on it. release hands its permit to the
 * next queued waiter that accepts a signal, or adds it to the count when the queue is empty. The
 * count and the queue change only under the object's monitor, while the signalling happens outside
 * it. disable stops direct grants, so acquirers that would wait join the queue, and enable then
 * passes the available permits to queued waiters.
 */
package com.dorlafen.io;


public class FairSemaphore {
    private int permits;
    private LinkedQueue waiters = null;
    /**
     * When positive, acquire delegates to tryAcquire with this limit and turns a timeout into an
     * InterruptedException.
     */
    private int timeoutMillis = 0;
    private boolean disabled = false;
    private boolean enabled = true;

    public FairSemaphore(int init) {
        this.permits = init;
        this.waiters = new LinkedQueue();
    }

    public FairSemaphore(int init, int timeoutMillis) {
        this(init);
        this.timeoutMillis = timeoutMillis;
    }

    public void acquire() throws InterruptedException {
        if (this.timeoutMillis > 0) {
            if (!this.tryAcquire(this.timeoutMillis))
                throw new InterruptedException("Timeout Interrupted Exception: beyond " + this.timeoutMillis + " msecs.");
            return;
        }

        if (Thread.interrupted())
            throw new InterruptedException();
        if (this.tryAcquireNow())
            return;
        // tryAcquireWaiter checks the count again and enqueues in one monitor section, so a
        // release between the two attempts is not missed.
        LinkedNode n = new LinkedNode();
        if (this.tryAcquireWaiter(n))
            return;
        n.unboundWait();
    }

    public boolean tryAcquire(int msecs) throws InterruptedException {
        if (Thread.interrupted())
            throw new InterruptedException();

        if (this.tryAcquireNow())
            return true;
        else if (msecs <= 0)
            return false;

        LinkedNode n = new LinkedNode();
        if (this.tryAcquireWaiter(n))
            return true;
        else
            return n.timedWait(msecs);
    }

    public void disable() {
        this.disabled = true;
    }

    public void enable() {
        if (this.disabled) {
            this.disabled = false;
            LinkedNode waiter;
            while (true) {
                synchronized (this) {
                    // Stops when no permit is left or no waiter is queued; each permit handed off
                    // is taken from the count before the signal.
                    if (permits <= 0) break;
                    waiter = waiters.remove();
                    if (waiter == null) break;
                    this.permits--;
                }
                // If signal returns false, the permit goes back to the count and the loop tries
                // the next waiter.
                if (!waiter.signal()) {
                    synchronized (this) {
                        this.permits++;
                    }
                }
            }
        }
    }

    protected void disableWaiting() {
        this.enabled = false;
    }

    public void release() {
        // While disabled, releases only add to the count; queued waiters are left for enable to
        // serve.
        if (this.disabled) {
            synchronized (this) {
                this.permits++;
            }
            return;
        } else while (enabled) {
            LinkedNode waiter;
            synchronized (this) {
                waiter = waiters.remove();
                if (waiter == null) {
                    ++permits;
                    return;
                }
            }
            if (waiter.signal())
                return;
        }

    }

    /**
     * Calls release i times while holding the monitor, which release re-enters. An argument of
     * zero does nothing.
     */
    public synchronized void releaseMany(int i) {
        if (i < 0)
            throw new IllegalArgumentException("Negative argument");
        while (i != 0) {
            --i;
            release();
        }
    }

    public synchronized int availablePermits() {
        return permits;
    }

    public synchronized boolean hasNoWaiters() {
        return waiters.head == null;
    }

    /**
     * Returns false while disabled even when permits remain, so callers fall through to queueing.
     */
    protected synchronized boolean tryAcquireNow() {
        if (disabled)
            return false;
        boolean allowed = permits > 0;
        if (allowed)
            --permits;
        return allowed;
    }

    /**
     * Takes a permit or enqueues nd in the same monitor section, so a permit cannot appear unseen
     * between the check and the enqueue.
     */
    protected synchronized boolean tryAcquireWaiter(LinkedNode nd) {
        if (disabled) {
            waiters.add(nd);
            return false;
        }
        boolean allowed = permits > 0;
        if (allowed)
            --permits;
        else
            waiters.add(nd);
        return allowed;
    }
}

package com.valsalia.concurrent;

public class PermitSemaphore {
    private int permits;
    private WaitQueue waiters = null;
    private int timeout = 0;
    private boolean closed = false;
    private boolean active = true;

    public PermitSemaphore(int initialPermits) {
        permits = initialPermits;
        waiters = new WaitQueue();
    }

    public PermitSemaphore(int initialPermits, int timeout) {
        this(initialPermits);
        this.timeout = timeout;
    }

    public void acquire() throws InterruptedException {
        if (timeout > 0) {
            if (!tryAcquire(timeout)) {
                throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeout + " msecs.");
            }
        } else {

            if (Thread.interrupted()) {
                throw new InterruptedException();
            } else {
                if (!tryTakePermit()) { // got permit?
                    ChainNode node = new ChainNode(); // new wait node
                    if (!acquireOrEnqueue(node)) {
                        node.block(); // wait for a released permit
                    }
                }
            }
        }
    }

    public boolean tryAcquire(int msecs) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        } else if (tryTakePermit()) { // fast try, got a permit, return
            return true;
        } else if (msecs <= 0) { // non-wait/poll
            return false;
        } else { // msecs>0: hold on until interrupted, timed out or got a permit.
            ChainNode node = new ChainNode();
            if (acquireOrEnqueue(node)) {
                return true;
            } else {
                return node.blockFor(msecs);
            }
        }
    }

    public void close() {
        closed = true; // new calls won't take permits

    }

    public synchronized void reopen() {
        if (closed) {
            closed = false;
            while (permits > 0) {
                ChainNode node;
                synchronized (PermitSemaphore.this) {
                    node = waiters.poll();
                }
                if (node != null) {
                    if (node.signal()) {
                        --permits;
                    }
                } else {
                    break;
                }
            }
        }

    }

    /**
     * exit flag used by the timer. Those waiting
     * tasks won't be extended while stopped.
     */
    protected void stop() {
        active = false;
    }

    public synchronized void release() {
        if (closed) {
            ++permits;
        } else {
            while (active) {
                ChainNode node;
                synchronized (PermitSemaphore.this) {
                    node = waiters.poll();
                }
                if (node == null) { // empty
                    ++permits; // extra permit
                    break;
                } else if (node.signal()) {
                    break; // done
                }
            }
        }
    }

    public synchronized void releaseMany(int times) {
        if (times < 0) {
            throw new IllegalArgumentException("Negative argument");
        }
        for (int i = 0; i < times; ++i) {
            release();
        }
    }

    public synchronized int getPermits() {
        return permits;
    }

    public synchronized boolean isQueueEmpty() {
        return waiters.head == null;
    }

    // try to get a permit and report if we succeeded
    protected synchronized boolean tryTakePermit() {
        if (closed) {
            return false;
        } else {
            boolean ret = permits > 0;
            if (ret) {
                --permits;
            }
            return ret;
        }
    }

    // Same idea, but enqueues the node when no permit is taken
    protected synchronized boolean acquireOrEnqueue(ChainNode node) {
        if (closed) {
            waiters.append(node);
            return false; // can be released if connection is re-opened
        } else {
            boolean ret = permits > 0;
            if (ret) {
                --permits;
            } else {
                waiters.append(node);
            }
            return ret;
        }
    }

}

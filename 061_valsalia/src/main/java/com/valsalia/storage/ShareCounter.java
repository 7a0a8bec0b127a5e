package com.valsalia.storage;

import java.util.LinkedList;

/**
 * A counting semaphore with hold-back, one of the two counters a ShareLock is built from, written
 * from ShareLock's calls: exit takes a permit, waiting in line (up to timeout milliseconds when
 * timeout is positive) while none is free; leave gives one back. enter starts holding back: permits
 * given back stay counted and exit queues; wakeOne ends it and hands the counted permits to the
 * waiting threads in turn. count is the free permits, isFree tells that no thread waits.
 */
public class ShareCounter {

    private static final class Waiter {
        boolean granted;
    }

    private final LinkedList<Waiter> waiters = new LinkedList<Waiter>();
    private final int timeout;
    private int permits;
    private boolean holding;
    private boolean open = true;

    public ShareCounter(int permits, int timeout) {
        this.permits = permits;
        this.timeout = timeout;
    }

    synchronized int count() {
        return permits;
    }

    synchronized boolean isFree() {
        return waiters.isEmpty();
    }

    synchronized void enter() {
        holding = true;
    }

    synchronized void wakeOne() {
        if (!holding) {
            return;
        }
        holding = false;
        while (permits > 0 && !waiters.isEmpty()) {
            waiters.removeFirst().granted = true;
            permits--;
        }
        notifyAll();
    }

    public synchronized void exit() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (!holding && permits > 0) {
            permits--;
            return;
        }
        Waiter w = new Waiter();
        waiters.addLast(w);
        long deadline = System.currentTimeMillis() + timeout;
        try {
            while (!w.granted) {
                if (timeout > 0) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        waiters.remove(w);
                        throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeout + " msecs.");
                    }
                    wait(left);
                } else {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            if (w.granted) {
                // the permit was handed over already: keep it and leave the interrupt set
                Thread.currentThread().interrupt();
                return;
            }
            waiters.remove(w);
            throw e;
        }
    }

    public synchronized void leave() {
        if (holding) {
            permits++;
        } else if (open) {
            if (waiters.isEmpty()) {
                permits++;
            } else {
                waiters.removeFirst().granted = true;
                notifyAll();
            }
        }
    }

    /**
     * Later permits given back no longer wake a waiting thread.
     */
    synchronized void close() {
        open = false;
    }
}

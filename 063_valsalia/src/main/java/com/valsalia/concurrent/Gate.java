package com.valsalia.concurrent;

/**
 * A counting gate. count() is the number of free permits (limit when nobody holds one): enter()
 * waits for a permit and leave() gives it back; a thread that already holds one enters again
 * without waiting (a file operation may call another while it holds its file). prepare() takes a
 * permit if one is free, release() returns it. signal() lets one waiter of await() through, and idle() tells that nobody waits. After
 * shutdown() nothing waits any more.
 */
public class Gate {
    private final int limit;
    private int permits;
    private int signals;
    private int waiting;
    private boolean closed;
    private final java.util.Map holders = new java.util.HashMap();

    public Gate(int limit, int mode) {
        this.limit = limit;
        this.permits = limit;
    }

    public synchronized void enter() throws InterruptedException {
        Thread me = Thread.currentThread();
        Integer held = (Integer) holders.get(me);
        if (held != null) {
            holders.put(me, Integer.valueOf(held.intValue() + 1));
            return;
        }
        waiting++;
        try {
            while (permits <= 0 && !closed)
                wait();
        } finally {
            waiting--;
        }
        if (!closed) {
            permits--;
            holders.put(me, Integer.valueOf(1));
        }
    }

    public synchronized void leave() {
        Thread me = Thread.currentThread();
        Integer held = (Integer) holders.get(me);
        if (held != null && held.intValue() > 1) {
            holders.put(me, Integer.valueOf(held.intValue() - 1));
            return;
        }
        holders.remove(me);
        if (permits < limit)
            permits++;
        notifyAll();
    }

    public synchronized void prepare() {
        if (permits > 0)
            permits--;
    }

    public synchronized void release() {
        if (permits < limit)
            permits++;
        notifyAll();
    }

    public synchronized int count() {
        return permits;
    }

    public synchronized boolean idle() {
        return waiting == 0;
    }

    public synchronized void signal() {
        signals++;
        notifyAll();
    }

    public synchronized void await() throws InterruptedException {
        waiting++;
        try {
            while (signals == 0 && !closed)
                wait();
        } finally {
            waiting--;
        }
        if (signals > 0)
            signals--;
    }

    public synchronized void shutdown() {
        closed = true;
        notifyAll();
    }
}

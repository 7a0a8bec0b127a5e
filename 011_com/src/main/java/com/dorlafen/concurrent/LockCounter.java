package com.dorlafen.concurrent;

/**
 * Counts who holds a shared object and at which level. Level 1 is exclusive: it waits until no one
 * holds the object, and while it is held every other level waits. Other levels are shared, up to
 * maxCount holders at a time when maxCount is positive. Levels 0 to 3 write, higher levels read.
 */
public class LockCounter {
    private final int maxCount;
    private int holders;
    private int exclusive;
    private boolean closed;

    public LockCounter(int maxCount) {
        this.maxCount = maxCount;
    }

    public static boolean isWritable(int level) {
        return level >= 0 && level <= 3;
    }

    public synchronized void acquire(int level) throws InterruptedException {
        if (level == 1) {
            while (holders > 0 && !closed) {
                wait();
            }
            exclusive++;
        } else {
            while ((exclusive > 0 || (maxCount > 0 && holders >= maxCount)) && !closed) {
                wait();
            }
        }
        holders++;
    }

    /** acquire with a wait of at most millis (0 or less: no limit); false when the time ran out. */
    public synchronized boolean tryAcquire(int level, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!closed && (level == 1 ? holders > 0 : exclusive > 0 || (maxCount > 0 && holders >= maxCount))) {
            long left = end - System.currentTimeMillis();
            if (millis > 0 && left <= 0) {
                return false;
            }
            wait(millis > 0 ? left : 0);
        }
        if (level == 1) {
            exclusive++;
        }
        holders++;
        return true;
    }

    public synchronized void release(int level) {
        if (holders > 0) {
            holders--;
            if (level == 1 && exclusive > 0) {
                exclusive--;
            }
        }
        notifyAll();
    }

    public synchronized void changeLevel(int from, int to) throws InterruptedException {
        release(from);
        acquire(to);
    }

    /** True while someone holds the object. */
    public synchronized boolean isLocked() {
        return holders > 0;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}

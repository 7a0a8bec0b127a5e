package com.valsalia.archive;

/**
 * The file handles' access gate: each acquire takes count uses of at most maxCount at a time
 * (maxReader readers), and release gives them back.
 */
class Semaphore extends UsageCounter {

    private final int count;

    Semaphore(int count, int maxCount) {
        super(maxCount);
        this.count = count;
    }

    void acquire() throws InterruptedException {
        acquire(count);
    }

    void release() {
        release(count);
    }
}

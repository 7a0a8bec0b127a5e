package com.dorlafen.global;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids unique within this process and unlikely to repeat across runs.
 */
public final class IdGenerator {
    private IdGenerator() {
    }

    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() << 16);

    public static long nextId() {
        return LAST.incrementAndGet();
    }
}

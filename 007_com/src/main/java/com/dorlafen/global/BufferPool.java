package com.dorlafen.global;

/** Byte builders to reuse. */
public final class BufferPool {
    private final ExprList free = new ExprList();
    private final int capacity;

    public BufferPool() {
        this(256);
    }

    public BufferPool(int capacity) {
        this.capacity = capacity;
    }

    public synchronized ByteBuilder acquire() {
        if (free.size() > 0) {
            ByteBuilder b = (ByteBuilder) free.removeLast();
            b.reset();
            return b;
        }
        return new ByteBuilder(capacity);
    }

    public synchronized void release(ByteBuilder b) {
        if (b != null && free.size() < 16) {
            free.add(b);
        }
    }
}

package com.dorlafen.global;

/**
 * A pool of SerialBuffers that are reused once released.
 */
public class BufferPool {
    private final ObjectStack free = new ObjectStack();

    /** A buffer from the pool, emptied, or a new one. */
    public SerialBuffer acquire() {
        synchronized (free) {
            if (!free.isEmpty()) {
                SerialBuffer b = (SerialBuffer) free.pop();
                b.reset();
                return b;
            }
        }
        return new SerialBuffer();
    }

    public SerialBuffer borrow() {
        return acquire();
    }

    public void release(SerialBuffer buffer) {
        if (buffer != null) {
            synchronized (free) {
                if (free.getSize() < 64) {
                    free.push(buffer);
                }
            }
        }
    }

    public void store(SerialBuffer buffer) {
        release(buffer);
    }

    public void clear() {
        synchronized (free) {
            while (!free.isEmpty()) {
                free.pop();
            }
        }
    }

    public void dispose() {
        clear();
    }
}

/*
 * Keeps released BinaryBuffer objects for reuse. acquire hands out the most recently released
 * buffer, and the list is locked on both acquire and release.
 */
package com.dorlafen.global;

public class BufferPool {
    private ObjectArrayList pool;

    public void clear() {
        synchronized(pool) {
            pool.clear();
        }
    }

    public BufferPool() {
        pool = new ObjectArrayList();
    }

    public BinaryBuffer acquire() {
        synchronized(pool) {
            if (pool.size() > 0) {
                return (BinaryBuffer)pool.removeAndGet(pool.size() - 1);
            }
        }

        // When the pool is empty, a new buffer is built with 1024 passed to its constructor.
        return new BinaryBuffer(1024);
    }

    public void release(BinaryBuffer buffer) {
        // The length is reset before the buffer is pooled, so the next acquire gets it empty.
        buffer.setLength(0);
        synchronized(pool) {
            pool.append(buffer);
        }
    }
}

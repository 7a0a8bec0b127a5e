/*
 * Pools ByteBuilder instances in a list guarded by its own monitor; release resets a builder with
 * setSize(0) before adding it.
 */
package com.dorlafen.global;

public class BufferPool {
    private ObjectList buffers = new ObjectList();
    
    public void clear() {
        synchronized (buffers) {
            buffers.clear();
        }
    }
    
    /**
     * Gives the most recently released builder while the list is non-empty, otherwise a new
     * builder created with 1024.
     */
    public ByteBuilder acquire() {
        synchronized (buffers) {
            if (buffers.size() > 0) {
                return (ByteBuilder) buffers.getOrNull(buffers.size() - 1);
            }
        }
        return new ByteBuilder(1024);
    }
    
    public void release(ByteBuilder builder) {
        builder.setSize(0);
        synchronized (buffers) {
            buffers.add(builder);
        }   
    }
    
}

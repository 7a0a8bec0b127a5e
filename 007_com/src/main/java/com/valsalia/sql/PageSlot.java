/*
 * Holds one slot's references: dirty flags and the row cache come from the ChildStatement's nulls
 * and row arrays, values from the caller, and capacity falls back to 200 when not positive.
 */
package com.valsalia.sql;

abstract class PageSlot {
    protected transient boolean[] dirty;
    protected transient Object[] cache = null;
    protected Object[] values = null;
    protected transient int ownerId;
    protected transient int capacity;
    protected transient int hash;
    protected transient int lastUsed;
    transient short slotFlags;

    protected PageSlot(ChildStatement writerPool, Object[] ptr, int k, int capacity) {
        dirty = writerPool.nulls;
        this.cache = writerPool.row;
        values = ptr;
        ownerId = k;
        this.capacity = (capacity > 0 ?
                capacity : 200);
    }

    /**
     * Drops the three array references when the object is collected.
     */
    protected void finalize() {
        clear();
    }

    protected void clear() {
        dirty = null;
        cache = null;
        values = null;
    }
}

package com.valsalia.sql;

import com.valsalia.data.Lock;

/**
 * A lock on length positions of a table's lock space from position (a row's encoded id), taken
 * by owner, shared or exclusive (writable).
 */
public class RecordLock implements Lock {

    public final Object owner;
    public final long position;
    public final long length;
    public final boolean writable;

    public RecordLock(Object owner, long position, long length, boolean writable) {
        this.owner = owner;
        this.position = position;
        this.length = length;
        this.writable = writable;
    }

}

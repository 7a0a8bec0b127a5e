/*
 * Locks the byte range [offset, offset + length) of a PositionedStorage. The constructor checks
 * the bounds and marks the lock pending. flush unlocks that region on the source once, then drops
 * the source reference.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public class LazyRange extends RangeLock
{
    private PositionedStorage source;
    private final long offset;
    private final long length;
    private final boolean shared;
    private boolean pending;

    protected LazyRange(Object owner, PositionedStorage source,long offset, long length, boolean shared)
    {
        super(owner);
        if (offset < 0) throw new IllegalArgumentException("Negative position");
        if (length < 0) throw new IllegalArgumentException("Negative size");
        // Catches long overflow: both values are non-negative, so a negative sum means offset +
        // length wrapped past Long.MAX_VALUE.
        if (offset + length < 0) throw new IllegalArgumentException("Negative position + size");
        this.source = source;

        this.offset = offset;
        this.length = length;
        this.shared = shared;
        this.pending = true;
    }


    @Override
    public final long getPosition()
    {
        return offset;
    }


    @Override
    public final long getLength()
    {
        return length;
    }


    @Override
    protected synchronized void flush() throws SQLException
    {
        // pending makes the unlock happen once; later flush calls do nothing and never touch the
        // nulled source.
        if (pending)
        {
            source.unlockRegion(offset, getLength());
            pending = false;
            source = null;
        }
    }


    @Override
    public final String toString()
    {
        return offset + ":" + length;
    }

}

/*
 * Buffer state tied to a BufferOwner: the flags and cache arrays are the owner's own arrays, while
 * data is held directly.
 */
package com.valsalia.sql;

abstract class BaseBuffer
{
    protected transient boolean[] flags;
    protected transient Object[] cache = null;
    protected Object[] data = null;
    protected transient int count;
    protected transient int capacity;
    protected transient int limit;
    protected transient int offset;
    transient short kind;

    protected BaseBuffer(BufferOwner client, Object[] data, int count, int step)
    {
        flags = client.flags;
        cache = client.cache;
        this.data = data;
        this.count = count;
        // A step of zero or less gives a default capacity of 10.
        capacity = ((step > 0) ? step : 10);
    }

    protected void finalize()
    {
        clear();
    }

    protected void clear()
    {
        flags = null;
        cache = null;
        data = null;
    }
}

package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * Wraps a handle with a reference count; the wrapper is released to the pool
 * and the inner handle closed when the last reference is closed.
 */
public class RefCountedWrapper extends LargeObjectHandle
{
    LargeObjectHandle inner;
    Pool pool;

    protected RefCountedWrapper(LargeObjectHandle inner, Pool reuseHandlePool)
    {
        super(inner.getHandle());
        this.inner = inner;
        this.pool = reuseHandlePool;
        // The creator holds the first reference.
        retain();
    }

    @Override
    public long length()
    {
        return inner.length();
    }

    @Override
    public long position()
    {
        return inner.position();
    }

    protected void retain()
    {
        refCount++;
    }

    int refCount = 0;

    @Override
    protected void doClose() throws SQLException
    {
        // Only the close that brings refCount to zero or below returns the wrapper to the pool and
        // closes inner.
        refCount--;
        if (refCount <= 0)
        {
            pool.release(this);
            inner.doClose();
        }
    }
}

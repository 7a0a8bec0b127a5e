/*
 * Shares one CloseableHandle: the constructor sets the count to one and acquire adds one. Once
 * close brings the count to zero or below, it returns the wrapper to the CacheManager and closes
 * the inner handle.
 */
package com.dorlafen.io;

import java.sql.SQLException;

public class RefCountedWrapper extends CloseableHandle {
    CloseableHandle inner;
    CacheManager releaser;
    int refCount = 0;

    protected RefCountedWrapper(CloseableHandle inner, CacheManager releaser) {
        super(inner.getPayload());
        this.inner = inner;
        this.releaser = releaser;
        this.acquire();
    }

    @Override
    public long getPosition() {
        return inner.getPosition();
    }

    @Override
    public long getLength() {
        return inner.getLength();
    }

    protected void acquire() {
        this.refCount++;
    }

    @Override
    protected void close() throws SQLException {
        this.refCount--;
        if (this.refCount <= 0) {
            this.releaser.release(this);
            inner.close();
        }
    }
}

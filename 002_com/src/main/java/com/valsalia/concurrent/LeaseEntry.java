package com.valsalia.concurrent;

import java.sql.SQLException;

/** A shared resource in ResourceCache that callers lease: acquire before use, release after. */
interface LeaseEntry {
    /** True once closed: the cache opens a new one. */
    boolean isExpired();

    void acquire(int timeout) throws SQLException;

    void release(int timeout, int closeDelay) throws SQLException;
}

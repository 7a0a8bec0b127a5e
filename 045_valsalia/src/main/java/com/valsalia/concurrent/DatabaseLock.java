package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on a whole database while a command (copy, flush, compact) runs on it.
 */
public interface DatabaseLock {
    /** Releases the lock taken for an operation of opType on an object of objType (-1: any). */
    void release(int opType, int objType) throws SQLException;
}

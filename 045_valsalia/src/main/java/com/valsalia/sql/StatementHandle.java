package com.valsalia.sql;

/**
 * A statement held by a result, released when the result no longer needs it.
 */
interface StatementHandle {
    /**
     * Releases the statement, after msDelay milliseconds where positive.
     */
    void release(int msDelay);
}

package com.valsalia.sql;

/**
 * A statement held by a plan or result, released when it no longer needs it: the tables it
 * reads, the query an INSERT takes its rows from, and the result a constant statement gave.
 */
abstract class StatementHandle {
    Object[] tables;
    Object query;
    com.valsalia.sql.common.QueryResult cachedResult;
    /** The tables (by name) a plan listing shows for the statement. */
    NamedObject[] columns;

    /**
     * Releases the statement, after msDelay milliseconds where positive.
     */
    abstract void release(int msDelay);
}

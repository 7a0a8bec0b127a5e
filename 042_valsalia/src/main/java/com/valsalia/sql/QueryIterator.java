package com.valsalia.sql;

/**
 * An iterator over a query's rows that a pending tracker waits for. Written from its callers
 * (PendingTracker only queues it).
 */
interface QueryIterator {
}

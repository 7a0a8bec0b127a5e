package com.valsalia.sql;

/**
 * A statement with a cursor open on a keyed table (RowHandler): when another statement writes the
 * table, the table moves its open cursors onto one shared ResourceCache, which the table then
 * tells of each changed key (written from RowHandler.flushCache and ResourceCache's waiters).
 */
interface CursorStatement {
    void setCache(ResourceCache cache);
}

package com.valsalia.sql;

/**
 * The last slot of a row a result holds, written from its callers (the row set that reads a row
 * by its bookmark, and the result that refreshes, updates and tests the row): the row's bookmark
 * and its state bits, 1 deleted, 2 updated and 4 inserted.
 */
class BookmarkValue {
    protected byte[] bookmark;

    protected int flags;

    protected BookmarkValue(byte[] bookmark, boolean deleted) {
        this.bookmark = bookmark;
        this.flags = deleted ? 1 : 0;
    }

    protected static boolean hasFlag(BookmarkValue value, int flag) {
        return (value.flags & flag) != 0;
    }
}

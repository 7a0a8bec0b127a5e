package com.valsalia.sql;

/**
 * A statement cursor open on a table. When another statement changes the table, the table hands
 * the cursor the session context that records those changes, and the cursor reads through it.
 */
public interface Cursor {
    void setFilter(SessionContext filter);
}

package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An object kept in an EntryCache under its name (a table file) and shared by the users that
 * acquire it; it is closed once no one holds it.
 */
public interface Lockable {

    /** Takes a hold in the given mode, waiting while the mode conflicts with the current holds. */
    void acquire(int mode) throws SQLException;

    /** True when no one holds it. */
    boolean isLocked();

    boolean isClosed();

    /** Closes it if no one holds it; a held object stays open. */
    void close() throws SQLException;

    /** Closes it and takes it out of its cache. */
    void deregister() throws SQLException;
}

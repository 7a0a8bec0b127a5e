package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An open database that connections share: each use takes it in a mode (3 to change it, 6 to
 * read it) and gives it back, and it closes when no use is left and the release timeout has
 * passed.
 */
public interface DbHandle {
    /** Takes the database for one use in mode. */
    void openLock(int mode) throws SQLException;

    /** Gives back one use in mode; the database may close timeout milliseconds after the last. */
    void closeLock(int mode, int timeout) throws SQLException;
}

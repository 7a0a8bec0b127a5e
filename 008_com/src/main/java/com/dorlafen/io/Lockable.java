package com.dorlafen.io;

import com.dorlafen.global.StringAppender;
import java.sql.SQLException;

/**
 * An object a LockingCache hands out and takes back: acquire takes a hold in a mode,
 * acquireRange gives one back (the second value says how long the object may idle before it
 * returns to its pool), release gives back what the object itself holds elsewhere. isHeld reports
 * an object that has been shut down, isClosed one that nobody holds, releaseAll drops every hold;
 * getHolder is what the cache keeps in the object's place once it is shut down.
 */
public interface Lockable extends StringAppender {
    void acquire(int mode) throws SQLException;

    void acquireRange(int mode, int release) throws SQLException;

    void release() throws SQLException;

    boolean isHeld();

    void releaseAll();

    boolean isClosed();

    Object getHolder();
}

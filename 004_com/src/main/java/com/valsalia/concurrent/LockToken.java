package com.valsalia.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/** A lock held on a region of a file. */
public class LockToken {
    private final Object owner;
    private FileLock lock;

    LockToken(Object owner, FileLock lock) {
        this.owner = owner;
        this.lock = lock;
    }

    public Object getOwner() {
        return owner;
    }

    public synchronized void release() throws SQLException {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                throw ExceptionFactory.create("Failed to unlock: " + e.getMessage(), 721152);
            } finally {
                lock = null;
            }
        }
    }

    /** Releases the lock, if there is one. */
    public static void release(LockToken token) throws SQLException {
        if (token != null) {
            token.release();
        }
    }

    /** Releases every lock of the array that is set. */
    public static void releaseAll(LockToken[] tokens) throws SQLException {
        if (tokens != null) {
            for (int i = 0; i < tokens.length; i++) {
                release(tokens[i]);
            }
        }
    }
}

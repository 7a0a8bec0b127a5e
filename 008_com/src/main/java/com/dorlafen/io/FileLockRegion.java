/*
 * Wraps a java.nio FileLock as a CloseableHandle, reading position and length from the lock and
 * releasing it on close.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A handle represents a region of locked file data.
 */
public class FileLockRegion extends CloseableHandle {
    private FileLock lock;

    protected FileLockRegion(Object owner, FileLock lock) {
        super(owner);
        this.lock = lock;
    }

    @Override
    public final long getPosition() { 
        return lock.position(); 
    }
    
    @Override
    public final long getLength()   { 
        return lock.size(); 
    }

    @Override
    protected synchronized void close() throws SQLException {
        try {
            lock.release();
        } catch (ClosedChannelException e) {
            ;
        } catch (IOException e) {
            // Any other I/O failure becomes an SQLException with code 393216.
            throw SqlErrors.create(e.toString(), 393216);
        }
    }

    @Override
    public final String toString() { 
        // Formats as position and size joined by a colon, for example "0:4096".
        return lock.position() + ":" + lock.size(); 
    }
}

package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A file that every connection opening it shares through an ObjectCache, such as CompressFile,
 * the lock an .xlsx archive is held under: a LockableObject under its key, described by the
 * file's path, taken at the level it is opened with, whose lock waits last up to timeout (ms).
 * settings are the options of the connection that opened it, state its open state (CompressFile
 * sets 4 while it closes, 1 once closed).
 */
public abstract class BaseConnection extends LockableObject {
    /** The lock wait (ms) a file is opened with: 10000, as FtpFile takes where none is set. */
    protected static int defaultTimeout = 10000;

    /** The level a file is opened at (4096, as CompressFile.open takes it): unlock gives it back. */
    public static final int ALL_LOCKS = 4096;

    protected ConnectionInfo settings;
    protected int state;

    /** flags are the opener's own; the lock doesn't depend on them. */
    protected BaseConnection(String key, VirtualFile file, int mode, int flags, ConnectionInfo options, int timeout)
        throws SQLException {
        super(key, file.getFullPath(), mode, timeout);
    }

    /** Takes the connection's options and makes the file's lock from them. */
    protected void applyOptions(ConnectionInfo options) throws SQLException {
        settings = options;
        initLock(options);
    }

    protected void initLock(ConnectionInfo options) throws SQLException {
    }

    /** Gives back a level held on the file; the last one puts the file back in its cache. */
    public void unlock(int level, int timeout) throws SQLException {
        release(level, timeout);
    }
}

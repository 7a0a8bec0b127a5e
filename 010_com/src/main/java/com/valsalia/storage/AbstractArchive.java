package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * A pooled connection to a remote host that serves its entries: kept in its FileCache under its
 * key while no entry uses it. STATUS is 1 while usable and 4 while closing.
 */
public abstract class AbstractArchive extends LockableObject {
    /** The mode remote files are opened in: 1 to allow writing. */
    public static int enableWrite = 1;
    /** The mode a pooled connection is opened in. */
    protected static int defaultMode = 1;

    protected int status = 1;
    /** The entry that opened the connection. */
    protected RemoteEntry helper;
    protected final int delayedCloseMillis;

    protected AbstractArchive(String key, RemoteEntry helper, int mode, int blockSize, StorageConfig config,
            int delayedCloseMillis) {
        super(key);
        this.helper = helper;
        this.delayedCloseMillis = delayedCloseMillis;
    }

    /** What the connection is to, for messages. */
    protected abstract String getTypeName();

    /** The cache the connections of this kind are pooled in. */
    protected abstract FileCache getPool();

    /** Connects to the host within TIMEOUT msecs. */
    protected abstract void connect(int timeout, StorageConfig config) throws SQLException;

    /** Lets go of what the connection holds, keeping it usable. */
    public abstract void release(int mode) throws SQLException;

    /** Closes the connection. */
    public abstract void close() throws SQLException;

    /** Connects, trying once more after a failure. */
    protected void openConnection(int timeout, StorageConfig config) throws SQLException {
        try {
            connect(timeout, config);
        } catch (SQLException e) {
            try {
                connect(timeout, config);
            } catch (SQLException e2) {
                throw ErrorFactory.create("Failed to connect " + getTypeName() + " " + path + ": " + e2.getMessage(), e2);
            }
        }
    }

    /** Closes the connection's resources. */
    protected void releaseConnection() throws SQLException {
        close();
    }

    /** Gives a connection back to its pool. */
    public static void close(AbstractArchive archive) throws SQLException {
        if (archive != null) {
            archive.getPool().release(archive, false);
        }
    }

    public static void close(AbstractArchive archive, StorageConfig config) throws SQLException {
        close(archive);
    }
}

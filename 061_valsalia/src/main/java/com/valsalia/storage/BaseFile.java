package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A file of its own (on disk or in memory) with its name, access mode, lock wait and region
 * locks. Written from its subclasses FileStorage and MemoryFile: they guard their state with
 * lockObject, clear entry when released, and call the access-mode hooks around a mode change.
 */
abstract class BaseFile extends FileWriter {

    protected String fileName;
    protected int accessMode;
    protected int timeout;
    protected final Object lockObject = new Object();
    protected FileEntry entry;

    protected BaseFile(String fileName, int accessMode, int timeout) {
        this.fileName = fileName;
        this.accessMode = accessMode;
        this.timeout = timeout;
    }

    /**
     * Called before the access mode changes; a file of its own has nothing to prepare.
     */
    protected void beforeAccessModeChange() throws SQLException {
    }

    /**
     * Called once the access mode has changed; a file of its own has nothing to redo.
     */
    protected void afterAccessModeChange() throws SQLException {
    }

    protected SQLException wrapException(IOException ex) {
        return SQLState.SQLException("Failed to access file " + fileName + ": " + ex.getMessage(), ex, 393216);
    }

    public abstract FileLock lockRegion(Object owner, long startRegion, long length, boolean shared,
            int timeout) throws SQLException;

    protected abstract void unlockRegion(long startRegion, long length) throws SQLException;

    public abstract boolean isLocked(long startRegion, long length, boolean shared) throws SQLException;
}

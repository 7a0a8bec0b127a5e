package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An index file opened for a table's index set.
 */
public class SharedFile extends DataAccessFilter {
    private final VirtualFile file;

    public SharedFile(RecordFile base, VirtualFile file) {
        super(base);
        this.file = file;
    }

    public VirtualFile getFile() {
        return file;
    }

    /** The key the file's locks are taken under. */
    public String getLockKey() {
        return lockKey();
    }

    /** Makes the file writable for mode. */
    public void setAccessMode(int mode) throws SQLException {
        canUpgrade(mode);
    }

    /** Lets the file go. */
    public void release() throws SQLException {
        close();
    }
}

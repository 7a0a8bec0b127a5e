package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A stored file that isn't a plain local file: it has an address (descriptor), may be a
 * temporary copy, and tells when its content was changed.
 */
public abstract class StorageSource extends DataSource {
    protected FtpUrl descriptor;
    private boolean dirty;

    protected StorageSource(StoreConfig config) {
        super(config);
    }

    /** True for a copy that is removed when closed. */
    public boolean isTemporary() {
        return false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Removes a temporary copy. */
    public void deleteTemp() throws SQLException {
        if (isTemporary()) {
            delete();
        }
    }
}

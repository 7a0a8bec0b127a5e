/*
 * Holds a lock on one record through an AbstractStatement. Construction opens a region for the key
 * and bytes, or throws. release hands the saved bytes back through applyWrite at most once.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;

class RecordLock {
    private AbstractStatement owner;
    private Object key;
    private byte[] lockBytes;
    protected RecordLock(AbstractStatement owner, Object key, byte[] data) throws SQLException {
        // A null region means another process holds the lock. Fields are assigned only after this
        // check, so a failed constructor leaves nothing to release.
        if (owner .openRegion(key, data) == null)
            throw ErrorFactory.create(
                "Failed to lock record " + ByteArrayUtil.toHexString(data) + " because it has been locked by another process",
                    721152
            );
        this.owner = owner;
        this.key = key;
        this.lockBytes = ByteArrayUtil.copy(data);
    }
    protected void release() throws SQLException {
        if (owner != null) {
            owner.applyWrite(key, lockBytes);
            // Clearing owner makes any later release call, including the one from finalize, do
            // nothing.
            owner = null;
        }
    }
    protected void finalize() {
        try {
            release();
        } catch (SQLException e) {
            // ignore
        }
    }
}

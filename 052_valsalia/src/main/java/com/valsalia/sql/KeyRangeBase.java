package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Base of the key-range entries (a stored record, a cursor position, a row change): the key
 * index, the timeout and the key name they set. A TransactionManager records, before its
 * commit, the steps of this kind that ask to be prepared, and releases them afterwards.
 */
public abstract class KeyRangeBase {
    public int keyIndex;

    public int timeout;

    public String keyName;

    /** Whether the commit of tm must prepare this entry; an entry that holds nothing needs none. */
    public boolean shouldPrepare(TransactionManager tm) throws SQLException {
        return false;
    }

    /** Gives up what shouldPrepare took in tm; an entry that took nothing has nothing to give up. */
    public void release(TransactionManager tm) throws SQLException {
    }
}

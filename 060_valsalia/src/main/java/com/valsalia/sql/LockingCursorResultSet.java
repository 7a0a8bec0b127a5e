package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A cursor under REPEATABLE READ or SERIALIZABLE.
 */
public class LockingCursorResultSet extends TransactionalResultSet {
    public LockingCursorResultSet(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

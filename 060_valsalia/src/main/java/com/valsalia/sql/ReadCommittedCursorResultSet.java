package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A cursor under READ COMMITTED.
 */
public class ReadCommittedCursorResultSet extends TransactionalResultSet {
    public ReadCommittedCursorResultSet(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

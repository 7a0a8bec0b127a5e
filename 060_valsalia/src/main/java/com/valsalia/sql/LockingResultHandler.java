package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A ResultHandler under REPEATABLE READ or SERIALIZABLE.
 */
public class LockingResultHandler extends ResultHandler {
    public LockingResultHandler(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

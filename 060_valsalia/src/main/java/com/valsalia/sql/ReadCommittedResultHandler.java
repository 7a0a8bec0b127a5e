package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A ResultHandler under READ COMMITTED.
 */
public class ReadCommittedResultHandler extends ResultHandler {
    public ReadCommittedResultHandler(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

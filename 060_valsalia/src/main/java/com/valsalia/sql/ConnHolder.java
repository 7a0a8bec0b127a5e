package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A statement's use of a table it queries.
 */
public class ConnHolder extends ClosableObject {
    public ConnHolder(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

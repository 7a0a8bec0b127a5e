package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A ConnHolder under READ COMMITTED.
 */
public class ReadCommittedConnHolder extends ConnHolder {
    public ReadCommittedConnHolder(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.sql.common.QualifiedName;

/**
 * A ConnHolder under REPEATABLE READ or SERIALIZABLE.
 */
public class LockingConnHolder extends ConnHolder {
    public LockingConnHolder(ConnectionState connection, String sql, QualifiedName object, int readMode, FileConfig settings) {
        super(connection, sql, object, readMode, settings);
    }
}

package com.valsalia.b;

import java.sql.SQLException;

/**
 * A row source that can be moved to the record a key names.
 */
public interface RecordCursor {
    boolean setRowKey(byte[] key) throws SQLException;
}

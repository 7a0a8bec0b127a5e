package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Rows being appended that keep each unique key a new record gives (TableInfo.insertRecord tells
 * it every key before the duplicate test, with the record already holding that key, 0 for none).
 */
public interface AppendState extends DataSet {

    void recordKey(byte[] holder, byte[] key, Object keyValue, RecordBuffer record, BaseIndex index,
            int flags, String charset) throws SQLException;
}

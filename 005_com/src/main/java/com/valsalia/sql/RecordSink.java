/*
 * Receives output either as a single value with its IndexKey or as a whole cursor record.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface RecordSink {
    void emitValue(Object obj, IndexKey eorder) throws SQLException;

    void emitRecord(AbstractIndexCursor recordscan) throws SQLException;
}

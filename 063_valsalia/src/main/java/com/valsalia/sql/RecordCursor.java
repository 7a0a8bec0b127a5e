package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A cursor that can be set on a record held in memory (missing from the first commit, written from
 * CachedRecordSet.findMatchingKey, which sets it on each cached record, its key and its bytes, before
 * evaluating the record).
 */
interface RecordCursor
{
    void setRecord(byte[] key, byte[] record) throws SQLException;
}

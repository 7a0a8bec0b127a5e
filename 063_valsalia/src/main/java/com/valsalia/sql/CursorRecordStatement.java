package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.QualifiedName;

/**
 * A keyed table's statement at REPEATABLE READ or SERIALIZABLE (missing from the first commit,
 * written from InternalConnection.createHelper, which makes it as it makes FilteredTable over
 * RecordSet for a record-numbered table): it works as the READ COMMITTED statement,
 * CachedRecordSet.
 */
class CursorRecordStatement extends CachedRecordSet
{
    CursorRecordStatement(Database database, String name, QualifiedName table, int fetchSize, OpenOptions options)
    {
        super(database, name, table, fetchSize, options);
    }
}

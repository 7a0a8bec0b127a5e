package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;
import com.valsalia.storage.DriverConfig;

/**
 * The key-table query a REPEATABLE_READ or SERIALIZABLE session reads through
 * (SqlConnection.createTableHandle), written from its callers: it keeps its own pending rows as
 * the READ_COMMITTED CursorRecordSet does, and a key table's ResourcePool takes it in and lets it
 * go (acquire, release). No engine of this release is a key table and nothing calls
 * createTableHandle.
 */
class PendingRequest extends CursorRecordSet {
    PendingRequest(TransactionManager session, String name, QualifiedName schema, int holdability, DriverConfig info) {
        super(session, name, schema, holdability, info);
    }
}

package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;
import com.valsalia.storage.DriverConfig;

/**
 * The record cursor a REPEATABLE_READ or SERIALIZABLE session reads a record-number table through
 * (SqlConnection.createCursorTable), written from its callers: it keeps its own pending rows as the
 * READ_COMMITTED TableCursor does, and when another owner starts writing the table it is one of
 * the table's listeners, which the table hands to a PooledResource (notifyReleased) that collects
 * the records read before they change. The cursor leaves that pool when its transaction ends.
 */
class RepeatableReadCursor extends TableCursor {
    private PooledResource pool;

    RepeatableReadCursor(TransactionManager session, String name, QualifiedName schema, int holdability, DriverConfig info) {
        super(session, name, schema, holdability, info);
    }

    /** The pool the table moved this cursor to when another owner started writing. */
    protected void notifyReleased(PooledResource pool) {
        this.pool = pool;
    }

    private void leavePool() {
        if (pool != null) {
            pool.release(this);
            pool = null;
        }
    }

    public void onOpen() {
        super.onOpen();
        leavePool();
    }

    public void onClose() {
        super.onClose();
        leavePool();
    }
}

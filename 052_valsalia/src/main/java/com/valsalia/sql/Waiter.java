package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;
import com.valsalia.storage.DriverConfig;

/**
 * The result set a REPEATABLE_READ or SERIALIZABLE session reads a bookmark table through
 * (SqlConnection.createTableReader), written from its callers: it keeps its own pending rows as the
 * READ_COMMITTED CachedTableData does, and when another owner starts writing the table it is one
 * of the table's listeners, which the table moves to a BlockPool (waitOn). It leaves that pool
 * when its transaction ends. No engine of this release is a bookmark table.
 */
class Waiter extends CachedTableData {
    private BlockPool pool;

    Waiter(TransactionManager session, String name, QualifiedName schema, int holdability, DriverConfig info) {
        super(session, name, schema, holdability, info);
    }

    /** The pool the table moved this result set to when another owner started writing. */
    protected void waitOn(BlockPool pool) {
        this.pool = pool;
    }

    private void leavePool() {
        if (pool != null) {
            pool.removeListener(this);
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

package com.valsalia.sql;

import java.util.Vector;

/**
 * One table and the connection's table statements that hold it (missing from the first commit;
 * written from InternalConnection.addObjectsTo, which groups its statements by table).
 */
class TableGroup {
    protected final TableBackend table;
    protected final Vector statements = new Vector();

    TableGroup(TableBackend table) {
        this.table = table;
    }
}

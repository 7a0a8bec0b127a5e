package com.valsalia.sql;

import java.util.Vector;

/**
 * One table and the connection's table statements that hold it (missing from the first commit;
 * written from InternalConnection.addObjectsTo, which groups its statements by table).
 */
class TableGroup {
    protected final AbstractTable2 table;
    protected final Vector statements = new Vector();

    TableGroup(AbstractTable2 table) {
        this.table = table;
    }
}

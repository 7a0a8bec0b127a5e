package com.valsalia.sql;

import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class AlterSequence extends BaseSqlCommand {
    protected AlterSequence(ColumnDef table, IntObjectMap context) {
        commandType = 9;
        this.table = table;
        this.context = context;
    }

    /**
     * Emits the command keyword, the object kind, the target table and the statement text, then lets the
     * base class add its part.
     */
    protected void writeSql(ObjectList sql) {
        sql.add(new Object[] {"ALTER SEQUENCE", "TABLE", table, sqlText});
        super.writeSql(sql);
    }

    protected ColumnDef table;
    protected IntObjectMap context;
}

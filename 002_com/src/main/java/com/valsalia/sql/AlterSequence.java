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
     * Emits the command keyword, the object kind, the target table and the options, then lets the
     * base class add its part.
     */
    protected void appendSql(ObjectList sql) {
        sql.add(new Object[] {"ALTER SEQUENCE", "TABLE", table, options});
        super.appendSql(sql);
    }

    protected ColumnDef table;
    protected IntObjectMap context;
}

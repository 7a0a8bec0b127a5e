package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

import com.valsalia.collect.ObjectList;

/** DESCRIBE of a table, or of all its columns with '*'. */
class DescribeCommand extends BaseSqlCommand {
    protected ColumnDef table;
    protected Boolean allColumns;

    protected DescribeCommand(ColumnDef table, Boolean allColumns) {
        this.table = table;
        this.allColumns = allColumns;
    }

    protected void writeSql(ObjectList list) {
        list.add(new Object[] {"SELECT", "TABLE", table, sqlText});
        super.writeSql(list);
    }
}

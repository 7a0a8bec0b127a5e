package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

import com.valsalia.collect.ObjectList;
import com.valsalia.parser.Holder;

/** INSERT or REPLACE into a table from a query, with an optional list of columns to set. */
class InsertSelectCommand extends BaseSqlCommand {
    protected Holder modifier;
    protected ColumnDef table;
    protected ObjectList setList;
    protected SelectCommand query;

    protected InsertSelectCommand(Holder modifier, ColumnDef table, ObjectList setList, SelectCommand query) {
        this.modifier = modifier;
        this.table = table;
        this.setList = setList;
        this.query = query;
    }

    protected void writeSql(ObjectList list) {
        list.add(new Object[] {"INSERT", "TABLE", table, sqlText});
        query.writeSql(list);
        super.writeSql(list);
    }
}

package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

import com.valsalia.collect.ObjectList;

/** CREATE [OR REPLACE] VIEW name [options] AS query. */
class CreateViewCommand extends BaseSqlCommand {
    protected ColumnDef query;
    protected String viewName;
    protected ObjectList options;
    protected Boolean replace;

    protected CreateViewCommand(ColumnDef query, String viewName, ObjectList options, Boolean replace) {
        this.query = query;
        this.viewName = viewName;
        this.options = options;
        this.replace = replace;
    }

    protected void writeSql(ObjectList list) {
        list.add(new Object[] {"CREATE VIEW", "TABLE", viewName, sqlText});
        super.writeSql(list);
    }
}

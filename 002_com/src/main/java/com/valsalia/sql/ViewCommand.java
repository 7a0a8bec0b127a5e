package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

import com.valsalia.collect.ObjectList;

/** A view statement over a query with its options. */
class ViewCommand extends BaseSqlCommand {
    protected ColumnDef query;
    protected ObjectList options;

    protected ViewCommand(ColumnDef query, ObjectList options) {
        this.query = query;
        this.options = options;
    }
}

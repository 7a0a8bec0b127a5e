package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

/** SET of a column or variable to a value. */
class SetValueCommand extends BaseSqlCommand {
    protected ColumnDef column;
    protected Object value;

    protected SetValueCommand(ColumnDef column, Object value) {
        this.column = column;
        this.value = value;
    }
}

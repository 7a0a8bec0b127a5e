package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;

import com.valsalia.collect.ObjectList;

/** An assignment of a value to a target, with the target's arguments when it has any. */
class AssignCommand extends BaseSqlCommand {
    protected ColumnDef target;
    protected ObjectList arguments;
    protected Object value;

    protected AssignCommand(ColumnDef target, ObjectList arguments, Object value) {
        this.target = target;
        this.arguments = arguments;
        this.value = value;
    }
}

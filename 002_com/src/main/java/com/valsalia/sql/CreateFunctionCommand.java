package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/** CREATE FUNCTION: its argument lists, its return type and its body. */
class CreateFunctionCommand extends BaseSqlCommand {
    protected ObjectList arguments;
    protected ColumnInfo returnType;
    protected Object body;

    protected CreateFunctionCommand(ObjectList arguments, ColumnInfo returnType, Object body) {
        this.arguments = arguments;
        this.returnType = returnType;
        this.body = body;
    }
}

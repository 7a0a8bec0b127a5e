/*
 * Keeps a database name, a Boolean flag and an optional parameter for a CREATE DATABASE statement
 * under command type 8. appendTo writes one descriptive row ahead of the base class's rows.
 */
package com.valsalia.sql;

import com.valsalia.expression.Parameter;
import com.valsalia.global.ObjectArrayList;

/**
 * A prepared CREATE DATABASE statement.
 */
class CreateDatabaseCommand
    extends AbstractWriter {
    protected String databaseName;
    protected Boolean ignoreIfExists;
    protected Parameter source;

    protected CreateDatabaseCommand(String table, Boolean ignore, Parameter opt) {
        commandType = 8;
        databaseName = table;
        ignoreIfExists = ignore;
        source = opt;
    }

    protected void appendTo(ObjectArrayList ret) {
        ret.add((Object) new Object[] {"CREATE DATABASE", "DATABASE", databaseName, text});
        super.appendTo(ret);
    }

}

/*
 * Carries a CREATE SCHEMA command with its schema name and an IF NOT EXISTS choice. It writes
 * itself as one Object[] entry before the base class adds its own part.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class CreateSchemaCommand extends BaseSqlCommand {
    protected String schemaName;

    protected Boolean ifNotExists;

    protected CreateSchemaCommand(String name, Boolean ifNotExists) {
        this.commandType = 2;
        this.schemaName = name;
        this.ifNotExists = ifNotExists;
    }

    protected void writeSql(ObjectList sqlBuilder) {
        sqlBuilder.add(new Object[]{"CREATE SCHEMA", "SCHEMA", schemaName, sqlText});
        super.writeSql(sqlBuilder);
    }

}

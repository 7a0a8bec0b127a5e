/*
 * Holds a PACK TABLE command with its table and a Boolean flag. It writes itself as one Object[]
 * entry before the base class writes its own part.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class PackTableCommand extends BaseSqlCommand {
    protected ColumnDef tableName;

    protected Boolean flag;

    protected PackTableCommand(ColumnDef tableName, Boolean flag) {
        this.commandType = 81;
        this.tableName = tableName;
        this.flag = flag;
    }

    protected void writeSql(ObjectList sqlBuilder) {
        sqlBuilder.add(new Object[]{"PACK TABLE", "TABLE", this.tableName, sqlText});
        super.writeSql(sqlBuilder);
    }

}

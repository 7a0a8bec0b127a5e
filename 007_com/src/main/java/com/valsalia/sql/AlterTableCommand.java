package com.valsalia.sql;

import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;

/** ALTER TABLE ... RENAME (type 13): the changes as old and new names. */
class AlterTableCommand extends SqlCommand {
    protected Expression tableName;
    protected ExprList changes;

    protected AlterTableCommand(Expression tableName, ExprList changes) {
        this.type = 13;
        this.tableName = tableName;
        this.changes = changes;
    }

    protected Object getTarget() {
        return tableName;
    }
}

package com.valsalia.sql;

import com.dorlafen.global.Expression;
import com.dorlafen.global.IntObjectMap;

/** ALTER TABLE with its alterations keyed by kind (type 14). */
class AlterTableSpecCommand extends SqlCommand {
    protected Object ifExists;
    protected Expression tableName;
    protected IntObjectMap alterSpec;

    protected AlterTableSpecCommand(Expression tableName, IntObjectMap alterSpec, Object ifExists) {
        this.type = 14;
        this.tableName = tableName;
        this.alterSpec = alterSpec;
        this.ifExists = ifExists;
    }

    protected Object getTarget() {
        return tableName;
    }
}

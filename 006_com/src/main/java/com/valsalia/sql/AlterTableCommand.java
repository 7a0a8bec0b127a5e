package com.valsalia.sql;

import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;

/**
 * ALTER TABLE command, opCode 10, carrying flag and the properties map. appendSql adds its entry
 * before the superclass's.
 */
class AlterTableCommand extends BaseDdl {
    protected AlterTableCommand(Boolean flag, com.valsalia.common.ConnectionProperties table, IntObjectMap props) {
        opCode = 10;
        this.flag = flag;
        this.table = table;
        properties = props;
    }

    protected void appendSql(ObjectArrayList params) {
        params.add(new Object[]{"ALTER TABLE", "TABLE", table, options});
        super.appendSql(params);
    }

    protected com.valsalia.common.ConnectionProperties table;
    protected IntObjectMap properties;
    protected Boolean flag;
}

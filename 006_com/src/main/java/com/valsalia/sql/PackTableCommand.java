package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * PACK TABLE command, opCode 15. packFlag is a Boolean and may be null.
 */
class PackTableCommand extends BaseDdl {
    protected PackTableCommand(Boolean lock, com.valsalia.common.ConnectionProperties table) {
        opCode = 15;
        packFlag = lock;
        this.table = table;
    }

    protected void appendSql(ObjectArrayList params) {
        params.add(new Object[]{"PACK TABLE", "TABLE", table, options});
        super.appendSql(params);
    }

    protected com.valsalia.common.ConnectionProperties table;
    protected Boolean packFlag;
}

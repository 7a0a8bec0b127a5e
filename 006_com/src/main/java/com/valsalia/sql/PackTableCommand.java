/*
 * PACK TABLE command node with type 15, a table and a pack flag. writeTo adds its own entry before
 * the base class writes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class PackTableCommand extends BaseDdl {
    protected PackTableCommand(Boolean lock, com.valsalia.sql.ConnectionProperties table) {
        type = 15;
        packFlag = lock;
        this.table = table;
    }

    protected void writeTo(ObjectArrayList params) {
        params.add(new Object[]{"PACK TABLE", "TABLE", table, name});
        super.writeTo(params);
    }

    protected com.valsalia.sql.ConnectionProperties table;
    protected Boolean packFlag;
}

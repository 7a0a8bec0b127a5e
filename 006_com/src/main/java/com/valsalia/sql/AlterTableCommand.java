/*
 * ALTER TABLE command node: the constructor fixes the command type at 10 and keeps the target
 * table, a flag and an int-keyed property map. writeTo adds one entry describing the command, then
 * lets the base class write its own.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;

class AlterTableCommand extends BaseDdl {
    protected AlterTableCommand(Boolean flag, com.valsalia.sql.ConnectionProperties table, IntObjectMap props) {
        type = 10;
        this.flag = flag;
        this.table = table;
        properties = props;
    }

    protected void writeTo(ObjectArrayList params) {
        params.add(new Object[]{"ALTER TABLE", "TABLE", table, name});
        super.writeTo(params);
    }

    protected com.valsalia.sql.ConnectionProperties table;
    protected IntObjectMap properties;
    protected Boolean flag;
}

package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/** DROP VIEW [IF EXISTS] as AbstractConnection runs it (type 21, dropView). */
class DropView extends SqlCommand {
    protected TableName target;
    protected Boolean ifExists;

    protected DropView(Boolean ifExists, TableName target) {
        commandType = 21;
        this.ifExists = ifExists;
        this.target = target;
    }
}

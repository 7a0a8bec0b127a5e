package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * A statement on one table that AbstractConnection runs through executeTableAction, as
 * AbstractConnection runs it (type 23).
 */
class TableActionCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;

    protected TableActionCommand(Boolean option, TableName target) {
        commandType = 23;
        this.option = option;
        this.target = target;
    }
}

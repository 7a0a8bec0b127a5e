package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * A statement on one table that AbstractConnection runs through executeTableOperation, as
 * AbstractConnection runs it (type 15).
 */
class TableOperationCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;

    protected TableOperationCommand(Boolean option, TableName target) {
        commandType = 15;
        this.option = option;
        this.target = target;
    }
}

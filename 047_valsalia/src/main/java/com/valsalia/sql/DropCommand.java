package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/** DROP of a table (AbstractConnection.dropObject), as AbstractConnection runs it (type 17). */
class DropCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;

    protected DropCommand(Boolean option, TableName target) {
        commandType = 17;
        this.option = option;
        this.target = target;
    }
}

package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * An update of a table by a list of values (AbstractConnection.updateTable), as AbstractConnection
 * runs it (type 114).
 */
class TableUpdateCommand extends SqlCommand {
    protected TableName target;
    protected ObjectArrayList values;

    protected TableUpdateCommand(TableName target, ObjectArrayList values) {
        commandType = 114;
        this.target = target;
        this.values = values;
    }
}

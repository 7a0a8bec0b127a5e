package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * A DROP INDEX as AbstractConnection runs it (type 22): its option and the index it names, handed
 * to the index manager's dropIndex.
 */
class DropIndexCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;

    protected DropIndexCommand(Boolean option, TableName target) {
        commandType = 22;
        this.option = option;
        this.target = target;
    }
}
